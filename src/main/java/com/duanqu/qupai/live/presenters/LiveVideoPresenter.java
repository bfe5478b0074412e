/*
 * Contract for live video playback: starting with a NewLiveForm, joining a live with a
 * TokenClient, reporting buffer state changes and querying live status.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.support.http.token.TokenClient;

public interface LiveVideoPresenter extends BasePresenter {

    void onStart(NewLiveForm liveForm);

    int getLiveStatus();

    void joinLive(TokenClient client, NewLiveForm liveForm);

    void playBufferChange(int state);
    boolean isAllowIgnorePlay();
}
