package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.support.http.token.TokenClient;

/**
 * Not a BasePresenter, so there is no onStop through which to cancel a pending theme change.
 */
public interface LiveThemeRecordPresenter {

    /**
     * 切换theme
     *
     * @param client token
     * @param type   0上任务，1下任务
     * @param id     theme id
     */
    void changeTheme(TokenClient client, int type, long id);

}
