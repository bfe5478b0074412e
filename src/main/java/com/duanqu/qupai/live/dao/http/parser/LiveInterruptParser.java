/*
 * Parses the server reply to a reported live-stream interruption into a LiveInterruptForm through
 * the inherited parserJsonObject helper, and lets parse errors reach the caller.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

/**
 * 上报直播中断错误的解析
 */
public class LiveInterruptParser extends HttpParser<LiveInterruptForm>{

	@Override
	public LiveInterruptForm parseJSON(String jsonString)
			throws JSONException, org.json.JSONException {
		return parserJsonObject(LiveInterruptForm.class, jsonString);
	}

}
