// Stand-in for the Xiaomi push SDK's MiPushClient: accepts the registration, connects nowhere.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.d("MiPushClient", "registerPush " + appId);
    }
}
