/*
 * Runs the settings screen for a signed-in user: it shows the cache size, opens the feedback,
 * about and agreement pages, manages the phone and third-party account bindings, and logs out.
 * onCreate wires every click handler, starts a background count of the cache size and requests
 * user info, whose result fills infoBean and drives refreshView. refreshView sets the per-row
 * flags, and onClick reads them to decide whether a tap starts binding or asks to confirm
 * unbinding. Unbinding sends a request, and on success the entry is removed from the token
 * manager's bind list. Binding runs through the bind entry objects, which report back through the
 * BaseBind methods; a progress dialog, tracked by isDialogShow, stays up from bindStart until the
 * bind ends or fails. Results of started activities come back through onActivityResult, which
 * updates the phone row or reloads user info and passes the codes on to the bind entries.
 */
package com.duanqu.qupai.live.ui.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.dialog.MyDialogFragment;
import com.duanqu.qupai.live.dao.bean.SettingInfoBean;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.GetUserInfoLoader;
import com.duanqu.qupai.live.dao.http.loader.UnBindThirdLoader;
import com.duanqu.qupai.live.dao.http.loader.UserLogoutLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.login.BindPhoneActivity;
import com.duanqu.qupai.live.ui.login.LiveLoginActivity;
import com.duanqu.qupai.live.ui.web.WebContainerActivity;
import com.duanqu.qupai.live.utils.BindUtils;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.duanqu.qupai.third.bind.BaseBind;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.third.bind.TencentBindEntry;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves every row and the toolbar back button, and the BaseBind methods are
 * called by the bind entries, which are given this activity through setBindSuccess.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,BaseBind {

    /**
     * Each platform has a pair of views, one for the unbound state and one showing the bound
     * nickname or phone number; refreshView and setUnBindView always switch a pair together,
     * making one GONE and the other VISIBLE.
     */
    private TextView unBindPhone, bindPhone, unBindWeibo, bindWeibo, unBindQQ, bindQQ, unBindWechat, bindWechat;

    /**
     * No extras are passed, because the screen loads everything it shows by itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private TextView cacheTxt;

    /**
     * These flags mirror the visible rows and choose between binding and the unbind dialog in
     * onClick. They start false and are set true by refreshView, or by onActivityResult for the
     * phone; only setUnBindView clears the three platform flags.
     */
    private boolean isWeiboBind,isQQBind,isWechatBind,isPhoneBind;

    /**
     * This stays null until a user info load ends with a non-null result; onActivityResult and
     * setBindList check for null before using it.
     */
    private SettingInfoBean infoBean;

    /**
     * unBindThirdPlat stores the platform here before sending the request, and removeListener
     * reads it back to know which list entry and row to reset.
     */
    private int unBindPlat;// 要解绑的第三方平台

    /**
     * The bind entries are kept in fields so that onActivityResult can pass authorization results
     * back to the entry that started them.
     */
    private SinaBindEntry sinaBindEntry;

    private TencentBindEntry tencentBindEntry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this,R.layout.activity_setting);
        // 获取Toolbar实例
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // initActionbar reads its views from mToolBar, so the toolbar lookup must happen before
        // that call.
        setSupportActionBar(mToolBar);

        // 初始化自定义Actionbar
        initActionbar();

        // 初始化设置项
        initSettingView();

        // 初始化绑定状态
        initBindView();

        // 获取绑定，手机号等用户信息
        getUserInfo();

    }


    /**
     * 初始化设置项
     */
    private void initSettingView() {

        // The settings rows are looked up inside the setting_layout container, not the whole
        // window.
        View view = findViewById(R.id.setting_layout);
        view.findViewById(R.id.feed_back_setting).setOnClickListener(this);

        view.findViewById(R.id.about_seetting).setOnClickListener(this);

        view.findViewById(R.id.service_agreement_setting).setOnClickListener(this);

        cacheTxt = (TextView) view.findViewById(R.id.clear_cache_setting_txt);
        view.findViewById(R.id.clear_cache_layout).setOnClickListener(this);

        // The cache size is counted off the UI thread; cacheTxt keeps its layout text until
        // onPostExecute replaces it.
        new GetFolderTask().execute();

        Button logoutBtn = (Button) findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);


    }


    /**
     * 初始化绑定View
     */
    private void initBindView() {
        // This method only does lookups and sets listeners; the rows keep their layout state until
        // refreshView applies the loaded info.
        View view = findViewById(R.id.bind_list_setting);
        // 手机号码
        unBindPhone = (TextView) view.findViewById(R.id.tv_un_bind_phone);
        bindPhone = (TextView) view.findViewById(R.id.tv_bind_phone);
        // 微博
        unBindWeibo = (TextView) view.findViewById(R.id.tv_un_bind_weibo);
        bindWeibo = (TextView) view.findViewById(R.id.tv_bind_weibo);
        // QQ
        unBindQQ = (TextView) view.findViewById(R.id.tv_un_bind_qq);
        bindQQ = (TextView) view.findViewById(R.id.tv_bind_qq);
        // 微信
        unBindWechat = (TextView) view.findViewById(R.id.tv_un_bind_wechat);
        bindWechat = (TextView) view.findViewById(R.id.tv_bind_wechat);


        view.findViewById(R.id.layout_phone).setOnClickListener(this);

        view.findViewById(R.id.layout_weibo).setOnClickListener(this);

        view.findViewById(R.id.layout_qq).setOnClickListener(this);

        view.findViewById(R.id.layout_wechat).setOnClickListener(this);
    }

    /**
     * 根据获取的用户信息，更新绑定界面
     * 平台类型：1 微博，2 QQ，5 微信
     */

    private void refreshView() {
        // The loop only switches rows to bound, so a type missing from the list keeps its row and
        // flag, and types other than 1, 2 and 5 are ignored. For example, agents of types 1 and 5
        // show their nicknames while the type 2 row is left as it was.
        List<BindForm> agentList = infoBean.getAgents();
        for (BindForm agent : agentList) {
            if (agent.getType() == 1) {
                isWeiboBind = true;
                unBindWeibo.setVisibility(View.GONE);
                bindWeibo.setVisibility(View.VISIBLE);
                bindWeibo.setText(agent.getNickName());
            } else if (agent.getType() == 2) {
                isQQBind = true;
                unBindQQ.setVisibility(View.GONE);
                bindQQ.setVisibility(View.VISIBLE);
                bindQQ.setText(agent.getNickName());
            } else if(agent.getType() == 5) {
                isWechatBind = true;
                unBindWechat.setVisibility(View.GONE);
                bindWechat.setVisibility(View.VISIBLE);
                bindWechat.setText(agent.getNickName());
            }
        }
        // A null or empty mobile leaves the phone row and isPhoneBind untouched.
        if(!TextUtils.isEmpty(infoBean.getMobile())) {
            isPhoneBind = true;
            unBindPhone.setVisibility(View.GONE);
            bindPhone.setVisibility(View.VISIBLE);
            bindPhone.setText(infoBean.getMobile());
        }
    }


    /**
     * Values 1 and 2 reset their own rows, and any other value, including 5, resets the type 5
     * row. The text is cleared so the old nickname does not come back if the row is shown again.
     */
    private void setUnBindView(int plat) {
        if(plat == 1) {
            isWeiboBind = false;
            unBindWeibo.setVisibility(View.VISIBLE);
            bindWeibo.setVisibility(View.GONE);
            bindWeibo.setText("");
        } else if(plat == 2) {
            isQQBind = false;
            unBindQQ.setVisibility(View.VISIBLE);
            bindQQ.setVisibility(View.GONE);
            bindQQ.setText("");
        } else {
            isWechatBind = false;
            unBindWechat.setVisibility(View.VISIBLE);
            bindWechat.setVisibility(View.GONE);
            bindWechat.setText("");
        }
    }

    /**
     * 获取用户信息
     */

    private LoadListener infoListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int code, DataLoader.LoadType type) {
            // A null result and any load error leave infoBean and every row as they were, and no
            // message is shown.
            if (obj != null) {
                infoBean = (SettingInfoBean)obj;
                refreshView();
            }
        }

        @Override
        public void onLoadError(int code, Object obj, DataLoader.LoadType type) {

        }
    };

    /**
     * Both branches build the same loader. When the token manager is not ready yet, the request is
     * deferred to the registered callback rather than dropped. Every call sends a fresh request,
     * and each success replaces infoBean.
     */
    private void getUserInfo() {

        if(getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    GetUserInfoLoader infoLoader = new GetUserInfoLoader(getTokenClient(), LiveHttpConfig.getInstance(SettingActivity.this));
                    infoLoader.init(infoListener, null, null);
                    infoLoader.reload();
                }
            });
        } else {
            GetUserInfoLoader infoLoader = new GetUserInfoLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
            infoLoader.init(infoListener, null, null);
            infoLoader.reload();
        }
    }

    /**
     * These are request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int CODE_BIND_PHONE = 17;
    private static final int CODE_CHANGE_ACTIVITY = 18;

    /**
     * 绑定手机，分为绑定和换绑两种情况
     */
    private void changeBindPhone() {
        // 已绑定则换绑，否则绑定手机
        if(isPhoneBind) {
            // The current number goes to ChangePhoneActivity; a RESULT_OK from it reloads user
            // info instead of reading a number from the result.
            UmengTrackingAgent.getInstance(this).sendEvent("verify_changed");
            ChangePhoneActivity.start(this, infoBean.getMobile(), CODE_CHANGE_ACTIVITY);
        } else {
            UmengTrackingAgent.getInstance(this).sendEvent("verify_mobile");
            Intent intent = new Intent();
            // These extras are read by BindPhoneActivity, and the bind token comes from the
            // current user form. A RESULT_OK that carries new_phone_number updates the phone row
            // directly.
            intent.putExtra("login_new_user_from", 3);
            intent.putExtra("is_bind_or_login", 2);
            intent.putExtra("bind_phone_token", getTokenClient().getUserForm().getToken());
            intent.setClass(this, BindPhoneActivity.class);
            startActivityForResult(intent, CODE_BIND_PHONE);
        }
    }

    /**
     * 绑定第三方
     * @param plat
     */
    private void bindThirdPlat(int plat) {

        // Only types 1 and 2 create an entry here; any other value does nothing. Each call
        // replaces the stored entry, so onActivityResult forwards results to the most recent one.
        if(plat == 1) {
            sinaBindEntry = new SinaBindEntry();
            sinaBindEntry.setIsLogin(true);
            sinaBindEntry.setBindSuccess(this);
            sinaBindEntry.onCreate(this);
        } else if(plat == 2) {
            tencentBindEntry = new TencentBindEntry();
            tencentBindEntry.setIsLogin(true);
            tencentBindEntry.setBindSuccess(this);
            tencentBindEntry.onCreate(this);
        }
    }


    /**
     * 解绑第三方
     * @param plat
     */

    private void unBindThirdPlat(int plat) {
        // The platform is stored first so that removeListener can match the result to a list
        // entry.
        unBindPlat = plat;
        String agentId = null, agentToken = null, agentTokenExpires = null;
        // Without a token manager, no request is sent and no message is shown.
        if(getTokenClient().getTokenManager() != null ) {
            List<BindForm> bindList = getTokenClient().getTokenManager().getBindList();
            // The first entry whose type matches supplies the agent id, token and expiry. If none
            // matches, all three stay null and are still sent.
            for(BindForm bindForm : bindList) {
                if(bindForm.getType() == plat) {
                    agentId = bindForm.getAgentId();
                    agentToken = bindForm.getAgentToken();
                    agentTokenExpires = bindForm.getExpires();
                    break;
                }
            }
            // The loader receives its parameters in this order: type, agent id, agent token,
            // expiry.
            ArrayList<Object> paramsList = new ArrayList<Object>();
            paramsList.add(plat);
            paramsList.add(agentId);
            paramsList.add(agentToken);
            paramsList.add(agentTokenExpires);
            UnBindThirdLoader removeLoader = new UnBindThirdLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
            removeLoader.init(removeListener, null, paramsList);
            removeLoader.reload();
        }
    }

    private LoadListener removeListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int code, DataLoader.LoadType type) {
            // Local state changes only after the server reports success, and only while a token
            // manager exists that still holds an entry for unBindPlat.
            if(getTokenClient().getTokenManager() != null) {

                List<BindForm> bindList = getTokenClient().getTokenManager().getBindList();
                BindForm unBindForm = null;
                for(BindForm bindForm : bindList) {
                    if(bindForm.getType() == unBindPlat) {
                        unBindForm = bindForm;
                        break;
                    }
                }
                // 本地未找到该平台的绑定则不更新
                if(unBindForm == null) {
                    return;
                }
                // The shortened list is written back to the token manager and also given to
                // infoBean. For example, with bound types [1, 2], unbinding 2 leaves [1], and the
                // type 2 row returns to its unbound view.
                bindList.remove(unBindForm);
                getTokenClient().getTokenManager().setBindList(bindList);
                infoBean.setAgents(bindList);
                setUnBindView(unBindPlat);
            }
        }

        @Override
        public void onLoadError(int code, Object obj, DataLoader.LoadType type) {
            String curMsg = null;
            // Code 40056 shows toast_un_bind_failed and every other code shows net_error; in both
            // cases the row and its flag stay bound.
            if(code == 40056) {
                curMsg = getResources().getString(R.string.toast_un_bind_failed);
            } else {
                curMsg = getResources().getString(R.string.net_error);
            }
            ToastUtil.showToast(SettingActivity.this,curMsg,Toast.LENGTH_SHORT,Gravity.CENTER);
        }
    };

    // 退出App

    private LoadListener logoutListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int code, DataLoader.LoadType type) {
            // The local user info file is deleted only after the server logout succeeds; a failed
            // logout does nothing and leaves this screen open.
            File userInfoFile = new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(SettingActivity.this));
            if(userInfoFile != null) {
                userInfoFile.delete();
            }
            Intent intent = new Intent(SettingActivity.this, LiveLoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
            // screen cannot return to signed-in screens; finish closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onLoadError(int code, Object obj, DataLoader.LoadType type) {

        }
    };

    private void logoutFormApp() {
        // The logout request is sent only from the positive button; the negative button just
        // dismisses the dialog.
        MyDialogFragment logoutFragment = MyDialogFragment.newInstance(-1,R.string.tv_logout,"",
                R.string.logout,-1,R.string.cancel,null,true);
        logoutFragment.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLogoutLoader logoutLoader = new UserLogoutLoader(getTokenClient(), LiveHttpConfig.getInstance(SettingActivity.this));
                logoutLoader.init(logoutListener, null, null);
                logoutLoader.reload();
            }
        });

        logoutFragment.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int witch){
                dialog.dismiss();
            }
        });
        logoutFragment.show(getSupportFragmentManager(),"dialog");
    }
    /**
     * 清除缓存
     */
    private void clearCacheSetting() {
        // The positive button clears the image memory and disk caches and the video disk cache on
        // the UI thread, then shows "0M" without counting the folders again.
        MyDialogFragment clearCacheFragment = MyDialogFragment.newInstance(-1,R.string.video_clear_cache_title,"",
                R.string.logout,-1,R.string.cancel,null,true);
        clearCacheFragment.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                VideoLoader.getInstance().clearDiscCache();
                cacheTxt.setText("0M");
            }
        });

        clearCacheFragment.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int witch){
                dialog.dismiss();
            }
        });

        // A transaction committed with commitAllowingStateLoss does not throw when the activity
        // state is already saved, unlike a normal commit; the trade-off is that the dialog can be
        // lost on restore.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(clearCacheFragment, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * 解绑对话框
     * @param openType
     */
    private void showUnbindDialog(final int openType) {

        // openType is 1, 2 or 5 as passed from onClick. Confirming only starts the request, and
        // the row changes only when removeListener succeeds.
        MyDialogFragment unBindFragment = MyDialogFragment.newInstance(-1,R.string.confirm_unbinding,"",
                R.string.logout,-1,R.string.cancel,null,true);
        unBindFragment.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unBindThirdPlat(openType);
            }
        });

        unBindFragment.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int witch){
                dialog.dismiss();
            }
        });
        unBindFragment.show(getSupportFragmentManager(),"dialog");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK without data changes nothing; the phone number is read only when data is
        // present.
        if(requestCode == CODE_BIND_PHONE && resultCode == RESULT_OK) {
            if(data != null) {
                String phoneNumber = data.getStringExtra("new_phone_number");
                // infoBean is assigned only when the user info load succeeds. Until then the user
                // info is requested again, and it refreshes the phone row.
                if(infoBean == null) {
                    getUserInfo();
                } else {
                    infoBean.setMobile(phoneNumber);
                    isPhoneBind = true;
                    unBindPhone.setVisibility(View.GONE);
                    bindPhone.setVisibility(View.VISIBLE);
                    bindPhone.setText(infoBean.getMobile());
                }
            }

        } else if(requestCode == CODE_CHANGE_ACTIVITY && resultCode == RESULT_OK) {
            // After a number change, user info is reloaded rather than read from the result.
            getUserInfo();
        }

        // Once a Sina entry with a handler exists, every result is passed to it whatever the
        // request code, including the phone screens' results.
        if (sinaBindEntry!= null && sinaBindEntry.mSsoHandler != null){
            sinaBindEntry.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // QQ授权回调的请求码
        if((requestCode == 11101 ||
                requestCode == 10102)
                && tencentBindEntry != null) {
            tencentBindEntry.onActivityResultData(requestCode, resultCode, data);
        }
    }



    @Override
    public void onClick(View v) {

        // The ids handled here are the ones registered in initActionbar, initSettingView and
        // initBindView; any other id is ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.layout_phone:
                changeBindPhone();
                break;
            case R.id.layout_weibo:
                // The flag chooses between the unbind confirmation and the bind flow, and a
                // tracking event is sent before either one.
                if(isWeiboBind) {
                    UmengTrackingAgent.getInstance(this).sendEvent("sina_unbind");
                    showUnbindDialog(1);
                } else {
                    UmengTrackingAgent.getInstance(this).sendEvent("sina_bind");
                    bindThirdPlat(1);
                }
                break;
            case R.id.layout_qq:
                if(isQQBind) {
                    UmengTrackingAgent.getInstance(this).sendEvent("qq_unbind");
                    showUnbindDialog(2);
                } else {
                    UmengTrackingAgent.getInstance(this).sendEvent("qq_bind");
                    bindThirdPlat(2);
                }
                break;
            case R.id.layout_wechat:
                // Type 5 sends no tracking event in either case.
                if(isWechatBind) {
                    showUnbindDialog(5);
                } else {
                    bindThirdPlat(5);
                }
                break;
            case R.id.feed_back_setting:
                UmengTrackingAgent.getInstance(this).sendEvent("advise_add");
                FeedBackActivity.start(this);
                break;
            case R.id.about_seetting:
                UmengTrackingAgent.getInstance(this).sendEvent("about_info");
                AboutUsActivity.start(this);
                break;
            case R.id.service_agreement_setting:
                UmengTrackingAgent.getInstance(this).sendEvent("service_info");
                String title = getResources().getString(R.string.service_agreement);
                String url = "http://agreement.example/live/agreement.html";
                WebContainerActivity.startActivity(this, url, title);
                break;
            case R.id.clear_cache_layout:
                UmengTrackingAgent.getInstance(this).sendEvent("clear_cache");
                clearCacheSetting();
                break;
            case R.id.logout_btn:
                UmengTrackingAgent.getInstance(this).sendEvent("logout");
                logoutFormApp();
                break;
        }
    }


    /**
     * The task returns the total cache size in whole megabytes; onPostExecute runs on the UI
     * thread and writes it into cacheTxt.
     */
    private class GetFolderTask extends AsyncTask<Void,Integer,Long> {
        @Override
        protected void onPostExecute(Long result){
            cacheTxt.setText(result+"M");
        }

        @Override
        protected Long doInBackground(Void... params){
            // 图片与视频缓存总大小，单位M
            File file = new File(getExternalCacheDir(),"image");
            long size = 0;
            try {
                // The image and video folders under the external cache directory are summed, and
                // the long division truncates before Math.round runs. So 3.5 MB shows as 3,
                // anything under 1 MB shows as 0, and any exception also leaves 0.
                size = Math.round((DataUtils.getFolderSize(file)
                        + DataUtils.getFolderSize(new File(getExternalCacheDir(),"video")))
                / (1024 * 1024));
            }catch (Exception e){
                e.printStackTrace();
            }
            return size;
        }
    }


    /**
     * This is true from bindStart until the first dismissal, so dismissDialog is called only for a
     * dialog that was shown; calling dismissDialog for an id never shown throws
     * IllegalArgumentException.
     */
    private boolean isDialogShow;

    /**
     * This id is passed to showDialog and dismissDialog, and onCreateDialog builds the dialog for
     * it.
     */
    public static final int DLG_BIND_PROGRESS = 1;

    /**
     * Needs a token manager. Without a loaded infoBean the user info is requested again; otherwise
     * the list that was just updated by the bind is copied into the view state.
     */
    private void setBindList() {
        if(infoBean == null) {
            getUserInfo();
            return;
        }
        List<BindForm> bindForms = getTokenClient().getTokenManager().getBindList();
        infoBean.setAgents(bindForms);
        // refreshView only switches rows to bound, so the newly bound platform's row turns to its
        // nickname while the other rows stay as they were.
        refreshView();
    }


    /**
     * 绑定平台对话框
     */
    private ProgressDialog mBindDialog;

    @Override
    public void bindStart() {
        // The activity's managed dialog calls onCreateDialog only the first time an id is shown
        // and reuses that dialog afterwards.
        isDialogShow = true;
        showDialog(DLG_BIND_PROGRESS);
    }

    /**
     * This overload leaves the dialog and the rows unchanged; the BindSubmit overload below
     * performs the server bind.
     */
    @Override
    public void bindSuccess(int type) {

    }

    @Override
    public void bindFailed() {
        if(isDialogShow) {
            dismissDialog(DLG_BIND_PROGRESS);
            isDialogShow = false;
        }
    }



    @Override
    public void bindSuccess(final BindSubmit bindSubmit) {
        // BindUtils sends the submission with the current token client and reports back through
        // this listener: bindEnd on success and bindError on failure.
        BindUtils bindUtils = new BindUtils();
        bindUtils.setListener(new BindUtils.bindUtilsListener() {

            @Override
            public void bindEnd(int type) {
                // The dialog is dismissed before the rows are refreshed, and the guard keeps a
                // second end callback from dismissing it again.
                if(isDialogShow) {
                    dismissDialog(DLG_BIND_PROGRESS);
                    isDialogShow = false;
                }
                setBindList();
            }

            @Override
            public void bindError(int errorType) {
                // 第三方账号已被占用
                if(errorType == 20404) {
                    // Open type 1 sends its own event, and every other open type is counted under
                    // qq_taken.
                    if(bindSubmit.getOpenType() == 1) {
                        UmengTrackingAgent.getInstance(SettingActivity.this).sendEvent("sina_taken");
                    } else {
                        UmengTrackingAgent.getInstance(SettingActivity.this).sendEvent("qq_taken");
                    }
                }
                if(isDialogShow) {
                    dismissDialog(DLG_BIND_PROGRESS);
                    isDialogShow = false;
                }
                // After any bind error, the Tencent entry is logged out if one was created,
                // whichever platform failed; the rows are left unchanged.
                if(tencentBindEntry != null) {
                    tencentBindEntry.logout();
                }
            }
        });

        bindUtils.bindThirdOperation(this, getTokenClient(), bindSubmit);

    }
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        // Only DLG_BIND_PROGRESS builds a dialog; any other id returns null.
        switch (id) {
            case DLG_BIND_PROGRESS:
                dialog = startShowDialog();
                break;
        }
        return dialog;
    }

    private ProgressDialog startShowDialog(){
        // Touching outside the dialog does not close it, and setCancelable is not called, so the
        // dialog keeps its default cancelable setting.
        mBindDialog = new ProgressDialog(this);
        mBindDialog.setMessage(getResources().getText((R.string.loadingword)));
        mBindDialog.setCanceledOnTouchOutside(false);
        return mBindDialog;
    }

    /**
     * This is assigned in onCreate before initActionbar reads it.
     */
    protected Toolbar mToolBar;

    /**
     * 自定义Actionbar
     */

    private void initActionbar() {

        // The custom toolbar's back button shares onClick, where the back_btn case finishes the
        // activity.
        View custom = mToolBar.findViewById(R.id.actionbar);
        ImageView backBtn = (ImageView) custom.findViewById(R.id.back_btn);
        TextView titleTv = (TextView) custom.findViewById(R.id.tv_actionbar_title);
        titleTv.setText(getString(R.string.setting));
        backBtn.setOnClickListener(this);
    }
}
