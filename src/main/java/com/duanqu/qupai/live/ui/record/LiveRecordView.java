/*
 * A presenter uses this contract to drive the live recording screen. It switches between the
 * create and record views, reflects camera and beauty state, shows or hides an interruption view,
 * and reports close statistics. getScreenRotation is the only query; every other method pushes
 * state into the view.
 */
package com.duanqu.qupai.live.ui.record;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.ui.base.BaseView;

public interface LiveRecordView extends BaseView {

    void showRecordView(NewLiveForm liveForm);

    void showCreateView();

    void showLiveWarning();

    int getScreenRotation();

    void updateCameraFacing(int cameraFacing);

    void updateBeautyView(boolean isOpen);

    void showRecordInterruptView();

    void hideRecordInterruptView();

    void liveClose(int liekNum, int commentNum, int watcherNum, long time);

    void updateLiveId(long liveId);

    void showLiveCloseTip(int likeNum, int commentNum, int audienceNum, long liveTime);

    void finishActivityByHerald();
}
