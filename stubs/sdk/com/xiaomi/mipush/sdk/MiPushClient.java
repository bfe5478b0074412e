// Stand-in for the Xiaomi push SDK's MiPushClient: registers this device for the app and hands the registration id to the app's push receiver; connects nowhere.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    /** The id is made once for this device and app id and kept, as the push service keeps a registration. */
    public static void registerPush(Context context, String appId, String appKey) {
        Log.d("MiPushClient", "registerPush " + appId);
        SharedPreferences sp = context.getSharedPreferences("mipush_registration", Context.MODE_PRIVATE);
        String regId = sp.getString(appId, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(appId, regId).apply();
        }
        Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        result.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushCommandMessage(0, Collections.singletonList(regId)));
        context.sendBroadcast(result);
    }
}
