/*
 * Callbacks to hide or restore the live view and to pass on an ignored mission id; the bottom
 * fragment calls them from its mission dialog.
 */
package com.duanqu.qupai.live.ui.record;

public interface LiveHideViewListener {
    void ignoreMission(int missionId);

    void hideLiveView();

    void showLiveView();
}
