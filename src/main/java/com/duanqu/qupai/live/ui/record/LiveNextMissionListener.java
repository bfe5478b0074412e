/*
 * LiveRefreshTimer calls this callback with its stored mission id when its countdown ends.
 */
package com.duanqu.qupai.live.ui.record;

public interface LiveNextMissionListener {
    void getNextLiveMission(long missionId);
}
