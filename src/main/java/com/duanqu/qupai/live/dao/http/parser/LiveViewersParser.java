/*
 * Turns the viewer-list response, a JSON array, into LiveViewerForm objects through the inherited
 * parserJsonArray helper, and lets parse errors reach the caller.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

import java.util.List;

/**
 * 直播观众列表的返回解析
 */
public class LiveViewersParser extends HttpParser<List<LiveViewerForm>> {

	@Override
	public List<LiveViewerForm> parseJSON(String jsonString) throws JSONException, org.json.JSONException {
		return parserJsonArray(LiveViewerForm.class, jsonString);
	}

	

}
