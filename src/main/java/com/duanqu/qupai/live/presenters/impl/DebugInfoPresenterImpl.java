/*
 * Polls the debug-info manager on a background thread and pushes each dynamic snapshot to the view
 * every DYNAMIC_SPACE milliseconds while started. onStart builds and starts a fresh thread, and
 * onStop clears that thread's running flag so its loop ends. The context is held only through a
 * weak reference.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.Context;

import com.duanqu.qupai.live.dao.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.live.presenters.DebugInfoPresenter;
import com.duanqu.qupai.live.ui.debug.DebugInfoView;
import com.duanqu.qupai.live.ui.live.DebugInfoManager;

import java.lang.ref.WeakReference;

public class DebugInfoPresenterImpl implements DebugInfoPresenter {

    /**
     * Sleep between polls in milliseconds, so the view gets roughly two updates per second.
     */
    public static final int DYNAMIC_SPACE = 500;

    private DynamicCalculateThread mDynamicThread;

    private WeakReference<Context> contextReference;
    private DebugInfoView mView;
    private DebugInfoManager mDebugInfoManager;

    public DebugInfoPresenterImpl(Context context, DebugInfoView view, DebugInfoManager debugInfoManager) {
        this.contextReference = new WeakReference<Context>(context);
        mView = view;
        mDebugInfoManager = debugInfoManager;
    }

    @Override
    public void onStart() {
        //开始定时获取
        mDynamicThread = new DynamicCalculateThread();
        mDynamicThread.start();
    }

    @Override
    public void onStop() {
        // Only clears the flag; the thread finishes its current poll or sleep, so at most one more
        // update can reach the view after this returns.
        mDynamicThread.cancel();
    }

    class DynamicCalculateThread extends Thread{

        /**
         * Volatile so that the write made by cancel on the caller's thread is seen by the polling
         * loop.
         */
        private volatile boolean isRunning;

        @Override
        public void run() {
            isRunning = true;
            while (isRunning){
                LiveDebugDynamicForm dynamicForm = mDebugInfoManager.getDynamicInfo();
                mView.updateDynamicInfo(dynamicForm);
                try {
                    Thread.sleep(DYNAMIC_SPACE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel(){
            isRunning = false;
        }
    }

    private Context getContext() {
        // Yields null when no reference was set or the context has been collected.
        return contextReference == null ? null : contextReference.get();
    }
}
