/*
 * Contract for viewer-side mission actions: raising a mission's reward, with an overload for each
 * mission form type, and scoring a mission by id.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.support.http.token.TokenClient;

public interface ViewerDealMissionPresenter extends BasePresenter {

    //增加观众打赏金额，加价接口
    void missionPriceRaise(TokenClient client, MissionDataForm missionForm);
    void missionPriceRaise(TokenClient client, LiveMissionForm missionDataForm);

    //给主播任务进行评分
    void missionEvaluater(TokenClient client, int missionId,int score);

}
