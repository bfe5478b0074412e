/*
 * Contract for the live-recording screen's presenter. It covers creating or continuing a live
 * session with a TokenClient and check task, and camera controls: the beauty toggle, switching
 * cameras, and focusing from a screen point and its preview point. It also forwards pause and
 * resume, and reads or replaces the current NewLiveForm.
 */
package com.duanqu.qupai.live.presenters;

import android.graphics.Point;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.ui.live.LiveCheckTask;
import com.duanqu.qupai.support.http.token.TokenClient;

public interface LiveRecordPresenter extends BasePresenter {
    void onCreate(NewLiveForm liveForm);

    void onCreateWithTokenClient(TokenClient client,LiveCheckTask checkTask,boolean tocontinue);

    void selectView();
    void continueLive(TokenClient client, long liveId);

    boolean switchBeauty();

    void switchCamera();

    void cameraFocus(Point onScreen, Point onCameraPreview);

    void onPause();

    void onResume();

    NewLiveForm getCurrLiveForm();

    void liveDaemon(boolean tag);

    void updateLiveForm(NewLiveForm liveForm);

    void prepareRecord();

    void checkWarning(TokenClient client);
}
