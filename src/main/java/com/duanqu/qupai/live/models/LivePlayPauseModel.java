/*
 * Sends a play-pause request to the server through a loader that is built on first use, stamping
 * the caller's bean with the current token client's uid. Replacing the token client discards the
 * loader, so the next request rebuilds it against the new client.
 */
package com.duanqu.qupai.live.models;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.LivePlayPauseLoader;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

/**
 * description:
 * 向服务器发送播放暂停的请求
 */

public class LivePlayPauseModel {
    /**
     * Source of the uid and the Context; setTokenClient swaps it.
     */
    private TokenClient mTokenClient;

    /**
     * Null until the first request, and null again after each setTokenClient call.
     */
    private LivePlayPauseLoader mLivePlayPauseLoader;

    public LivePlayPauseModel(TokenClient tokenClient){
        mTokenClient = tokenClient;
    }

    /**
     * 发送请求，回调为空时使用空回调
     */
    public void livePlayPause(LivePlayPauseLoader.LivePlayPauseBean bean, LoadListener loadListenner) {
        // The loader is built lazily on the first request and reused until the token client is
        // replaced, using the token client current at that moment.
        if (mLivePlayPauseLoader == null) {
            mLivePlayPauseLoader = new LivePlayPauseLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        }

        // A no-op listener means the loader always gets a non-null callback, and the results and
        // errors are then ignored.
        if (loadListenner == null){
            loadListenner = new LoadListener() {
                @Override
                public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                }
            };
        }

        // The uid is rewritten on every call, so a reused bean carries the current client's uid. A
        // null bean is passed on unchanged.
        if (bean != null && mTokenClient != null){
            bean.setUid(mTokenClient.getUid());
        }

        mLivePlayPauseLoader.initReq(loadListenner, null, bean);
        mLivePlayPauseLoader.loadData();
    }

    /**
     * 设置tokenClient
     */
    public void setTokenClient(TokenClient tokenClient){
        mTokenClient = tokenClient;
        mLivePlayPauseLoader = null;

    }
}
