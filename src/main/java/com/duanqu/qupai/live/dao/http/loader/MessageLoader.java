/*
 * Builds a request for "/home/messages" on the LIVE base address and attaches an ArrayObjectParser
 * built for MessageBean, storing the result in the inherited vo field. It sends no request
 * parameters.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.MessageBean;
import com.duanqu.qupai.live.dao.http.parser.ArrayObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class MessageLoader extends HttpLoader {

    public MessageLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        // Neither objects nor pListener is read here, so an empty or null argument list works, and
        // no progress listener reaches the request.
        vo = new RequestVo.Builder("/home/messages", listener)
                .buildParser(new ArrayObjectParser<MessageBean>(MessageBean.class))
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
