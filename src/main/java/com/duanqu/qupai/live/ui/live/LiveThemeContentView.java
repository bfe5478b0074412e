/*
 * View contract that a presenter drives to update a live room's themed fragments: anchor info, the
 * viewer list and count, comments, missions with their state, likes and like animations, and
 * anchor bans. Implementations receive plain data objects and decide how to render them. The
 * interface itself fixes no order of calls.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.dao.bean.LiveCommentForm;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.SubscriberForm;
import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;
import com.duanqu.qupai.live.ui.base.BaseView;

import java.util.List;

/**
 * 直播间各大主题Fragment公用行为
 */
public interface LiveThemeContentView extends BaseView {

    /**
     * 显示头像，昵称等主播信息
     */
    void showAnchorInfo(SubscriberForm subscriber);

    /**
     * 显示头像列表/正在观看的一些信息
     */
    void showAudienceList(List<LiveViewerForm> viewerList);

    /**
     * 显示评论
     */
    void showComment(LiveCommentForm comment);

    /**
     * 显示任务文本
     */
    void showMission(LiveMissionForm mission);

    /**
     * 显示接下来的任务文本
     */
    void showNextMission(LiveMissionForm mission,long time);

    /**
     * 设置任务状态（有对号or差号）
     */
    void updateMissionState(LiveMissionForm mission,int status);

    /**
     * 显示动作评论
     */
    void showActionComment(LiveMissionForm mission, int action);

    /**
     * 显示在线用户数
     */
    void showViewerNum(int viewerNum);

    /**
     * 通知有客户加入了
     */
    void notifyViewerJoin();

    /**
     * 通知有客户离开了
     */
    void notifyViewerRemove(int viewerNum);

    /**
     * 显示点击的喜欢的数量
     */
    void showLikeNum(int likesQty);

    /**
     * 显示点击喜欢动画
     */
    void showLikeAnimation(long count);


    /**
     * Takes a ForbidForm from the mqtt bean package; as with the other methods, the reaction is
     * left to each implementation.
     */
    void forbidAnchor(ForbidForm forbidForm);

}
