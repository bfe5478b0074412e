/*
 * Declares the operations an anchor-side mission screen calls on its presenter: accepting,
 * completing and ignoring missions, and switching which mission states are shown. Every request
 * takes a TokenClient. acceptMission and showStates are overloaded, so callers holding either a
 * MissionDataForm or a LiveMissionForm can use them.
 */
package com.duanqu.qupai.live.presenters;

import android.view.View;

import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.support.http.token.TokenClient;

public interface AnchorDealMissionPresenter extends BasePresenter {
    /**
     * 设置表示符 用于判断是否为验证主播身份：true是观众身份
     */
    void setTag(boolean b);

    /**
     * 接受待接受任务
     *  @param client TokenClient
     *
     * */
    void acceptMission(TokenClient client, MissionDataForm missionForm, View view) ;
    void acceptMission(TokenClient client, LiveMissionForm missionForm, View view) ;
    /**
     * 完成任务
     * @param client TokenClient
     * */
    void completeMission(TokenClient client, LiveMissionForm missionForm);

    /**
     * 忽略任务
     * @param client TokenClient
     * */
    void ignoreMission(TokenClient client, LiveMissionForm missionForm,boolean tag);

    /**
     * 展示为未完成任务或者已完成任务,用于tab切换显示
     * */
    void showStates(TokenClient client, MissionDataForm missionForm, View view, long currLiveStartedAt);
    void showStates(TokenClient client, LiveMissionForm missionForm, View view, long currLiveStartedAt);

}
