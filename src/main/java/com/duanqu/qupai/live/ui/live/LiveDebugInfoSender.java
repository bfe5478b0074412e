/*
 * Static helpers that change one field of a manager's shared connection-status form and broadcast
 * the whole form locally to DebugInfoManager's receiver. Every helper changes the same object
 * returned by getLastConnectionInfo, so each broadcast carries all last-known statuses. For
 * example, after sendMqttStatus and then sendRtmpStatus, the second broadcast holds both values.
 */
package com.duanqu.qupai.live.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.duanqu.qupai.live.app.LiveStreamingSettings;
import com.duanqu.qupai.live.dao.bean.LiveConnectionStatusForm;

public class LiveDebugInfoSender {


    private static void sendBroadcast(Activity activity, LiveConnectionStatusForm data) {
        LiveStreamingSettings settings = new LiveStreamingSettings(activity);
        // Nothing is stamped or sent unless showing debug info is enabled in
        // LiveStreamingSettings, but the caller has already changed the status field by then.
        if (settings.getShowDebugInfo()) {
            data.setTime(System.currentTimeMillis());    //设置为当前时间
            if (data != null) {
                // The action and extra key match the filter and lookup in DebugInfoManager's
                // LogInfoReceiver.
                Intent intent = new Intent(DebugInfoManager.ACTION_LIVE_DEBUG_INFO);
                Bundle bundle = new Bundle();
                bundle.putSerializable(DebugInfoManager.EXTRA_LIVE_CONNECTION_INFO, data);
                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    /**
     * 发送MQTT连接状态信息
     */
    public static void sendMqttStatus(Activity activity, int status, DebugInfoManager manager) {
        LiveConnectionStatusForm data = manager.getLastConnectionInfo();
        data.setMqttStatus(status);

        sendBroadcast(activity, data);
    }

    public static void sendRtmpStatus(Activity activity, int status, DebugInfoManager manager) {
        LiveConnectionStatusForm data = manager.getLastConnectionInfo();
        data.setRtmpStatus(status);

        sendBroadcast(activity, data);
    }

    public static void sendAnchorStatus(Activity activity, int status, DebugInfoManager manager) {
        LiveConnectionStatusForm data = manager.getLastConnectionInfo();
        data.setAnchorStatus(status);

        sendBroadcast(activity, data);
    }

    public static void sendStatusCode(Activity activity, int code, DebugInfoManager manager) {
        LiveConnectionStatusForm data = manager.getLastConnectionInfo();
        data.setStatusCode(code);

        sendBroadcast(activity, data);
    }

}
