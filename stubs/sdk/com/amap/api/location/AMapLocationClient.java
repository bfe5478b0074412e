// Stand-in for the AMap location SDK's AMapLocationClient: reports the device's position from the system properties amap.lat, amap.lng, amap.city and amap.citycode (default: by West Lake, Hangzhou), with district and POI name taken from the Places table entry within 2 km, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(currentLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            // A first fix takes a while, as a real one does.
            handler.postDelayed(fix, 500);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentLocation() {
        AMapLocation loc = new AMapLocation("lbs");
        loc.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "30.2585")));
        loc.setLongitude(Double.parseDouble(System.getProperty("amap.lng", "120.1450")));
        loc.setAccuracy(30);
        loc.setTime(System.currentTimeMillis());
        if (option.isNeedAddress()) {
            LatLonPoint here = new LatLonPoint(loc.getLatitude(), loc.getLongitude());
            String[] p = Places.nearest(here);
            boolean near = here.distanceTo(Places.point(p)) <= 2000;
            loc.setAddress(System.getProperty("amap.city", "杭州市"), System.getProperty("amap.citycode", "0571"),
                    near ? p[3] : "", near ? p[0] : "", near ? p[3] + p[2] : "");
        }
        return loc;
    }
}
