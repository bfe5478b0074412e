/*
 * Pages a relation list for a uid through an HttpLoader supplied by the caller, which
 * setRelationListLoader can swap. loadRelationData binds the loader to the shared listener and
 * starts an UP load, and loadMoreData then requests NEXT pages. The listener sends data to the
 * list view and load-state changes to the ListLoadView, and keeps mHasMore current.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.presenters.views.RelationListView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class RelationListPresenter implements BasePresenter {

    private TokenClient mTokenClient = null;
    private RelationListView mRelationListView;
    private ListLoadView mListLoadView;

    private long mUid = 0L;

    /**
     * Shared argument list, cleared and refilled with the uid on each loadRelationData call.
     */
    private List loadArgs = new ArrayList();
    private HttpLoader mRelationLoader;

    /**
     * Starts true, unlike HistoricalLiveListPresenter, so hasMore reports more data before any
     * page has loaded.
     */
    private boolean mHasMore = true;

    public RelationListPresenter(ListLoadView listLoadView, TokenClient tokenClient, RelationListView relationListView, HttpLoader relationLoader) {
        this.mTokenClient = tokenClient;
        this.mListLoadView = listLoadView;
        this.mRelationListView = relationListView;
        this.mRelationLoader = relationLoader;

    }

    public void loadRelationData(long uid) {
        this.mUid = uid;
        this.mUid = uid;
        loadArgs.clear();
        loadArgs.add(uid);
        mRelationLoader.init(mRelationLoadListener, null, loadArgs);
        mRelationLoader.loadData(DataLoader.LoadType.UP);

    }

    public void loadMoreData() {
        mRelationLoader.loadData(DataLoader.LoadType.NEXT);
    }
    public void setRelationListLoader(HttpLoader loader) {
        // The new loader is not bound here; call loadRelationData so init attaches the listener
        // and uid before loadMoreData is used.
        this.mRelationLoader = loader;
        mHasMore = true;
    }

    private final LoadListener mRelationLoadListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
            mListLoadView.hideLoadMoreView();
            mListLoadView.hideRefreshView();

            if (o == null) {
                //没有更多数据
                if (loadType == DataLoader.LoadType.NEXT) {
                    mListLoadView.showNoMoreData();
                    mHasMore = false;
                } else {
                    // An empty first page shows the empty state and leaves mHasMore unchanged.
                    mListLoadView.showNoData();
                }
            } else {
                if (loadType == DataLoader.LoadType.UP) {
                    mListLoadView.enableLoadMore();
                    mRelationListView.showRelationList((List) o);
                    mHasMore = true;

                } else if (loadType == DataLoader.LoadType.NEXT) {

                    mRelationListView.showMoreRelationData((List) o);
                    mHasMore = true;
                }
            }
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            mListLoadView.hideLoadMoreView();
            mListLoadView.hideRefreshView();
            // 40054: 没有更多数据
            if (i == 40054) {
                mListLoadView.showNoMoreData();
                mHasMore = false;
            }
        }
    };

    @Override
    public void onStop() {
        if (mRelationLoader != null) {
            mRelationLoader.cancel(true);
        }
    }

    public boolean hasMore() {
        return mHasMore;
    }
}
