/*
 * Asks the server whether the user has a live that is still online or a trailer, and offers a
 * dialog for whichever applies. start triggers the check, and its result stores the interrupt
 * form. The online dialog is shown first; the trailer dialog is shown when there is no online live
 * and trailer handling was enabled at creation. Closing the online live leads on to the trailer
 * dialog, and choosing the trailer is handed to the listener from setOnRequestStartListener. stop
 * cancels the check and dismisses any dialog that is showing.
 */
package com.duanqu.qupai.live.ui.live;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CloseLiveLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveCheckLoader;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 启动观看任务
 */
public class LiveCheckTask {

    private final static String TAG = LiveCheckTask.class.getName();

    private FragmentActivity mActivity;

    private TokenClient mTokenClient;

    private NewLiveForm mOnlineForm;

    private NewLiveForm mTrailerForm;

    private LiveInterruptForm mInterruptForm;

    private LiveCheckLoader mLiveCheckLoader;

    private OnRequestStartLiveListener mStartListener;

    private CloseLiveLoader mCloseLiveLoader;

    /**
     * Id the current close loader was built for; closeLive compares it to decide whether that
     * loader can be reused.
     */
    private long mCloseLiveId;

    private MessageDialog mOnlineDialog;

    private MessageDialog mTrailerDialog;

    /**
     * When false, trailers returned by the check are ignored and only an online live is offered.
     */
    private boolean mProcessTrailer = false;

    public interface OnRequestStartLiveListener{

        /**
         * 请求开始主播推流。
         */
        public void onRequestStartLive(NewLiveForm form);
    }

    private LiveCheckTask(FragmentActivity activity, TokenClient client, boolean processTrailer) {
        this.mActivity = activity;
        this.mTokenClient = client;
        this.mProcessTrailer = processTrailer;
    }

    /**
     * Factory over the private constructor; this is the only way to create a task.
     */
    public static LiveCheckTask newInstance(FragmentActivity activity, TokenClient client, boolean processTrailer) {
        return new LiveCheckTask(activity, client, processTrailer);
    }


    /**
     * 检查直播状态，是否可以继续直播
     */
    private void loadLiveContinue() {

        // The loader and its listener are built once; later starts only reload.
        if (mLiveCheckLoader == null) {
            mLiveCheckLoader = new LiveCheckLoader(mTokenClient, LiveHttpConfig.getInstance(mActivity));
            mLiveCheckLoader.init(new LoadListener() {

                @Override
                public void onLoadEnd(final Object data, int statecode, DataLoader.LoadType operation) {
                    // Any other result, and every load error, leaves the state untouched and shows
                    // nothing.
                    if (null != data && data instanceof LiveInterruptForm) {
                        mInterruptForm = (LiveInterruptForm) data;
                        mOnlineForm = mInterruptForm.getOnline();
                        mTrailerForm = mInterruptForm.getTrailer();

                        // An online live takes precedence; the trailer is offered only after the
                        // online dialog is answered.
                        if (null != mOnlineForm) {
                            showLiveOnlineDialog();
                        }else if (null != mTrailerForm && mProcessTrailer) {
                            showLiveTrailerDialog();
                        }
                    }
                }

                @Override
                public void onLoadError(int errorCode, Object o, DataLoader.LoadType operation) {

                }
            }, null, null);
        }

        mLiveCheckLoader.loadData();
    }

    /**
     * 显示用户正在直播的对话框
     */
    private void showLiveOnlineDialog() {
        // Built once and reshown on later checks; both buttons route to mOnlineListener.
        if (null == mOnlineDialog) {
            mOnlineDialog = new MessageDialog.Builder()
                    .setMessage(mActivity.getString(R.string.live_already_online))
                    .setNegativeText(mActivity.getString(R.string.cancel))
                    .setPositiveText(mActivity.getString(R.string.btn_continue_live))
                    .setPositiveButtonListener(mOnlineListener)
                    .setNegativeButtonListener(mOnlineListener)
                    .build();
        }

        mOnlineDialog.show(mActivity.getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }


    /**
     * 显示后台状态正常正考虑现场试播对话框
     */
    private void showLiveTrailerDialog() {
        // Here the negative slot holds the start_live_now text and the positive slot the btn_later
        // text, and both route to mTrailerListener.
        if (null == mTrailerDialog) {
            mTrailerDialog = new MessageDialog.Builder()
                    .setMessage(mActivity.getString(R.string.live_herald_start_confirm))
                    .setNegativeText(mActivity.getString(R.string.start_live_now))
                    .setPositiveText(mActivity.getString(R.string.btn_later))
                    .setPositiveButtonListener(mTrailerListener)
                    .setNegativeButtonListener(mTrailerListener)
                    .build();
        }

        mTrailerDialog.show(mActivity.getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    /**
     * 关闭直播
     *
     * @param id 直播ID
     */
    private void closeLive(long id) {

        // The id is bound into args when the loader is created. Later calls for the same id reuse
        // that loader and its args.
        if (mCloseLiveLoader == null || mCloseLiveId != id) {
            mCloseLiveLoader = new CloseLiveLoader(mTokenClient, LiveHttpConfig.getInstance(mActivity));
            mCloseLiveId = id;
            List<Object> args = new ArrayList<>();
            args.add(id);

            mCloseLiveLoader.init(new LoadListener() {
                @Override
                public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
                    // ignore.
                }

                @Override
                public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
                    // ignore.
                }
            }, null, args);
        }
        mCloseLiveLoader.loadData();
    }


    /**
     * 开始任务
     */
    public void start() {
        loadLiveContinue();
    }


    /**
     * 停止任务。解除所有监听。
     */
    public void stop() {
        if (null != mLiveCheckLoader) {
            mLiveCheckLoader.cancel();
        }

        // Dialogs are dismissed only if added, allowing state loss so stop works even after the
        // activity has saved its state.
        if (null != mOnlineDialog && mOnlineDialog.isAdded()) {
            mOnlineDialog.dismissAllowingStateLoss();
        }

        if (null != mTrailerDialog && mTrailerDialog.isAdded()) {
            mTrailerDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 设置开始事件的监听
     */
    public void setOnRequestStartListener(OnRequestStartLiveListener listener) {
        this.mStartListener = listener;
    }

    /**
     * 获取Interrupt表单
     */
    public LiveInterruptForm getContinueForm() {
        // Null until a check has returned an interrupt form.
        return mInterruptForm;
    }

    /**
     * 与 继续直播 提醒框的按钮事件
     */
    private MessageDialog.OnButtonClickListener mOnlineListener = new MessageDialog.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view, int type) {
            // The dialog is dismissed before acting on any button type.
            mOnlineDialog.dismiss();
            switch (type) {
                // Type 0 closes the online live and then offers the trailer under the same
                // conditions the check result uses.
                case 0:
                    // 关闭上次直播
                    closeLive(mOnlineForm.getId());
                    if (null != mTrailerForm && mProcessTrailer) {
                        showLiveTrailerDialog();
                    }
                    break;
                case 1:
                    // 继续上次直播
                    LiveRecordActivity.show(mActivity, mOnlineForm, false, true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 与试播按钮提醒框的事件
     */
    private MessageDialog.OnButtonClickListener mTrailerListener = new MessageDialog.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view, int type) {
            // Only type 0 acts; any other type just dismisses the dialog.
            mTrailerDialog.dismiss();
            switch (type) {
                case 0:
                    // 继续现场试播
                    if (null != mStartListener) {
                        // With no listener set, the choice is dropped silently.
                        mStartListener.onRequestStartLive(mTrailerForm);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
