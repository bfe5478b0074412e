/*
 * Presenter for a viewer's actions on a live mission: raising its price and rating it. Each action
 * first waits for the token manager if needed, then builds a new HTTP loader with the mission id
 * and one value, and a shared listener handles the result. A successful raise is copied into a
 * LiveMissionForm and pushed to the adapter, while a failed one maps the server code to a dialog.
 * Confirmation is asked once per user, tracked in a per-user global setting. The Context must be a
 * BaseActivity, because it is cast for token callbacks, the fragment manager and the user id.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.MissionForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MissionEvaluateLoader;
import com.duanqu.qupai.live.dao.http.loader.MissionPriceRaiseLoader;
import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;
import com.duanqu.qupai.live.ui.adapter.MissionViewerListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.recharge.RechargeActivity;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.live.utils.LiveMissionSettings;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class ViewerDealMissionPresenterImpl implements ViewerDealMissionPresenter {

    private static final String TAG = ViewerDealMissionPresenterImpl.class.getSimpleName();
    /**
     * Per-user setting key; once it is true, later raises skip the confirmation dialog and load
     * directly.
     */
    private static final String IS_PRICE_RAISE = "is_price_raise";

    /**
     * Receives updated missions. Successful raises reach it only when it is a
     * MissionViewerListIntermediary, and the raise-error dialog clears it with null on OK.
     */
    private LiveMissionAdapterView mAdapter;
    /**
     * Each field holds only the most recent loader of its kind; every new request replaces the
     * reference, so onStop cancels that latest one.
     */
    private MissionPriceRaiseLoader missionPriceRaiseLoader;
    private MissionEvaluateLoader missionEvaluateLoader;
    /**
     * Dialogs are kept in fields so each button listener can dismiss the instance that created it.
     */
    private MessageDialog mTipsDialog;
    private MessageDialog messageDialog;
    private MessageSingleDialog mErrorDialog;
    private Context mContext;
    /**
     * Rebuilt on every priceRaise call for the current activity's user id.
     */
    private LiveAppGlobalSetting sp;

    public ViewerDealMissionPresenterImpl(LiveMissionAdapterView listener, Context context) {
        this.mAdapter = listener;
        mContext = context;
    }

    @Override
    public void onStop() {
        // Loaders are created only when a request is made, so either may still be null here.
        if (missionPriceRaiseLoader != null) {
            missionPriceRaiseLoader.cancel();
        }
        if (missionEvaluateLoader != null) {
            missionEvaluateLoader.cancel();
        }
    }

    //初始化申请加价数据源
    public void initMissionPriceLoader(final TokenClient tokenClient, final int missionId, final int raiseNum) {
        // With no token manager yet, the request is deferred: the activity runs the callback once
        // the manager exists. The cast requires mContext to be a BaseActivity.
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initMissionPriceRaiceLoader(tokenClient, missionId, raiseNum);
                }
            });
        } else {
            initMissionPriceRaiceLoader(tokenClient, missionId, raiseNum);
        }
    }

    //申请加价
    public void initMissionPriceRaiceLoader(TokenClient tokenClient, int missionId, int raiseNum) {
        // Parameters are passed by position: mission id first, then raise amount.
        List<Object> params = new ArrayList<Object>();
        params.add(missionId);
        params.add(raiseNum);
        // A new loader is built for each request, so overlapping raises overwrite this field and
        // onStop cancels only the last one.
        missionPriceRaiseLoader = new MissionPriceRaiseLoader(tokenClient, LiveHttpConfig.getInstance(mContext));
        missionPriceRaiseLoader.init(priceRaiseListener, null, params);
        missionPriceRaiseLoader.loadData();
    }

    //加价回调
    private LoadListener priceRaiseListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object object, int state, DataLoader.LoadType type) {
            Log.d(TAG, "====== 加价成功 ======");
            // A null result ends silently. Otherwise the mission's id, qubi, expiry, raise count
            // and participation flag are copied into a LiveMissionForm for the list.
            MissionDataForm dataForm = (MissionDataForm) object;
            if (dataForm == null) {
                return;
            }
            MissionForm missionForm = dataForm.getMissionForm();
            LiveMissionForm form = new LiveMissionForm();
            form.setId(missionForm.getId());
            form.setQubi(missionForm.getQubi());
            form.setExpireTime(missionForm.getExpireTime());
            form.setRaiseNum(missionForm.getRaiseNum());
            form.setParticipation(missionForm.isParticipation());
            // Adapters of any other type get no update; instanceof also rules out null.
            if (mAdapter != null && mAdapter instanceof MissionViewerListIntermediary) {
                mAdapter.updateMission(form);
            }
        }

        @Override
        public void onLoadError(int code, Object object, DataLoader.LoadType type) {
            Log.d(TAG, "====== 加价失败 ======" + code);
            // Code 3001 offers a recharge. Codes 3006, 3007 and 3008 each map to their own
            // message, and any other code falls through to the generic error dialog.
            if (code == 3001) {
                showBalanceNotEnoughDialog(R.string.balance_not_enough);
            } else {
                int errorStringId = 0;
                if (code == 3007)
                    errorStringId = R.string.live_raise_price_error_3007;
                else if (code == 3006)
                    errorStringId = R.string.live_raise_price_error_3006;
                else if (code == 3008)
                    errorStringId = R.string.live_raise_price_error_3008;

                // A mapped message is shown only with a MissionViewerListIntermediary adapter. For
                // example, code 3007 with another adapter sets errorStringId to a nonzero id, so
                // neither this dialog nor the generic one appears.
                if (mAdapter != null && mAdapter instanceof MissionViewerListIntermediary && errorStringId != 0)
                    showRaisePriceDialog(errorStringId);

                if (errorStringId == 0)
                    showErrorDialog(R.string.live_raise_price_error);
            }
        }
    };

    //任务打分
    @Override
    public void missionEvaluater(final TokenClient tokenClient, final int missionId, final int score) {
        // Same deferral as the price path: loading waits on the activity's token-manager callback
        // when needed.
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initMissionEvaluateLoader(tokenClient, missionId, score);
                }
            });
        } else {
            initMissionEvaluateLoader(tokenClient, missionId, score);
        }
    }

    //初始化任务打分数据源
    public void initMissionEvaluateLoader(TokenClient tokenClient, int missionId, int score) {
        // Parameters are passed by position: mission id, then score.
        List<Object> params = new ArrayList<Object>();
        params.add(missionId);
        params.add(score);
        missionEvaluateLoader = new MissionEvaluateLoader(tokenClient, LiveHttpConfig.getInstance(mContext));
        missionEvaluateLoader.init(missionEvaluateListener, null, params);
        missionEvaluateLoader.loadData();
    }

    //打星星回调
    private LoadListener missionEvaluateListener = new LoadListener() {
        // Results are only logged; the UI does not change on success or on failure.
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
            Log.d(TAG, "====== 打分成功 ======");
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            Log.d(TAG, "====== 打分失败 ====== " + i);
        }
    };

    @Override
    public void missionPriceRaise(TokenClient tokenClient, MissionDataForm dataForm) {
        // The raise amount always comes from LiveMissionSettings, not from the caller; the two
        // overloads differ only in where the mission id is read.
        int raiseNum = LiveMissionSettings.getInstance(mContext).getPriceValue();
        priceRaise(tokenClient, dataForm.getMissionForm().getId(), raiseNum);
    }

    @Override
    public void missionPriceRaise(TokenClient tokenClient, LiveMissionForm form) {
        int raiseNum = LiveMissionSettings.getInstance(mContext).getPriceValue();
        priceRaise(tokenClient, form.getId(), raiseNum);
    }

    //发起加价请求接口,首次加价先弹出确认框
    private void priceRaise(final TokenClient tokenClient, final int missionId, final int raiseNum) {
        // The setting is keyed by the user id of the activity's token client, not by the
        // tokenClient argument.
        sp = new LiveAppGlobalSetting(mContext, ((BaseActivity) mContext).getTokenClient().getUid());
        // On a user's first raise the flag is saved before the dialog shows, so a cancelled dialog
        // still counts and the next raise loads directly.
        if (!sp.getBooleanGlobalItem(IS_PRICE_RAISE, false)) {
            sp.saveGlobalConfigItem(IS_PRICE_RAISE, true);
            showPriceRaiseDialog(tokenClient, missionId, raiseNum);
        } else {
            initMissionPriceLoader(tokenClient, missionId, raiseNum);
        }
    }

    //加价确认框
    private void showPriceRaiseDialog(final TokenClient tokenClient, final int missionId, final int raiseNum) {
        // The message formats the LiveMissionSettings value read again here, not the raiseNum
        // argument.
        messageDialog = new MessageDialog
                .Builder()
                .setMessage(String.format(
                        mContext.getString(R.string.live_price_raise_confirm),
                        LiveMissionSettings.getInstance(mContext).getPriceValue()
                ))
                .setNegativeText(mContext.getString(R.string.cancel))
                .setPositiveText(mContext.getString(R.string.ok))
                .setPositiveButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        // OK goes back through initMissionPriceLoader, so the token-manager wait
                        // still applies.
                        initMissionPriceLoader(tokenClient, missionId, raiseNum);
                        messageDialog.dismiss();
                    }
                })
                .setNegativeButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        messageDialog.dismiss();
                    }
                }).build();
        // Showing is skipped when this dialog is already attached.
        if (!messageDialog.isAdded())
            messageDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showPriceRaiseDialog");
    }

    //余额不足
    private void showBalanceNotEnoughDialog(int resId) {
        mTipsDialog = new MessageDialog
                .Builder()
                .setMessage(mContext.getString(resId))
                .setNegativeText(mContext.getString(R.string.cancel))
                .setPositiveText(mContext.getString(R.string.live_recharge))
                .setPositiveButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        // Opens the recharge screen with 0L and true, then closes the prompt.
                        RechargeActivity.start(mContext, 0L, true);
                        mTipsDialog.dismiss();
                    }
                })
                .setNegativeButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        mTipsDialog.dismiss();
                    }
                }).build();
        mTipsDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showBalanceNotEnoughDialog");
    }

    //其他Dialog
    private void showErrorDialog(int resId) {
        // Generic single-button error dialog; OK only dismisses it.
        mErrorDialog= new MessageSingleDialog
                .Builder()
                .setMessage(mContext.getString(resId))
                .setPositiveText(mContext.getString(R.string.ok))
                .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        mErrorDialog.dismiss();
                    }
                }).build();
        if (!mErrorDialog.isAdded())
            mErrorDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showErrorDialog");
    }

    //加价失败提示,关闭后清空任务
    private void showRaisePriceDialog(int resId) {
        // Reuses the mErrorDialog field and the showErrorDialog tag, so this dialog shares both
        // with the generic error dialog.
        mErrorDialog = new MessageSingleDialog
                .Builder()
                .setMessage(mContext.getString(resId))
                .setPositiveText(mContext.getString(R.string.ok))
                .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int button) {
                        mErrorDialog.dismiss();
                        // Passing null to updateMission clears the mission once the user has
                        // acknowledged the failure.
                        mAdapter.updateMission(null);
                    }
                }).build();
        if (!mErrorDialog.isAdded())
            mErrorDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showErrorDialog");
    }
}
