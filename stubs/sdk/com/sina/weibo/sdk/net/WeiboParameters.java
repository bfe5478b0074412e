// Stand-in for the Weibo SDK's WeiboParameters: the parameters of one Weibo API call.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Object get(String key) {
        return params.get(key);
    }
}
