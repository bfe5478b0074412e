/*
 * Supplies the HTTP layer with the token and version key names and one base host per BaseAddress.
 * Hosts are read from string resources through a singleton that is built lazily on first request.
 */
package com.duanqu.qupai.live.dao.http;

import android.content.Context;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.client.BaseAddress;

/**
 * 设置路径地址
 */
public class LiveHttpConfig implements HttpConfig {
    private static LiveHttpConfig instance;
    protected Context mContext;

    private LiveHttpConfig(Context context) {
        // Holding the application context instead of the caller's stops an Activity passed to
        // getInstance from being retained by the static instance.
        mContext = context.getApplicationContext();
    }

    @Override
    public String getTokenKey() {
        return "token";
    }

    @Override
    public String getVersionKey() {
        return "Version";
    }

    // 按地址类型返回对应的 host url，默认使用直播地址
    @Override
    public String getBaseUrl(BaseAddress base) {
        String url;
        if (base == BaseAddress.LIVE) {
            url = mContext.getResources().getString(R.string.base_live_address);
        } else if (base == BaseAddress.LOGIN) {
            url = mContext.getResources().getString(R.string.base_login_address);
        } else {
            // Any address other than LIVE or LOGIN falls back to the live host, so a new
            // BaseAddress value routes there until it gets its own branch.
            url = mContext.getResources().getString(R.string.base_live_address);
        }
        return url;
    }

    /**
     * The first context passed wins; later calls ignore their argument and return the cached
     * instance.
     */
    public static LiveHttpConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LiveHttpConfig(context);
        }
        return instance;
    }
}
