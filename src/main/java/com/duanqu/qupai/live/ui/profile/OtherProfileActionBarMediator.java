/*
 * Builds and drives the custom action bar on another user's profile. The host first calls
 * onCreateView to inflate the bar, then onViewCreated with that view to bind the icons and
 * listeners. setCenterText works only after that binding. The activity is held weakly, and
 * getActivity throws once it has been collected. The back icon finishes the activity and the right
 * icon shows a toast. The lifecycle hooks are empty placeholders for the host to call.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.lang.ref.WeakReference;

/**
 * 其它用户ActionBar协调类
 */
public class OtherProfileActionBarMediator implements View.OnClickListener {

    private ImageView mIvRight;
    private ImageView mIvLeft;
    private EmojiconTextView mTvCenter;
    private View mActionBarView;
    /**
     * A weak reference, so the bar does not keep a finished activity in memory.
     */
    private WeakReference<Activity> mContextRef;

    public OtherProfileActionBarMediator(Activity activity) {
        mContextRef = new WeakReference<>(activity);
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActionBarView = FontUtil.applyFontByInflate(inflater.getContext(), R.layout.actionbar_other_profile, container, false);
        return mActionBarView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mIvRight = (ImageView) view.findViewById(R.id.iv_right);
        mIvLeft = (ImageView) view.findViewById(R.id.iv_left);
        mTvCenter = (EmojiconTextView) view.findViewById(R.id.tv_center);

        // Initially only the back icon shows. The title stays hidden until setCenterText receives
        // non-empty text.
        mIvRight.setVisibility(View.GONE);
        mTvCenter.setVisibility(View.GONE);
        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setImageResource(R.drawable.ic_other_profile_more);
        mIvLeft.setImageResource(R.drawable.ic_other_profile_back);

        mIvRight.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
    }

    public void setCenterText(String text) {
        // Null or empty text hides the title instead of showing a blank label.
        if (TextUtils.isEmpty(text)) {
            mTvCenter.setVisibility(View.GONE);
        }
        else {
            mTvCenter.setVisibility(View.VISIBLE);
            mTvCenter.setText(text);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onHiddenChange(boolean hidden) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /***
     * 获取上下文引用
     */
    public Activity getActivity() {
        assert mContextRef != null;
        Activity activity = mContextRef.get();
        // Callers get an exception instead of a null once the activity has been garbage-collected.
        if (activity == null) {
            throw new RuntimeException("Activity has been destroyed");
        }
        return activity;
    }


    public static OtherProfileActionBarMediator newInstance(Activity activity) {
        return new OtherProfileActionBarMediator(activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One listener serves both icons and branches on the clicked view's id.
        if (id == R.id.iv_right) {
            ToastUtil.showToast(getActivity(), "点击分享");
        } else if (id == R.id.iv_left) {
            getActivity().finish();
        }
    }
}
