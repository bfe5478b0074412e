package com.duanqu.qupai.support.http.token;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Local bound service handing out the TokenManager; clients cast the binder directly.
 */
public class TokenService extends Service {

    private TokenManager mTokenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mTokenManager = new TokenManager(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mTokenManager;
    }
}
