/*
 * Reads live-streaming options from a private preferences file whose keys come from string
 * resources, so each key name is defined once in resources and shared with the settings screen.
 * The typed getters resolve the resource id to a key and fall back to a hard-coded default when
 * the key is unset. configure() seeds that same file from a preference XML and points a
 * PreferenceManager at it. Call it before reading so that XML defaults win over the code defaults.
 */
package com.duanqu.qupai.live.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.duanqu.qupai.live.R;

public class LiveStreamingSettings {
    private static final String PREF_NAME="qupai-live-streaming";

    private final SharedPreferences _Prefs;
    private final Resources _Res;


    public LiveStreamingSettings(Context ctx){
        _Prefs = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        _Res = ctx.getResources();
    }



    /**
     * The resource id is turned into the key text on every call; the stored value is then read
     * under that key.
     */
    public String getString(int res,String defValue){
        return _Prefs.getString(_Res.getString(res),defValue);
    }

    public int getInt(int res,int defVal){
        return _Prefs.getInt(_Res.getString(res),defVal);
    }

    public boolean getBoolean(int res,boolean def){
        return _Prefs.getBoolean(_Res.getString(res),def);
    }
    public int getVideoKeyInterval(){
        return getInt(R.string.pref_key_int_key,1);
    }

    public int getHardwareVideoWidth(){
        return getInt(R.string.pref_key_h264_width, 368);
    }

    public int getHardwareVideoHeight(){
        return getInt(R.string.pref_key_h264_heigth, 640);
    }

    public int getHardwareVideoBitRate(){
        return getInt(R.string.pref_key_h264_bitrate, 1000000);
    }

    public int getHardwareVideoFrameRate(){
        return getInt(R.string.pref_key_h264_framerate,30);
    }
    public boolean getShowDebugInfo(){
        return getBoolean(R.string.pref_key_show_debug_info,true);
    }

    public String getHardwareVideoH264Profile(){
        // No fallback profile: returns null until a profile has been stored, so callers must
        // handle null.
        return getString(R.string.pref_key_h264_profile,null);
    }

    public static void configure(Context ctx, PreferenceManager prefs, int preferencesResId){
        // With readAgain false, defaults are written only on the first call for this file, and
        // values the user has already changed are kept.
        PreferenceManager.setDefaultValues(ctx,PREF_NAME,Context.MODE_PRIVATE, preferencesResId,false);
        // Name and mode must match the constructor's file, or the settings screen would write to a
        // different file than the getters read.
        prefs.setSharedPreferencesName(PREF_NAME);
        prefs.setSharedPreferencesMode(Context.MODE_PRIVATE);
    }

}
