/*
 * Adapts AMapLocationManager callbacks into a single LocationListener call. initLocation creates
 * the manager on its first call and runs its init on every call. A location fix forwards the city
 * name and the coordinates, narrowed to float, to the listener. A timeout forwards a null name
 * with 999.0 for both coordinates. Without a listener, fixes only update the stored coordinates.
 */
package com.duanqu.qupai.live.ui.live;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.duanqu.qupai.utils.AMapLocationManager;

/**
 * 高德地图获取
 */
public class LocationMeditor implements AMapLocationManager.AMapLocationCallback {

    private AMapLocationManager mAMapLocManager = null;

    private Double geoLat;
    private Double geoLng;
    private LocationListener mListener;

    public interface LocationListener{
        void locationInfo(String locationName, float geoLat, float geoLng);
    }

    public void setLocationListener(LocationListener listener){
        mListener = listener;
    }

    public void initLocation(Context context) {
        if (mAMapLocManager == null) {
            mAMapLocManager = new AMapLocationManager(this);
        }
        mAMapLocManager.init(context);
    }

    /**
     * initLocation must have run first, or mAMapLocManager is null and this throws
     * NullPointerException.
     */
    public void onStop() {
        mAMapLocManager.stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // The coordinates are kept as Double but sent as float, which holds only about seven
            // significant digits. For example, a longitude of 121.4737021 arrives as roughly
            // 121.4737.
            geoLat = Double.valueOf(location.getLatitude());
            geoLng = Double.valueOf(location.getLongitude());
            String locationName = location.getCity();
            if (null != mListener)
                mListener.locationInfo(locationName,(float)geoLat.doubleValue(), (float)geoLng.doubleValue());
        }
    }

    @Override
    public void onLocationTimeOut() {
        // 999.0 lies outside the valid latitude (±90) and longitude (±180) ranges, and the name is
        // null.
        if (null != mListener)
            mListener.locationInfo(null,999.0f, 999.0f);
    }
}
