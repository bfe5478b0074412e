/*
 * Maps the stored "raise" amount to a string resource. The amount lives in the global preferences
 * under price_raise_value with a default of 10, and a fixed map turns 1, 5, 10 or 100 into its
 * string id.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;

import java.util.HashMap;
import com.duanqu.qupai.live.R;

public class LiveMissionSettings {

    public static final String PRICE_RAISE_VALUE = "price_raise_value";
    private static LiveMissionSettings instance;
    private HashMap map = new HashMap();
    private LiveAppGlobalSetting sp;

    public LiveMissionSettings(Context context) {
        sp = new LiveAppGlobalSetting(context);
        initMap();
    }

    /**
     * The first caller's context is kept for the life of the instance; later contexts are ignored.
     */
    public static LiveMissionSettings getInstance(Context c) {
        if (instance == null) {
            instance = new LiveMissionSettings(c);
        }
        return instance;
    }

    public void initMap() {
        map.put(1, R.string.mission_raise_one);
        map.put(5, R.string.mission_raise_five);
        map.put(10, R.string.mission_raise_ten);
        map.put(100, R.string.mission_raise_hundred);
    }

    /**
     * Only keys 1, 5, 10 and 100 are mapped; any other key returns null from the map, and unboxing
     * it throws NullPointerException.
     */
    public int getStringId(int key) {
        return (Integer) map.get(key);
    }


    /**
     * With nothing stored, the value 10 resolves to mission_raise_ten.
     */
    public int getPriceString() {
        int key = getPriceValue();
        return getStringId(key);
    }

    public int getPriceValue() {
        return sp.getIntGlobalItem(PRICE_RAISE_VALUE, 10);
    }

    public void setPriceValue(int value) {
        sp.saveGlobalConfigItem(PRICE_RAISE_VALUE, value);
    }

}
