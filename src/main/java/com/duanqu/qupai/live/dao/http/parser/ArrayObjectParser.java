/*
 * Parses a JSON array response into a list of the element class given at construction, by handing
 * that class to the inherited parserJsonArray helper.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.support.http.parser.HttpParser;

import java.util.List;

public class ArrayObjectParser<T>  extends HttpParser<List<T>> {

    private Class clazz;

    public ArrayObjectParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public List<T> parseJSON(String jsonString) throws JSONException, org.json.JSONException {
        return parserJsonArray(clazz, jsonString);
    }


}
