/*
 * Callbacks a player drives on its screen: loading and interrupt overlays in show/hide pairs,
 * closing the live with type, status, reason and time, filling and updating live info from a form,
 * resizing to the video's dimensions, and the anchor's online state.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.ui.base.BaseView;

/**
 * @ClassName LiveVideoView
 * @Description 播放器
 */
public interface LiveVideoView extends BaseView {

    void showLoading();

    void hideLoading();

    void showInterruptView();

    void hideInterruptView();

    void liveClose(int type, int status, int reason, long time);

    void initLiveInfo(NewLiveForm liveForm);

    void updateViewWhenStar(NewLiveForm liveForm);

    void changeVideoViewSize(int videoWidth, int videoHeight);

    void updateAnchorStatus(boolean online);
}
