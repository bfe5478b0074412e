/*
 * Drives the four share-target toggle buttons on the live-creation screen and keeps each button's
 * activated state, a per-target selected flag and a listener in step. After the constructor wires
 * the buttons, setShareLayout loads the account's bind list to preselect targets, waiting for the
 * token manager if it is not ready yet. Each click goes through onClick into setShareBtnState,
 * which either toggles a target or, for an unbound PLAT_SINA or PLAT_QQ target, starts a bind flow
 * with this object as the callback. A completed bind returns through bindSuccess, BindUtils and
 * bindEnd, which marks the target bound and replays the click so the target turns on. A shared
 * Handler hides the share tutorial three seconds after it is shown.
 */
package com.duanqu.qupai.live.ui.live;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.BindUtils;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.duanqu.qupai.third.bind.BaseBind;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.third.bind.TencentBindEntry;
import com.duanqu.qupai.third.share.WeChatEntity;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.List;

/**
 * Name: com.duanqu.qupai.live.ui.live.ThirdPlatBindHelper
 * Description:处理登陆授权和同步分享的类
 **/
public class ThirdPlatBindHelper implements View.OnClickListener, BaseBind {

    /**
     * What value of the message that hides the tutorial, and its delay in milliseconds;
     * showTutorialDialog posts it and mHandler handles it.
     */
    private static final int MSG_TUTORIAL_DISPEAR = 1;
    private static final int MSG_TUTORIAL_DISPEAR_DELAY = 3000;
    private BaseActivity mContext;
    private TencentBindEntry tencentBind;
    public SinaBindEntry sinaBind;
    private List<BindForm> mBindList;
    private TokenClient mTokenClient;
    /**
     * Whether the account already has a PLAT_SINA or PLAT_QQ binding. These are set from the bind
     * list or by bindEnd, and while a flag is false a click starts a bind flow instead of
     * toggling.
     */
    private boolean isSinaBind;
    private boolean isQQBind;
    private ImageButton wbBtn, groupBtn, wtBtn, qzBtn;

    public static final int PLAT_SINA = 1;
    public static final int PLAT_QQ = 2;
    public static final int PLAT_GROUP = 3;
    public static final int PLAT_WECHAT = 4;

    /**
     * Selected state of each target, mirrored onto the matching button's activated state.
     * setShareBtnState keeps the PLAT_GROUP, PLAT_WECHAT and PLAT_QQ flags mutually exclusive,
     * while the PLAT_SINA flag is independent of them.
     */
    private boolean wbSelect = false;
    private boolean groupSelect = false;
    private boolean wtSelect = false;
    private boolean qzSelect = false;

    private ThirdPlatStateListener mListener;
    public ShareTutorial shareTutorial;
    /**
     * Handles messages on the thread whose Looper was current at construction. On the delayed
     * message it calls onTouch on the tutorial, which is how the tutorial is dismissed here, and
     * it skips this when no tutorial was ever created.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TUTORIAL_DISPEAR:
                    if (shareTutorial != null)
                        shareTutorial.onTouch();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the target constant and its new selected state after each change. Only the clicked
     * target is reported, so targets switched off alongside it are not announced.
     */
    public interface ThirdPlatStateListener {
        public void setThirdState(int plat, boolean isOpen);
    }

    /**
     * Set this before setShareLayout, because setBindList reports the preselected targets only
     * when a listener is already present.
     */
    public void setThirdStateListener(ThirdPlatStateListener listener) {
        this.mListener = listener;
    }

    public ThirdPlatBindHelper(BaseActivity context, View view, SinaBindEntry mSinaBind) {
        mContext = context;
        sinaBind = mSinaBind;
        initShareView(view);
    }

    /**
     * Clears the first-create flag, which setBindList reads with a default of true. Once the flag
     * is cleared, PLAT_GROUP is no longer preselected.
     */
    public void setFirstCreatePref() {
        LiveAppGlobalSetting gc = new LiveAppGlobalSetting(mContext);
        boolean isFirstLive = gc.getBooleanGlobalItem("com.duanqu.qupai.assets.live.is_first_create", true);
        if (isFirstLive)
            gc.saveGlobalConfigItem("com.duanqu.qupai.assets.live.is_first_create", false);
    }

    private void initShareView(View view) {
        wbBtn = (ImageButton) view.findViewById(R.id.create_weibo);
        groupBtn = (ImageButton) view.findViewById(R.id.create_group);
        wtBtn = (ImageButton) view.findViewById(R.id.create_wechat);
        qzBtn = (ImageButton) view.findViewById(R.id.create_qq);
        wbBtn.setOnClickListener(this);
        groupBtn.setOnClickListener(this);
        wtBtn.setOnClickListener(this);
        qzBtn.setOnClickListener(this);
    }

    /**
     * Must run before any bind completes, because bindSuccess passes mTokenClient on to BindUtils.
     * When the token manager is not yet available, the bind list is read later in a callback, so
     * preselection may happen after this method returns.
     */
    public void setShareLayout() {
        // token
        mTokenClient = mContext.getTokenClient();

        if (mTokenClient.getTokenManager() == null) {
            mContext.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mBindList = mTokenClient.getTokenManager().getBindList();
                    setBindList();
                }
            });
        } else {
            mBindList = mTokenClient.getTokenManager().getBindList();
            setBindList();
        }
    }

    /**
     * A null list leaves every target unselected. Entry type 1 marks PLAT_SINA bound and selects
     * it, type 2 only marks PLAT_QQ bound without selecting it, and other types are ignored.
     * PLAT_GROUP is selected when the messaging app is installed and the first-create flag is
     * still true; for example, a first live with no bindings ends with only PLAT_GROUP on.
     */
    private void setBindList() {
        if (mBindList != null) {
            LiveAppGlobalSetting gc = new LiveAppGlobalSetting(mContext);
            boolean isFirstLive = gc.getBooleanGlobalItem("com.duanqu.qupai.assets.live.is_first_create", true);
            for (BindForm bind : mBindList) {
                if (bind.getType() == 1) {   //新浪绑定
                    wbBtn.setActivated(true);
                    wbSelect = true;
                    if (mListener != null)
                        mListener.setThirdState(PLAT_SINA, wbSelect);
                    isSinaBind = true;
                } else if (bind.getType() == 2) {
                    isQQBind = true;
                }
            }
            boolean isInst = WeChatEntity.isWxInstall(mContext);
            if (isInst && isFirstLive) {
                groupBtn.setActivated(true);
                groupSelect = true;
                if (mListener != null)
                    mListener.setThirdState(PLAT_GROUP, groupSelect);
            }
        }
    }

    /**
     * Handles one click on a target. The tutorial is created lazily here because
     * showTutorialDialog dereferences it.
     */
    private void setShareBtnState(int plat) {
        if (shareTutorial == null) {
            shareTutorial = ShareTutorial.getInstance(mContext);
        }
        if (plat == PLAT_SINA) {  //新浪
            if (isSinaBind) {   //如果已经有绑定授权的信息
                if (wbSelect) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_sina_off");
                    wbBtn.setActivated(false);
                    wbSelect = false;
                } else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_sina_on");
                    wbBtn.setActivated(true);
                    wbSelect = true;
                }
                if (mListener != null)
                    mListener.setThirdState(PLAT_SINA, wbSelect);
            } else {    //如果没有绑定授权的信息
                // With no binding yet, this starts the bind flow with this object as the BaseBind
                // callback. The target is selected later through bindEnd, not now.
                sinaBind.setIsLogin(true);
                sinaBind.setBindSuccess(this);
                sinaBind.onCreate(mContext);
            }
        } else if (plat == PLAT_GROUP) {  //微信朋友圈
            // Installation is checked again on every click. Without the app, a toast is shown and
            // neither the selection nor the listener changes.
            if (WeChatEntity.isWxInstall(mContext)) {
                if (groupSelect) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_friend_off");
                    groupBtn.setActivated(false);
                    groupSelect = false;
                } else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_friend_on");
                    // Turning on one of the three social targets shows its tutorial and switches
                    // the other two off, so at most one of PLAT_GROUP, PLAT_WECHAT and PLAT_QQ is
                    // selected at a time.
                    showTutorialDialog(PLAT_GROUP);

                    groupBtn.setActivated(true);
                    wtBtn.setActivated(false);
                    qzBtn.setActivated(false);

                    groupSelect = true;
                    wtSelect = false;
                    qzSelect = false;
                }
                if (mListener != null)
                    mListener.setThirdState(PLAT_GROUP, groupSelect);
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.create_share_weixing_no));
            }
        } else if (plat == PLAT_WECHAT) {  //微信好友
            if (WeChatEntity.isWxInstall(mContext)) {
                if (wtSelect) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_wechat_off");
                    wtBtn.setActivated(false);
                    wtSelect = false;
                } else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_wechat_on");
                    showTutorialDialog(PLAT_WECHAT);

                    wtBtn.setActivated(true);
                    groupBtn.setActivated(false);
                    qzBtn.setActivated(false);

                    wtSelect = true;
                    groupSelect = false;
                    qzSelect = false;
                }
                if (mListener != null)
                    mListener.setThirdState(PLAT_WECHAT, wtSelect);
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.create_share_weixing_no));
            }
        } else {  //QZONE
            // Reached for any plat other than PLAT_SINA, PLAT_GROUP or PLAT_WECHAT, for example
            // PLAT_QQ from onClick or from bindEnd.
            if (isQQBind) {
                if (qzSelect) {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_qzone_off");
                    qzBtn.setActivated(false);
                    qzSelect = false;
                } else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("create_qzone_on");
                    showTutorialDialog(PLAT_QQ);

                    qzBtn.setActivated(true);
                    groupBtn.setActivated(false);
                    wtBtn.setActivated(false);

                    qzSelect = true;
                    groupSelect = false;
                    wtSelect = false;
                }
                if (mListener != null)
                    mListener.setThirdState(PLAT_QQ, qzSelect);
            } else {
                // Unlike the PLAT_SINA entry passed to the constructor, this entry is fetched from
                // getInstance at click time.
                tencentBind = TencentBindEntry.getInstance();
                tencentBind.setIsLogin(true);
                tencentBind.setBindSuccess(this);
                tencentBind.onCreate(mContext);
            }
        }
    }

    /**
     * Dismisses any tutorial already on screen and cancels its pending dismissal before showing
     * the tutorial for plat, so the three-second timer restarts. For example, two clicks one
     * second apart keep the second tutorial up until three seconds after the second click.
     */
    private void showTutorialDialog(int plat) {
        shareTutorial.onTouch();
        mHandler.removeMessages(MSG_TUTORIAL_DISPEAR);
        shareTutorial.sendEvent(MSG_TUTORIAL_DISPEAR, plat);
        mHandler.sendEmptyMessageDelayed(MSG_TUTORIAL_DISPEAR, MSG_TUTORIAL_DISPEAR_DELAY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_weibo) {
            setShareBtnState(PLAT_SINA);
        } else if (id == R.id.create_group) {
            setShareBtnState(PLAT_GROUP);
        } else if (id == R.id.create_wechat) {
            setShareBtnState(PLAT_WECHAT);
        } else {  //QZONE
            setShareBtnState(PLAT_QQ);
        }
    }

    @Override
    public void bindStart() {

    }

    @Override
    public void bindSuccess(BindSubmit bindSubmit) {
        BindUtils bindUtils = new BindUtils();
        bindUtils.setListener(bindListener);
        bindUtils.bindThirdOperation(mContext, mTokenClient, bindSubmit);
    }

    private BindUtils.bindUtilsListener bindListener = new BindUtils.bindUtilsListener() {
        @Override
        public void bindEnd(int plat) {
            if (plat == PLAT_SINA) {
                isSinaBind = true;
            } else {
                isQQBind = true;
            }
            setShareBtnState(plat);
        }

        @Override
        public void bindError(int error) {

        }
    };

    @Override
    public void bindSuccess(int plat) {

    }

    @Override
    public void bindFailed() {

    }
}
