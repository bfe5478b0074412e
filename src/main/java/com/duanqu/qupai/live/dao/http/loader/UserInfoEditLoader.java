/*
 * Builds a POST to /user/settings/update with a nickname, signature, sex and avatar image taken
 * from args at indexes 0 to 3. The base address is not set here, so the builder's default applies.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 编辑用户资料
 */
public class UserInfoEditLoader extends HttpLoader {

    public UserInfoEditLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        params.put("nickName", args.get(0));
        params.put("signature", args.get(1));
        // Concatenation sends the sex as text, e.g. 1 becomes "1" and null becomes "null".
        params.put("sex", args.get(2) + "");
        try {
            // Index 3 must be a File, or the cast throws ClassCastException. If loopj cannot find
            // the file, it throws FileNotFoundException before adding it; that is caught, and the
            // request is built without the avatar.
            params.put("avatar", (File) args.get(3));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        RequestVo.Builder builder = new RequestVo.Builder("/user/settings/update", listener);
        builder.buildParams(params);
        builder.requestType(RequestType.POST);

        vo = builder.build();
    }
}
