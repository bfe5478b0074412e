/*
 * Builds a request for "/payment/account" on the LIVE base address with an ObjectParser built for
 * PaymentAccountForm, storing it in the inherited vo field. It sends no parameters and ignores the
 * argument list.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.PaymentAccountForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class PaymentAccountLoader extends HttpLoader {

    public PaymentAccountLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        // No requestType call is made, so the builder's own request type applies.
        vo = new RequestVo.Builder("/payment/account", listener)
                .buildParser(new ObjectParser<PaymentAccountForm>(PaymentAccountForm.class))
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
