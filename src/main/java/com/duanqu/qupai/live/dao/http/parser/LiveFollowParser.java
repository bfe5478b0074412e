/*
 * Deserializes a follow-action response into a LiveFollowForm with Jackson instead of the
 * inherited parser helpers.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.duanqu.qupai.live.dao.bean.LiveFollowForm;
import com.duanqu.qupai.support.http.parser.HttpParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;

public class LiveFollowParser extends HttpParser<LiveFollowForm> {

    @Override
    public LiveFollowForm parseJSON(String jsonString) throws JSONException {
        ObjectMapper objectMapper = new ObjectMapper();
        // JSON fields that LiveFollowForm lacks are skipped instead of failing the whole read.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        LiveFollowForm liveFollowForm = null;
        try {
            liveFollowForm = objectMapper.readValue(jsonString, LiveFollowForm.class);
        } catch (IOException e) {
            // Malformed or unreadable JSON is only printed, so callers receive null and must check
            // for it.
            e.printStackTrace();
        }
        return liveFollowForm;
    }
}
