/*
 * Runs the bind request and reports the result to an optional listener. bindThirdOperation copies
 * the BindSubmit into a parameter list, hands it to a BindThirdLoader, and starts the load with
 * reload. On success the bind is stored first and bindEnd fires next. On error only bindError
 * fires, and nothing is stored.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bean.BindSubmit;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a third-party account (the result of a Sina/QQ authorisation) to the logged-in user
 * through /user/bind, then records it in the TokenManager's bind list.
 */
public class BindUtils {

    public interface bindUtilsListener {
        /**
         * @param type the bound platform (BindSubmit.getOpenType())
         */
        void bindEnd(int type);

        void bindError(int errorCode);
    }

    /**
     * Read when the callback fires, so a listener set after the call has started still gets the
     * result.
     */
    private bindUtilsListener mListener;

    public void setListener(bindUtilsListener listener) {
        mListener = listener;
    }

    public void bindThirdOperation(Context context, final TokenClient tokenClient, final BindSubmit bindSubmit) {
        // The values go to the loader in this order: type, uid, token, expiry, nickname.
        List<Object> params = new ArrayList<>();
        params.add(bindSubmit.getOpenType());
        params.add(bindSubmit.getOpenUid());
        params.add(bindSubmit.getAccessToken());
        params.add(bindSubmit.getExpiresDate());
        params.add(bindSubmit.getOpenNickName());
        BindThirdLoader loader = new BindThirdLoader(tokenClient, LiveHttpConfig.getInstance(context));
        loader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int backCode, DataLoader.LoadType type) {
                // bindEnd fires even when saveBind stored nothing because there is no token
                // manager.
                saveBind(tokenClient, bindSubmit);
                if (mListener != null) {
                    mListener.bindEnd(bindSubmit.getOpenType());
                }
            }

            @Override
            public void onLoadError(int errorCode, Object data, DataLoader.LoadType type) {
                if (mListener != null) {
                    mListener.bindError(errorCode);
                }
            }
        }, null, params);
        // init only registers the listener and the parameters; the request starts here.
        loader.reload();
    }

    /**
     * Replaces any entry of the same platform in the stored bind list.
     */
    private static void saveBind(TokenClient tokenClient, BindSubmit bindSubmit) {
        // With no token manager the bind is not recorded locally.
        if (tokenClient.getTokenManager() == null) {
            return;
        }
        List<BindForm> list = tokenClient.getTokenManager().getBindList();
        List<BindForm> newList = new ArrayList<>();
        // A null stored list is treated as empty, so the result holds just the new entry.
        if (list != null) {
            for (BindForm f : list) {
                // Example: stored types [1, 2] and binding type 2 give [1, new 2]. The new entry
                // always goes last, and any other platform's entries keep their order.
                if (f.getType() != bindSubmit.getOpenType()) {
                    newList.add(f);
                }
            }
        }
        BindForm form = new BindForm();
        form.setType(bindSubmit.getOpenType());
        form.setAgentId(bindSubmit.getOpenUid());
        form.setAgentToken(bindSubmit.getAccessToken());
        form.setExpires(bindSubmit.getExpiresDate());
        form.setNickName(bindSubmit.getOpenNickName());
        newList.add(form);
        // A new list is built and stored as a whole instead of editing the list the manager
        // returned.
        tokenClient.getTokenManager().setBindList(newList);
    }
}
