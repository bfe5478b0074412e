/*
 * Shows a pull-to-refresh list of either followed users or fans for one user. onCreate picks the
 * HttpLoader and action bar title from the type extra, then gives the recycler view, that loader
 * and the mListLoadView callbacks to RelationRecyclerViewMediator, which builds the list and runs
 * the loads. The first load is issued from bindComplete, which stores the uid in loadBundle;
 * pull-to-refresh reloads with that same bundle. onStop cancels any running load through the
 * mediator.
 */
package com.duanqu.qupai.live.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.FansListLoader;
import com.duanqu.qupai.live.dao.http.loader.FollowListLoader;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.ui.base.ActionBarActivity;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

public class RelationListActivity extends ActionBarActivity {

    /**
     * Values for EXTRA_RELATION_TYPE; init falls back to RELATION_TYPE_FANS when the extra is
     * absent.
     */
    public static final int RELATION_TYPE_FOLLOW = 1;
    public static final int RELATION_TYPE_FANS = 2;

    /**
     * EXTRA_RELATION_UID is optional: a missing or non-positive uid makes bindComplete load the
     * signed-in user's own list.
     */
    public static final String EXTRA_RELATION_UID = "extra-relation-uid";
    public static final String EXTRA_RELATION_TYPE = "extra-relation-type";

    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout mRefreshLayout;
    private RelationRecyclerViewMediator mRecyclerViewMediator;
    /**
     * Shared by bindComplete and the refresh handler, so a refresh reloads the uid chosen on the
     * first load. A refresh before bindComplete finds no uid here, and the mediator's getLong then
     * yields 0.
     */
    private Bundle loadBundle = new Bundle();
    private HttpLoader mHttpLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is inflated with the app font applied before it is set as the content view.
        setContentView(FontUtil.applyFontByInflate(this, R.layout.activity_relationlist, null, false));

        //初始化loader
        init();

        // init has already run, so mHttpLoader is set before it is handed to the mediator below.
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.follow_list_recycler_view);
        mRefreshLayout = (PtrFrameLayout) findViewById(R.id.frame_list_pulltorefresh);

        // true is passed through to RelationListIntermediary as its cancelable flag.
        mRecyclerViewMediator = new RelationRecyclerViewMediator(this,
                mRecyclerView, mHttpLoader, mListLoadView, true);

        // The layout manager, intermediary and adapter are created before bindRecyclerView
        // attaches the base-class behaviour.
        mRecyclerViewMediator.setupRecyclerView();
        mRecyclerViewMediator.bindRecyclerView();

        setupActionBar();

        mRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull starts a refresh only when the list content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Reloads from the first page with the stored uid; the result ends in
                // hideRefreshView, which ends the spinner.
                mRecyclerViewMediator.loadListData(loadBundle);
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * 加载数据
     */
    @Override
    public void bindComplete() {

        super.bindComplete();

        // Both start overloads put an extras bundle, so getExtras is non-null here. For example,
        // start(context, RELATION_TYPE_FANS) sets no uid, getLong returns 0, and the token
        // client's own uid is loaded.
        if (getIntent().getExtras().getLong(EXTRA_RELATION_UID) > 0) {
            loadBundle.putLong(RelationRecyclerViewMediator.EXTRA_UID, getIntent().getExtras().getLong(EXTRA_RELATION_UID));
        } else {
            loadBundle.putLong(RelationRecyclerViewMediator.EXTRA_UID, getTokenClient().getUid());
        }
        mRecyclerViewMediator.loadListData(loadBundle);
    }

    private void setupActionBar() {
    }

    @Override
    public void onStop() {

        super.onStop();
        // Stops the presenter so a response arriving after the screen is hidden is not delivered.
        mRecyclerViewMediator.cancelLoading();
    }

    /**
     * Callbacks the presenter uses to drive the refresh and load-more widgets. As a field
     * initializer it already exists when onCreate passes it to the mediator.
     */
    ListLoadView mListLoadView = new ListLoadView() {
        @Override
        public void enableLoadMore() {
            // do nothing
        }

        @Override
        public void showNoMoreData() {

            // Tells the recycler view that no more pages remain.
            mRecyclerView.noMoreData();
        }

        @Override
        public void showNoData() {

        }

        @Override
        public void hideNoData() {

        }

        @Override
        public void hideRefreshView() {

            // Ends the pull-to-refresh animation once a load finishes.
            mRefreshLayout.refreshComplete();
        }

        @Override
        public void hideLoadMoreView() {

            // Clears the load-more footer state after a page arrives.
            mRecyclerView.loadMoreComplete();
        }
    };

    /**
     * Opens the list for the signed-in user, because no uid extra is set.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RelationListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_RELATION_TYPE, type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the list for the given uid; a uid of 0 or less still shows the signed-in user's list.
     */
    public static void start(Context context, int type, long uid) {
        Intent intent = new Intent(context, RelationListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_RELATION_TYPE, type);
        bundle.putLong(EXTRA_RELATION_UID, uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //初始化mHttpLoader
    private void init() {
        // Only types 1 and 2 are handled; with any other value mHttpLoader stays null and no title
        // is set.
        int type = getIntent().getExtras().getInt(EXTRA_RELATION_TYPE, RELATION_TYPE_FANS);
        switch (type) {
            case RELATION_TYPE_FOLLOW:
                mHttpLoader = new FollowListLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
                setActionBarTitle(R.string.profile_list_follow);
                break;
            case RELATION_TYPE_FANS:
                mHttpLoader = new FansListLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
                setActionBarTitle(R.string.profile_list_fans);
                break;
        }
    }
}
