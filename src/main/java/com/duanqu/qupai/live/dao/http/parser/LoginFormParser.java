/*
 * Maps the login response body onto a LoginForm with the inherited parserJsonObject helper; any
 * parse error is thrown to the caller.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.parser.HttpParser;

/**
 * 登录成功时服务器返回的用户信息
 *
 */
public class LoginFormParser extends HttpParser<LoginForm> {

	@Override
	public LoginForm parseJSON(String jsonString) throws JSONException {
		return parserJsonObject(LoginForm.class, jsonString);
	}

}
