// Stand-in for the Xiaomi push SDK's PushMessageReceiver: the app's receiver base, handed the registration result.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** The action the app's receiver is declared for in its manifest. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_command_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
    }

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
