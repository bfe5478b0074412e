/*
 * A single callback that hands a LiveMissionForm to whoever implements it.
 */
package com.duanqu.qupai.live.ui.record;

import com.duanqu.qupai.live.dao.bean.LiveMissionForm;

public interface LiveNewMissionListener {
    void hasNewMission(LiveMissionForm liveMissionForm);
}
