/*
 * Builds the request to /payment/recharge/init/wechat on the LIVE address, sending a body text and
 * a total fee, and parses the reply into a WeChatPaymentInitForm. The request type is left at the
 * builder's default.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.WeChatPaymentInitForm;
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
 * 微信充值初始化接口
 */
public class WeChatPaymentInitLoader extends HttpLoader {


    private static final String BODY = "body";

    private static final String TOTAL_FEE = "totalFee";

    public WeChatPaymentInitLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();

        // args supplies body at index 0 and totalFee at index 1, and both are put as given with no
        // conversion. The fee's unit and format are therefore whatever the caller passes, and
        // fewer than two args throws IndexOutOfBoundsException.
        params.put(BODY, args.get(0));
        params.put(TOTAL_FEE, args.get(1));

        RequestVo.Builder builder = new RequestVo.Builder("/payment/recharge/init/wechat", listener)
                .buildParser(new ObjectParser<WeChatPaymentInitForm>(WeChatPaymentInitForm.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params);

        vo = builder.build();
    }
}
