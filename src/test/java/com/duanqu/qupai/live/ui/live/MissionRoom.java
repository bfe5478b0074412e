package com.duanqu.qupai.live.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;

import static org.junit.Assert.assertTrue;

/** Test helper for the mission tests: a live on the stand-in server and the app's room screen for one side of it. */
final class MissionRoom {
    final AppHost host = new AppHost(TokenService.class, MqttService.class);
    String anchorToken, viewerToken;
    long liveId;
    FragmentActivity screen;

    /** The anchor goes live on the server; the viewer logs into the app and opens the live as the home list does. */
    static MissionRoom asViewer(String anchorPhone, String viewerPhone) throws Exception {
        MissionRoom r = new MissionRoom();
        r.anchorToken = Accounts.register(anchorPhone, "anchor").getUser().getToken();
        NewLiveForm form = r.goLive();
        r.viewerToken = Accounts.loginApp(RuntimeEnvironment.getApplication(), viewerPhone, "viewer").getUser().getToken();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class);
        i.putExtra(LivePlayActivity.EXTRA_LIVE_FORM, form);
        r.screen = r.host.launch(LivePlayActivity.class, i);
        r.awaitMqtt();
        return r;
    }

    /** The anchor logs into the app and goes live; the record screen gets the live as LiveRecordActivity.show hands it on. */
    static MissionRoom asAnchor(String anchorPhone, String viewerPhone) throws Exception {
        MissionRoom r = new MissionRoom();
        r.anchorToken = Accounts.loginApp(RuntimeEnvironment.getApplication(), anchorPhone, "anchor").getUser().getToken();
        r.viewerToken = Accounts.register(viewerPhone, "viewer").getUser().getToken();
        NewLiveForm form = r.goLive();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveRecordActivity.class);
        i.putExtra("live_form", form);
        r.screen = r.host.launch(LiveRecordActivity.class, i);
        r.awaitMqtt();
        return r;
    }

    private NewLiveForm goLive() throws Exception {
        JSONObject live = Accounts.call("/create", anchorToken, "description", "live", "type", "0");
        NewLiveForm form = new ObjectParser<>(NewLiveForm.class).parseJSON(live.getString("data"));
        liveId = form.getId();
        return form;
    }

    /** Likes until the screen shows one: then the room's MQTT subscription is up. */
    private void awaitMqtt() throws Exception {
        final TextView likes = (TextView) screen.findViewById(R.id.live_tv_like_num);
        for (int k = 0; k < 20 && "0".equals(likes.getText().toString()); k++) {
            Accounts.call("/action/like", viewerToken, "liveId", String.valueOf(liveId));
            host.waitFor(() -> !"0".equals(likes.getText().toString()), 500);
        }
        assertTrue("room never got its MQTT messages", !"0".equals(likes.getText().toString()));
    }

    /** Publishes a mission as the given user's own client would; returns its id. */
    int publish(String token, String description, int qubi) throws Exception {
        JSONObject r = Accounts.call("/mission/publish", token, "liveId", String.valueOf(liveId), "taskId", "0",
                "taskType", "0", "location", "0", "description", description, "qubi", String.valueOf(qubi));
        return JSON.parseObject(r.getString("data")).getIntValue("id");
    }

    JSONObject call(String path, String token, String... kv) throws Exception {
        return Accounts.call(path, token, kv);
    }

    JSONObject account(String token) throws Exception {
        return JSON.parseObject(Accounts.call("/payment/account", token).getString("data"));
    }

    /** The server's list of this live's missions ({missionForm, missionUser}). */
    JSONArray missions() throws Exception {
        return JSON.parseObject(Accounts.call("/mission/display/anchor", anchorToken, "liveId",
                String.valueOf(liveId), "page", "1").getString("data")).getJSONArray("data");
    }

    /** The server's view of one mission of this live (missionForm), or null once it left the list. */
    JSONObject mission(int id) throws Exception {
        JSONArray a = missions();
        for (int k = 0; k < a.size(); k++) {
            JSONObject m = a.getJSONObject(k).getJSONObject("missionForm");
            if (m.getIntValue("id") == id) return m;
        }
        return null;
    }

    boolean until(java.util.function.BooleanSupplier cond) {
        return host.waitFor(cond, 8000);
    }

    /** Until the condition holds, letting app time pass meanwhile (for what waits on an animation). */
    boolean untilAdvancing(java.util.function.BooleanSupplier cond) {
        for (int k = 0; k < 50 && !cond.getAsBoolean(); k++) host.idle(100);
        return cond.getAsBoolean();
    }

    /** Until the server holds the condition (it is read on another thread, so the app is idled meanwhile). */
    boolean serverUntil(Check c) {
        return host.waitFor(() -> {
            try {
                return c.ok();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 8000);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** The content view of the support dialog fragment shown under tag, or null. */
    View dialog(String tag) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null
                || !((DialogFragment) f).getDialog().isShowing()) return null;
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
    }

    /** The in-room mission card list. */
    ViewGroup cards() {
        return (ViewGroup) screen.findViewById(R.id.recycler_live_theme_mission);
    }

    /** The first visible view under root showing exactly this text, or null. */
    static View text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                View v = text(((ViewGroup) root).getChildAt(k), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    Activity current() {
        return host.current();
    }
}
