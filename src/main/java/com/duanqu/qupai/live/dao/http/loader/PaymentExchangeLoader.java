/*
 * Builds a request for "/payment/exchange" on the LIVE base address with one id parameter and no
 * parser, storing it in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class PaymentExchangeLoader extends HttpLoader {

    public PaymentExchangeLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // The first element is turned into a string by concatenation, so a numeric id 42 is sent
        // as "42" and a null element as "null". An empty list throws.
        params.put("id", objects.get(0) + "");
        vo = new RequestVo.Builder("/payment/exchange", listener)
                .buildParams(params)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
