/*
 * Sends comments on a live to the server through a CommentLiveLoader that is created on the first
 * send and reused after that. Results come back to commentListener, which ignores success and
 * shows a toast on failure. onStop cancels the loader's pending request, and sendGift does
 * nothing.
 */
package com.duanqu.qupai.live.presenters.impl;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.CommentLiveLoader;
import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemePlayView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class LiveThemePlayPresenterImpl implements LiveThemePlayPresenter{


    private LiveThemePlayView mView;
    private CommentLiveLoader mCommentLiveLoader;

    /**
     * Shared by every sendComment call; only the error path informs the user.
     */
    LoadListener commentListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int type, DataLoader.LoadType loadtype) {
        }

        @Override
        public void onLoadError(int resultcode, Object obj, DataLoader.LoadType loadtype) {
            mView.showToastInfo("评论失败");
        }
    };


    public LiveThemePlayPresenterImpl(LiveThemePlayView view){
        mView = view;
    }

    @Override
    public void sendGift() {

    }

    @Override
    public void sendComment(TokenClient instance,String comment,long liveId) {
        // The loader takes its context from the first call's token client; later instances are
        // ignored.
        if (mCommentLiveLoader == null) {
            mCommentLiveLoader = new CommentLiveLoader(
                    instance,LiveHttpConfig.getInstance(instance.getContext()));
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("comment",comment));
        // The id is sent as a decimal string, so 42 becomes "42".
        params.add(new BasicNameValuePair("liveId",""+liveId ));
        mCommentLiveLoader.initRequest(commentListener, null, params);
        mCommentLiveLoader.loadData();
    }

    @Override
    public void onStop() {
        // The loader exists only after a first comment, so a stop with nothing sent does nothing.
        if (mCommentLiveLoader != null) {
            mCommentLiveLoader.cancel(true);
        }
    }
}
