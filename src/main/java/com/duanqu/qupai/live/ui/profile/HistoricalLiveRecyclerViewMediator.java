/*
 * Coordinates a two-column grid of a user's historical lives. HistoricalLiveListPresenter loads
 * pages and reports list data to mHistoricalLiveListView and loading state to the caller's
 * ListLoadView. setupRecyclerView must run before anything else touches the adapter or the
 * intermediary, because it creates them. Tapping an item opens playback. Long-pressing an item
 * records its position in curPosition. The delete button sends a delete request, and on success
 * the item is removed and the adapter is notified. curPosition is shared by the long press, the
 * tap that dismisses delete mode, and the delete result.
 */
package com.duanqu.qupai.live.ui.profile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.interfaces.OnItemClickListener;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.DeleteLiveListLoader;
import com.duanqu.qupai.live.presenters.HistoricalLiveListPresenter;
import com.duanqu.qupai.live.presenters.views.HistoricalLiveListView;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.HistoricalLiveListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.LoadRecyclerViewMediator;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史直播列表协调类
 */

public class HistoricalLiveRecyclerViewMediator extends LoadRecyclerViewMediator {

    /**
     * Bundle key that loadListData reads the uid from. Callers must put the uid under this same
     * key.
     */
    public static final String EXTRA_UID = "extra-uid";

    private HistoricalLiveListPresenter mHistoricalLiveListPresenter;

    private RecyclerViewHeaderFooterAdapter mLiveAdapter;//adapter
    private GridLayoutManager mLiveLayoutManger = null;
    private HistoricalLiveListIntermediary mLiveIntermediary;
    private RecyclerView.ItemDecoration mLiveItemDecoration;
    /**
     * Adapter position last long-pressed or deleted. It is overwritten by the long-press handler
     * and by each successful delete.
     */
    private int curPosition;

    private TokenClient mTokenClient;
    private boolean mHasHeader;

    public HistoricalLiveRecyclerViewMediator(LoadMoreRecyclerView recyclerView, ListLoadView listLoadView, Activity activity, boolean hasHeader) {
        super(recyclerView, activity);
        // The activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        mTokenClient = ((BaseActivity) activity).getTokenClient();
        // mHistoricalLiveListView is an instance field initializer, and those run after the super
        // call but before this body, so it is non-null here.
        mHistoricalLiveListPresenter = new HistoricalLiveListPresenter(listLoadView, mHistoricalLiveListView, mTokenClient);
        mHasHeader = hasHeader;
    }

    @Override
    public void setupRecyclerView() {
        // The layout manager and the intermediary are created first because createAdapter passes
        // both of them into the adapter.
        createLayoutManager();
        createIntermediary();
        createAdapter();
        createItemDecoration();
        // This must come before setAdapter, because RecyclerView.Adapter rejects changes to stable
        // ids once observers are registered. Ids are positions, which move when a live is deleted.
        mLiveAdapter.setHasStableIds(false);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(getAdapter());
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mLiveAdapter = new RecyclerViewHeaderFooterAdapter(mLiveLayoutManger, mLiveIntermediary);
        return mLiveAdapter;
    }

    @Override
    public void loadMoreData() {
        mHistoricalLiveListPresenter.loadMore();
    }

    @Override
    public void loadListData(final Bundle bundle) {
        // When token binding is not finished, the load is deferred to a one-shot callback instead
        // of being issued now with no user.
        if (mTokenClient.isBindCompleted()) {
            // uid stays 0 when the bundle is null or lacks EXTRA_UID.
            long uid = 0;
            if (bundle != null) {
                uid = bundle.getLong(EXTRA_UID);
            }
            mHistoricalLiveListPresenter.loadLiveList(uid);
        } else {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    long uid = 0;
                    if (bundle != null) {
                        uid = bundle.getLong(EXTRA_UID);
                    }
                    mHistoricalLiveListPresenter.loadLiveList(uid);
                }
            });
        }
    }


    @Override
    protected IRecyclerViewIntermediary createIntermediary() {
        mLiveIntermediary = new HistoricalLiveListIntermediary();
        mLiveIntermediary.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 1: delete button shown, 2: delete button hidden
                if (mLiveIntermediary.getDeleteStatus() == 1) {
                    mLiveIntermediary.setDeleteStatus(2);
                    // Rebinds the item that was long-pressed, not the tapped one, so its delete
                    // button disappears. The tap is consumed and no playback starts.
                    mLiveAdapter.notifyItemChanged(curPosition);
                }
                else {
                    // getItem may return null, for example for a position outside the list, and
                    // that case is ignored.
                    NewLiveForm itemForm = (NewLiveForm) mLiveIntermediary.getItem(position);
                    if (itemForm != null) {
                        LivePlayActivity.show(getActivity(), itemForm);
                    }
                }
            }
            @Override
            public void onItemLongClick(View itemView, int position) {
                // Remembers the long-pressed item position.
                curPosition = position;
                mLiveAdapter.notifyItemChanged(position);


            }
        });

        mLiveIntermediary.setDeleteClickListener(new HistoricalLiveListIntermediary.DeleteClickListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("me_live_delete");
                NewLiveForm itemForm = (NewLiveForm) mLiveIntermediary.getItem(position);
                if (itemForm != null) {
                    // The clicked view's grandparent is animated, so the delete view must sit two
                    // levels below the item root.
                    View deleteBtn = (View) view.getParent().getParent();
                    // The shrink animation and the request start together, and the animation does
                    // not wait for the server's answer.
                    DeleteAnimation(deleteBtn);
                    deleteLiveList(itemForm);
                }
            }
        });
        return mLiveIntermediary;
    }

    private void DeleteAnimation(View view) {
        // The view shrinks linearly from 90% to nothing on both axes over 150 ms, starting from
        // 0.9 regardless of its current scale.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 0f);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 0f);
        ObjectAnimator animation1 = ObjectAnimator.ofPropertyValuesHolder(view, pvh1, pvh2);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setDuration(150);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animation1);
        animSet.start();
    }

    private void deleteLiveList(final NewLiveForm newLiveForm) {
        long liveId = newLiveForm.getId();
        // The loader takes its arguments as a list, and the live id is the only entry.
        List<Object> arg = new ArrayList<>();
        arg.add(liveId);
        DeleteLiveListLoader deleteLoader = new DeleteLiveListLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        deleteLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
                ToastUtil.showToast(mTokenClient.getContext(), R.string.delete_history_success);

                // The item removed is the form passed in, at its current position.
                curPosition = mLiveIntermediary.getLiveList().indexOf(newLiveForm);
                // If the form is already gone, the success toast has still been shown, but the
                // list is left untouched.
                if (curPosition < 0) {
                    return;
                }
                NewLiveForm deleteForm = newLiveForm;
                mLiveIntermediary.getLiveList().remove(deleteForm);
                mLiveIntermediary.setDeleteStatus(2);
                // Worked cases: deleting the head at index 0 redraws everything. In [A,B,C],
                // deleting C at index 2 leaves size 2, which equals the index, so it takes the
                // removed-at-end branch. In [A,B], deleting B at index 1 leaves size 1, so it
                // takes the full-redraw branch. In [A,B,C], deleting B at index 1 leaves size 2,
                // so it takes the final else branch.
                if(curPosition == 0){
                    mLiveAdapter.notifyDataSetChanged();
                }else {
                    if(curPosition == mLiveIntermediary.getLiveList().size()){
                        if(curPosition == 1){
                            mLiveIntermediary.setCurDeletePoi(curPosition -1);
                            mLiveAdapter.notifyDataSetChanged();
                        }else {
                            mLiveIntermediary.setCurDeletePoi(curPosition -1);
                            // Removing the last item of a longer list only needs the single
                            // removal animation.
                            mLiveAdapter.notifyItemRemoved(curPosition);
                        }

                    }else {
                        mLiveAdapter.notifyItemRemoved(curPosition);
                        // The items after the removed one are rebound so that the positions they
                        // report to click listeners shift down by one.
                        mLiveAdapter.notifyItemRangeChanged(curPosition, mLiveIntermediary.getLiveList().size());
                    }
                }
            }
            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                ToastUtil.showToast(mTokenClient.getContext(), R.string.delete_history_fail);

            }
        }, null, arg);
        // reload issues the request. The outcome arrives only through the listener set in init.
        deleteLoader.reload();
    }

    @Override
    public boolean hasMore() {
        return mHistoricalLiveListPresenter.hasMore();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns per row.
        mLiveLayoutManger = new GridLayoutManager(mRecyclerView.getContext(), 2);
        return mLiveLayoutManger;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Spacing depends on whether a header occupies the first adapter position.
        mLiveItemDecoration = new HistoricalLiveListIntermediary.LiveItemDecoration(mHasHeader);
        return mLiveItemDecoration;
    }


    @Override
    public RecyclerView.Adapter getAdapter() {
        return mLiveAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return mLiveLayoutManger;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return mLiveItemDecoration;
    }

    @Override
    public IRecyclerViewIntermediary getIntermediary() {
        return mLiveIntermediary;
    }

    @Override
    public void cancelLoading() {
        // Cancelling is delegated entirely to the presenter's onStop.
        mHistoricalLiveListPresenter.onStop();
    }


    private HistoricalLiveListView mHistoricalLiveListView = new HistoricalLiveListView() {
        @Override
        public void showLiveList(List<NewLiveForm> liveList) {
            // A fresh first page replaces the whole list, so a full redraw is used.
            mLiveIntermediary.setLiveList(liveList);
            mLiveAdapter.notifyDataSetChanged();
        }
        @Override
        public void showMoreLiveList(List<NewLiveForm> liveForms) {
            List<NewLiveForm> rawLiveList = mLiveIntermediary.getLiveList();
            // The count is taken before appending so the insert range starts at the old end. For
            // example, 10 existing items plus 5 new ones gives notifyItemRangeInserted(10, 5).
            int count = mLiveIntermediary.getItemCount();
            if (rawLiveList != null) {
                rawLiveList.addAll(liveForms);
            }else {
                // With no list yet, the new page becomes the list itself.
                mLiveIntermediary.setLiveList(liveForms);
            }
            mLiveAdapter.notifyItemRangeInserted(count, liveForms.size());
        }
    };
}
