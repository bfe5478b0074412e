package com.duanqu.qupai.support.http.parser;

import com.alibaba.fastjson.JSONException;

/**
 * http请求返回默认解析,所有的json数据将作为String类型返回
 */
public class DefaultParser extends  HttpParser<String> {
	/**
	 * 解析数据
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	@Override
	public String parseJSON(String result) throws JSONException {
		// The body is returned unchanged; a null result stays null.
		return result;
	}
}
