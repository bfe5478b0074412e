/*
 * Reads the live-stream index listing, which is a JSON array, into a list of IndexForm objects
 * with Jackson.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.IndexForm;
import com.duanqu.qupai.support.http.parser.HttpParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class LiveListParser extends HttpParser<List<IndexForm>>{


    @Override
    public List<IndexForm> parseJSON(String jsonString) throws JSONException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so extra server fields do not break parsing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<IndexForm> indexFormList = null;
        try {
            // The anonymous TypeReference keeps the element type at runtime, so Jackson builds
            // IndexForm objects rather than plain maps.
            indexFormList = objectMapper.readValue(jsonString,new TypeReference<List<IndexForm>>() {});
        } catch (IOException e) {
            // On an IOException the error is only printed and the method returns null, not an
            // empty list.
            e.printStackTrace();
        }
        return indexFormList;
    }
}
