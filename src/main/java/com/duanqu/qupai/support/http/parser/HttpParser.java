/*
 * Base for turning HTTP response text into typed results: subclasses implement parseJSON, while
 * checkResponse reads the shared response envelope into ResponseData through the fastjson object
 * helper below.
 */
package com.duanqu.qupai.support.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.support.http.bean.ResponseData;

import java.util.List;

/**
 * 服务器请求解析
 */
public abstract class HttpParser<T> {

    /**
     *解析json数据
     */

    public abstract T parseJSON(String jsonStr) throws JSONException, org.json.JSONException;

    /**
     * 检查服务器响应信息
     */

    public ResponseData checkResponse(String json) throws JSONException{
        if (json==null){
            return null;
        }
        return parserJsonObject(ResponseData.class,json);
    }

    /**
     * 解析json array数据（内部使用）
     */

    protected <T> List<T> parserJsonArray(Class<T> clazz, String content) throws JSONException {
        if (content == null) {
            return null;
        }
        // Unlike the object helper, errors from parseArray are not caught and reach the caller.
        return JSON.parseArray(content,clazz);
    }

    /**
     *解析json对象数据
     */

    protected <T> T parserJsonObject(Class<T> clazz,String jsonStr) throws JSONException {
        if(jsonStr == null){
            return null;
        }
        T t = null;
        try{
            // Any exception from fastjson is caught, so callers get null both for null input and
            // for text that cannot be mapped to clazz.
            t = JSON.parseObject(jsonStr, clazz);
        }catch (Exception e){
        }
        return t;
    }


}
