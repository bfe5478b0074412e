/*
 * Connects a live room's view to its HTTP loaders and to the shared MQTT message dispatcher,
 * turning server data and pushed messages into calls on LiveThemeContentView. onStart starts a
 * background looper thread for like messages and registers one MqttMessageAction per numeric
 * message type; onStop cancels the like and audience loaders, unregisters those types and quits
 * that looper. Audience data reaches the view from two sources: the paged viewer-list loader
 * appends batches, and join and exit messages insert or remove single viewers. All of these change
 * the same mViewerList under its own lock. Mission messages are copied into LiveMissionForm
 * objects with a state code and passed to the view, and getNextMission fetches the following
 * mission over HTTP.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveCommentForm;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttCommentForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttExitForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttJoinForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttLikeForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttMissionForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttRobotLikeForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttSystemForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.GetNextMissionLoader;
import com.duanqu.qupai.live.dao.http.loader.LikeLiveLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveViewerListLoader;
import com.duanqu.qupai.live.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.live.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeContentView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveThemeContentPresenterImpl implements LiveThemeContentPresenter {

    /**
     * Position in the comment colour array used last; getCommentTextColor moves it forward before
     * reading, so it always points at the colour just returned.
     */
    private int mCommentColorIndex;
    private static final String TAG = LiveThemeContentPresenterImpl.class.getName();
    /**
     * The 'what' code of the only message type that mHandler handles, which asks the view to play
     * a like animation.
     */
    private static final int MSG_LIKE_ANIMATION = 0x10001;
    /**
     * Bundle key for the uid of the user whose like triggered the animation; it is read back in
     * LikeProcessThread's handler.
     */
    private static final String DATA_SENDER_UID = "data_sender_uid";
    private LiveViewerListLoader mLiveViewerLoader;
    private NewLiveForm mLiveForm;
    private LiveThemeContentView mView;
    private LiveViewerLoadListener mLiveViewerListener = new LiveViewerLoadListener();
    /**
     * Audience shown to the user, newest joiner first. It is changed from loader callbacks and
     * MQTT callbacks, so every change made here happens inside synchronized (mViewerList).
     */
    private List<LiveViewerForm> mViewerList = new ArrayList<LiveViewerForm>();
    private LikeLiveLoader mLikeLiveLoader;
    /**
     * Assigned on the like thread, and only after mHandler exists, because its callback posts to
     * that handler.
     */
    private MqttMessageAction mqttLikeAction;
    /**
     * Created inside LikeProcessThread.run and bound to that thread's looper. It stays null until
     * the thread reaches that point, so any code that reads it before then must check for null.
     */
    private Handler mHandler;
    private GetNextMissionLoader mNextMissonLoader;
    /**
     * Kept so onStop can quit the like thread's message loop from another thread.
     */
    private Looper mLikeProcessLooper;
    /**
     * The mission id passed to the most recent getNextMission call. nextMissionListener reports
     * the result against it, so when requests overlap, every result is tagged with the latest id.
     */
    private long mCurrentMissionId;
    private LikeProcessThread mLikeProcessThread;


    public LiveThemeContentPresenterImpl(LiveThemeContentView liveThemeView, NewLiveForm liveForm) {
        mView = liveThemeView;
        this.mLiveForm = liveForm;
    }

    /**
     * Adds one viewer at the front of the list unless a viewer with the same uid is already in it.
     * Duplicates are found by comparing uid, not by equals. The caller must hold the mViewerList
     * lock.
     */
    private void pushViewer(LiveViewerForm liveViewerForm) {
        int viewerSize = mViewerList.size();
        if (viewerSize != 0) {
            //开启一个循环,去重
            boolean isJoin = false;
            for (int i = 0; i < viewerSize; i++) {
                if (mViewerList.get(i).getUid() == liveViewerForm.getUid()) {
                    isJoin = true;
                    break;
                }
            }
            if (!isJoin) {
                mViewerList.add(0, liveViewerForm);
            }
        } else {
            mViewerList.add(0, liveViewerForm);
        }
    }

    /**
     * Appends a loaded page of viewers to the end of mViewerList. removeAll drops incoming entries
     * that equal ones already shown, which relies on LiveViewerForm's equals, and the iterator
     * loop then removes repeats inside the batch itself. The first occurrence is kept: for a batch
     * [A, B, A] with A already shown, removeAll leaves [B], and for [B, C, B] the loop leaves [B,
     * C]. The incoming list is modified in place.
     */
    private void pushViewers(List<LiveViewerForm> liveViewerForms) {
        if (liveViewerForms != null) {
            //首先调用集合的方法去重,然后调用下面的循环去重
            liveViewerForms.removeAll(mViewerList);
            //遍历集合去重
            List<LiveViewerForm> listTemp = new ArrayList<LiveViewerForm>();
            for (Iterator<LiveViewerForm> iterator = liveViewerForms.iterator(); iterator.hasNext(); ) {
                LiveViewerForm liveViewerForm = iterator.next();
                if (!listTemp.contains(liveViewerForm)) {
                    listTemp.add(liveViewerForm);
                } else {
                    iterator.remove();
                }
            }
            mViewerList.addAll(mViewerList.size(), liveViewerForms);
        }
    }

    /**
     * Receives viewer-list pages; a non-null result is merged under the list lock and the whole
     * list is then handed to the view.
     */
    class LiveViewerLoadListener implements LoadListener {

        @Override
        public void onLoadEnd(Object obj, int statecode, DataLoader.LoadType FlushOperation) {
            if (obj != null) {
                synchronized (mViewerList) {
                    // The cast assumes LiveViewerListLoader delivers a List of LiveViewerForm; any
                    // other type would fail here with ClassCastException.
                    pushViewers((List<LiveViewerForm>) obj);
                }
                // Called outside the lock, so the view gets the shared list itself, not a
                // snapshot, and later MQTT updates can change it while it is shown.
                mView.showAudienceList(mViewerList);
            } else {
                Log.d(TAG, "获取观众列表失败");
            }
        }

        @Override
        public void onLoadError(int errorType, Object obj, DataLoader.LoadType FlushOperation) {
            Log.d(TAG, "获取观众列表失败");

        }
    }

    @Override
    public void loadAudience(TokenClient tokenClient, long liveID, int dataType) {
        // The loader is created lazily on the first call and then reused, so the TokenClient given
        // on later calls is not used to build it.
        if (mLiveViewerLoader == null) {
            mLiveViewerLoader = new LiveViewerListLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }
        // Request parameters go in order: the live id, then the constant 1. Each call re-inits the
        // shared listener and loads the UP direction.
        List<Object> params = new ArrayList<Object>();
        params.add(liveID);
        params.add(1);
        mLiveViewerLoader.init(mLiveViewerListener, null, params);
        mLiveViewerLoader.loadData(DataLoader.LoadType.UP);
    }

    @Override
    public void like(final int likeType,
                     final TokenClient tokenClient, long liveId) {
        // Same lazy single-instance pattern as the viewer loader: the first call's TokenClient
        // builds the loader, and every later call only re-inits the request with the new live id
        // and like type.
        if (mLikeLiveLoader == null) {
            mLikeLiveLoader = new LikeLiveLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }
        mLikeLiveLoader.initRequest(likeListener, null, liveId, likeType);
        mLikeLiveLoader.loadData();
    }


    /**
     * A successful like needs no UI work here, because the updated like count arrives through the
     * like MQTT message handled on the like thread.
     */
    LoadListener likeListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object obj, int statecode, DataLoader.LoadType FlushOperation) {
        }

        @Override
        public void onLoadError(int errorType, Object obj, DataLoader.LoadType FlushOperation) {
            Log.d(TAG, "点赞失败");
        }
    };

    @Override
    public void onStart() {

        // A new like thread is started only when none exists or the previous one has ended, for
        // example after onStop quit its looper. Repeated onStart calls while the thread runs
        // therefore do not start a second loop.
        if (mLikeProcessThread == null || !mLikeProcessThread.isAlive()) {
            mLikeProcessThread = new LikeProcessThread();
            mLikeProcessThread.start();
        }


        // Each action below is bound to this room's topic and is registered at the end of onStart
        // under a numeric type code. Every callback returns true whatever it did with the message.
        MqttMessageAction<MqttCommentForm> mqttCommentAction = new MqttMessageAction<MqttCommentForm>(mLiveForm.getTopic(), MqttCommentForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttCommentForm obj, long msgId, String topic) {
                // Comments from other topics or with an empty payload are ignored. A shown comment
                // stays for 6 * 1000 = 6000 ms and is fully opaque when it appears.
                if (topic.equals(mLiveForm.getTopic()) && obj != null) {
                    LiveCommentForm liveCommentForm = new LiveCommentForm();
                    liveCommentForm.setVisibility(View.VISIBLE);
                    liveCommentForm.setInitAlpha(1.0f);
                    liveCommentForm.setComment(obj.getCommentTxt());
                    liveCommentForm.setNickname(obj.getSender().getNickName());
                    liveCommentForm.setDuration(6 * 1000);
                    liveCommentForm.setAvatar(obj.getSender().getAvatar());
                    liveCommentForm.setSenderId(obj.getSender().getUid());
                    liveCommentForm.setTextColor(R.color.white);
                    liveCommentForm.setNameColor(R.color.live_comment_name);

                    mView.showComment(liveCommentForm);
                }
                return true;
            }

        };
        // Handles type 2. It updates the viewer count, adds the joiner to the audience unless it
        // is the anchor, and posts an action line using the same code 2.
        MqttMessageAction<MqttJoinForm> mqttJoinAction = new MqttMessageAction<MqttJoinForm>(mLiveForm.getTopic(), MqttJoinForm.class) {

            @Override
            public boolean onReceiveMqttMessage(MqttJoinForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 加入直播 ====== ");
                if (obj != null) {
                    mView.showViewerNum(obj.getViewerNum());
                    MqttUserForm user = obj.getUser();

                    LiveViewerForm liveViewerForm = new LiveViewerForm();
                    liveViewerForm.setUid(user.getUid());
                    liveViewerForm.setAvatar(user.getAvatar());
                    liveViewerForm.setNickName(user.getNickName());
                    liveViewerForm.setSex(user.getSex());

                    // The anchor is left out of the audience list, but still gets the join line
                    // below.
                    if (obj.getUser().getUid() != mLiveForm.getAnchor().getUid()) {
                        //加入观众列表,去重
                        synchronized (mViewerList) {
                            pushViewer(liveViewerForm);
                        }
                    }
                    //刷新观众列表
                    mView.showAudienceList(mViewerList);

                    LiveMissionForm liveMissionForm = new LiveMissionForm();
                    liveMissionForm.setUid(user.getUid());
                    liveMissionForm.setAvatar(user.getAvatar());
                    liveMissionForm.setNickName(user.getNickName());
                    liveMissionForm.setSex(user.getSex());
                    mView.showActionComment(liveMissionForm, 2);
                }
                return true;
            }
        };


        // Handles type 4 and removes only the first viewer whose uid matches. The index is
        // captured before removal, so notifyViewerRemove gets the position the viewer held. The
        // loop breaks at once, which keeps the cached size from going stale after remove.
        MqttMessageAction<MqttExitForm> mqttExitAction = new MqttMessageAction<MqttExitForm>(mLiveForm.getTopic(), MqttExitForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttExitForm obj, long time, String topic) {
                if (mViewerList == null) {
                    return true;
                }
                if (obj != null) {
                    synchronized (mViewerList) {
                        int size = mViewerList.size();
                        for (int i = 0; i < size; i++) {
                            if (mViewerList.get(i).getUid() == obj.getUid()) {
                                mViewerList.remove(i);
                                mView.notifyViewerRemove(i);
                                break;
                            }
                        }
                    }
                }
                return true;
            }
        };

        // The mission handlers share the same copying of the sender and mission fields and differ
        // in the state they set and the view calls they make: new is 0, accepted is 1, completed
        // is 2, price raised is 3 and timed out is 4. A message without a user is dropped.
        MqttMessageAction<MqttMissionForm> mqttMissionAction = new MqttMessageAction<MqttMissionForm>(mLiveForm.getTopic(), MqttMissionForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttMissionForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 收到挑战 ====== ");
                if (obj != null) {
                    MqttUserForm user = obj.getUser();
                    if (user != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setUid(user.getUid());
                        liveMissionForm.setAvatar(user.getAvatar());
                        liveMissionForm.setNickName(user.getNickName());
                        liveMissionForm.setSex(user.getSex());
                        liveMissionForm.setDescription(obj.getDescription());
                        liveMissionForm.setQubi(obj.getQubi());
                        liveMissionForm.setId(obj.getId());
                        liveMissionForm.setCompleteWaitTime(obj.getCompleteWaitTime());

                        //状态设为0,未接受
                        liveMissionForm.setState(0);
                        liveMissionForm.setRaiseNum(obj.getRaiseNum());

                        mView.showMission(liveMissionForm);
                        // Action comment code 8 matches the type code this action is registered
                        // under.
                        mView.showActionComment(liveMissionForm, 8);
                    }
                }
                return true;
            }
        };

        MqttMessageAction<MqttMissionForm> mqttAcceptMissionAction = new MqttMessageAction<MqttMissionForm>(mLiveForm.getTopic(), MqttMissionForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttMissionForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 接受挑战 ====== ");
                if (obj != null) {
                    MqttUserForm user = obj.getUser();
                    if (user != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setUid(user.getUid());
                        liveMissionForm.setAvatar(user.getAvatar());
                        liveMissionForm.setNickName(user.getNickName());
                        liveMissionForm.setSex(user.getSex());
                        liveMissionForm.setDescription(obj.getDescription());
                        liveMissionForm.setQubi(obj.getQubi());
                        liveMissionForm.setId(obj.getId());
                        liveMissionForm.setExpireTime(obj.getExpireTime());
                        liveMissionForm.setState(1);
                        liveMissionForm.setRaiseNum(obj.getRaiseNum());
                        liveMissionForm.setCompleteWaitTime(obj.getCompleteWaitTime());

                        // Accepting both updates the existing mission's state and shows the
                        // mission again, now with an expire time, which the new-mission handler
                        // does not set.
                        mView.updateMissionState(liveMissionForm, 1);
                        mView.showMission(liveMissionForm);
                    }
                }
                return true;
            }
        };

        MqttMessageAction<MqttMissionForm> mqttCompleteMissionAction = new MqttMessageAction<MqttMissionForm>(mLiveForm.getTopic(), MqttMissionForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttMissionForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 完成挑战 ====== ");

                if (obj != null) {
                    MqttUserForm user = obj.getUser();
                    if (user != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setUid(user.getUid());
                        liveMissionForm.setAvatar(user.getAvatar());
                        liveMissionForm.setNickName(user.getNickName());
                        liveMissionForm.setSex(user.getSex());
                        liveMissionForm.setDescription(obj.getDescription());
                        liveMissionForm.setQubi(obj.getQubi());
                        liveMissionForm.setId(obj.getId());
                        liveMissionForm.setStar(obj.getStar());
                        liveMissionForm.setState(2);
                        liveMissionForm.setRaiseNum(obj.getRaiseNum());

                        // Completion carries the star value and only updates state; it adds no
                        // action comment.
                        mView.updateMissionState(liveMissionForm, 2);
                    }
                }
                return true;
            }
        };

        MqttMessageAction<MqttMissionForm> mqttPriceRaiseMissionAction = new MqttMessageAction<MqttMissionForm>(mLiveForm.getTopic(), MqttMissionForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttMissionForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 加价成功 ====== ");

                if (obj != null) {
                    MqttUserForm user = obj.getUser();
                    if (user != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setUid(user.getUid());
                        liveMissionForm.setAvatar(user.getAvatar());
                        liveMissionForm.setNickName(user.getNickName());
                        liveMissionForm.setSex(user.getSex());
                        liveMissionForm.setDescription(obj.getDescription());
                        liveMissionForm.setQubi(obj.getQubi());
                        liveMissionForm.setId(obj.getId());
                        liveMissionForm.setState(3);
                        liveMissionForm.setRaiseNum(obj.getRaiseNum());
                        liveMissionForm.setPublisher(obj.getPublisher());
                        liveMissionForm.setExpireTime(obj.getExpireTime());

                        mView.updateMissionState(liveMissionForm, 3);
                        // A price raise also records the publisher and the new expire time, and
                        // posts an action line under code 11.
                        mView.showActionComment(liveMissionForm, 11);
                    }
                }
                return true;
            }
        };

        MqttMessageAction<MqttMissionForm> mqttTimeOutMissionAction = new MqttMessageAction<MqttMissionForm>(mLiveForm.getTopic(), MqttMissionForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttMissionForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 任务过期 ====== ");

                if (obj != null) {
                    MqttUserForm user = obj.getUser();
                    if (user != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setUid(user.getUid());
                        liveMissionForm.setAvatar(user.getAvatar());
                        liveMissionForm.setNickName(user.getNickName());
                        liveMissionForm.setSex(user.getSex());
                        liveMissionForm.setDescription(obj.getDescription());
                        liveMissionForm.setQubi(obj.getQubi());
                        liveMissionForm.setId(obj.getId());
                        liveMissionForm.setState(4);
                        liveMissionForm.setRaiseNum(obj.getRaiseNum());

                        mView.updateMissionState(liveMissionForm, 4);
                    }
                }
                return true;
            }
        };
        // Following the anchor arrives as a bare user form (type 10) and is shown only as an
        // action line with code 10.
        MqttMessageAction<MqttUserForm> mqttFollowAnchorMissionAction = new MqttMessageAction<MqttUserForm>(mLiveForm.getTopic(), MqttUserForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttUserForm obj, long time, String topic) {
                Log.d("LiveTheme", "====== 关注主播 ====== ");

                if (obj != null) {
                    LiveMissionForm liveMissionForm = new LiveMissionForm();
                    liveMissionForm.setUid(obj.getUid());
                    liveMissionForm.setAvatar(obj.getAvatar());
                    liveMissionForm.setNickName(obj.getNickName());
                    liveMissionForm.setSex(obj.getSex());
                    mView.showActionComment(liveMissionForm, 10);
                }
                return true;
            }
        };
        // Robot likes trigger the same animation message as real likes, but without a sender
        // bundle, so the like thread reads uid 0. When the like thread has not yet created
        // mHandler, the animation is skipped while the count below is still updated.
        MqttMessageAction<MqttRobotLikeForm> mqttRobotLikeAction = new MqttMessageAction<MqttRobotLikeForm>(mLiveForm.getTopic(), MqttRobotLikeForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttRobotLikeForm robotLikeForm, long time, String topic) {
                Log.d("LiveTheme", "====== 收到机器人赞 ====== ");
                if (robotLikeForm != null && topic.equals(mLiveForm.getTopic())) {
                    Handler handler = mHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LIKE_ANIMATION;
                        handler.sendMessage(msg);
                    }
                    // The long like count is narrowed to int before it is stored and shown.
                    mLiveForm.setLikeNum((int) robotLikeForm.getLikeNum());
                    mView.showLikeNum((int) robotLikeForm.getLikeNum());
                }
                return true;
            }
        };

        // A ban message always reaches the view: an empty payload is replaced by a default
        // ForbidForm.
        MqttMessageAction<ForbidForm> mqttForbidAction = new MqttMessageAction<ForbidForm>(mLiveForm.getTopic(), ForbidForm.class) {
            @Override
            public boolean onReceiveMqttMessage(ForbidForm obj, long msgId, String topic) {
                Log.d("LiveTheme", "====== 禁播 ====== ");
                if (obj != null) {
                    mView.forbidAnchor(obj);
                } else {
                    ForbidForm defaultForbid = new ForbidForm();
                    mView.forbidAnchor(defaultForbid);
                }
                return true;
            }
        };

        // System messages are shown as action lines with code 19. The sender name goes in the
        // nickname field and the text in the description.
        MqttMessageAction<MqttSystemForm> mqttSystemAction = new MqttMessageAction<MqttSystemForm>(mLiveForm.getTopic(), MqttSystemForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttSystemForm obj, long msgId, String topic) {
                Log.d("LiveTheme", "====== 系统消息 ====== ");
                if (topic.equals(mLiveForm.getTopic())) {
                    if (obj != null) {
                        LiveMissionForm liveMissionForm = new LiveMissionForm();
                        liveMissionForm.setNickName(obj.getFrom());
                        liveMissionForm.setDescription(obj.getCommentTxt());
                        liveMissionForm.setSysMessageType(obj.getType());
                        mView.showActionComment(liveMissionForm, 19);
                    }
                }
                return true;
            }
        };


        // Registration by type code. Code 1, for user likes, is registered on the like thread
        // instead, once its handler exists.
        MqttMsgHandler.getInstance().registerMsgAction(2, mqttJoinAction);
        MqttMsgHandler.getInstance().registerMsgAction(0, mqttCommentAction);
        MqttMsgHandler.getInstance().registerMsgAction(4, mqttExitAction);
        MqttMsgHandler.getInstance().registerMsgAction(8, mqttMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(9, mqttAcceptMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(11, mqttPriceRaiseMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(12, mqttTimeOutMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(10, mqttFollowAnchorMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(13, mqttCompleteMissionAction);
        MqttMsgHandler.getInstance().registerMsgAction(16, mqttRobotLikeAction);
        MqttMsgHandler.getInstance().registerMsgAction(17, mqttForbidAction);
        MqttMsgHandler.getInstance().registerMsgAction(19, mqttSystemAction);
    }

    /**
     * Cycles through the given colours, moving forward before reading and wrapping at the array
     * length. With a 3-colour array and a starting index of 0, successive calls read indices 1, 2,
     * 0, 1, and so on. A colour that cannot be read yields the default -1.
     */
    @Override
    public int getCommentTextColor(TypedArray commentsTextColors) {
        mCommentColorIndex++;
        if (mCommentColorIndex >= commentsTextColors.length()) {
            mCommentColorIndex = 0;
        }
        return commentsTextColors.getColor(mCommentColorIndex, -1);

    }


    /**
     * The mission id is stored before the request starts so the listener can pass it back to the
     * view with the result.
     */
    @Override
    public void getNextMission(TokenClient tokenClient, long liveId, long missionId) {
        mCurrentMissionId = missionId;
        List<Object> params = new ArrayList<Object>();
        params.add(liveId);
        params.add(missionId);
        // Lazily built once and reused, like the other loaders, with parameters in the order live
        // id, then mission id.
        if (mNextMissonLoader == null) {
            mNextMissonLoader = new GetNextMissionLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }
        mNextMissonLoader.init(nextMissionListener, null, params);
        mNextMissonLoader.loadData();
    }

    private LoadListener nextMissionListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int statecode, DataLoader.LoadType FlushOperation) {
            // A null result is still reported, as a null mission with the current id. The view is
            // therefore told the lookup finished even when there is no next mission. A failed
            // request (onLoadError) reports nothing.
            if (obj != null) {
                MissionDataForm missionDataForm = (MissionDataForm) obj;
                LiveMissionForm liveMissionForm = new LiveMissionForm();
                liveMissionForm.setUid(missionDataForm.getMissionUser().getUid());
                liveMissionForm.setAvatar(missionDataForm.getMissionUser().getAvatar());
                liveMissionForm.setNickName(missionDataForm.getMissionUser().getNickName());
                liveMissionForm.setSex(missionDataForm.getMissionUser().getSex());

                liveMissionForm.setDescription(missionDataForm.getMissionForm().getDescription());
                liveMissionForm.setQubi(missionDataForm.getMissionForm().getQubi());
                liveMissionForm.setId(missionDataForm.getMissionForm().getId());
                liveMissionForm.setCompleteWaitTime(missionDataForm.getMissionForm().getCompleteWaitTime());
                // Unlike the MQTT handlers, the state here comes from the server's status field
                // instead of a fixed code.
                liveMissionForm.setState(missionDataForm.getMissionForm().getStatus());
                liveMissionForm.setRaiseNum(missionDataForm.getMissionForm().getRaiseNum());

                mView.showNextMission(liveMissionForm, mCurrentMissionId);
            } else {
                mView.showNextMission(null, mCurrentMissionId);
            }
        }

        @Override
        public void onLoadError(int errorType, Object obj, DataLoader.LoadType FlushOperation) {

        }
    };

    /**
     * Cancels the pending like and audience requests, unregisters every type code used here,
     * including code 1 from the like thread, and then stops the like thread.
     */
    @Override
    public void onStop() {
        if (mLikeLiveLoader != null) {
            mLikeLiveLoader.cancel();
        }
        if (mLiveViewerLoader != null) {
            mLiveViewerLoader.cancel();
        }

        MqttMsgHandler.getInstance().unregisterMsgAction(2);
        MqttMsgHandler.getInstance().unregisterMsgAction(1);
        MqttMsgHandler.getInstance().unregisterMsgAction(0);
        MqttMsgHandler.getInstance().unregisterMsgAction(4);
        MqttMsgHandler.getInstance().unregisterMsgAction(8);
        MqttMsgHandler.getInstance().unregisterMsgAction(9);
        MqttMsgHandler.getInstance().unregisterMsgAction(11);
        MqttMsgHandler.getInstance().unregisterMsgAction(12);
        MqttMsgHandler.getInstance().unregisterMsgAction(10);
        MqttMsgHandler.getInstance().unregisterMsgAction(13);
        MqttMsgHandler.getInstance().unregisterMsgAction(16);
        MqttMsgHandler.getInstance().unregisterMsgAction(17);
        MqttMsgHandler.getInstance().unregisterMsgAction(19);

        if (mHandler != null) {
            // Pending animation messages are dropped first, so none are handled after the view has
            // stopped.
            mHandler.removeMessages(MSG_LIKE_ANIMATION);
        }
        if (mLikeProcessLooper != null) {
            // Quitting makes Looper.loop return, so LikeProcessThread.run ends; the next onStart
            // sees a dead thread and starts a new one.
            mLikeProcessLooper.quit();
        }
    }

    /**
     * Runs its own message loop so that like messages are handled on this thread and not on the
     * MQTT callback thread. Its handler's calls to mView.showLikeAnimation run on this background
     * thread too.
     */
    class LikeProcessThread extends Thread {

        @Override
        public void run() {
            // prepare must come before myLooper and before the Handler is built, because both need
            // a looper attached to the current thread.
            Looper.prepare();
            mLikeProcessLooper = Looper.myLooper();
            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_LIKE_ANIMATION:
                            Bundle data = msg.getData();
                            long uid = 0;
                            // getData on an Android Message creates an empty Bundle when none was
                            // set, so messages without a sender, such as robot likes, yield uid 0.
                            if (data != null) {
                                uid = data.getLong(DATA_SENDER_UID);
                            }
                            mView.showLikeAnimation(uid);
                            break;
                        default:
                            break;
                    }
                }
            };

            // Registered here rather than in onStart because it uses mHandler without a null
            // check, and mHandler exists only from this point.
            mqttLikeAction = new MqttMessageAction<MqttLikeForm>(mLiveForm.getTopic(), MqttLikeForm.class) {
                @Override
                public boolean onReceiveMqttMessage(MqttLikeForm obj, long time, String topic) {
                    Log.d("LiveTheme", "======收到赞======");
                    if (topic.equals(mLiveForm.getTopic())) {
                        // obj is used without a null check here, unlike the other actions.
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_LIKE_ANIMATION;
                        Bundle data = new Bundle();
                        MqttUserForm sender = obj.getSender();
                        // The sender uid is attached only when a sender is present; otherwise the
                        // handler falls back to uid 0.
                        if (sender != null) {
                            data.putLong(DATA_SENDER_UID, obj.getSender().getUid());
                            msg.setData(data);
                        }
                        mHandler.sendMessage(msg);
                        mLiveForm.setLikeNum((int) obj.getLikeNum());
                        mView.showLikeNum((int) obj.getLikeNum());
                    }
                    return true;
                }
            };
            // Registering under type code 1 is the last step before the loop starts, so the
            // handler is ready by the time likes arrive.
            MqttMsgHandler.getInstance().registerMsgAction(1, mqttLikeAction);

            // Blocks and handles messages until mLikeProcessLooper.quit() is called from onStop.
            Looper.loop();
        }
    }
}
