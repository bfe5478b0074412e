/*
 * Turns numeric live-stream debug codes into Chinese display labels, and formats timestamps for
 * showing debug information.
 */
package com.duanqu.qupai.live.dao.http.parser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 解析直播调试信息
 */
public class LiveDebugInfoParser {
	
	public static String parseConnectionStatus(int connectionStatus){
		// Unknown codes, such as 0, 6 or a negative value, fall through to default and return the
		// empty string rather than null.
		String value = "";
		switch (connectionStatus) {
		case 1:
			value = "开始连接";
			break;
		case 2:
			value = "连接成功";
			break;
		case 3:
			value = "连接失败";
			break;
		case 4:
			value = "断线";
			break;
		case 5:
			value = "Ping消息";
			break;
		default:
			break;
		}
		return value;
	}
	
	public static String parseAnchorStatus(int anchorStatus){
		// Only 1 and 2 are mapped; any other anchor status yields the empty string.
		String value = "";
		switch (anchorStatus) {
		case 1:
			value = "主播在后台";
			break;
		case 2:
			value = "主播在前台";
			break;

		default:
			break;
		}
		return value;
	}
	
	
	/**
	 * Takes epoch milliseconds and formats them in the default time zone; HH gives hours 00 to 23.
	 */
	public static String parseTime(long time){
		Date date = new Date(time);
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe and this method is static.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	
	
}
