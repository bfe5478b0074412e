/*
 * Lists the signed-in user's past live broadcasts in a pull-to-refresh grid and switches to an
 * empty-state screen when there are none. Loading, paging and deletion are delegated to
 * HistoricalLiveRecyclerViewMediator. The mediator reports its loading state back through
 * mListLoadView. Both refresh layouts reload with the same loadBundle. That bundle gets the user's
 * uid only in bindComplete, which also triggers the first load exactly once. Loading is cancelled
 * in onStop.
 */
package com.duanqu.qupai.live.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.presenters.views.ListLoadView;
import com.duanqu.qupai.live.ui.base.ActionBarActivity;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

/**
 * 我的全部直播列表界面
 */
public class HistoricalLiveListActivity extends ActionBarActivity{

    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout mRefreshLayout;
    /**
     * Refresh layout that wraps the empty-state view, so the user can still pull to reload when
     * the list is hidden.
     */
    private PtrFrameLayout mNoDataRefresh;
    private LinearLayout noDataLayout;
    private ImageView mNoDataImg;
    private TextView mNoDataText;

    private HistoricalLiveRecyclerViewMediator mRecyclerViewMediator;
    /**
     * Shared load arguments for every reload. If it is still empty before bindComplete, the
     * mediator reads uid 0, because Bundle.getLong returns 0 for a missing key.
     */
    private Bundle loadBundle = new Bundle();
    /**
     * Guards bindComplete so that the uid is stored and the first load is started only once per
     * activity instance.
     */
    private boolean isLoadData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_historical_live_list);
        mNoDataRefresh = (PtrFrameLayout) findViewById(R.id.ptr_no_data_header);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        mNoDataImg = (ImageView) findViewById(R.id.no_data_img);
        mNoDataText = (TextView) findViewById(R.id.no_data_text);
        mNoDataRefresh.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mRecyclerViewMediator.loadListData(loadBundle);
            }
        });
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recycle_view);
        mRefreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_footer);
        // mListLoadView is a field initializer, so it already exists here, because field
        // initializers run during construction, before onCreate.
        mRecyclerViewMediator = new HistoricalLiveRecyclerViewMediator(mRecyclerView, mListLoadView, this, false);
        mRecyclerViewMediator.setupRecyclerView();
        // The mediator builds the decoration in setupRecyclerView but does not attach it, so it is
        // added here.
        mRecyclerView.addItemDecoration(mRecyclerViewMediator.getItemDecoration());
        mRecyclerViewMediator.bindRecyclerView();

        setupActionBar();

        mRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is scrolled to its top, so a downward drag
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mRecyclerViewMediator.loadListData(loadBundle);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
        // bindComplete may fire more than once; the flag keeps repeated calls from restarting the
        // initial load.
        if (isLoadData) {
            isLoadData = false;
            // The uid comes from the token client, so this must wait until binding has completed.
            loadBundle.putLong(HistoricalLiveRecyclerViewMediator.EXTRA_UID, getTokenClient().getUid());
            mRecyclerViewMediator.loadListData(loadBundle);
        }
    }


    private void setupActionBar() {
        getActionBarCenterView().setText(R.string.my_lives_title);
    }

    /** 列表加载接口 */
    ListLoadView mListLoadView = new ListLoadView() {
        @Override
        public void hideLoadMoreView() {
            mRecyclerView.loadMoreComplete();
        }

        @Override
        public void hideRefreshView() {
            // Either layout may have started the refresh, so both are told to stop their
            // indicators.
            mNoDataRefresh.refreshComplete();
            mRefreshLayout.refreshComplete();
        }
        @Override
        public void enableLoadMore() {

        }

        @Override
        public void showNoMoreData() {
            mRecyclerView.noMoreData();
        }

        @Override
        public void showNoData() {
            // The list and the empty state are toggled as a pair. Exactly one of the two refresh
            // layouts is visible at a time.
            mRefreshLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoDataRefresh.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.img_no_history_live);
            mNoDataText.setText(getResources().getString(R.string.tip_no_history_live));
        }

        @Override
        public void hideNoData() {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoDataRefresh.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Stops the presenter's in-flight loads when the screen leaves the foreground.
        mRecyclerViewMediator.cancelLoading();
    }

    public static void start(Context context){
        Intent data = new Intent(context, HistoricalLiveListActivity.class);
        context.startActivity(data);
    }
}
