/*
 * Builds the request to /payment/recharge/pay/wechat on the LIVE address with a single prepay ID
 * parameter, and parses the reply into a WeChatRechargeForm. The request type is left at the
 * builder's default.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.WeChatRechargeForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 微信充值支付接口
 */
public class WeChatRechargeLoader extends HttpLoader {

    private static final String PREPAY_ID = "prepayid";


    public WeChatRechargeLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();

        // The prepay ID comes from index 0 of args. Its wire name is the all-lowercase "prepayid",
        // unlike camelCase keys such as totalFee, so the constant must keep that spelling.
        params.put(PREPAY_ID, args.get(0));

        RequestVo.Builder builder = new RequestVo.Builder("/payment/recharge/pay/wechat", listener)
                .buildParser(new ObjectParser<WeChatRechargeForm>(WeChatRechargeForm.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params);

        vo = builder.build();
    }
}
