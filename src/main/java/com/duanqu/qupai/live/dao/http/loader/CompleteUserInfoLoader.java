/*
 * Builds the POST request that completes a new account's profile, either for a phone sign-up or
 * for a third-party login, and turns certain response codes into errors. init reads a positional
 * argument list into form fields. It stores the resulting RequestVo in the inherited vo field.
 * onLoadSuccess later reads that field to reach the listener, so init must run before a response
 * is handled. The request goes to the login address without a token, and LoginFormParser reads the
 * reply.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CompleteUserInfoLoader extends HttpLoader {
    public CompleteUserInfoLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    protected void onLoadSuccess(int code, String msg) {
        // Each of these six codes goes to the listener's onLoadError with a null second argument
        // and the inherited operation, skipping the base success handling. Any other code falls
        // through to super.onLoadSuccess.
        if (code == 30006) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 20104) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 20403) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 10102) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 10006) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 20105) {
            vo.listener.onLoadError(code, null, operation);
        } else {
            super.onLoadSuccess(code, msg);
        }
    }


    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams rp = new RequestParams();
        // Index 0 must be an Integer, because the branch below casts it to int. Here it is sent in
        // its string form, so 3 becomes "3".
        rp.put("type", String.valueOf(args.get(0)));
        rp.put("platform", String.valueOf(args.get(1)));
        rp.put("name", args.get(2));
        rp.put("sex", String.valueOf(args.get(3)));
        // If put throws FileNotFoundException, the stack trace is printed and the request is still
        // built, only without the avatar part.
        try {
            rp.put("avatar", (File) args.get(4));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        rp.put("avatarUrl", args.get(5));
        // Type 3 reads a country code and a mobile number from indices 6 and 7. Any other type
        // reads four agent fields from indices 6 to 9, so the argument list must then hold at
        // least ten items.
        if ((int) args.get(0) == 3) {//手机注册
            rp.put("countryCode", args.get(6));
            rp.put("mobile", args.get(7));
        } else {//第三方登录
            rp.put("agentId", args.get(6));
            rp.put("agentToken", args.get(7));
            rp.put("agentTokenExpires", args.get(8));
            rp.put("agentName", args.get(9));
        }
        RequestVo.Builder builder = new RequestVo.Builder("/login/create", listener);
        builder.buildParams(rp);
        builder.buildParser(new LoginFormParser());
        // This request is sent without a token and to the login address, unlike the other loaders
        // in this package.
        builder.isNeedToken(false);
        builder.buildAddress(BaseAddress.LOGIN);
        builder.requestType(RequestType.POST);

        vo = builder.build();
    }
}
