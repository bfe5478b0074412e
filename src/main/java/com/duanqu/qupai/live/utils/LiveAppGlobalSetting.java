/*
 * Reads and writes app settings in three SharedPreferences stores. The default preferences hold
 * the new-user flag and refresh time. A per-user file is named by the decimal uid, and a shared
 * global file is named "LiveAppGlobalSetting". Overloads that take no uid use the uid field, which
 * only the two-argument constructor or init sets; after the one-argument constructor it stays 0,
 * so those overloads read and write the file "0". Every write uses commit, which writes
 * synchronously on the calling thread. The auto-play setting is also cached in a field loaded by
 * init.
 */
package com.duanqu.qupai.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class LiveAppGlobalSetting {
    private static final String GLOBALSETTING = "LiveAppGlobalSetting";
    private static final String IsNewUserConfigKey = "isNewUserConfigKey";
    private static final String RefreshTimeConfigKey = "refreshTimeConfigKey";
    /**
     * Cached auto-play value; 3 until init reads the stored value, which also defaults to 3.
     */
    private int autoPlayConfig = 3;
    private static final String AutoPlayConfigKey = "autoPlayType";
    private static final String AlertVersionConfigKey = "AlertVersionConfigKey";
    /**
     * Stays 0 until init runs; it chooses the per-user file for every overload without a uid
     * argument.
     */
    private long uid; //user id.
    private Context context;
    private static final String KEY_LIVE_MI_PUSH_CLIENT_ID = "pref_live_mi_push_client_id";
    private static final String KEY_MI_PUSH_CLIENT_ID = "pref_mi_push_client_id";

    /**
     * Leaves uid at 0 and autoPlayConfig at 3 without reading storage; call init to bind a user.
     */
    public LiveAppGlobalSetting(Context context){
        this.context = context;
    }

    public LiveAppGlobalSetting(Context context, long uid){
        this.context = context;
        init(context, uid);
    }

    /**
     * Stored in the default preferences, so the flag is shared by all users rather than per uid.
     */
    public void setIsNewConfig(int yes) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putInt(IsNewUserConfigKey, yes).commit();
    }

    /**
     * Returns 0 when the flag has never been set.
     */
    public int getIsNewConfig() {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        return sf.getInt(IsNewUserConfigKey, 0);
    }

    public void setRefreshTimeConfig(long time) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        sf.edit().putLong(RefreshTimeConfigKey, time).commit();
    }

    /**
     * Returns -1 when no refresh time has been saved.
     */
    public long getRefreshTime() {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        return sf.getLong(RefreshTimeConfigKey, -1);
    }

    /**
     * Reads from the file of the uid passed in, not the uid field; returns -1 when unset.
     */
    public int getAlertVersion(long uid){
        return getIntConfigItem(AlertVersionConfigKey, -1, uid);
    }

    /**
     * Returns the cached field and does not re-read storage, so it reflects only the last init or
     * setAutoPlayConfig.
     */
    public int getAutoPlayConfig(){
        return autoPlayConfig;
    }

    /**
     * The file name is String.valueOf(uid); for example, uid 12345 reads the preferences file
     * "12345". Reading a key stored with another type throws ClassCastException.
     */
    public String getStringConfigItem(String key, String defaultValue, long uid) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getString(key, defaultValue);
    }

    /**
     * TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
     */
    public static String getAndroidDeviceID(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tm.getDeviceId();
        return deviceID;

    }
    /**
     * Same lookup as the overload above, but uses the uid field.
     */
    public String getStringConfigItem(String key, String defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getString(key, defaultValue);
    }

    /**
     * Each typed getter returns defaultValue when the key is absent from that user's file.
     */
    public int getIntConfigItem(String key, int defaultValue, long uid) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getInt(key, defaultValue);
    }

    public int getIntConfigItem(String key, int defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getInt(key, defaultValue);
    }

    public float getFloatConfigItem(String key, float defaultValue,long uid){
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getFloat(key,defaultValue);
    }

    public float getFloatConfigItem(String key, float defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getFloat(key, defaultValue);
    }

    public boolean getBooleanConfigItem(String key, boolean defaultValue, long uid) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getBoolean(key, defaultValue);
    }
    public boolean getBooleanConfigItem(String key, boolean defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getBoolean(key, defaultValue);
    }

    public long getLongConfigItem(String key, long defaultValue, long uid) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getLong(key, defaultValue);
    }

    public long getLongConfigItem(String key, long defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE);
        return sf.getLong(key, defaultValue);
    }

    /**
     * The global file is shared by all users and ignores the uid field.
     */
    public long getLongGlobalItem(String key, long defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE);
        return sf.getLong(key, defaultValue);
    }

    public int getIntGlobalItem(String key, int defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE);
        return sf.getInt(key, defaultValue);
    }

    public boolean getBooleanGlobalItem(String key, boolean defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE);
        return sf.getBoolean(key, defaultValue);
    }

    public float getFloatGlobalItem(String key, float defaultValue) {
        SharedPreferences sf = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE);
        return sf.getFloat(key, defaultValue);
    }

    public String getStringGlobalItem(String key, String defaultValue){
        SharedPreferences sf = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE);
        return sf.getString(key, defaultValue);
    }

    /**
     * Replaces both context and uid, then loads the auto-play value for that uid with a default of
     * 3. Per-user reads and writes made after this target the new uid's file.
     */
    public void init(Context context, long uid){
        this.context = context;
        this.uid = uid;
        autoPlayConfig = getIntConfigItem(AutoPlayConfigKey, 3, uid);
    }

    /**
     * Written to the file of the uid passed in, and read back by getAlertVersion with the same
     * uid.
     */
    public void saveAlertVersion(int version, long uid){
        saveConfigItem(AlertVersionConfigKey, version, uid);
    }

    /**
     * Only removes from the uid field's file; there is no overload that takes a uid.
     */
    public void removeConfigItem(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Overloads with a uid argument write to that user's file regardless of the uid field. commit
     * blocks until the write finishes, and its boolean result is ignored.
     */
    public void saveConfigItem(String key, int value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Writes to the file named by the uid field, which is "0" if init never ran.
     */
    public void saveConfigItem(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, String value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }


    public void saveConfigItem(String key, long value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, boolean value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, float value, long uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void saveConfigItem(String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(uid), Activity.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Updates the cached value whatever uid is passed, but saves it only under that uid. If it
     * differs from the uid field, getAutoPlayConfig and the stored value for the field's uid can
     * disagree.
     */
    public void setAutoPlayConfig(int status, long uid){
        autoPlayConfig = status;
        saveConfigItem(AutoPlayConfigKey, autoPlayConfig, uid);
    }

    /**
     * Global writes go to the shared "LiveAppGlobalSetting" file, which the get...GlobalItem
     * methods read.
     */
    public void saveGlobalConfigItem(String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveGlobalConfigItem(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GLOBALSETTING, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when no id has been saved.
     */
    public String getMiPushClientID() {
        return getStringGlobalItem(KEY_MI_PUSH_CLIENT_ID, "");
    }

    /**
     * Saves to the global file, then logs the id under the tag "PushClient".
     */
    public void setMiPushClientID(String client_id) {
        saveGlobalConfigItem(KEY_MI_PUSH_CLIENT_ID, client_id);
        Log.d("PushClient", "MiPush client id: " + client_id);
    }

    /**
     * Uses its own key, so it is stored separately from getMiPushClientID.
     */
    public String getLiveMiPushClientID() {
        return getStringGlobalItem(KEY_LIVE_MI_PUSH_CLIENT_ID, "");
    }

    public void setLiveMiPushClientID(String client_id) {
        saveGlobalConfigItem(KEY_LIVE_MI_PUSH_CLIENT_ID, client_id);
        Log.d("LivePushClient", "MiPush client id: " + client_id);
    }

}
