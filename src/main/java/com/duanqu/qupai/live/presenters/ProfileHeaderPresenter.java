/*
 * Loads a user's profile header by uid and lets the viewer follow or unfollow that user.
 * updateHeaderInfo fetches a ProfileHeaderForm; the success listener caches it in
 * mProfileHeaderForm and pushes it to the view. follow, followCancel and isFollowed all read that
 * cached form, so they do nothing or return false until a header has loaded. Each loader is
 * created lazily on first use and then reused, and onStop cancels whichever ones exist.
 */
package com.duanqu.qupai.live.presenters;

import android.util.Log;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.FollowCancelLoader;
import com.duanqu.qupai.live.dao.http.loader.FollowLoader;
import com.duanqu.qupai.live.dao.http.loader.ProfileHeaderInfoLoader;
import com.duanqu.qupai.live.presenters.views.ProfileHeaderView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class ProfileHeaderPresenter {

    private final static String TAG = "Profile";

    private ProfileHeaderForm mProfileHeaderForm;

    private ProfileHeaderView mProfileHeaderView;
    private TokenClient mTokenClient;
    private ProfileHeaderInfoLoader mProfileHeaderLoader;

    private FollowLoader mFollowLoader;
    private FollowCancelLoader mCancelLoader;

    /**
     * Loaders are not built here; each is created on first need, which is why onStop checks them
     * for null.
     */
    public ProfileHeaderPresenter(TokenClient tokenClient, ProfileHeaderView headerView) {
        this.mTokenClient = tokenClient;
        this.mProfileHeaderView = headerView;
    }

    public void updateHeaderInfo(long uid) {
        // One loader is reused across calls; init re-binds it to a new argument list holding the
        // uid each time.
        if (mProfileHeaderLoader == null) {
            mProfileHeaderLoader = new ProfileHeaderInfoLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        }
        List args = new ArrayList();
        args.add(uid);
        mProfileHeaderLoader.init(mProfileHeaderInfoListener, null, args);
        mProfileHeaderLoader.loadData();
    }
    private LoadListener mProfileHeaderInfoListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
            // Results of any other type are ignored, leaving the cached form and the view
            // untouched.
            if (o instanceof ProfileHeaderForm) {

                mProfileHeaderForm = (ProfileHeaderForm)o;
                mProfileHeaderView.updateHeaderInfo(mProfileHeaderForm);
            }
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            // Failure is only logged; the previously cached form, if any, stays in use.
            Log.d(TAG, "Profile header info load failed");
        }
    };

    public void onStop() {
        if (mProfileHeaderLoader != null) {
            mProfileHeaderLoader.cancel(true);
        }
        if (mFollowLoader != null) {
            mFollowLoader.cancel(true);
        }
        if (mCancelLoader != null) {
            mCancelLoader.cancel(true);
        }
    }

    public void follow() {

        if (mProfileHeaderForm != null) {
            if (mFollowLoader == null) {
                mFollowLoader = new FollowLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
            }
            List args = new ArrayList();
            // The target uid comes from the loaded form, not from a caller argument.
            args.add(mProfileHeaderForm.getSubscriberForm().getUid());
            mFollowLoader.init(mFollowListener, null, args);
            mFollowLoader.loadData();
        }
    }

    public void followCancel() {

        if (mProfileHeaderForm != null) {
            if (mCancelLoader == null) {
                mCancelLoader = new FollowCancelLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
            }
            List args = new ArrayList();
            args.add(mProfileHeaderForm.getSubscriberForm().getUid());
            mCancelLoader.init(mCancelListener, null, args);
            mCancelLoader.loadData();
        }
    }

    public LoadListener mFollowListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
            //此处固有的逻辑 是无论待关注还是已关注都可以去关注，此时是关注成功 变为 以关注
            mProfileHeaderForm.getSubscriberForm().setFollowed(true);
            // The cached form is flipped before the view is told, so isFollowed already reports
            // true when notifyFollowState runs.
            mProfileHeaderView.notifyFollowState(true);
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {

            // 关注失败提示文字资源
            mProfileHeaderView.showToastInfo(R.string.follow_live_fail);
        }
    };

    public LoadListener mCancelListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {

            //此处固有的逻辑 是无论待关注还是已关注都可以去关注，此时是取消关注 变为 待关注
            mProfileHeaderForm.getSubscriberForm().setFollowed(false);
            // Mirrors the follow listener: the cached state becomes false before the view is
            // notified, keeping isFollowed and the view in step.
            mProfileHeaderView.notifyFollowState(false);
        }

        @Override
        public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
            // 取消关注失败提示文字资源
            mProfileHeaderView.showToastInfo(R.string.unfollow_fail);
        }
    };

    public boolean isFollowed() {

        // Example: before updateHeaderInfo has delivered a form, this returns false whatever the
        // server state is.
        return mProfileHeaderForm != null? mProfileHeaderForm.getSubscriberForm().isFollowed():false;
    }
}
