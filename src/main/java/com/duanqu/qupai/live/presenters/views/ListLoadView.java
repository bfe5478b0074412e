/*
 * View contract for a refreshable, paged list: it stops the refresh and load-more animations,
 * switches the empty-state styles and turns on loading more.
 */
package com.duanqu.qupai.live.presenters.views;

public interface ListLoadView {
    /**
     * 关闭下拉刷新加载动画
     */
    void hideRefreshView();

    /**
     * 关闭加载更多动画
     */
    void hideLoadMoreView();

    void enableLoadMore();

    /**
     * 显示没有数据的样式
     */
    void showNoData();

    /**
     * 显示更多没有数据的样式
     */
    void showNoMoreData();

    /**
     * 隐藏没有数据的样式
     */
    void hideNoData();
}
