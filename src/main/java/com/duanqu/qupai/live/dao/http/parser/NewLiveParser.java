/*
 * Parses the create-room response into a NewLiveForm with the inherited parserJsonObject helper;
 * parse failures are thrown to the caller, not caught.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

/**
 * 创建直播房间的请求解析
 *
 */
public class NewLiveParser extends HttpParser<NewLiveForm> {

    @Override
    public NewLiveForm parseJSON(String jsonString) throws JSONException, org.json.JSONException {
        return parserJsonObject(NewLiveForm.class, jsonString);
    }

}
