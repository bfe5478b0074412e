/*
 * Runs the profile header for a ProfileHeaderPresenter, which it creates in onCreate, asks for
 * header info in onStart, and receives results from through updateHeaderInfo, notifyFollowState
 * and showToastInfo. Calls must come in order: newInstance, onCreate, onCreateView, onViewCreated
 * (view lookup), then onStart. Each form received first goes through an Observable to registered
 * observers and is then rendered. For the signed-in user, the own tab layout shows and the follow
 * button is hidden; for anyone else, the other tab layout and the follow button show. Raw tab
 * changes from ProfileTabBinding are converted to FOLLOW_INDEX or FANS_INDEX before reaching the
 * outside listener.
 */
package com.duanqu.qupai.live.ui.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.presenters.ProfileHeaderPresenter;
import com.duanqu.qupai.live.presenters.views.ProfileHeaderView;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.bindings.ProfileTabBinding;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.DrawableCenterButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Observable;
import java.util.Observer;

public class ProfileHeaderMediator implements View.OnClickListener, ProfileHeaderView {

    /**
     * indexTranslate produces only FOLLOW_INDEX, FANS_INDEX or -1. LIVE_INDEX is never produced
     * there.
     */
    public static final int NO_INDEX = -1;
    public static final int LIVE_INDEX = 0;
    public static final int FOLLOW_INDEX = 1;
    public static final int FANS_INDEX = 2;
    /**
     * Bundle key for the user to show. A stored 0 means the signed-in user.
     */
    public static final String EXTRA_UID = "extra-uid";

    private View mHeaderView;

    private FrameLayout mFlBackground;
    private CircularImageView mCivAvatar;
    private ImageView mIvBackground;
    private ImageView mIvVipLogo;
    private TextView mTvNickname;
    private TextView mTvUserID;
    private TextView mTvSignature;
    private DrawableCenterButton mBtnFollowed;
    private View mTabLayout;
    private View mOtherTabLayout;
    private ProfileTabBinding mTabBinding;

    private ProfileTabBinding.OnTabChangeListener mOnTabChangeListener;
    private ProfileHeaderPresenter mPresenter;
    private TokenClient mTokenClient;
    private BaseActivity mActivity;
    private Bundle mBundle;

    /**
     * Keeps the last form and notifies observers only when it changes.
     */
    private HeaderInfoObservable mProfileHeaderObservable = new HeaderInfoObservable();

    /**
     * The avatar falls back to the default drawable for an empty URI or a failed load. The
     * background options set no placeholder and pass the image through GaussianBitmapDisplayer.
     */
    private DisplayImageOptions mAvatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.profile_avatar_default)
            .showImageOnFail(R.drawable.profile_avatar_default)
            .build();

    private DisplayImageOptions mBackgroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new GaussianBitmapDisplayer())
            .build();


    /**
     * Set only by adapterSize; it stays 0 until that runs with a parent.
     */
    private int headHeight;

    /**
     * Protected so callers go through newInstance, which builds the bundle holding EXTRA_UID.
     */
    protected ProfileHeaderMediator(BaseActivity activity, Bundle bundle) {
        this.mActivity = activity;
        this.mTokenClient = activity.getTokenClient();
        this.mBundle = bundle;
    }

    public String getUserNickname() {
        // Returns "" before onViewCreated. Afterwards it returns what the nickname view shows,
        // which is the memo when one is set.
        return mTvNickname == null ? "" : mTvNickname.getText().toString();
    }

    public static ProfileHeaderMediator newInstance(BaseActivity activity, long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, userId);
        return new ProfileHeaderMediator(activity, bundle);
    }

    public void onCreate(Bundle savedInstanceState) {
        mPresenter = new ProfileHeaderPresenter(mTokenClient, this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHeaderView = FontUtil.applyFontByInflate(mActivity, R.layout.layout_profile_header, container, false);
        return mHeaderView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCivAvatar = (CircularImageView) view.findViewById(R.id.civ_profile_avatar);
        mIvVipLogo = (ImageView) view.findViewById(R.id.iv_profile_vip);
        mTvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        mTvUserID = (TextView) view.findViewById(R.id.tv_profile_user_id);
        mTvSignature = (TextView) view.findViewById(R.id.tv_sign);
        mBtnFollowed = (DrawableCenterButton) view.findViewById(R.id.btn_follow);
        mTabLayout = view.findViewById(R.id.profile_tab_layout);
        mOtherTabLayout = view.findViewById(R.id.profile_other_tab_layout);
        mIvBackground = (ImageView) view.findViewById(R.id.iv_profile_background);
        mFlBackground = (FrameLayout) view.findViewById(R.id.fl_profile_background);
    }

    public void onStart() {
        // If token binding has not finished, the same load is deferred until the token manager is
        // available. In both paths, newInstance(activity, 0) ends up loading
        // mTokenClient.getUid().
        if (mTokenClient.isBindCompleted()) {
            long uid = mBundle.getLong(EXTRA_UID, 0);
            if (uid == 0) {
                uid = mTokenClient.getUid();
            }
            mPresenter.updateHeaderInfo(uid);
        } else {
            mActivity.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    long uid = mBundle.getLong(EXTRA_UID, 0);
                    if (uid == 0) {
                        uid = mTokenClient.getUid();
                    }
                    mPresenter.updateHeaderInfo(uid);
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        mPresenter.onStop();
    }

    public void onDestroy() {
    }

    public void onHiddenChange(boolean isHidden) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    private void setTabBinding(LiveViewerForm userInfo) {
        // Chooses the tab layout by comparing the form's uid with the signed-in uid. A new binding
        // is built on each update. The follow button gets its click listener here, so it does
        // nothing until the first form arrives.
        if (userInfo.getUid() == mTokenClient.getUid()) {
            mTabBinding = new ProfileTabBinding(mTabLayout, mActivity);
        } else {
            mTabBinding = new ProfileTabBinding(mOtherTabLayout, mActivity);
        }
        mTabBinding.setupTabLayout();
        mBtnFollowed.setOnClickListener(this);
        //更新 tab
        mTabBinding.setOnTabChangeListener(mRawTabChangeListener);
    }

    @Override
    public void updateHeaderInfo(ProfileHeaderForm profileHeaderForm) {
        // Observers hear about the form before the null check. A null form after a non-null one is
        // passed to them, but nothing is redrawn.
        mProfileHeaderObservable.setValue(profileHeaderForm);
        if (profileHeaderForm != null) {
            LiveViewerForm userInfo = profileHeaderForm.getSubscriberForm();
            setTabBinding(userInfo);
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
                    new CircularImageViewAware(mCivAvatar),
                    mAvatarOptions);

            String tmpSignature = userInfo.getSignature();
            // A non-empty memo takes precedence over the nickname.
            mTvNickname.setText(TextUtils.isEmpty(userInfo.getMemo()) ? userInfo.getNickName() : userInfo.getMemo());
            setUserSex(userInfo.getSex());
            mTvSignature.setText(TextUtils.isEmpty(tmpSignature) ? mActivity.getString(R.string.no_signature) : tmpSignature);
            mTvUserID.setText(String.format(mActivity.getString(R.string.show_user_id), userInfo.getUid()));
            mTabBinding.updateTabValue(profileHeaderForm.getFollows(), profileHeaderForm.getFans());

            // The background loads the same avatar URL as the avatar, using the background
            // options.
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), mIvBackground, mBackgroundOptions);

            // On the user's own profile the follow button is hidden and disabled, and only the own
            // tab layout shows.
            if (userInfo.getUid() == mTokenClient.getUid()) {
                mBtnFollowed.setVisibility(View.GONE);
                mBtnFollowed.setEnabled(false);
                mTabLayout.setVisibility(View.VISIBLE);
                mOtherTabLayout.setVisibility(View.GONE);
            } else {
                updateFollowState(userInfo.isFollowed());
                mBtnFollowed.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.GONE);
                mOtherTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void notifyFollowState(boolean isFollowed) {
        if (isFollowed) {
            ToastUtil.showToast(mActivity, R.string.followed_success, 0);
        } else {
            ToastUtil.showToast(mActivity, R.string.unfollow_success, 0);
        }
        updateFollowState(isFollowed);
    }


    /**
     * Followed shows the tick icon and "followed" text with activated false. Not followed shows
     * the add icon and "follow_add" text with activated true.
     */
    private void updateFollowState(boolean isFollowed) {

        if (isFollowed) {

            Drawable tick = mActivity.getResources().getDrawable(R.drawable.ic_profile_followed);
            tick.setBounds(0, 0, tick.getIntrinsicWidth(), tick.getIntrinsicHeight());
            mBtnFollowed.setText(R.string.followed);
            mBtnFollowed.setCompoundDrawables(tick, null, null, null);
            mBtnFollowed.setActivated(false);
            mBtnFollowed.setGravity(Gravity.CENTER_VERTICAL);

        } else {

            Drawable add = mActivity.getResources().getDrawable(R.drawable.ic_profile_follow_add);
            add.setBounds(0, 0, add.getIntrinsicWidth(), add.getIntrinsicHeight());
            mBtnFollowed.setCompoundDrawables(add, null, null, null);
            mBtnFollowed.setGravity(Gravity.CENTER_VERTICAL);
            mBtnFollowed.setActivated(true);
            mBtnFollowed.setText(R.string.follow_add);
        }
    }

    private void setUserSex(int sex) {
        // Sex 0 gets one icon; any other value gets the other icon.
        if (sex == 0) {
            Drawable sexDrawable = mActivity.getResources().getDrawable(R.drawable.ic_profile_sex_0);
            sexDrawable.setBounds(0, 0, sexDrawable.getIntrinsicWidth(), sexDrawable.getIntrinsicHeight());
            mTvNickname.setCompoundDrawables(null, null, sexDrawable, null);
        } else {
            Drawable sexDrawable = mActivity.getResources().getDrawable(R.drawable.ic_profile_sex_other);
            sexDrawable.setBounds(0, 0, sexDrawable.getIntrinsicWidth(), sexDrawable.getIntrinsicHeight());
            mTvNickname.setCompoundDrawables(null, null, sexDrawable, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_follow) {
            // Whether to follow or cancel is decided from the presenter's state, not from the
            // button's text.
            if (mPresenter.isFollowed()) {
                UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("homepage_follow_cancel");
                mPresenter.followCancel();
            } else {
                UmengTrackingAgent.getInstance(mTokenClient.getContext()).sendEvent("homepage_follow");
                mPresenter.follow();
            }
        }
    }


    private static class HeaderInfoObservable extends Observable {

        private ProfileHeaderForm mObserverValue;

        /**
         * Skips when both the old and new values are null, or when the new one equals the old by
         * ProfileHeaderForm.equals; so the same form sent twice notifies only once. setChanged is
         * required because Observable.notifyObservers does nothing unless the changed flag is set.
         */
        public void setValue(ProfileHeaderForm profileHeaderForm) {
            if (mObserverValue == null && profileHeaderForm == null) {
                return;
            }
            if (mObserverValue != null && mObserverValue.equals(profileHeaderForm)) {
                return;
            }
            mObserverValue = profileHeaderForm;
            setChanged();
            notifyObservers(mObserverValue);
        }
    }


    public void registerHeaderInfoUpdateObserver(Observer observer) {
        mProfileHeaderObservable.addObserver(observer);
    }

    public void unregisterHeaderInfoUpdateObserver(Observer observer) {
        mProfileHeaderObservable.deleteObserver(observer);
    }


    /**
     * Converts raw tab positions: 0 → 2 (FANS_INDEX), 1 → 1 (FOLLOW_INDEX), anything else → -1.
     * Case 1 runs on into default, which only breaks, so the result stays 1.
     */
    private int indexTranslate(int index) {
        int ret = -1;
        switch (index) {
            case 0:
                ret = 2;
                break;
            case 1:
                ret = 1;
            default:
                break;
        }
        return ret;
    }

    /**
     * Forwards converted indices only when an outside listener has been set.
     */
    private ProfileTabBinding.OnTabChangeListener mRawTabChangeListener = new ProfileTabBinding.OnTabChangeListener() {
        @Override
        public void onTabChange(int oldFollowsIndex, int currFollowsIndex) {
            if (mOnTabChangeListener != null) {
                mOnTabChangeListener.onTabChange(indexTranslate(oldFollowsIndex), indexTranslate(currFollowsIndex));
            }
        }
    };

    public void setOnTabChangeListener(ProfileTabBinding.OnTabChangeListener listener) {
        this.mOnTabChangeListener = listener;
    }

    public void adapterSize() {
        // Sets the background frame's height to the parent's measured height. It has to run after
        // measurement; before that it yields 0. Without a parent nothing changes.
        ViewParent parent = mFlBackground.getParent();
        if (parent != null) {
            ViewGroup parentView = (ViewGroup) parent;
            int height = parentView.getMeasuredHeight();
            ViewGroup.LayoutParams params = mFlBackground.getLayoutParams();
            params.height = height;
            headHeight = height;
        }
    }

    public int getHeadHeight() {
        return headHeight;
    }

    @Override
    public void showToastInfo(int info) {
        ToastUtil.showToast(mActivity, info);
    }

    @Override
    public void showToastInfo(String info) {
        ToastUtil.showToast(mActivity, info);
    }
}
