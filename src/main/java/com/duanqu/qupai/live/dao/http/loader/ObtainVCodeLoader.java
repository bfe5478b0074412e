/*
 * Builds a POST to "/login/code/acquire" on the LOGIN base address with countryCode and mobile
 * taken positionally from the argument list. The request is marked as not needing a token.
 * onLoadSuccess reclassifies six server codes as errors before normal success handling.
 */
package com.duanqu.qupai.live.dao.http.loader;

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

public class ObtainVCodeLoader extends HttpLoader {

    public ObtainVCodeLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    /**
     * Codes 20104, 20106, 20107, 20108, 20110 and 10006 go to onLoadError with a null second
     * argument. Any other code, for example 0, reaches super.onLoadSuccess with the body text.
     */
    protected void onLoadSuccess(int code, String model) {
        switch (code) {
            case 20104:
            case 20106:
            case 20107:
            case 20108:
            case 20110:
            case 10006:
                vo.listener.onLoadError(code, null, operation);
                break;
            default:
                super.onLoadSuccess(code,model);
                break;
        }
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams requestParams = new RequestParams();
        // Index 0 is sent as countryCode and index 1 as mobile. A list with fewer than two
        // elements throws here.
        requestParams.put("countryCode", objects.get(0));
        requestParams.put("mobile", objects.get(1));
        RequestVo.Builder builder = new RequestVo.Builder("/login/code/acquire", listener);
        builder.buildParams(requestParams);
        builder.buildAddress(BaseAddress.LOGIN);
        builder.requestType(RequestType.POST);
        // Turns off the token requirement for this request, unlike the other loaders, which leave
        // it at the builder's setting.
        builder.isNeedToken(false);
        vo = builder.build();
    }


}
