/*
 * Reports whether a live stream is under way, and accepts either an UnderWayForm object or a bare
 * boolean body.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.UnderWayForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

public class UnderWayParser extends HttpParser<UnderWayForm> {

    @Override
    public UnderWayForm parseJSON(String jsonString) throws JSONException, org.json.JSONException {
        UnderWayForm underWayForm = null;
        try {
            underWayForm = parserJsonObject(UnderWayForm.class, jsonString);
        } catch (Exception e) {
            underWayForm = new UnderWayForm();
            try {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "0", sets underway to false.
                boolean result = Boolean.valueOf(jsonString);
                underWayForm.setUnderway(result);
            } catch (Exception e2) {
                return null;
            }
        }
        return underWayForm;
    }

}
