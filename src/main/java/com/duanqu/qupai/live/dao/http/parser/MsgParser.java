/*
 * Accepts either a notice object or a bare number as the reply to a message request.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.NoticeForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

/**
 * 消息请求的返回解析，返回值也可能只是一个消息数
 *
 */
public class MsgParser extends HttpParser<NoticeForm> {

	@Override
	public NoticeForm parseJSON(String jsonString) throws JSONException {
		NoticeForm noticeForm = null;
		try {
			noticeForm = parserJsonObject(NoticeForm.class, jsonString);
		} catch (Exception e) {
			// If the body is not a NoticeForm object, a plain integer such as "7" becomes a form
			// whose messageNum is 7.
			noticeForm = new NoticeForm();
			try {
				int num = Integer.parseInt(jsonString);
				noticeForm.setMessageNum(num);
			} catch (Exception e2) {
				// Input that is neither an object nor an integer, such as "abc", yields null.
				noticeForm = null;
			}
		}
		return noticeForm;
	}

}
