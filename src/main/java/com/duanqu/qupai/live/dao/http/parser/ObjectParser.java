/*
 * Generic single-object parser: it keeps the class passed to its constructor and hands it to
 * parserJsonObject on each call.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.support.http.parser.HttpParser;

public class ObjectParser<T> extends HttpParser<T> {

    private final Class<T> clazz;

    public ObjectParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseJSON(String jsonString) throws JSONException {

        return parserJsonObject(clazz, jsonString);
    }

}
