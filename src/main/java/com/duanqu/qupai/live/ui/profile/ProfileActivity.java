package com.duanqu.qupai.live.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.app.QuLiveApplication;
import com.duanqu.qupai.live.dao.bean.NoticeForm;
import com.duanqu.qupai.live.services.MsgRemiderService;
import com.duanqu.qupai.live.ui.base.BaseActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * "我"模块事件接收类
 *
 */
public class ProfileActivity extends BaseActivity {

    private ProfileFragment fragment;
    private int messageNum;
    /**
     *  新消息接收，监听类
     */
    private final PropertyChangeListener unreadListener = new PropertyChangeListener(){

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Log.d("ProfileActivity", "====== propertyChange ======");
            NoticeForm n = (NoticeForm) evt.getSource();
            messageNum = n.getMessageNum();
            if(fragment != null){
                if(messageNum  > 0) {
                    if(messageNum >= 99){
                        fragment.setNewMessageNum("99+");
                    }else{
                        fragment.setNewMessageNum(String.valueOf(messageNum));
                    }

                }else{
                    fragment.setNewMessageNum("");
                }
            }

        }

    };
    private NoticeForm notice  = new NoticeForm();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        // 将提示文字传入“我”模块Fragment
        String text = getIntent().getStringExtra("newMessage");
        if (savedInstanceState == null) {
            fragment = ProfileFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        } else {
            fragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.root_container);
        }
        if(text != null&&!"".equals(text)){
            fragment.setMessageText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NoticeForm nf = getNotice();
        nf.addPropertyChangeListener("message", unreadListener);
        Intent localIntent = new Intent(this, MsgRemiderService.class); //"消息"轮询启动
        localIntent.putExtra("type", 1);
        localIntent.putExtra("time", 10000L);
        startService(localIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NoticeForm nf = getNotice();
        nf.removePropertyChangeListener("message", unreadListener);
        Intent localIntent = new Intent(this, MsgRemiderService.class);
        stopService(localIntent);
    }

    /**
     * 启动“我”模块
     */
    public static void startActivity(Context context){
            Intent intent = new Intent(context, ProfileActivity.class);
            context.startActivity(intent);

    }

    @Override
    protected void registMessageLooper() {

        QuLiveApplication.getMessageLooperSender(getApplicationContext()).registerMessageNotice(this, notice);
    }

    @Override
    protected void unregisterMessageLopper() {
        QuLiveApplication.getMessageLooperSender(getApplicationContext()).unregisterMessageNotice(this);
    }
    public NoticeForm getNotice() {
        return notice;
    }

}
