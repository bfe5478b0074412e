/*
 * Builds the action bar for the user's own profile page: a back arrow on the left, an edit icon on
 * the right and a title that starts hidden. As an Observer it keeps each ProfileHeaderForm it is
 * notified with and writes the nickname and a sex icon into the title. Tapping edit opens
 * UserInfoEditActivity with the kept user info, or with null if no form has arrived; tapping back
 * finishes the activity. The activity is held through a WeakReference, and getActivity throws once
 * it has been collected. The lifecycle hooks are empty.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心页面中的actionbar
 *
 */
public class ProfileActionBarMediator implements View.OnClickListener, Observer {
    private WeakReference<Activity> mContextRef;

    private View mActionBarView;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private EmojiconTextView mTvCenter;

    /**
     * The last form received through update, read by the edit click.
     */
    private ProfileHeaderForm mHeaderForm;

    public ProfileActionBarMediator(Activity activity) {
        mContextRef =  new WeakReference<>(activity);
    }
    public void onCreate(Bundle savedInstanceState) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActionBarView =  FontUtil.applyFontByInflate(inflater.getContext(), R.layout.tool_bar_actionbar, container, false);
        return mActionBarView;
    }

    /**
     * Expects the view returned by onCreateView. Both icons use this class as their click
     * listener, and onClick tells them apart by id.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mIvLeft = (ImageView) view.findViewById(R.id.ivLeft);
        mIvLeft.setImageResource(R.drawable.shape_white_arrow_left);//返回键图片
        mIvLeft.setOnClickListener(this);
        mIvRight = (ImageView) view.findViewById(R.id.ivRight);
        mTvCenter = (EmojiconTextView) view.findViewById(R.id.tvCenter);

        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
        mTvCenter.setVisibility(View.GONE);//标题设为不可见
        mIvRight.setImageResource(R.drawable.profile_top_right_edit);//编辑键图标
        mIvRight.setOnClickListener(this);
    }

    public void onResume(){

    }
    public void onPause(){

    }
    public void onStart(){

    }
    public void onStop(){

    }
    public void onDestroy(){

    }
    public void onHiddenChange(boolean hidden){

    }
    public void setUserVisibleHint(boolean isVisibleToUser){

    }

    /**
     * sex 0 picks the male icon and 1 the female icon. Any other value sets no drawable, so an
     * earlier icon stays in place. onViewCreated hides the title, and nothing in this class shows
     * it again.
     */
    private void updateCenterValue(String nickName, int sex) {

        if(mTvCenter != null) {
            mTvCenter.setText(nickName);

            int resId = 0;

            switch (sex) {
                case 0:
                    resId = R.drawable.shape_top_male;
                    break;
                case 1:
                    resId = R.drawable.shape_top_female;
                    break;
            }

            if (0 != resId) {
                Drawable drawable = mTvCenter.getContext().getResources().getDrawable(resId);
                // Now set bounds for your drawable
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // setCompoundDrawables draws nothing for a drawable without bounds, which is why
                // the intrinsic size is applied first.
                mTvCenter.setCompoundDrawables(null, null, drawable, null);
            }
        }

    }

    @Override
    public void update(Observable observable, Object o) {

        // Null and objects of other types are ignored, leaving the kept form and the title as they
        // were.
        if(o != null && o instanceof ProfileHeaderForm){
            mHeaderForm = (ProfileHeaderForm) o;

            LiveViewerForm userInfo = mHeaderForm.getSubscriberForm();

            updateCenterValue(userInfo.getNickName(), userInfo.getSex());
        }

    }
    /**
     * Throws instead of returning null, so callers such as onClick can use the result directly.
     */
    public Activity getActivity(){
        assert mContextRef != null;
        Activity context = mContextRef.get();
        if(context == null ){
            throw  new RuntimeException("Activity has been destroyed");
        }else {
            return context;
        }
    }
    public  static ProfileActionBarMediator newInstance(Activity activity){
        return new ProfileActionBarMediator(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRight://编辑键响应
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("me_edit");
                LiveViewerForm userInfo = null;
                if(mHeaderForm != null){
                    userInfo = mHeaderForm.getSubscriberForm();
                }

                UserInfoEditActivity.start(getActivity(), userInfo);//跳转至用户信息编辑界面，传递用户信息参数
                break;

            case R.id.ivLeft://返回键响应
                getActivity().finish();
                break;
        }
    }
}
