/*
 * Builds a delete-message request: init puts the first element of the argument list under the "id"
 * key and builds a request to the "/home/messages/delete" path on the LIVE base address, storing
 * it in the inherited vo field. No parser is attached, so the listener receives the outcome
 * without a parsed body object.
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

public class MessageDeleteLoader extends HttpLoader {

    public static final String ID = "id";

    public MessageDeleteLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // The list must hold at least one element; an empty list makes get(0) throw
        // IndexOutOfBoundsException before vo is assigned, so vo keeps whatever value it had
        // before.
        params.put(ID, objects.get(0));
        vo = new RequestVo.Builder("/home/messages/delete", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
