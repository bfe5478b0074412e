/*
 * Base activity that injects its dependencies from the application component, reports pause and
 * resume to a tracking agent, and runs a TokenClient between onStart and onStop. Callers queue
 * OnTokenManagerAvailable listeners. When the client reports bindComplete, each queued listener
 * runs once and is dropped; bindTokenFailed drops them all without calling any. BaseView toasts go
 * through ToastUtil.
 */
package com.duanqu.qupai.live.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.duanqu.qupai.live.app.Navigator;
import com.duanqu.qupai.live.app.QuLiveApplication;
import com.duanqu.qupai.live.internal.di.components.ApplicationComponent;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements BaseView,TokenClient.TokenListener {

    private  TokenClient tokenClient = new TokenClient();

    private List<OnTokenManagerAvailable> tokenListeners = new ArrayList<>();
    public interface OnTokenManagerAvailable{
        void onTokenManagerAvailable();
    }

    protected Navigator navigator;

    public void registerOnTokenManagerAvailable(OnTokenManagerAvailable tokenListener){
        tokenListeners.add(tokenListener);
    }

    public void removeOnTokenManagerAvailable(OnTokenManagerAvailable tokenListener){
        tokenListeners.remove(tokenListener);
    }

    @Override
    public void showToastInfo(int resId) {
        ToastUtil.showToast(this, getString(resId));
    }

    @Override
    public void showToastInfo(String info) {
        ToastUtil.showToast(this, info);
    }

    public TokenClient getTokenClient() {return tokenClient;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection and message registration happen before super.onCreate, so injected fields such
        // as navigator are already set while the framework's creation work runs.
        getApplicationComponent().inject(this);
        registMessageLooper();
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes a View so a layout's onClick attribute can name it; the view itself is ignored.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        UmengTrackingAgent.getInstance(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengTrackingAgent.getInstance(this).onResume();
        super.onResume();
    }

    /**
     * 注册消息观察者
     */
    protected void registMessageLooper() {
    }

    /**
     * 注销消息观察者
     */
    protected void unregisterMessageLopper() {
    }

    @Override
    public void onStop() {
        super.onStop();
        tokenClient.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is set again on each start, before the client starts, so bind callbacks
        // reach this activity.
        tokenClient.setTokenListener(this);
        tokenClient.onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessageLopper();
    }

    @Override
    public void bindComplete() {
        // Removing through the iterator while looping avoids a ConcurrentModificationException and
        // leaves the list empty after all listeners have run.
        for (Iterator<OnTokenManagerAvailable> iterator = tokenListeners.iterator(); iterator.hasNext();){
            OnTokenManagerAvailable available = iterator.next();
            available.onTokenManagerAvailable();
            iterator.remove();
        }

    }

    @Override
    public void bindTokenFailed() {
        tokenListeners.clear();
    }

    protected ApplicationComponent getApplicationComponent(){
        return ((QuLiveApplication)getApplication()).getApplicationComponent();
    }
}
