/*
 * A contract through which a view receives an updated LiveMissionForm.
 */
package com.duanqu.qupai.live.ui.adapter;

import com.duanqu.qupai.live.dao.bean.LiveMissionForm;

public interface LiveMissionAdapterView {

    void updateMission(LiveMissionForm form);

}
