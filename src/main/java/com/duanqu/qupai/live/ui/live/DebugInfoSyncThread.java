/*
 * Background loop that refreshes the manager's stable info and then posts the stable and dynamic
 * debug forms as name-value parameters through a LiveDebugInfoSyncLoader, repeating after each
 * sleep. The forms are the manager's own instances, so each cycle sends whatever they hold at that
 * moment. The loop stops when cancel clears the flag, which is checked before each cycle, or when
 * the sleep is interrupted. setSyncLoader may be called at any time, and nothing is sent while no
 * loader is set.
 */
package com.duanqu.qupai.live.ui.live;

import android.graphics.Point;

import com.duanqu.qupai.live.dao.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.live.dao.bean.LiveDebugStableForm;
import com.duanqu.qupai.live.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.live.utils.SystemCalculateUtil;
import com.duanqu.qupai.support.http.LoadListener;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class DebugInfoSyncThread extends Thread {

    /**
     * Sleep between cycles in milliseconds: 30000 ms is 30 seconds.
     */
    private static final long INTERVAL = 30000;

    /**
     * Volatile because cancel is called from another thread and the loop must see the change.
     */
    private volatile boolean isRunning = true;

    private LiveDebugDynamicForm mDynamicInfoForm;

    private LiveDebugStableForm mStableForm;

    private DebugInfoManager mDebugInfoManager;

    private LiveDebugInfoSyncLoader mSyncLoader;

    private LoadListener mLoadListener;


    public DebugInfoSyncThread(LiveDebugDynamicForm dynamicInfoForm, LiveDebugStableForm stableForm, DebugInfoManager manager) {
        mDynamicInfoForm = dynamicInfoForm;
        mStableForm = stableForm;
        mDebugInfoManager = manager;
    }

    @Override
    public void run() {
        super.run();
        // The first cycle runs at once; the sleep comes after each send.
        while(isRunning) {
            //更新数据
            mDebugInfoManager.updateStableInfo();
            //发送数据
            syncDebugInfo();

            try {
                sleep(INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop immediately without waiting for cancel.
                break;
            }
        }
    }

    /**
     * Fields whose source is negative are left out: pull values for a broadcaster, push values for
     * a viewer, and frame rate while fps is negative.
     */
    private void syncDebugInfo() {
        if (mSyncLoader != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("liveId", mStableForm.getLiveId()+""));
            params.add(new BasicNameValuePair("batteryStatus", mDynamicInfoForm.getPower()+""));
            params.add(new BasicNameValuePair("buffer", mDynamicInfoForm.getBufferSize()+""));
            params.add(new BasicNameValuePair("cpuStatus", mDynamicInfoForm.getCpuUtilization() + ""));

            long delay = mDynamicInfoForm.getNativeDelay();
            int netDelay = mDynamicInfoForm.getNetDelay();
            // Native delay wins when it is zero or more; a viewer has -1 there, so nativeDelay -1
            // with netDelay 120 sends delay=120.
            params.add(new BasicNameValuePair("delay", (delay>=0?delay:netDelay) + ""));

            params.add(new BasicNameValuePair("deviceModel", mStableForm.getMobileModel()));

            if (mDynamicInfoForm.getFps() >= 0) {
                params.add(new BasicNameValuePair("frameRate", mDynamicInfoForm.getFps() + ""));
            }
            params.add(new BasicNameValuePair("networks", mStableForm.getNetworkType()));
            params.add(new BasicNameValuePair("carrier", mStableForm.getOperator()));

            if (mDynamicInfoForm.getPullTotal() >= 0) {
                params.add(new BasicNameValuePair("playCount", mDynamicInfoForm.getPullTotal() + ""));
                params.add(new BasicNameValuePair("playSpeed", SystemCalculateUtil.flowUnitTrans(mDynamicInfoForm.getPullVelocity())+"/s"));
            }

            Point pt = null;
            pt = mStableForm.getPlayResolution();
            if (pt != null) {
                // Resolutions are sent as width*height, so Point(1280, 720) becomes 1280*720; a
                // null point is skipped.
                params.add(new BasicNameValuePair("playResolution", pt.x + "*" + pt.y));
            }

            pt = mStableForm.getPushResolution();
            if (pt != null) {
                params.add(new BasicNameValuePair("pushResolution", pt.x + "*" + pt.y));
            }

            pt = mStableForm.getCameraResolution();
            if (pt != null) {
                params.add(new BasicNameValuePair("takeResolution", pt.x+"*"+pt.y));
            }

            if (mDynamicInfoForm.getPushTotal() >= 0) {
                params.add(new BasicNameValuePair("pushCount", mDynamicInfoForm.getPushTotal() + ""));
                params.add(new BasicNameValuePair("pushSpeed", SystemCalculateUtil.flowUnitTrans(mDynamicInfoForm.getPushVelocity())+"/s"));
            }
            params.add(new BasicNameValuePair("role", mStableForm.getRole()+""));
            params.add(new BasicNameValuePair("systemVersion", mStableForm.getSystemVersion()));
            params.add(new BasicNameValuePair("ramStatus", mDynamicInfoForm.getMemoryUsage()+""));
            params.add(new BasicNameValuePair("platform", "Android"));
            params.add(new BasicNameValuePair("uid",mStableForm.getUid()+""));

            // The request is rebuilt with fresh params before every load.
            mSyncLoader.initRequest(mLoadListener,null,params);
            mSyncLoader.loadData();
        }
    }

    public void setSyncLoader(LiveDebugInfoSyncLoader loader, LoadListener loadListenner) {
        mSyncLoader = loader;
        mLoadListener = loadListenner;
    }

    public void cancel() {
        isRunning = false;
    }
}
