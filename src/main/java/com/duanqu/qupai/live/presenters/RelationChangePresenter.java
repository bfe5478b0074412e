/*
 * Sends follow and unfollow requests for a uid passed in by the caller and reports the outcome to
 * a RelationChangeView. Unlike ProfileHeaderPresenter, it keeps no follow state of its own. On
 * success it only tells the view the new state, and on failure it shows a toast. Both loaders are
 * built up front, so onStop can cancel them without null checks.
 */
package com.duanqu.qupai.live.presenters;

import android.content.Context;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.FollowCancelLoader;
import com.duanqu.qupai.live.dao.http.loader.FollowLoader;
import com.duanqu.qupai.live.presenters.views.RelationChangeView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class RelationChangePresenter implements BasePresenter{

    private TokenClient mTokenClient;
    private RelationChangeView mChangeView;
    private FollowLoader mFollowLoader;
    private FollowCancelLoader mCancelLoader;

    public RelationChangePresenter(Context context, TokenClient tokenClient, RelationChangeView relationChangeView) {
        mChangeView = relationChangeView;
        mTokenClient = tokenClient;
        // The passed Context is used only to look up the HTTP config for both loaders.
        mFollowLoader = new FollowLoader(tokenClient, LiveHttpConfig.getInstance(context));
        mCancelLoader = new FollowCancelLoader(tokenClient, LiveHttpConfig.getInstance(context));
    }

    public void follow(long uid) {

        List args = new ArrayList();
        args.add(uid);
        // Each call replaces the loader's arguments with a fresh list holding just this uid.
        mFollowLoader.init(followListener, null, args);
        mFollowLoader.loadData();
    }
    private LoadListener followListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {

            //此处固有的逻辑 是无论待关注还是已关注都可以去关注，此时是关注成功 变为 以关注
            mChangeView.updateFollowView(true);
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {

            // 关注失败提示文字资源
            mChangeView.showToastInfo(R.string.follow_live_fail);
        }
    };

    public void followCancel(long uid) {

        List args = new ArrayList();
        args.add(uid);
        mCancelLoader.init(cancelListener, null, args);
        mCancelLoader.loadData();
    }
    private LoadListener cancelListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {

            // On success the view is told not-followed, whatever payload the request returned.
            mChangeView.updateFollowView(false);
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            // 取消关注失败提示文字资源
            mChangeView.showToastInfo(R.string.unfollow_fail);
        }
    };

    @Override
    public void onStop() {
        // Both loaders always exist after construction, so they are cancelled unconditionally.
        mFollowLoader.cancel(true);
        mCancelLoader.cancel(true);
    }
}
