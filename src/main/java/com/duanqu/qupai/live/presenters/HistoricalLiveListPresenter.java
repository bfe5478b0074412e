/*
 * Drives a paged list of a user's past live sessions. loadLiveList starts a fresh UP load for a
 * uid, and loadMore asks the same loader for the NEXT page. One shared listener sends each result
 * to the list view and load-state changes to the ListLoadView. The listener also updates mHasMore,
 * which hasMore exposes so callers can check it before calling loadMore. onStop cancels any
 * request still in flight.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.HistoricalLiveListLoader;
import com.duanqu.qupai.live.presenters.views.HistoricalLiveListView;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class HistoricalLiveListPresenter implements BasePresenter {

    private TokenClient mTokenClient = null;
    private ListLoadView mListLoadView;
    private HistoricalLiveListView mHistoryListView;

    private long mUid = 0L;

    /**
     * Reused argument list: it is cleared and refilled with the uid on every loadLiveList call
     * before being passed to init.
     */
    private List loadArgs = new ArrayList();
    private HistoricalLiveListLoader mLiveListLoader;

    private boolean mHasMore = false;

    public HistoricalLiveListPresenter(ListLoadView listLoadView, HistoricalLiveListView historyListView, TokenClient tokenClient) {
        this.mTokenClient = tokenClient;
        mLiveListLoader = new HistoricalLiveListLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        this.mHistoryListView = historyListView;
        this.mListLoadView = listLoadView;
    }

    public void loadLiveList(long uid) {
        this.mUid = uid;
        loadArgs.clear();
        loadArgs.add(uid);
        // init must run before loadData so the loader is bound to this listener and the new uid;
        // loadMore relies on that earlier binding and passes no arguments of its own.
        mLiveListLoader.init(mLiveListListener, null, loadArgs);
        mLiveListLoader.loadData(DataLoader.LoadType.UP);
    }

    public void loadMore() {
        mLiveListLoader.loadData(DataLoader.LoadType.NEXT);
    }

    private LoadListener mLiveListListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {

            // Both indicators are hidden whatever the load type, because this single listener
            // serves both refresh and paging.
            mListLoadView.hideLoadMoreView();
            mListLoadView.hideRefreshView();

            if (o == null) {
                //没有更多数据
                if (loadType == DataLoader.LoadType.NEXT) {
                    mListLoadView.showNoMoreData();
                    mHasMore = false;
                } else {
                    // An empty first page shows the empty state but leaves mHasMore as it was.
                    mListLoadView.showNoData();
                }
            } else {
                if (loadType == DataLoader.LoadType.UP) {
                    mListLoadView.hideNoData();
                    mListLoadView.enableLoadMore();
                    mHistoryListView.showLiveList((List) o);
                    mHasMore = true;

                } else if (loadType == DataLoader.LoadType.NEXT) {

                    mHistoryListView.showMoreLiveList((List) o);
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
        if (mLiveListLoader != null) {
            mLiveListLoader.cancel(true);
        }
    }

    /**
     * False before the first page and after a NEXT page comes back null; the next non-null UP result sets it true
     * again.
     */
    public boolean hasMore() {
        return mHasMore;
    }
}
