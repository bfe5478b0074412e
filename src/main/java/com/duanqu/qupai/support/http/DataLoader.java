/*
 * Contract for data fetchers: init supplies result and progress listeners and a parameter list,
 * then loadData runs a load of the chosen LoadType.
 */
package com.duanqu.qupai.support.http;

import java.util.List;

public interface DataLoader {

    /** 加载类型 */
    public enum LoadType {
        RELOAD, UP, NEXT, QUERY, UPDATE, DELETE, INSERT, SEARCH
    }

    /** 加载数据接口 */
    void loadData(LoadType type);

    /** 初始化parameter */
    void init(LoadListener loadListener, ProgressListener progressListener, List<Object> parameter);

}
