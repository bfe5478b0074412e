/*
 * Login screen that signs the user in through QQ, Weibo or a phone number and then opens the home
 * screen. A QQ or Weibo tap runs that platform's bind entry. Its success callback copies the
 * returned credentials into mUserSubmit, and LoginByThirdPartPlat sends them to the server through
 * UserLoginLoader. On success, loginListener saves the returned LoginForm to the user-info file
 * and moves to LiveHomeActivity. Phone login, and the server error 2004, go through
 * BindPhoneActivity, whose result comes back in onActivityResult and is saved the same way.
 * isClickFlag blocks a second start until a callback or onResume clears it, and onResume deletes
 * the saved user-info file unless delPermissition says to keep it.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.UserSubmit;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.live.dao.http.loader.UserLoginLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.web.WebContainerActivity;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.duanqu.qupai.third.bind.BaseBind;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.third.bind.TencentBindEntry;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads an optional boolean extra "InvalidateToken" from the launching intent; when it is true, a
 * toast tells the user the session token is no longer valid.
 */
public class LiveLoginActivity extends Activity {

    private static final String TAG = LiveLoginActivity.class.getSimpleName();

    /**
     * When true, onResume deletes the saved user-info file. It is set false only just before
     * finishing after a phone login, so that file survives; onResume sets it back to true when it
     * finds it false.
     */
    private boolean delPermissition = true;

    /**
     * Progress dialog built by startShowDialog, then shown and dismissed through showDialog and
     * dismissDialog with DLG_LOGIN_PROGRESS.
     */
    private ProgressDialog mDialog;

    private static final int DLG_LOGIN_PROGRESS = 1;

    /**
     * Holds the in-flight server login. It is set in LoginByThirdPartPlat and nulled by either
     * listener callback, and onStop and onBackPressed check it to decide whether there is a
     * request to cancel.
     */
    private UserLoginLoader loginLoader;
    /**
     * 当前是微博登录,还是QQ登录
     */
    private int currentPlat;

    public static final int SINA_PLAT = 1;
    public static final int TENCENT_PLAT = 2;
    /**
     * Phone login
     */
    public static final int PHONE_PLAT = 3;
    /**
     * Request code for BindPhoneActivity; onActivityResult treats a result as a phone login only
     * when it matches this code and is RESULT_OK.
     */
    private static final int REQUEST_PHONE_LOGIN = 16;
    private TencentBindEntry tencentEntry;
    /**
     * 入口类
     */
    private SinaBindEntry sinaEntry;
    /**
     * Guards against starting two logins from repeated taps. It is set when any login button
     * starts a flow and cleared by the bind callbacks and by onResume.
     */
    private boolean isClickFlag;
    /**
     * Last LoginForm received, from either the server login or BindPhoneActivity; being static, it
     * is shared by every instance of this activity.
     */
    private static LoginForm mLoginForm;
    /**
     * Credentials collected from the third-party bind callbacks. Its platform is fixed to
     * PLAT_FORM_ANDROID in init, and it is passed to BindPhoneActivity under THIRD_PLATFORM_INFO.
     */
    private UserSubmit mUserSubmit;
    /**
     * Platform value for Android
     */
    public static final int PLAT_FORM_ANDROID = 1;
    /**
     * Extra keys that startBindPhoneActivity puts on its intent: the serialized mUserSubmit, the
     * bind-or-login flag (this screen always sends 1), and the platform that started the flow.
     */
    public static final String THIRD_PLATFORM_INFO = "login_third_platform_info";
    public static final String BIND_OR_LOGIN = "is_bind_or_login";

    // 绑定手机号码
    public static final String LOGIN_NEW_USER_PLAT = "login_new_user_from";
    public static final String BIND_PHONE_TOKEN = "bind_phone_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 去除标题 **/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** 设置全屏 **/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before content exists, so the no-title and fullscreen
        // setup come first. The views found in init and initServiceView come from the layout
        // applied here.
        FontUtil.applyFontByContentView(this, R.layout.activity_login);


        UmengTrackingAgent.getInstance(this).sendEvent("login");

        init();

        initServiceView();

        // Runs after the views are set up; it only shows a toast and does not change any login
        // state.
        invalidateToken();
    }

    /**
     * 初始化服务条款的view
     */
    private void initServiceView() {
        TextView mTvService = (TextView) findViewById(R.id.tvService);

        // Tapping the terms text opens the service agreement page in WebContainerActivity, titled
        // with the localized agreement name.
        mTvService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.live_service_agreement_name);
                WebContainerActivity.startActivity(LiveLoginActivity.this,
                        "http://web.example/live/agreement.html", title);
            }
        });
    }

    private void invalidateToken() {
        Intent intent = getIntent();
        // A missing extra defaults to false, so a normal launch shows no toast.
        boolean invalidateToken = intent.getBooleanExtra("InvalidateToken", false);
        if (invalidateToken) {
            ToastUtil.showToast(this, R.string.live_login_token_invalidate);
        }
    }

    private void init() {

        // A fresh UserSubmit is made on each creation; only the platform is fixed here, and the
        // third-party fields are filled later by a bind callback.
        mUserSubmit = new UserSubmit();
        mUserSubmit.setPlatform(PLAT_FORM_ANDROID);
        /** QQ登录 监听器 **/
        ImageView QQLoginBtn = (ImageView) findViewById(R.id.QQLoginBtn);
        QQLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All three buttons share isClickFlag, so once any flow starts the other taps are
                // ignored until the flag is cleared.
                if (!isClickFlag) {
                    UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_qq");
                    isClickFlag = true;
                    currentPlat = TENCENT_PLAT;
                    onClickQQLogin();
                }
            }
        });

        /** 微博登录 监听器 **/
        ImageView sinaLoginBtn = (ImageView) findViewById(R.id.SinaLoginBtn);
        sinaLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickFlag) {
                    UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_sina");
                    isClickFlag = true;
                    currentPlat = SINA_PLAT;
                    onClickSinaLogin();
                }
            }
        });

        /** 电话号码登录 **/
        ImageView phoneLoginBtn = (ImageView) findViewById(R.id.PhoneLoginBtn);
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickFlag) {
                    UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_mobile");
                    // Clears credentials left from an earlier QQ or Weibo attempt, so
                    // BindPhoneActivity receives an empty UserSubmit for a plain phone login.
                    mUserSubmit.clean();
                    isClickFlag = true;
                    currentPlat = PHONE_PLAT;
                    startBindPhoneActivity();
                }
            }
        });

        // The QQ entry is a shared instance fetched once here, while the Weibo entry is created
        // anew on each tap. onBackPressed and the login error path use this reference to log out
        // of QQ.
        tencentEntry = TencentBindEntry.getInstance();
    }

    private void onClickQQLogin() {
        // 登录，传入true,bind传入false
        tencentEntry.setIsLogin(true);
        // 设置回调函数
        tencentEntry.setBindSuccess(new BaseBind() {

            @Override
            public void bindSuccess(int plat) {
            }

            @Override
            public void bindFailed() {
                // 此时 this bing failed
                isClickFlag = false;
            }

            @Override
            public void bindStart() {
            }

            /**
             * bindSubmit 传回的对象
             *
             * @param bindSubmit
             */
            @Override
            public void bindSuccess(BindSubmit bindSubmit) {
                // A null result leaves isClickFlag set, so the buttons stay blocked until onResume
                // clears it.
                if (bindSubmit != null) {
                    // Copies the QQ credentials, then clears the tap guard. currentPlat was
                    // already set to TENCENT_PLAT by the click handler, and it is what
                    // LoginByThirdPartPlat sends as the platform.
                    mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
                    mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
                    mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
                    mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
                    mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
                    mUserSubmit.setExpiresTime(bindSubmit.getExpiresTime());
                    mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
                    mUserSubmit.setOpenType(TENCENT_PLAT);

                    isClickFlag = false;

                    if (!isFinishing()) { // 绑定页没有activity被销毁时
                        LoginByThirdPartPlat();
                    }
                }
            }
        });
        // QQ authorization starts only after the callback is registered, so the result has a
        // listener to reach. The QQ result then arrives through onActivityResult and
        // onActivityResultData.
        tencentEntry.onCreate(this);
    }

    private void onClickSinaLogin() {
        // A new Weibo entry on each tap replaces the previous one; onActivityResult forwards SSO
        // results to whichever entry is current, through its mSsoHandler.
        sinaEntry = new SinaBindEntry();

        sinaEntry.setIsLogin(true);

        sinaEntry.setBindSuccess(new BaseBind() {
            @Override
            public void bindSuccess(int plat) {

            }

            @Override
            public void bindFailed() {
                // 此时 this bing failed
                isClickFlag = false;
            }

            @Override
            public void bindStart() {
            }

            /**
             * bindSubmit 传回的对象
             *
             * @param bindSubmit
             */
            @Override
            public void bindSuccess(BindSubmit bindSubmit) {
                if (bindSubmit != null) {

                    // Copies the Weibo credentials and marks the open type SINA_PLAT before the
                    // server login starts.
                    mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
                    mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
                    mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
                    mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
                    mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
                    mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
                    mUserSubmit.setOpenType(SINA_PLAT);

                    isClickFlag = false;

                    if (!isFinishing()) { // 绑定页没有activity被销毁时
                        LoginByThirdPartPlat();
                    }
                }
            }
        });
        // The callback is registered before authorization starts; with SSO the answer comes back
        // through onActivityResult.
        sinaEntry.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        UmengTrackingAgent.getInstance(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengTrackingAgent.getInstance(this).onResume();
        // Each return to this screen, including after a cancelled QQ or Weibo screen, re-enables
        // the login buttons.
        isClickFlag = false;

        File prefFile = new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(this));

        // new File never returns null, so only delPermissition decides here. A resume removes
        // the saved login unless delPermissition is false, and File.delete() returns false rather
        // than throwing when the file is absent.
        if (prefFile != null && delPermissition) {
            try {
                prefFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (!delPermissition) {
            // A keep request is honoured only once: the flag reverts here, so a later resume
            // deletes the file again.
            delPermissition = true;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // Stopping the screen cancels a pending server login; loginLoader itself is not nulled
        // here.
        if (loginLoader != null) {
            loginLoader.cancel();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back during a server login dismisses the progress dialog and cancels the request. The QQ
        // session is then logged out, and the app goes back to the home screen instead of simply
        // closing.
        if (loginLoader != null) {
            dismissDialog(DLG_LOGIN_PROGRESS);
            loginLoader.cancel();
        }
        if (tencentEntry != null) {
            tencentEntry.logout();
        }
        appExit();
        super.onBackPressed();
    }

    private void appExit() {
        Intent intent = new Intent(getApplicationContext(), LiveHomeActivity.class);
        // CLEAR_TOP brings an existing LiveHomeActivity forward and drops the activities above it
        // in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*******************************************************微博/腾讯 回调函数 start***********************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHONE_LOGIN && resultCode == Activity.RESULT_OK) {
            // A null intent ends the method here, which also skips the Weibo and QQ forwarding and
            // the super call below.
            if (data == null)
                return;

            // BindPhoneActivity returns the server's LoginForm under "loginForm". Its user token
            // registers the push client before the form is saved to the user-info file that
            // LiveWelcomeActivity reads on launch.
            mLoginForm = (LoginForm) data.getSerializableExtra("loginForm");

            // 更新设备推送信息
            updateDeviceInfo(mLoginForm.getUser().getToken());

            // 保存设置信息,用到返回的结果
            SerializeObject.WriteSettings(mLoginForm, new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(LiveLoginActivity.this)));

            Intent in = new Intent(this, LiveHomeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            // Must be cleared so that a following onResume does not delete the user-info file just
            // written.
            delPermissition = false;
            finish();
        }

        // Forwarded for every request code whenever a Weibo entry with an SSO handler exists,
        // including right after a phone login result.
        if (sinaEntry != null && sinaEntry.mSsoHandler != null) {
            /** SSO 授权回调 重要：发起SSO登陆的Activity必须重写onActivityResults **/
            sinaEntry.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // QQ login / app bar request codes
        if (requestCode == 11101 || requestCode == 10102) {
            if (tencentEntry != null) {
                tencentEntry.onActivityResultData(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*******************************************************微博/腾讯 回调函数 end***********************************************/

    /**
     * 登录start
     */
    private void LoginByThirdPartPlat() {

        // The progress dialog covers the wait, and both loginListener callbacks dismiss it.
        showDialog(DLG_LOGIN_PROGRESS);

        // Parameters are positional: platform id, device platform, open uid, access token, expiry
        // date, nickname. Reordering them changes what the loader receives.
        ArrayList<Object> paramsList = new ArrayList<>();

        paramsList.add(currentPlat);
        // platform
        paramsList.add(PLAT_FORM_ANDROID);
        paramsList.add(mUserSubmit.getOpenUid());
        paramsList.add(mUserSubmit.getAccessToken());
        paramsList.add(mUserSubmit.getExpiresDate());
        paramsList.add(mUserSubmit.getOpenNickName());

        // A new loader is made for each attempt and kept in loginLoader so that onStop and
        // onBackPressed can cancel it.
        loginLoader = new UserLoginLoader(null, LiveHttpConfig.getInstance(this));
        loginLoader.init(loginListener, null, paramsList);

        loginLoader.loadData();
    }

    private LoadListener loginListener = new LoadListener() {

        @Override
        public void onLoadError(int errorCode, Object message, DataLoader.LoadType loadType) {

            // Only QQ and Weibo logins reach this listener, so the else branch is the QQ case.
            if (currentPlat == SINA_PLAT) {
                UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_sina_fail");
            } else {
                UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_qq_fail");
            }

            // Logs out of QQ whichever platform failed.
            if (tencentEntry != null) {
                tencentEntry.logout();
            }

            dismissDialog(DLG_LOGIN_PROGRESS);
            loginLoader = null;
            // Error 2004 goes on to phone binding with the QQ or Weibo credentials still in
            // mUserSubmit. 20406 and every other code only show a toast and leave the user on this
            // screen.
            if (errorCode == 20406) {
                ToastUtil.showToast(LiveLoginActivity.this, getResources().getString(R.string.live_error_return_json_fail));
            } else if (errorCode == 2004) {
                startBindPhoneActivity();
            } else {
                ToastUtil.showToast(LiveLoginActivity.this, getResources().getString(R.string.live_login_fail));
            }
        }

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            if (currentPlat == SINA_PLAT) {
                UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_sina_ok");
            } else {
                UmengTrackingAgent.getInstance(LiveLoginActivity.this).sendEvent("login_qq_ok");
            }

            dismissDialog(DLG_LOGIN_PROGRESS);

            loginLoader = null;
            // A null result dismisses the dialog but neither saves nor navigates, leaving the user
            // here with the buttons already re-enabled by the bind callback.
            if (data != null) {
                mLoginForm = (LoginForm) data;

                // 更新设备推送信息
                updateDeviceInfo(mLoginForm.getUser().getToken());

                // 保存设置信息,用到返回的结果
                SerializeObject.WriteSettings(mLoginForm, new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(LiveLoginActivity.this)));

                // 如果登录成功,跳转到首页,登录页面销毁
                Intent in = new Intent(LiveLoginActivity.this, LiveHomeActivity.class);
                startActivity(in);
                // Finishing removes the login screen from the back stack, so going back from home
                // does not return here.
                finish();
            }
        }
    };

    /**
     * Results of the device-info update are ignored; login goes on whether the update succeeds or
     * not.
     */
    private LoadListener updateListener = new LoadListener() {

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType loadType) {
        }

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {
        }
    };

    /**
     * Sends the stored push client id together with the new user token. Both successful login
     * paths call it just before the LoginForm is saved.
     */
    private void updateDeviceInfo(String token) {
        LiveAppGlobalSetting sp = new LiveAppGlobalSetting(this);
        String clientId = sp.getLiveMiPushClientID();
        ArrayList<Object> paramsList = new ArrayList<>();

        // type
        paramsList.add(1);
        // info_id
        paramsList.add(clientId);
        // token
        paramsList.add(token);

        UpdateDeviceInfoLoader updateLoader = new UpdateDeviceInfoLoader(null, LiveHttpConfig.getInstance(this));
        updateLoader.init(updateListener, null, paramsList);
        updateLoader.reload();
    }

    private void startBindPhoneActivity(){
        Intent in = new Intent();
        // Carries the current platform and credentials. From the phone button they are empty after
        // clean(); after error 2004 they hold the QQ or Weibo data.
        in.putExtra(LOGIN_NEW_USER_PLAT, currentPlat);
        in.putExtra(THIRD_PLATFORM_INFO, mUserSubmit);
        in.putExtra(BIND_OR_LOGIN, 1);
        in.setClass(LiveLoginActivity.this, BindPhoneActivity.class);
        // The result comes back to onActivityResult with REQUEST_PHONE_LOGIN.
        startActivityForResult(in, REQUEST_PHONE_LOGIN);
    }

    /**************************************************************以下是Dialog预留接口**************************************/

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs: showDialog builds the dialog here on first use and reuses it
        // afterwards. An unknown id gets null.
        ProgressDialog dialog = null;
        switch (id) {
            case DLG_LOGIN_PROGRESS:
                dialog = startShowDialog();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * 显示dialog
     *
     * @return dialog
     */
    private ProgressDialog startShowDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.live_login_logining));
        // Back can cancel the dialog but an outside touch cannot. Cancelling only hides the
        // dialog; nothing here stops the server login.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        return mDialog;
    }
}
