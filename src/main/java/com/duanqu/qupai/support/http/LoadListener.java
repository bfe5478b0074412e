package com.duanqu.qupai.support.http;

/**
 *
 * @describe 加载结果回调
 */
public interface LoadListener {

    /**
     * onLoadEnd 请求结束回调
     * data 返回数据
     * backCode 返回码
     */
    void onLoadEnd(Object data, int backCode, DataLoader.LoadType type);

    /** 加载错误回调 */
    void onLoadError(int errorCode, Object data, DataLoader.LoadType type);
}
