/*
 * Binder that keeps no user state in memory: each getter reads the serialized LoginForm back from
 * the file path given by FileUtils, and each setter reads it, changes one part and writes the
 * whole object back. Setters do nothing when no LoginForm is read, so they can only update a login
 * saved earlier. invalidateToken is the other path: it calls and then drops every registered
 * listener and starts the login activity through an implicit intent.
 */
package com.duanqu.qupai.support.http.token;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.provider.Settings;

import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UserForm管理
 */
public class TokenManager extends Binder {

    private boolean invalidate;
    private Context mContext;
    /**
     * Listeners are one-shot: each is removed right after it is notified, so a caller must
     * register again to hear about a later invalidation.
     */
    private List<OnTokenInvalidate> tokenListener = new ArrayList<>();

    TokenManager(Context context) {
        mContext = context;
    }

    public interface OnTokenInvalidate {
        void onTokenInvalidate();
    }

    /**
     * 添加Token失效监听
     */
    public void addTokenListener(OnTokenInvalidate onTokenInvalidate){
        tokenListener.add(onTokenInvalidate);
    }


    /**
     * 从本地文件中获取服务端返回登录接口数据
     */
    private LoginForm getLoginObject() {
        // Anything read back that is not a LoginForm, including null, is treated as no saved
        // login.
        File file = new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(mContext));
        Object obj = SerializeObject.ReadSetting(file);
        if (obj instanceof LoginForm) {
            return (LoginForm) obj;
        }
        return null;
    }

    /**
     * 保存LoginForm数据到本地文件
     */
    private void setLoginObject(LoginForm login) {
        File file = new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(mContext));
        SerializeObject.WriteSettings(login, file);
    }

    public void saveServerTime(long time) {
    }

    /**
     * 获取和关联第三方帐号
     */

    public List<BindForm> getBindList() {
        List<BindForm> l = null;
        LoginForm lf = getLoginObject();
        if (lf != null) {
            l = lf.getAgents();
        }
        return l;
    }

    public void setBindList(List<BindForm> l) {
        LoginForm lf = getLoginObject();

        if (lf != null) {
            lf.setAgents(l);
            setLoginObject(lf);
        }
    }

    /**
     * 登录
     */

    public void setLoginForm(UserForm form) {
        // Only replaces the user inside an existing LoginForm; with none saved, the given form is
        // dropped and nothing is written.
        LoginForm lf = getLoginObject();

        if (lf != null) {
            lf.setUser(form);
            setLoginObject(lf);
        }
    }

    /**
     * 得到UserForm
     */
    public UserForm getUserForm() {
        UserForm form = null;
        LoginForm lf = getLoginObject();
        if (lf != null) {
            form = lf.getUser();
        }
        return form;
    }

    public void setUserTagList(String[] tagList) {
        LoginForm lf = getLoginObject();

        if (lf != null) {
            // Tags live on the nested UserForm, so a saved login without a user is left unchanged
            // and not rewritten.
            UserForm uf = lf.getUser();
            if (uf != null) {
                uf.setTagList(tagList);
                setLoginObject(lf);
            }
        }
    }

    /**
     * 获取TokenForm
     */
    public String getToken() {
        String token = null;
        LoginForm lf = getLoginObject();
        if (lf != null) {
            UserForm uf = lf.getUser();
            if (uf != null) {
                token = uf.getToken();
            }
        }
        return token;
    }


    /**
     * 获取apk 内部版本号
     */
    public String getVersionName() {
        String result = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通知Token失效监听，重新登录
     */
    public void invalidateToken(int logoutFlag) {
        handlerOnTokenInvalidate();
        handleTokenInvalidate(mContext, logoutFlag);
    }


    /**
     * TokenForm无效重新登录
     */
    private void handlerOnTokenInvalidate() {
        Iterator<OnTokenInvalidate> it = tokenListener.iterator();
        while (it.hasNext()) {
            OnTokenInvalidate next = it.next();
            // The list is being iterated here, so a callback that calls addTokenListener would end
            // the loop with ConcurrentModificationException.
            next.onTokenInvalidate();
            it.remove();
        }
    }


    private void handleTokenInvalidate(Context context, int logoutFlag) {
        Intent loginInt = new Intent();
        loginInt.setAction("android.intent.action.live.login");
        // 开启“不保留活动”时清空任务栈
        int finishActivityFlag = Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        // getInt returns the default 0 when the setting is missing, which takes the NEW_TASK-only
        // branch; only a value of exactly 1 adds CLEAR_TASK.
        if (finishActivityFlag == 1) {
            loginInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // NEW_TASK is set in both branches because mContext may not be an Activity, and
            // starting an activity from a non-Activity context requires that flag.
            loginInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        loginInt.putExtra("InvalidateToken", true);
        context.startActivity(loginInt);
        if (logoutFlag > 1) {
            if (!invalidate) {
                invalidate = true;
            }
        }
    }

}
