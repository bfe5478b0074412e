/*
 * Source of HTTP settings: a base URL chosen per BaseAddress, plus token and version key strings.
 */
package com.duanqu.qupai.support.http;

import com.duanqu.qupai.support.http.client.BaseAddress;

/**
 * @describe Http请求配置
 */
public interface HttpConfig {

    /** 获取baseUrl */
    String getBaseUrl(BaseAddress baseAddress);

    /** 获取token key */
    String getTokenKey();

    String getVersionKey();
}
