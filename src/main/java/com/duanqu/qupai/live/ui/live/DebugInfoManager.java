/*
 * Collects debug information for a live session and routes it to a DebugInfoFragment, a background
 * sync thread and a list of buffered connection logs. Values that rarely change, such as device,
 * network, resolutions and ids, live in mStableForm, and changing ones live in mDynamicForm. Both
 * forms are shared by reference with the fragment callbacks and with DebugInfoSyncThread, which
 * reads them on every cycle. Connection-status broadcasts reach LogInfoReceiver only after
 * registerReceiver, and unregisterReceiver must remove them. The context is held weakly, so each
 * method that needs it checks for null and skips its work once the activity is gone.
 */
package com.duanqu.qupai.live.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.duanqu.qupai.live.app.LiveStreamingSettings;
import com.duanqu.qupai.live.dao.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.live.dao.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.live.dao.bean.LiveDebugStableForm;
import com.duanqu.qupai.live.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.live.interfaces.DebugInfoUpdateAction;
import com.duanqu.qupai.live.ui.debug.DebugInfoFragment;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.SystemCalculateUtil;
import com.duanqu.qupai.support.http.LoadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugInfoManager {

    public static final String ACTION_LIVE_DEBUG_INFO = "action_live_debug_info";

    public static final String EXTRA_LIVE_CONNECTION_INFO = "live_connection_info";

    /**
     * Interval passed to the flow-velocity and fps calculations in getDynamicInfo; the sync
     * thread's period is separate and unaffected.
     */
    private static final float INTERVAL = 0.5f;

    private DebugInfoSyncThread mInfoSyncThread;

    /**
     * Weak, so this manager does not keep the activity from being collected; getContext returns
     * null after that.
     */
    public WeakReference<Context> mContextRef;

    /**
     * The loader and listener are kept here so a thread created later by startSyncInfo receives
     * the same pair.
     */
    private LiveDebugInfoSyncLoader mSyncLoader;

    private LoadListener mSyncLoadListener;

    IntentFilter logInfoFilter = new IntentFilter(ACTION_LIVE_DEBUG_INFO);

    BroadcastReceiver logInfoReceiver = new LogInfoReceiver();

    private SystemCalculateUtil mCalculateUtil = new SystemCalculateUtil();

    /**
     * Created lazily by getLastConnectionInfo and then reused, so every status sender updates this
     * one object.
     */
    private LiveConnectionStatusForm mData;

    public DebugInfoManager(Context context) {
        mContextRef = new WeakReference<Context>(context);
        Context ctx = getContext();
        // Any other context leaves whatever role the form starts with; the role is sent on each
        // sync cycle.
        if (ctx!=null && ctx instanceof LivePlayActivity) {
            // 观众端角色
            mStableForm.setRole(1);
        }
    }

    /**************************************************画面部分***************************************************/
    public DebugInfoFragment getFragment() {
        // The field is created eagerly, so this branch matters only if the public field was set to
        // null.
        if (dialog == null) {
            dialog = new DebugInfoFragment();
        }

        // Refreshes device and network values first so the arguments carry current data.
        updateStableInfo();

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_stable_form", mStableForm);
        dialog.setArguments(bundle);

        return dialog;
    }

    private Context getContext() {
        return mContextRef!=null ? mContextRef.get() : null;
    }


    /**************************************************通知部分***************************************************/

    public DebugInfoUpdateAction mDebugInfoAction = new DebugInfoUpdateAction() {

        // Each callback stores the value in a form before touching the fragment, so the sync
        // thread sees it even when no fragment is shown.
        @Override
        public void updateCameraResolution(int width, int height) {
            mStableForm.setCameraResolution(new Point(width, height));

            if (dialog != null) {
                dialog.updateCameraResolution(width, height);
            }
        }

        @Override
        public void updateBatteryLevel(float level) {
            mDynamicForm.setPower(level);

            if (dialog != null) {
                dialog.updateBatteryLevel(level);
            }
        }

        @Override
        public void updateNetworkType(String strType) {
            mStableForm.setNetworkType(strType);

            if (dialog != null) {
                dialog.updateNetworkType(strType);
            }
        }

        // Buffer size goes only into the dynamic form; the fragment is not told, and a record-side
        // getDynamicInfo later overwrites it with 0.
        @Override
        public void updateBufferSize(int size) {
            mDynamicForm.setBufferSize(size);
        }

        @Override
        public void updatePlayResolution(int width, int height){
            mStableForm.setPlayResolution(new Point(width, height));

            if (dialog != null) {
                dialog.updatePlayResolution(width, height);
            }
        }

        // Live id and uid are stored only for the sync thread, which sends them as liveId and uid.
        @Override
        public void updateLiveId(long liveId) {
            mStableForm.setLiveId(liveId);
        }

        @Override
        public void updateUid(long userId) {
            mStableForm.setUid(userId);
        }

    };

    /**
     * Called from getFragment and at the start of each sync cycle on the background thread. Model
     * and system version are refreshed every time, while network, operator and push resolution are
     * refreshed only while the context is alive. Push resolution is the hardware video size from
     * LiveStreamingSettings.
     */
    public void updateStableInfo() {
        mStableForm.setMobileModel(SystemCalculateUtil.getPhoneModel());
        mStableForm.setSystemVersion(SystemCalculateUtil.getSystemVersion());

        Context ctx = getContext();
        if (ctx != null) {
            mStableForm.setNetworkType(DataUtils.parseNetworkType(ctx, SystemCalculateUtil.getNetworkType(ctx)));
            mStableForm.setOperator(DataUtils.parseNetOperator(ctx, SystemCalculateUtil.getPhoneOperator(ctx)));

            LiveStreamingSettings settings = new LiveStreamingSettings(ctx);
            mStableForm.setPushResolution(new Point(settings.getHardwareVideoWidth(), settings.getHardwareVideoHeight()));
        }
    }

    public DebugInfoUpdateAction getUpdateAction() {
        return mDebugInfoAction;
    }

    public DebugInfoFragment dialog = new DebugInfoFragment();

    public LiveDebugStableForm mStableForm = new LiveDebugStableForm();

    public LiveDebugDynamicForm mDynamicForm = new LiveDebugDynamicForm();

    /**************************************************动态数据部分***************************************************/

    /**
     * 获取当前动态参数
     */
    public LiveDebugDynamicForm getDynamicInfo() {

        // Returns null once the context is gone, so callers must handle a null result.
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }

        mDynamicForm.setCpuUtilization(SystemCalculateUtil.getProcessCpuUtilization(SystemCalculateUtil.getCurrentPID()));
        mDynamicForm.setMemoryUsage(SystemCalculateUtil.getPssMemory(SystemCalculateUtil.getCurrentPID(), ctx));

        // One variable serves twice: first as the transferred flow total, then as the frame count.
        long total = 0;
        // The side that does not apply gets -1, which DebugInfoSyncThread reads as omit this
        // field. For example, a viewer gets pushTotal -1, so pushCount and pushSpeed are not sent,
        // and nativeDelay -1, so the sync sends netDelay instead.
        if (isPlayRole()) {
            total = ((LivePlayActivity)ctx).getFlowSize();
            mDynamicForm.setPullTotal(total);
            mDynamicForm.setPullVelocity(mCalculateUtil.calculateFlowVelocity(total, INTERVAL));
            mDynamicForm.setPushTotal(-1);
            mDynamicForm.setPushVelocity(-1);
            mDynamicForm.setNativeDelay(-1);

        } else if (ctx instanceof LiveRecordActivity) {
            LiveRecordActivity activity = (LiveRecordActivity)ctx;

            total = activity.getFlowSize();
            mDynamicForm.setPushTotal(total);
            mDynamicForm.setPushVelocity(mCalculateUtil.calculateFlowVelocity(total, INTERVAL));
            mDynamicForm.setPullTotal(-1);
            mDynamicForm.setPullVelocity(-1);
            mDynamicForm.setNativeDelay(activity.getNativeDelay());
            mDynamicForm.setBufferSize(0);
        }

        // Fps is only recalculated for LiveThemeActivity contexts; otherwise the previous fps
        // stays in the form.
        if (ctx instanceof LiveThemeActivity) {
            total = ((LiveThemeActivity) ctx).getFrameCount();
            mDynamicForm.setFps(mCalculateUtil.calculateFps(total, INTERVAL));
        }

        return mDynamicForm;
    }


    /**
     * 接收状态广播数据
     */
    public class LogInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            LiveConnectionStatusForm form = (LiveConnectionStatusForm)bundle.getSerializable(EXTRA_LIVE_CONNECTION_INFO);
            // A false result from addLog means the fragment did not take the entry, so it is kept
            // in mLogList instead.
            if (!dialog.addLog(form)) {
                mLogList.add(form);
            }
        }
    }

    /**
     * 获取最新数据对象引用
     */
    public final LiveConnectionStatusForm getLastConnectionInfo() {
        if (mData == null) {
            mData = new LiveConnectionStatusForm();
        }
        return mData;
    }

    /**
     * Must be paired with unregisterReceiver on the same manager; both do nothing when the context
     * is gone.
     */
    public void registerReceiver() {
        Context ctx = getContext();
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).registerReceiver(logInfoReceiver, logInfoFilter);
        }
    }

    public void unregisterReceiver() {
        Context ctx = getContext();
        if (ctx!=null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(logInfoReceiver);
        }
    }


    /**
     * 日志列表，在未初始化调试界面时存将接收到的数据
     */
    private List<LiveConnectionStatusForm> mLogList = new ArrayList<LiveConnectionStatusForm>();

    /**
     * Returns the live list itself, so callers see, and can change, entries buffered by
     * LogInfoReceiver.
     */
    public List<LiveConnectionStatusForm> getLogList() {
        return mLogList;
    }

    /**
     * 启动同步线程
     */
    public void startSyncInfo() {
        stopSyncInfo();//停掉之前的线程
        // The thread gets the same form instances, so values written here later show up on its
        // next cycle.
        mInfoSyncThread = new DebugInfoSyncThread(mDynamicForm, mStableForm, this);
        mInfoSyncThread.setSyncLoader(mSyncLoader, mSyncLoadListener);
        mInfoSyncThread.start();

    }

    public void stopSyncInfo() {
        if (mInfoSyncThread != null) {
            // cancel only clears the thread's loop flag; a sleeping thread exits when its sleep
            // ends, without sending again.
            mInfoSyncThread.cancel();
        }
    }

    public void setSyncLoader(LiveDebugInfoSyncLoader loader, LoadListener loadListenner) {
        mSyncLoader = loader;
        mSyncLoadListener = loadListenner;
        // Forwarded to a running thread so a loader set after startSyncInfo takes effect on its
        // next cycle.
        if (mInfoSyncThread != null) {
            mInfoSyncThread.setSyncLoader(loader, loadListenner);
        }
    }

    private boolean isPlayRole() {
        Context ctx = getContext();
        return ctx!=null && ctx instanceof LivePlayActivity;
    }
}
