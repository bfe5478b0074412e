/*
 * Sends a GET to the live address with a subject, a body and a total fee, and parses the reply
 * into an AlipayForm. The three values come from the first three arguments, in that order. The
 * built request is kept in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.AlipayForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * des:获取阿里支付的地址
 */

public class GetAlipayInfoLoader extends HttpLoader {
    public GetAlipayInfoLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams rp = new RequestParams();
        rp.put("subject", args.get(0));
        rp.put("body", args.get(1));
        // Only the fee is turned into a string, so a Double 6.0 becomes "6.0" and an Integer 6
        // becomes "6". The subject and body are put as the objects given.
        rp.put("totalFee", args.get(2) + "");
        vo = new RequestVo
                .Builder("/payment/recharge/init/alipay", listener)
                .buildParser(new ObjectParser<>(AlipayForm.class))
                .buildParams(rp)
                .requestType(RequestType.GET)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
