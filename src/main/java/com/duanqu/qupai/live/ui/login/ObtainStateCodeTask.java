/*
 * Loads the country code list from a bundled asset off the main thread, then reports either the
 * whole list or the code for the phone's network country. doInBackground reads
 * country/country_json.txt, parses its "state" array into CountryCodeForm items and fills
 * countryMap from ISO to code. onPostExecute then looks up the upper-cased network country ISO and
 * calls StateCodeCallback. The constructor fixes the context, the isNeedData choice and the
 * callback.
 */
package com.duanqu.qupai.live.ui.login;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.live.dao.bean.CountryCodeForm;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.MobileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainStateCodeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private List<CountryCodeForm> dataList = new ArrayList<CountryCodeForm>();
    private Map<String, String> countryMap = new HashMap<String, String>();
    private StateCodeCallback stateCodeCallback;
    private boolean isNeedData; // true:需要整个州编码列表 flase:只需要当前州编码

    public ObtainStateCodeTask(Context context, boolean isNeedData, StateCodeCallback stateCodeCallback) {
        this.mContext = context;
        this.isNeedData = isNeedData;
        this.stateCodeCallback = stateCodeCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        InputStream istream = null;
        try {
            istream = mContext.getAssets().open("country/country_json.txt");
        } catch (IOException e) {
            // An unreadable asset or invalid JSON returns false, and onPostExecute then calls no
            // callback.
            return false;
        }
        StringWriter sw = new StringWriter();
        FileUtils.copy(istream, sw);
        JSONObject object;
        try {
            object = new JSONObject(sw.toString());
        } catch (JSONException e) {
            return false;
        }

        try {
            String list = object.getString("state");
            dataList = JSON.parseArray(list, CountryCodeForm.class);

            for (CountryCodeForm item : dataList) {
                // If two items share an ISO value, the later one wins in the map.
                countryMap.put(item.getIso(), item.getCode());
            }
        } catch (JSONException e) {
            // A missing "state" key is thrown as an AssertionError on the background thread
            // instead of returning false.
            throw new AssertionError(e); // should never happen
        }

        return true;
    }


    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            // Example: network ISO "cn" becomes "CN" before the lookup; a country absent from the
            // map gives the callback a null code.
            String stateName = MobileUtil.getNetworkCountryIso(mContext).toUpperCase(Locale.US);

            String stateCode = countryMap.get(stateName);

            if (stateCodeCallback != null) {
                if (isNeedData) {
                    stateCodeCallback.getStateDataList(dataList);
                } else {
                    stateCodeCallback.getStateCode(stateCode);
                }

            }
        }
    }

    public interface StateCodeCallback {
        void getStateCode(String stateCode);

        void getStateDataList(List<CountryCodeForm> dataList);
    }
}
