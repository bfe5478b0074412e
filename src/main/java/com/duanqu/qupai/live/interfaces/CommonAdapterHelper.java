/*
 * Shared delete, list and refresh operations for adapters that hold items of type T.
 */
package com.duanqu.qupai.live.interfaces;

/**
 *    Adapter公有的增删改查方法
 */

public interface CommonAdapterHelper<T>{
    //删除某一项
    int deleteItem(int position);
    void deleteItem(T data);

    //获取数据列表
    Object getItemList();

    //刷新列表
    void notifyChange();
}
