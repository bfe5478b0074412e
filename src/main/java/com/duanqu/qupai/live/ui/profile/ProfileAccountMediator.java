/*
 * Shows the user's two balances, from getQubi and getQudou, in two text views, and opens the
 * recharge or income screen when their rows are tapped. onViewCreated must supply the views before
 * onStart, because onStart runs a GetUserAccountLoader whose result writes into them. If the token
 * manager is not ready yet, the load waits for the activity's callback. onStop cancels the loader,
 * and taps do nothing until a form has loaded.
 */
package com.duanqu.qupai.live.ui.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.UserAccountForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.GetUserAccountLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.recharge.IncomeActivity;
import com.duanqu.qupai.live.ui.recharge.RechargeActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

public class ProfileAccountMediator {
    private Context mContext;
    private TokenClient mTokenClient;
    private GetUserAccountLoader userAccountLoader;
    private TextView mTvAccount;
    private TextView mTvIncome;
    private UserAccountForm mForm;

    public ProfileAccountMediator(Context context, TokenClient tokenClient) {
        mContext = context;
        mTokenClient = tokenClient;
    }

    /**
     * view1 is the balance text and view2 the income text; the clicks are set on their parents, so
     * the whole containing row responds.
     */
    public void onViewCreated(View view1,View view2) {
        mTvAccount = (TextView) view1;
        mTvIncome = (TextView) view2;
        ((View)mTvAccount.getParent()).setOnClickListener(mRechargeListener);
        ((View)mTvIncome.getParent()).setOnClickListener(mIncomeListener);

    }

    private LoadListener userAccountListener = new LoadListener() {
        @Override
        public void onLoadError(int stateCode, Object data, DataLoader.LoadType operation) {
        }

        // Errors and null results leave the texts unchanged. A loaded result is kept in mForm,
        // which also enables the two click listeners.
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            if(data != null){
                mForm = (UserAccountForm) data;
                setUserAccountInfo(mForm);
            }
        }
    };
    private View.OnClickListener mRechargeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mForm != null){
                UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge");
                RechargeActivity.start(mContext,mForm.getQubi(),false);
            }

        }
    };
    private View.OnClickListener mIncomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mForm != null){
                UmengTrackingAgent.getInstance(mContext).sendEvent("me_revenue");
                IncomeActivity.start(mContext,mForm.getQudou());
            }
        }
    };

    /**
     * Only values above zero are shown as numbers; zero or below shows a fixed string, so a
     * balance of 0 shows profile_bean_zore's text rather than "0".
     */
    private void setUserAccountInfo(UserAccountForm form) {
            if(form.getQubi() > 0){
                mTvAccount.setText(String.valueOf(form.getQubi()));
            }else {
                mTvAccount.setText(mContext.getString(R.string.profile_bean_zore));
            }

            if(form.getQudou() > 0){
                mTvIncome.setText(String.valueOf(form.getQudou()));
            }else {
                mTvIncome.setText(mContext.getString(R.string.profile_bean_income_zore));
            }

    }

    /**
     * Each call creates a new loader and overwrites the field, so onStop cancels only the latest
     * one.
     */
    private void getUserAccountInfo() {
        userAccountLoader = new GetUserAccountLoader(mTokenClient, LiveHttpConfig.getInstance(mContext));
        userAccountLoader.init(userAccountListener,null,null);
        userAccountLoader.reload();
    }

    public  void onStart(){
        // This branch casts the context to BaseActivity, so the context must be one whenever the
        // token manager is still null.
        if(mTokenClient.getTokenManager() == null){
            ((BaseActivity)mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    getUserAccountInfo();
                }
            });
        }else {
            getUserAccountInfo();
        }
    }
    public  void onStop(){
        if(userAccountLoader != null) {
            userAccountLoader.cancel();
        }
    }
}
