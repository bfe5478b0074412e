package com.duanqu.qupai.live.ui.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveRecordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        wifi();
        host = new AppHost(TokenService.class, MqttService.class);
    }

    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The window system creates the preview surface once the screen is shown. */
    private void surfaceCreated(Activity a) {
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.recorder_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 720, 1280);
        }
    }

    /** Logged-in user on home taps the create button: the record screen with its create form. */
    private LoginForm me;

    private LiveRecordActivity openCreate(String phone) throws Exception {
        me = Accounts.loginApp(app, phone, "anchor" + phone.substring(7));
        host.launch(com.duanqu.qupai.live.ui.login.LiveWelcomeActivity.class, null);
        host.idle(2500);
        Activity home = host.current();
        assertEquals(AppHost.describe(home), LiveHomeActivity.class, home.getClass());
        home.findViewById(R.id.iv_live_create).performClick();
        host.idle(300);
        LiveRecordActivity rec = (LiveRecordActivity) host.current();
        surfaceCreated(rec);
        host.idle(300);
        return rec;
    }

    @Test
    public void goLiveCreatesTheLiveAndShowsTheRoomWithItsComments() throws Exception {
        LiveRecordActivity rec = openCreate("13911000001");
        assertNotNull(rec.findViewById(R.id.live_create_title));
        ((EditText) rec.findViewById(R.id.live_create_title)).setText("evening walk");
        rec.findViewById(R.id.live_create_live_btn).performClick();
        assertTrue(host.waitFor(() -> rec.getSupportFragmentManager().findFragmentByTag(LiveThemeContentFragment.TAG) != null, 5000));

        JSONObject online = Accounts.call("/check", me.getUser().getToken()).getJSONObject("data").getJSONObject("online");
        assertEquals("evening walk", online.getString("liveDesc"));
        assertEquals(1, online.getIntValue("status"));

        LoginForm viewer = Accounts.register("13911000002", "viewer");
        host.idle(1000);
        Accounts.call("/action/join", viewer.getUser().getToken(), "liveId", online.getString("id"));
        Accounts.call("/action/comment", viewer.getUser().getToken(), "liveId", online.getString("id"), "comment", "hello anchor");
        assertTrue(AppHost.describe(rec), host.waitFor(() -> AppHost.describe(rec).contains("hello anchor"), 5000));
    }
}
