/*
 * Builds a GET to "/payment/recharge/check" on the LIVE base address with one rechargeId parameter
 * and an ObjectParser built for AlipayCheckForm. The result is stored in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.AlipayCheckForm;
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

public class PaymentCheckLoader extends HttpLoader {

    public PaymentCheckLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // Concatenating with the empty string turns any element into text, for example 123 becomes
        // "123" and a null element becomes "null". Only an empty list fails, by throwing from
        // get(0).
        params.put("rechargeId", objects.get(0) + "");
        vo = new RequestVo.Builder("/payment/recharge/check", listener)
                .buildParser(new ObjectParser<AlipayCheckForm>(AlipayCheckForm.class))
                .buildParams(params)
                .requestType(RequestType.GET)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
