/*
 * Request methods a RequestVo can carry; HttpLoader sends only GET and POST.
 */
package com.duanqu.qupai.support.http.client;

/**
 * 做描述的请求的类型
 * 
 */
public enum RequestType {
	GET, POST, HEAD, PUT
}
