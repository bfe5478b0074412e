package com.duanqu.qupai.support.http.client;

/**
 * 基地址配置
 * 
 */
public enum BaseAddress {
	/**
	 * 常用的基地址
	 */
	NORMAL,
	/**
	 * 上传数据时
	 */
	UPLOAD,
	/**
	 * 登录时的基地址
	 */
	LOGIN,

	/**
	 * 直播
	 */
	LIVE,
}
