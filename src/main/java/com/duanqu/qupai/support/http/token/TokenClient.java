/*
 * Client side of a bound TokenService: onStart binds with auto-create, onServiceConnected stores
 * the returned binder as a TokenManager, and the instance getters read the stored user through it,
 * returning -1 or null until binding completes. onStop unbinds and clears the manager, so reads
 * fall back to those defaults afterwards. A static counter shared by all instances decides when a
 * failed bind is reported to TokenListener. The deprecated static methods read the serialized
 * login file directly and need no binding.
 */
package com.duanqu.qupai.support.http.token;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.duanqu.qupai.common.utils.FileUtil;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;

/**
 * token
 */
public class TokenClient implements ServiceConnection {

    private Context context;

    private TokenManager _Token;

    private TokenListener _Listener;

    private TokenListener2 listener;

    /**
     * Counts onStart calls since the last TokenListener outcome; it is static, so every
     * TokenClient instance adds to the same count, which is also sent to the service as an intent
     * extra.
     */
    private static int bindCount = 0;

    public TokenClient() {
    }

    public Context getContext() {
        return context;
    }

    public boolean isBindCompleted() {
        return _Token != null;
    }

    public long getUid() {
        if (isBindCompleted()) {
            UserForm uf = _Token.getUserForm();
            if (uf != null) {
                return uf.getUid();
            }
        }
        return -1;
    }

    public int getRoleId() {
        if (isBindCompleted()) {
            UserForm uf = _Token.getUserForm();
            if (uf != null) {
                return uf.getRoleId();
            }
        }
        return -1;
    }

    public void setUser(UserForm user) {
        if (isBindCompleted()) {
            _Token.setLoginForm(user);
        }
    }

    public void onStart(Context ctx) {
        context = ctx;
        bindCount++;
        Intent intent = new Intent(ctx, TokenService.class);
        intent.putExtra("bind_service_count", bindCount);
        ctx.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void onStop(Context ctx) {
        if (_Listener != null) {
            _Listener = null;
        }
        ctx.unbindService(this);
        // The system does not deliver onServiceDisconnected on a normal unbind, so it is called
        // here to drop the manager and make isBindCompleted return false.
        if (_Token != null) {
            onServiceDisconnected(null);
        }
    }


    public void addListenerOnTokenInvalidate(TokenManager.OnTokenInvalidate tokenListener) {
        // Dereferences the manager with no check, so this must only be called after binding
        // completes.
        _Token.addTokenListener(tokenListener);
    }

    public interface TokenListener2 {
        void bindComplete(boolean isBindOver);
    }

    public interface TokenListener {

        void bindComplete();

        void bindTokenFailed();
    }

    public void setTokenListener(TokenListener tokenListener) {
        this._Listener = tokenListener;
    }


    public void setTokenListener2(TokenListener2 tl) {
        listener = tl;
    }


    public TokenManager getTokenManager() {
        return _Token;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the bound service to hand back a TokenManager binder; any other binder
        // type throws ClassCastException.
        _Token = (TokenManager) service;
        if (_Listener != null && _Token.getUserForm() != null) {
            bindCount = 0;
            _Listener.bindComplete();
        }
        // Failure is reported only on the second counted bind with no stored user: the first
        // onStart gives count 1 and no callback, the next onStart makes it 2, and that connection
        // fires bindTokenFailed and resets the count to 0.
        if (_Listener != null && _Token.getUserForm() == null && bindCount == 2) {
            bindCount = 0;
            _Listener.bindTokenFailed();
        }
        if (listener != null) {
            // The argument runs opposite to success: false when a user is stored, true when none
            // is.
            if (_Token.getUserForm() != null) {
                listener.bindComplete(false);
            } else {
                listener.bindComplete(true);
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        _Token = null;
    }


    public UserForm getUserForm() {
        return !isBindCompleted() ? null : getTokenManager().getUserForm();
    }

    public String[] getUserTagList() {
        UserForm uf = getUserForm();
        return uf == null ? null : uf.getTagList();
    }

    public void setUserTagList(String[] tags) {
        if (isBindCompleted()) {
            getTokenManager().setUserTagList(tags);
        }
    }


    @Deprecated
    public static LoginForm getLogin(Context context) {
        Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(context)));
        if (obj instanceof LoginForm) {
            return (LoginForm) obj;
        }
        return null;
    }

    @Deprecated
    public static UserForm getUser(Context context) {
        LoginForm l = getLogin(context);
        return l == null ? null : l.getUser();
    }

    @Deprecated
    public static String getUserAvatar(Context context) {
        UserForm u = getUser(context);
        return u == null ? null : u.getAvatar();
    }


    @Deprecated
    public static String getToken(Context context) {
        UserForm uf = getUser(context);
        return uf == null ? null : uf.getToken();
    }
}
