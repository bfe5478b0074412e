/*
 * Splash screen that waits two seconds and then opens either the home screen or the login screen.
 * onCreate queues one delayed message on mHandler. The message is chosen by whether a saved
 * user-info object can be read from the path LiveLoginActivity writes. handleMessage routes it
 * through startActivityAndFinish, which starts the target, finishes this screen and applies a
 * fade. Back is swallowed while waiting, and a notification payload on the launch intent is passed
 * on to the home screen.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;

import org.json.JSONObject;

public class LiveWelcomeActivity extends Activity {

    final String TAG = LiveWelcomeActivity.class.getSimpleName();

    private static final int GO_LOGIN = 1000;
    private static final int GO_HOMEPAGE = 1001;
    private static final int GO_GUIDE = 1002;
    private static final long WELCOME_DELAY_MILLIS = 2000L;
    private LinearLayout layout_pic;

    /**
     * Each message value maps to one target screen, and any other value is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_LOGIN:
                    startActivityAndFinish(LiveLoginActivity.class, false);
                    break;
                case GO_HOMEPAGE:
                    goHomePage();
                    break;
                case GO_GUIDE:
                    startActivityAndFinish(GuideActivity.class, false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lets the layout extend under the system bars and keeps the screen on during the wait.
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; // 防止界面上弹栏影响
        getWindow().setAttributes(lp);

        FontUtil.applyFontByContentView(this, R.layout.activity_welcome);


        UmengTrackingAgent.getInstance(this).sendEvent("launch");

        init();
        // The device info is only logged here; it is neither stored nor sent.
        String device_id = getDeviceInfo(this);
        Log.e("device_id", "device_id = " + device_id);
    }

    /**
     * 初始化当前View
     */
    private void init() {

        // 如果用户已经登录过,直接跳转到首页
        Object obj = SerializeObject.ReadSetting(new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(LiveWelcomeActivity.this)));
        // Any readable object at the path counts as logged in, and its content is not checked.
        // Example: after a phone login writes the LoginForm, the next launch posts GO_HOMEPAGE and
        // opens home after 2000 ms.
        if (obj != null) {
            mHandler.sendEmptyMessageDelayed(GO_HOMEPAGE, WELCOME_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_LOGIN, WELCOME_DELAY_MILLIS);
        }
    }

    private void startActivityAndFinish(final Class<? extends Activity> activity, boolean exit_fullscreen) {
        startActivityAndFinish(new Intent(this, activity), exit_fullscreen);
    }

    private void startActivityAndFinish(final Intent intent, boolean exit_fullscreen) {
        if (exit_fullscreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Removes only the fullscreen bit and leaves the flags set in onCreate.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
        }

        startActivity(intent);
        finish();
        // Called right after startActivity and finish so the fade pair replaces the default
        // transition.
        overridePendingTransition(R.anim.pager_fade_in, R.anim.pager_fade_out);
    }

    private void goHomePage() {
        Intent intent = new Intent(this, LiveHomeActivity.class);

        // A notification launch hands its payload on; an empty or missing value is not forwarded.
        String notifyData = getIntent().getStringExtra("EXTRA_NOTIFY_DATA");
        if (!TextUtils.isEmpty(notifyData)) {
            intent.putExtra("EXTRA_NOTIFY_DATA", notifyData);
        }

        startActivityAndFinish(intent, true); // 进直播主页面，退到手机桌面以后再进应用会到欢迎界面，所以这里需要finish
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the user cannot leave before the delayed message fires;
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 欢迎页阻断back事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        UmengTrackingAgent.getInstance(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengTrackingAgent.getInstance(this).onResume();
        super.onResume();
    }

    /**
     * 获取手机设备ID等信息
     *
     * @return
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // Fallback order: telephony device id, then the Wi-Fi MAC, then the secure Android id;
            // the MAC is also stored on its own under "mac".
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
