/*
 * Abstract base Activity for live room screens that keeps the current theme style id, a lazily
 * built comment adapter styled with it, and a debug info manager. The theme id comes in through
 * setThemeId or changeTheme and goes out through getThemeId and the adapter. It is saved in the
 * instance state bundle under "themeId" and read back on restore. Two receivers follow the
 * lifecycle: the debug manager's between onStart and onStop, and a connectivity receiver between
 * onResume and onPause that asks the subclass to reconnect once the network is usable again.
 */
package com.duanqu.qupai.live.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.view.BubblingView;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.adapter.LiveCommentAdapter;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.debug.DebugInfoFragment;
import com.duanqu.qupai.live.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.utils.MobileUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LiveThemeActivity extends BaseActivity {

    /** 默认主题 */
    private int mThemeId = R.style.LiveTheme_Sweet;

    protected LiveCommentAdapter mCommentAdapter;
    private DebugInfoFragment mDebugInfoDialog;

    protected DebugInfoManager mDebugInfoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //debug info
        mDebugInfoManager = new DebugInfoManager(this);
    }

    //主播终端创建布局时使用
    public void setThemeId(int themeId) {
        // An adapter is created only if none exists yet; an existing adapter keeps its old theme,
        // because only changeTheme pushes a new id into it.
        mThemeId = themeId;
        if (mCommentAdapter == null) {
            mCommentAdapter = new LiveCommentAdapter(new CopyOnWriteArrayList<>(), this, mThemeId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("themeId", mThemeId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to LiveTheme_Girl when the key is absent, which differs from the field's
            // LiveTheme_Sweet starting value.
            mThemeId = savedInstanceState.getInt("themeId", R.style.LiveTheme_Girl);
        }
    }

    public LiveCommentAdapter getAdapter() {
        if (mCommentAdapter == null) {
            mCommentAdapter = new LiveCommentAdapter(new CopyOnWriteArrayList<>(), this, mThemeId);
        }
        return mCommentAdapter;
    }

    /**
     * 改变主题
     *
     * @param styleId 主题id
     * @param key 改变主题的key
     */
    public void changeTheme(int styleId, String key) {
        // mCommentAdapter must already exist, created by setThemeId or getAdapter, or this throws
        // NullPointerException; the key argument is not used here.
        this.mThemeId = styleId;
        mCommentAdapter.setTheme(mThemeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getThemeId() {
        return mThemeId;
    }

    public abstract BubblingView getBubblingView();

    /**
     * 关播
     */
    public abstract void close();

    protected abstract void reconnect();

    public abstract long getFlowSize();

    public abstract long getFrameCount();
    
    /*************** 网络环境变化 *********************/
    protected BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only reconnects when the network is usable, so a broadcast announcing loss of
            // connectivity does nothing.
            if(MobileUtil.isNetWorkEnable(LiveThemeActivity.this)){
                reconnect();
            }
        }
    };
    private IntentFilter mConnectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    
    /**********  关播  **************/
    protected LiveCloseDialog mLiveCloseDialog;
    
    public void showDebugInfo() {
        mDebugInfoDialog = mDebugInfoManager.getFragment();
        mDebugInfoDialog.show(getSupportFragmentManager(),DebugInfoFragment.TAG);
    }
    public DebugInfoManager getDebugInfoManager(){
        return mDebugInfoManager;
    }




    @Override
    protected void onStart() {
        super.onStart();
        // mDebugInfoManager is created in onCreate, which runs before onStart, so it is non-null
        // here.
        mDebugInfoManager.registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectivityReceiver, mConnectivityFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        mDebugInfoManager.unregisterReceiver();
    }
}
