/*
 * Screen that lists exchange options and keeps a running qudou balance. The balance starts from
 * the long extra passed to start and is shown in a header row; the options are fetched by
 * PaymentExchangeInfoLoader after bindComplete and on every pull-to-refresh, replacing mItemList
 * in place. A row tap goes through ExchangeIntermediary to ExchangePresenter, whose success calls
 * mListener.updateBalance to subtract that row's qudou from the header text. On back, the header
 * text is parsed and returned as the result, so that TextView is the only store of the current
 * balance.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.dao.bean.ExchangeInfoForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.PaymentExchangeInfoLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.home.HomeItemDecoration;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeQuCoinActivity extends BaseActivity {
    private static final String EXTRA_EXCHANGE_QU_DOU_NUMBER = "extra_exchange_qu_dou_number";

    protected Toolbar            mToolBar;
    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout       mRefreshLayout;
    private TextView             mTvbalance;

    private ExchangeIntermediary                mIntermediary;
    /**
     * Shared by reference with ExchangeIntermediary; it must be updated with clear and addAll,
     * never reassigned, or the rows would keep showing the old list.
     */
    private List<ExchangeInfoForm>              mItemList = new ArrayList<ExchangeInfoForm>();
    private RecyclerViewHeaderFooterAdapter     mAdapter;
    private PaymentExchangeInfoLoader           mLoader;
    private ExchangePresenter mPresenter;

    /**
     * The caller matches the returned balance in onActivityResult by requestCode.
     */
    public static void start(Activity context, long quDou, int requestCode) {
        Intent intent = new Intent(context, ExchangeQuCoinActivity.class);
        intent.putExtra(EXTRA_EXCHANGE_QU_DOU_NUMBER, quDou);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        FontUtil.applyFontByContentView(this, R.layout.view_red_packet_exchange_qu_coin);
        this.mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {

        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.rv_recycler_view);
        mRefreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // mListener is a field initializer, and all of those run before onCreate, so it is already
        // non-null even though it is declared further down.
        mPresenter = new ExchangePresenter(this, getTokenClient(),mListener);
        mIntermediary = new ExchangeIntermediary(this, mItemList, mPresenter);
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, mIntermediary);
        int spaceDistance = (int) (this.getResources().getDimension(R.dimen.line_space_distance));
        int halfSpaceDistance = (int) (this.getResources().getDimension(R.dimen.spaceDistance));
        HomeItemDecoration decoracion = new HomeItemDecoration(spaceDistance, halfSpaceDistance, LinearLayout.VERTICAL);
        mRecyclerView.addItemDecoration(decoracion);

        View headView = FontUtil.applyFontByInflate(this, R.layout.view_red_packet_explain, null);
        mTvbalance = (TextView) headView.findViewById(R.id.tv_balance);
        // A missing extra shows a balance of 0.
        mTvbalance.setText(String.valueOf(getIntent().getLongExtra(EXTRA_EXCHANGE_QU_DOU_NUMBER, 0)));
        mAdapter.addHeader(headView);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The option list arrives in one response, so paging is turned off.
        mRecyclerView.enableLoadMore(false);

        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    private LoadListener mPaymentInfoListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object reference, int target, DataLoader.LoadType type) {
            // The refresh indicator is stopped on success and on error alike, so it never stays
            // spinning.
            mRefreshLayout.refreshComplete();
            // A null result leaves the current rows in place instead of emptying the list.
            if (reference != null) {
                List<ExchangeInfoForm> result = (List<ExchangeInfoForm>) reference;
                mItemList.clear();
                mItemList.addAll(result);
                // The header/footer adapter wraps the intermediary, so it is this adapter that
                // must be told about the new rows.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadError(final int errorCode, Object obj, DataLoader.LoadType operation) {
            // On error the earlier rows stay and no message is shown.
            mRefreshLayout.refreshComplete();

        }
    };

    private void loadData() {
        // Each load creates a new loader and replaces the field, so onStop cancels only the latest
        // one.
        mLoader = new PaymentExchangeInfoLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
        mLoader.init(mPaymentInfoListener, null, null);
        mLoader.loadData(DataLoader.LoadType.UP);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both the list request and any exchange request are cancelled whenever the screen stops.
        if (mLoader != null) {
            mLoader.cancel();
        }
        if (mPresenter != null) {
            mPresenter.cancelLoader();
        }
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
        loadData();
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        // IncomeActivity reads this key with getIntExtra, so the balance has to be put as an int.
        in.putExtra(IncomeActivity.EXTRA_QU_DOU_NUMBER, Integer.parseInt(mTvbalance.getText().toString()));
        setResult(RESULT_OK, in);
        finish();
    }

    private void initActionbar() {
        final View actionBarView = this.mToolBar.findViewById(R.id.actionbar_layout);
        final ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.back_btn);
        final TextView title = (TextView) actionBarView.findViewById(R.id.title_tv);
        title.setText(getString(R.string.exchange));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public interface BalanceListener {
        /**
         * ExchangePresenter passes a row position here, and the implementation below treats the
         * argument as one.
         */
        void updateBalance(int qudou);
    }

    private BalanceListener mListener = new BalanceListener() {

        @Override
        public void updateBalance(int position) {
            // Guards against a position that a refresh has made stale by shrinking the list.
            if (mItemList.size() > position) {
                int qudou = mItemList.get(position).getQudou();
                // For example, header "500" and a row costing 100 qudou leave "400" in the header.
                int balance = Integer.parseInt(mTvbalance.getText().toString()) - qudou;
                mTvbalance.setText(String.valueOf(balance));
            }
        }
    };
}
