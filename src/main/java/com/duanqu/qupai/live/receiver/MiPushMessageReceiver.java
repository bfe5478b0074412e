package com.duanqu.qupai.live.receiver;

import android.content.Context;

import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Receives Xiaomi push's registration result. A successful registration's id is stored for the
 * login, which sends it with /device/update.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message.getResultCode() == 0) {
            new LiveAppGlobalSetting(context).setLiveMiPushClientID(message.getCommandArguments().get(0));
        }
    }
}
