/*
 * Wires a LoadMoreRecyclerView showing a relation list to a RelationListPresenter.
 * setupRecyclerView creates the layout manager, intermediary and adapter in that order, since the
 * adapter is built from the other two. The presenter reports results through mRelationListView,
 * which replaces or appends to the intermediary's list and notifies the adapter. loadListData runs
 * at once when the token client is bound, otherwise it waits for the activity's token-manager
 * callback.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.presenters.RelationListPresenter;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.presenters.views.RelationListView;
import com.duanqu.qupai.live.ui.adapter.RelationListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.LoadRecyclerViewMediator;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.List;

public class RelationRecyclerViewMediator extends LoadRecyclerViewMediator {

    private Context mContext;

    private TokenClient mTokenClient;

    private RecyclerViewHeaderFooterAdapter mRelationAdapter;

    private RelationListIntermediary mRelationIntermediary;

    private LinearLayoutManager mRelationLayoutManger = null;

    private RelationListPresenter mListPresenter = null;

    public static final String EXTRA_UID = "extra-uid";

    /**
     * Handed to RelationListIntermediary when setupRecyclerView creates it.
     */
    private boolean mFollowCancelable = false;

    public RelationRecyclerViewMediator(Activity activity,
                                        LoadMoreRecyclerView recyclerView, HttpLoader loader,
                                        ListLoadView loadView, boolean cancelable) {

        super(recyclerView, activity);

        // The intermediary receives the application context, not the activity.
        mContext = activity.getApplicationContext();

        // The activity must be a BaseActivity; any other type fails this cast, and the casts in
        // loadListData, with ClassCastException.
        mTokenClient = ((BaseActivity) activity).getTokenClient();

        // mRelationListView is a field initializer, which runs before this constructor body, so
        // the presenter receives a non-null view.
        mListPresenter = new RelationListPresenter(loadView, mTokenClient,
                mRelationListView, loader);
        mFollowCancelable = cancelable;
    }

    @Override
    public void setupRecyclerView() {

        createLayoutManager();

        createIntermediary();

        createAdapter();

        // Stable ids must be set before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers.
        mRelationAdapter.setHasStableIds(true);

        mRecyclerView.setLayoutManager(mRelationLayoutManger);

        mRecyclerView.setAdapter(mRelationAdapter);

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {

        mRelationAdapter = new RecyclerViewHeaderFooterAdapter(mRelationLayoutManger, mRelationIntermediary);
        return mRelationAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {

        mRelationLayoutManger = new LinearLayoutManager(mRecyclerView.getContext());
        return mRelationLayoutManger;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {

        return null;
    }

    @Override
    protected IRecyclerViewIntermediary createIntermediary() {

        mRelationIntermediary = new RelationListIntermediary(mContext, mFollowCancelable, mTokenClient);
        return mRelationIntermediary;
    }

    @Override
    public void loadMoreData() {

        mListPresenter.loadMoreData();
    }

    @Override
    public void loadListData(final Bundle bundle) {

        // With binding done the load starts now; otherwise the same load is queued on the activity
        // until the token manager is ready. A null bundle loads uid 0.
        if (mTokenClient.isBindCompleted()) {

            long uid = 0;
            if (bundle != null) {
                uid = bundle.getLong(EXTRA_UID);
            }
            mListPresenter.loadRelationData(uid);
        } else {

            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(
                    new BaseActivity.OnTokenManagerAvailable() {

                        @Override
                        public void onTokenManagerAvailable() {

                            long uid = 0;
                            if (bundle != null) {
                                uid = bundle.getLong(EXTRA_UID);
                            }
                            mListPresenter.loadRelationData(uid);
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {

        return null;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {

        return mRelationAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {

        return mRelationLayoutManger;
    }

    @Override
    public IRecyclerViewIntermediary getIntermediary() {

        return mRelationIntermediary;
    }

    @Override
    public boolean hasMore() {

        return mListPresenter.hasMore();
    }

    @Override
    public void cancelLoading() {

        mListPresenter.onStop();
    }

    /**
     * Presenter callbacks: a first page replaces the intermediary's list, later pages are appended
     * to it.
     */
    private RelationListView mRelationListView = new RelationListView() {
        @Override
        public void showRelationList(List<LiveViewerForm> list) {

            mRelationIntermediary.setRelationInfoList(list);
            // A full refresh is needed because the whole list was replaced.
            mRelationAdapter.notifyDataSetChanged();
        }

        @Override
        public void showMoreRelationData(List<LiveViewerForm> list) {

            List<LiveViewerForm> rawRelationList = mRelationIntermediary.getRelationInfoList();

            // The count is read before appending, so it is the insert position. With 20 rows and
            // 10 new ones, rows 20 to 29 are reported as inserted.
            int count = mRelationIntermediary.getItemCount();

            if (rawRelationList != null) {
                rawRelationList.addAll(list);
            } else {
                // With no list yet the incoming list is adopted as is, so later pages are appended
                // to that same list object.
                mRelationIntermediary.setRelationInfoList(list);
            }

            mRelationAdapter.notifyItemRangeInserted(count, list.size());
        }
    };

    /**
     * Swaps the loader the presenter uses, so a later loadListData or loadMoreData goes through
     * the new loader.
     */
    public void setRelationHttpLoader(HttpLoader loader) {
        mListPresenter.setRelationListLoader(loader);
    }
}
