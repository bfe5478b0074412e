// Stand-in for the AMap location SDK's AMapLocation: a location fix with its address parts.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private String city = "";
    private String district = "";
    private String poiName = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    void setAddress(String city, String cityCode, String district, String poiName, String address) {
        this.city = city;
        this.district = district;
        this.poiName = poiName;
        Bundle extras = new Bundle();
        extras.putString("citycode", cityCode);
        extras.putString("city", city);
        extras.putString("desc", address);
        setExtras(extras);
    }

    public int getErrorCode() {
        // Always 0 here, the AMap SDK's success code, so no fix from this stub ever reports an
        // error.
        return 0;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getPoiName() {
        return poiName;
    }
}
