/*
 * Builds a request for "/payment/exchange/info" on the LIVE base address, always sending type set
 * to the constant 1 and attaching an ArrayObjectParser built for ExchangeInfoForm. The caller's
 * argument list is not read.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.ExchangeInfoForm;
import com.duanqu.qupai.live.dao.http.parser.ArrayObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class PaymentExchangeInfoLoader extends HttpLoader {

    /**
     * The fixed value sent as the type parameter. Changing it changes every request this loader
     * builds.
     */
    private static final int REQUEST_EXHANGE_TYPE = 1;

    public PaymentExchangeInfoLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // The sum "" + 1 yields the string "1", so the parameter travels as text.
        params.put("type", "" + REQUEST_EXHANGE_TYPE);
        vo = new RequestVo.Builder("/payment/exchange/info", listener)
                .buildParser(new ArrayObjectParser<ExchangeInfoForm>(ExchangeInfoForm.class))
                .buildParams(params)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
