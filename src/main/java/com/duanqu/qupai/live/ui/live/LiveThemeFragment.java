/*
 * Base fragment for live room themes that reads its theme style id and live form from its
 * arguments, inflates views through an inflater wrapped in that theme, and switches theme when a
 * style message arrives over MQTT. setArgs must be called before the fragment is created, because
 * onCreate reads the arguments back through retrieveArgs. It then uses the live form's topic to
 * build the style listener registered under message type 5. A theme change updates this fragment's
 * id, the host LiveThemeActivity and the live form's style key together.
 */
package com.duanqu.qupai.live.ui.live;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttStyleForm;
import com.duanqu.qupai.live.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.live.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.live.ui.base.BaseFragment;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.support.http.token.TokenClient;

/**
 * 各大主题间公用的方法
 */
public class LiveThemeFragment extends BaseFragment {

    public static final String EXTRA_THEME_ID = "extra_theme_id";
    public static final String EXTRA_LIVE_FORM = "extra_live_form";
    protected int mThemeId;
    protected NewLiveForm mLiveForm;
    /**
     * Set only by getThemeInflater, so getTheme returns null until a view has been inflated
     * through it.
     */
    private Resources.Theme mTheme;

    protected TokenClient mTokenClient;
    private MqttMessageAction<MqttStyleForm> mqttStyleAction;


    public void changeTheme(int styleId,String key) {
        this.mThemeId = styleId;
        ((LiveThemeActivity)getActivity()).changeTheme(mThemeId, key);
        mLiveForm.setStyleKey(key);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrieveArgs();

        // The host must be a LiveThemeActivity, as the casts here and in changeTheme require.
        mTokenClient = ((LiveThemeActivity)getActivity()).getTokenClient();
        mqttStyleAction
                = new MqttMessageAction<MqttStyleForm>(mLiveForm.getTopic(), MqttStyleForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttStyleForm mqttStyleForm, long l, String topId) {
                // Messages for other topics are ignored. A key that maps to a theme id of zero or
                // less is ignored too, leaving the theme unchanged.
                if(topId.equals(mLiveForm.getTopic())){
                    //收到换皮肤的动作
                    String key = mqttStyleForm.getKey();
                    int themeId = LiveStyleKeyUtil.getThemeId(key);
                    if (themeId > 0) {
                        changeTheme(themeId, key);
                    }
                }
                return true;
            }
        };

        // 5: 换皮肤消息类型
        MqttMsgHandler.getInstance().registerMsgAction(5,mqttStyleAction);
    }

    protected LayoutInflater getThemeInflater(LayoutInflater inflater) {
        // The wrapper lets theme attributes in the inflated layout resolve against mThemeId; a
        // later change to mThemeId affects only inflaters made after it.
        ContextThemeWrapper mContextWrapper = new ContextThemeWrapper(getActivity(), mThemeId);
        mTheme = mContextWrapper.getTheme();
        return inflater.cloneInContext(mContextWrapper);
    }

    public Resources.Theme getTheme() {
        return mTheme;
    }

    private void retrieveArgs() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("there's no EXTRA_LIVE_FORM");
        }
        // Without the theme key the style falls back to LiveTheme_Show. Without the live form key
        // mLiveForm stays null, and onCreate needs it for the topic.
        mThemeId = args.getInt(EXTRA_THEME_ID, R.style.LiveTheme_Show);
        mLiveForm = (NewLiveForm) args.getSerializable(EXTRA_LIVE_FORM);
    }

    /**
     * 更新直播Id
     * @param liveId 直播id
     */
    public void updateLiveId(long liveId) {
        mLiveForm.setId(liveId);
        //更新直播间状态为直播中
        mLiveForm.setStatus(1);
    }

    protected void setArgs(int themeId, NewLiveForm newLiveForm) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_THEME_ID, themeId);
        bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        setArguments(bundle);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed only while it is still this fragment's own: on a theme change the new fragments
        // have already registered theirs.
        MqttMsgHandler.getInstance().unregisterMsgAction(5, mqttStyleAction);
    }
}
