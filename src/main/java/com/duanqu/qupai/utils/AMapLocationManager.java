package com.duanqu.qupai.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Gets one location fix (with address) from the AMap location client. The callback gets either
 * the fix or, when none arrives within LOCATION_TIMEOUT ms or the fix failed, onLocationTimeOut.
 */
public class AMapLocationManager implements AMapLocationListener {

    public interface AMapLocationCallback {
        void onLocationChanged(AMapLocation location);

        void onLocationTimeOut();
    }

    private static final long LOCATION_TIMEOUT = 12000;

    private final AMapLocationCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClient mClient;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            mCallback.onLocationTimeOut();
        }
    };

    public AMapLocationManager(AMapLocationCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts locating; a location already in progress is restarted.
     */
    public void init(Context context) {
        stopLocation();
        mClient = new AMapLocationClient(context.getApplicationContext());
        mClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true).setNeedAddress(true));
        mClient.setLocationListener(this);
        mClient.startLocation();
        mHandler.postDelayed(mTimeout, LOCATION_TIMEOUT);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mTimeout);
        if (mClient != null) {
            mClient.stopLocation();
            mClient.onDestroy();
            mClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        stopLocation();
        if (location != null && location.getErrorCode() == 0) {
            mCallback.onLocationChanged(location);
        } else {
            mCallback.onLocationTimeOut();
        }
    }
}
