/*
 * Base for objects that drive paging in a LoadMoreRecyclerView. Subclasses supply the adapter,
 * intermediary, layout manager and item decoration, load the first page, and fetch further pages.
 * bindRecyclerView hooks the view's auto-load callbacks to hasMore and loadMoreData, so no
 * automatic paging happens until it is called.
 */
package com.duanqu.qupai.live.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

public abstract class LoadRecyclerViewMediator {

    protected LoadMoreRecyclerView mRecyclerView;

    private Activity mActivity;

    public LoadRecyclerViewMediator(LoadMoreRecyclerView recyclerView, Activity activity) {

        mRecyclerView = recyclerView;

        mActivity = activity;
    }

    public void bindRecyclerView() {
        mRecyclerView.setAutoLoadMoreListener(mAutoLoadMoreListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindRecyclerView passes it on. onCanLoadMore gates each auto-load on hasMore, and completion
     * needs no action here.
     */
    private LoadMoreRecyclerView.AutoLoadMoreListener mAutoLoadMoreListener = new LoadMoreRecyclerView.AutoLoadMoreListener() {

        @Override
        public void onAutoLoadMore() {

            loadMoreData();
        }

        @Override
        public void onAutoLoadComplete() {

            //Do nothing
        }

        @Override
        public boolean onCanLoadMore() {

            return hasMore();
        }

    };

    public Activity getActivity() {

        return mActivity;
    }

    abstract public void loadListData(Bundle savedInstanceState);

    public abstract boolean hasMore();

    public abstract void loadMoreData();

    public abstract void setupRecyclerView();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract IRecyclerViewIntermediary createIntermediary();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    abstract public RecyclerView.Adapter getAdapter();

    abstract public IRecyclerViewIntermediary getIntermediary();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract RecyclerView.ItemDecoration getItemDecoration();

    abstract public void cancelLoading();
}
