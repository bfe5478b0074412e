/*
 * Hosts the first-login phone binding flow in a single container, showing either a phone-number
 * input fragment or a personal-info fragment and swapping between them when the fragments ask.
 * Launch data (token, bind-or-login mode, source platform and third-party user info) arrives as
 * Intent extras and is handed back to the fragments through the listener methods. Back presses go
 * to whichever fragments are referenced, and the phone step first logs out of the Tencent session.
 */
package com.duanqu.qupai.live.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.UserSubmit;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.utils.FontUtil;
import com.tencent.tauth.Tencent;

/**
 * Name: com.duanqu.qupai.live.ui.login.BindPhoneActivity
 * Description:首次登陆绑定手机号
 **/
public class BindPhoneActivity extends FragmentActivity implements InputPhoneFragment.PhoneListener, PersonalInfoFragment.platListener {

    private InputPhoneFragment phoneFragment;
    private PersonalInfoFragment perFragment;

    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_BIND = 2;

    public static final int MSG_RESIZE = 32;
    public static final int SMALLER = 200;
    public static final int BIGGER = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_bind);
        // On a fresh start the first fragment is chosen here. After recreation, the fragment
        // manager has already restored the container's fragment, so only the matching field is
        // reassigned and the other stays null.
        if (savedInstanceState == null) {
            setFragment();
        } else {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.bindphone_container);
            if (current instanceof InputPhoneFragment) {
                phoneFragment = (InputPhoneFragment) current;
            } else if (current instanceof PersonalInfoFragment) {
                perFragment = (PersonalInfoFragment) current;
            }
        }
    }

    private void setFragment() {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        //平台为3时跳转到输入手机号界面，其它情况跳转到个人信息界面
        int position = getPlatForm();
        // getPlatForm returns -1 when the extra is missing, which also leads to the personal-info
        // step.
        if (position == 3) {
            phoneFragment = new InputPhoneFragment();
            fragmentTransaction.add(R.id.bindphone_container, phoneFragment);
        } else {
            perFragment = new PersonalInfoFragment();
            fragmentTransaction.add(R.id.bindphone_container, perFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void changerFragment(String states, String number, String verification) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        Bundle countryInfo = new Bundle();
        countryInfo.putString("stateCode", states);
        countryInfo.putString("phoneNumber", number);
        countryInfo.putString("verificationCode", verification);
        perFragment = new PersonalInfoFragment();
        perFragment.setArguments(countryInfo);
        fragmentTransaction.replace(R.id.bindphone_container, perFragment);
        //用这个来添加Fragment事物到Activity
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void changerFragment(String states, String number) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        phoneFragment = new InputPhoneFragment();
        Bundle countryInfo = new Bundle();
        countryInfo.putString("stateCode", states);
        countryInfo.putString("phoneNumber", number);
        phoneFragment.setArguments(countryInfo);
        fragmentTransaction.replace(R.id.bindphone_container, phoneFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public String getToken() {
        return getIntent().getStringExtra("bind_phone_token");
    }

    @Override
    public int isBindOrLogin() {
        return getIntent().getIntExtra("is_bind_or_login", -1);
    }

    @Override
    public int getPlatForm() {
        return getIntent().getIntExtra("login_new_user_from", -1);
    }

    @Override
    public UserSubmit getThirdPlatInfo() {
        return (UserSubmit) getIntent().getSerializableExtra("login_third_platform_info");
    }

    @Override
    public void onBackPressed() {
        if (phoneFragment != null) {
            String mAppId = this.getResources().getString(R.string.AppID);
            Tencent mTencent = Tencent.createInstance(mAppId, getApplicationContext());
            mTencent.logout(BindPhoneActivity.this);
            phoneFragment.onBackPressed();
        }
        if (perFragment != null)
            perFragment.onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pauses and resumes the tracking session along with the activity.
        UmengTrackingAgent.getInstance(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengTrackingAgent.getInstance(this).onResume();
        super.onResume();
    }

}
