/*
 * Shows another user's profile as one scrolling list. A header view from ProfileHeaderMediator is
 * the first adapter row of a HistoricalLiveRecyclerViewMediator list, and a separate action bar
 * view sits in a frame outside the list. The user id comes from the fragment arguments and goes to
 * the header mediator, to the list loader through a bundle, and to the relation screens opened
 * from the header tabs. The mediators inflate their views in onCreateView and bind them in
 * onViewCreated, and the list loads in onStart. Scrolling past the header gives the action bar a
 * filled background and the nickname.
 */
package com.duanqu.qupai.live.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.loader.FansListLoader;
import com.duanqu.qupai.live.dao.http.loader.FollowListLoader;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.base.BaseFragment;
import com.duanqu.qupai.live.ui.base.LoadRecyclerViewMediator;
import com.duanqu.qupai.live.ui.bindings.ProfileTabBinding;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

public class OthersProfileFragment extends BaseFragment {
    public static final String EXTRA_UID = "extra-uid";

    private LoadRecyclerViewMediator mLiveRecyclerViewMediator;
    private LoadRecyclerViewMediator mOldRecyclerViewMediator;

    private ProfileHeaderMediator mHeaderMediator;
    private LoadMoreRecyclerView mRecyclerView;
    private long mUid;
    private View mProfileHeaderView;
    /**自定义ActionBar用的*/
    private FrameLayout mFLayoutContainer;
    private View mActionBarView;
    private OtherProfileActionBarMediator mActionBarMediator;
    private TokenClient mTokenClient;
    /** recyclerview当前滑动距离 */
    private int mScrollY;
    /**
     * Holds only the user id under EXTRA_UID; onStart passes it to loadListData so the list loads
     * this user's records.
     */
    private Bundle liveBundle = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must already be set, as newInstance does; Bundle.getLong returns 0 when the
        // key is absent. The host must be a BaseActivity, because it is cast below.
        mUid = getArguments().getLong(EXTRA_UID);
        liveBundle.putLong(EXTRA_UID, mUid);
        mActionBarMediator = OtherProfileActionBarMediator.newInstance(getActivity());

        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        mHeaderMediator = ProfileHeaderMediator.newInstance((BaseActivity) getActivity(), mUid);
        mHeaderMediator.setOnTabChangeListener(mOnTabChangeListener);
        mHeaderMediator.onCreate(savedInstanceState);
    }

    /**
     * Tab index 1 opens the following list and index 2 the follower list for this uid, each after
     * a tracking event. The same number is passed to RelationListActivity.start as the list type,
     * and any other index, including 0, does nothing.
     */
    ProfileTabBinding.OnTabChangeListener mOnTabChangeListener = new ProfileTabBinding.OnTabChangeListener() {

        @Override
        public void onTabChange(int oldIndex, int currIndex) {

            switch (currIndex){
                case 1:
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("homepage_following");
                    RelationListActivity.start(getActivity(), 1, mUid);
                    break;
                case 2:
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("homepage_follower");
                    RelationListActivity.start(getActivity(), 2, mUid);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are only inflated here and bound in onViewCreated. Neither is attached to
        // container: the header becomes a list row and the action bar a child of layout_container.
        mProfileHeaderView = mHeaderMediator.onCreateView(inflater, container, savedInstanceState);
        mActionBarView = mActionBarMediator.onCreateView(inflater, container, savedInstanceState);

        return FontUtil.applyFontByInflate(getActivity(), R.layout.profile_home_page_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderMediator.onViewCreated(mProfileHeaderView, savedInstanceState);
        mActionBarMediator.onViewCreated(mActionBarView, savedInstanceState);

        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_list);
        mFLayoutContainer = (FrameLayout) view.findViewById(R.id.layout_container);
        mFLayoutContainer.addView(mActionBarView);

        setupRecyclerView();

    }

    private void setupRecyclerView() {
        mLiveRecyclerViewMediator = new HistoricalLiveRecyclerViewMediator(mRecyclerView, mListLoadView,
                getActivity(), true);
        mLiveRecyclerViewMediator.setupRecyclerView();
        mLiveRecyclerViewMediator.bindRecyclerView();//数据改变时，改变列表

        ((RecyclerViewHeaderFooterAdapter)mLiveRecyclerViewMediator.getAdapter()).addHeader(mProfileHeaderView);
        // Passing null as the old mediator means no decoration is removed. It also records the
        // live mediator as mOldRecyclerViewMediator, which onStart depends on.
        updateRecyclerViewMediator(null, mLiveRecyclerViewMediator);
        // 等mHeaderView加载完成后获取高度
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so adapterSize runs on every layout pass of the
                // list, not just the first.
                mHeaderMediator.adapterSize();
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with a 600 px header and an offset of 166 px, alphaStart is 434. Once
                // the summed scroll passes 434, the bar gets its background and the nickname; at
                // 434 or less, both are cleared. This runs on every scroll event, even when the
                // state does not change.
                int headHeight = mHeaderMediator.getHeadHeight();
                int offset = CommonDefine.dip2px(getActivity(), 83);
                int alphaStart = headHeight- offset;//透明度开始值
                mScrollY += dy;
                if(mScrollY > alphaStart){
                    mActionBarView.setBackgroundResource(R.drawable.shape_profile_top_bg);
                    mActionBarMediator.setCenterText(mHeaderMediator.getUserNickname());
                }else{
                    mActionBarView.setBackgroundDrawable(null);
                    mActionBarMediator.setCenterText("");
                }

            }
        });
    }

    /**
     * Does nothing when both arguments are the same mediator. Otherwise it installs the new layout
     * manager and adapter and removes the old decoration before adding the new one, so decorations
     * do not pile up. It then binds the list and remembers the mediator.
     */
    private void updateRecyclerViewMediator(LoadRecyclerViewMediator oldMediator,
                                            LoadRecyclerViewMediator recyclerViewMediator) {
        if (oldMediator != recyclerViewMediator) {
            mRecyclerView.setLayoutManager(recyclerViewMediator.getLayoutManager());
            mRecyclerView.setAdapter(recyclerViewMediator.getAdapter());

            if (oldMediator != null) {
                mRecyclerView.removeItemDecoration(oldMediator.getItemDecoration());
            }

            RecyclerView.ItemDecoration decoration = recyclerViewMediator.getItemDecoration();
            if (decoration != null) {
                mRecyclerView.addItemDecoration(decoration);
            }

            recyclerViewMediator.bindRecyclerView();//切换记录时，切换列表数据
            mOldRecyclerViewMediator = recyclerViewMediator;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        mHeaderMediator.onStart();
        // Reloads the list for the uid in liveBundle every time the fragment starts, using the
        // mediator recorded during onViewCreated.
        mOldRecyclerViewMediator.loadListData(liveBundle);

    }

    /**
     * Only the no-more-data and load-complete callbacks reach the LoadMoreRecyclerView; the
     * empty-state and refresh callbacks do nothing.
     */
    private ListLoadView mListLoadView = new ListLoadView() {
        @Override
        public void showNoMoreData() {
            mRecyclerView.noMoreData();
        }

        @Override
        public void enableLoadMore() {
        }

        @Override
        public void hideLoadMoreView() {
            mRecyclerView.loadMoreComplete();
        }

        @Override
        public void showNoData() {
        }

        @Override
        public void hideNoData() {
        }

        @Override
        public void hideRefreshView() {
        }
    };
    private FollowListLoader mFollowListLoader = null;//关注列表loader
    private FansListLoader mFansListLoader = null;//粉丝列表的loader

    /**
     * Storing the uid in the arguments lets onCreate read it back, including when the system
     * recreates the fragment.
     */
    public static OthersProfileFragment newInstance(long uid) {
        OthersProfileFragment fragment = new OthersProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_UID, uid);
        fragment.setArguments(arguments);
        return fragment;
    }
}
