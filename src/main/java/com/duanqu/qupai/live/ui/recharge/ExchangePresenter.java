/*
 * Sends one exchange request for a tapped row and reports the outcome. loadExchangeData builds a
 * PaymentExchangeLoader with the item id as its only parameter, and wraps the callbacks in a
 * listener that forwards to this class's own onLoadEnd and onLoadError. On success the activity's
 * BalanceListener receives the row position and a success toast is shown; error code 3001 produces
 * a balance-shortfall toast. The activity calls cancelLoader from onStop to stop the request in
 * flight.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.view.Gravity;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.PaymentExchangeLoader;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the latest loader. Each success sets mPosition to the row of its own request before
 * reporting it.
 */
public class ExchangePresenter implements LoadListener {
    private ExchangeQuCoinActivity.BalanceListener mListener;
    private PaymentExchangeLoader mLoader;
    private Context               mContext;
    private int                   mPosition;
    private TokenClient           mTokenClient;

    public ExchangePresenter(Context context, TokenClient client, ExchangeQuCoinActivity.BalanceListener listener) {
        mContext = context;
        mTokenClient = client;
        mListener = listener;
    }

    public void loadExchangeData(int id, final int position) {
        // Set at once, but a later tap can overwrite it before this request returns, which is why
        // the callback sets it again.
        mPosition = position;
        List<Object> params = new ArrayList<>();
        params.add(id);
        // A new loader is built per call and replaces the field, so earlier requests keep running
        // but cancelLoader can no longer reach them.
        mLoader = new PaymentExchangeLoader(mTokenClient, LiveHttpConfig.getInstance(mContext));
        mLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object reference, int loadState, DataLoader.LoadType operatoion) {
                mPosition = position;
                ExchangePresenter.this.onLoadEnd(reference, loadState, operatoion);
            }

            @Override
            public void onLoadError(int code, Object obj, DataLoader.LoadType type) {
                ExchangePresenter.this.onLoadError(code, obj, type);
            }
        }, null, params);
        mLoader.loadData();
    }

    @Override
    public void onLoadEnd(Object reference, int loadState, DataLoader.LoadType operatoion) {
        // Without a listener the balance text stays unchanged, but the success toast still
        // appears.
        if (mListener != null) {
            mListener.updateBalance(mPosition);
        }
        ToastUtil.showToast(mContext, mContext.getString(R.string.exchange_success), Gravity.CENTER);
    }

    /**
     * Only code 3001 gives the user feedback; every other error code is dropped without a message.
     */
    @Override
    public void onLoadError(int code, Object obj, DataLoader.LoadType type) {
        // 3001: balance not enough
        if (code == 3001) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.live_balance_not_enough), Gravity.CENTER);
        }
    }

    public void cancelLoader() {
        // Null until the first tap, so calling this before any exchange is a no-op.
        if (mLoader != null) {
            mLoader.cancel();
        }
    }
}
