/*
 * Contract for the viewer play screen: posting a comment to a theme id and sending a gift.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.support.http.token.TokenClient;

public interface LiveThemePlayPresenter extends BasePresenter {
    void sendComment(TokenClient client, String content, long themeId);

    void sendGift();

}
