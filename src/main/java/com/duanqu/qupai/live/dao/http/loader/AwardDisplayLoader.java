/*
 * Fetches reward display data. init builds a request to /payment/award/display on the live host
 * with no parameters and attaches an ObjectParser bound to PaymentAwardForm, so the response is
 * parsed as that form.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.PaymentAwardForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

/**
 * 获取打赏奖励信息
 */
public class AwardDisplayLoader extends HttpLoader {
    public AwardDisplayLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    /**
     * The params list is never read, so callers may pass an empty or even null list.
     */
    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/payment/award/display", listener);
        builder.buildParser(new ObjectParser<>(PaymentAwardForm.class));
        builder.buildAddress(BaseAddress.LIVE);
        vo = builder.build();
    }

}
