/*
 * Sends one analytics event through UmengTrackingAgent, carrying the viewer's chosen mission price
 * as a string under the key "price".
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;

import com.duanqu.qupai.live.tracking.UmengTrackingAgent;

import java.util.HashMap;
import java.util.Map;

public final class TrackingUtils {

    private TrackingUtils() {
    }

    /**
     * Reports the price a viewer chose for raising a mission.
     */
    public static void umengTrackingPrice(Context context, int price) {
        Map<String, String> map = new HashMap<>();
        // The map holds only strings, so the int is converted; a price of 50 is sent as "50".
        map.put("price", String.valueOf(price));
        UmengTrackingAgent.getInstance(context).sendEventWithMap("live_mission_rise_price", map);
    }
}
