/*
 * Keeps one NoticeForm per registered Activity in a HashMap. setNoticeChange pushes a new state
 * into every registered form at once. Entries hold the Activity until unregisterMessageNotice is
 * called, and the map has no synchronization.
 */
package com.duanqu.qupai.live.app;

import android.app.Activity;

import com.duanqu.qupai.live.dao.bean.NoticeForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MessageLooperSender {
    private Map<Activity, NoticeForm> notification;

    public MessageLooperSender() {
        notification = new HashMap<>();
    }

    public void registerMessageNotice(Activity key) {
        // Registers a blank NoticeForm; registering the same Activity again replaces its earlier
        // form.
        registerMessageNotice(key, new NoticeForm());
    }

    public void registerMessageNotice(Activity key, NoticeForm noticeForm) {
        notification.put(key, noticeForm);
    }

    public void unregisterMessageNotice(Activity key) {
        notification.remove(key);
    }

    /**
     * Copies the given form into each registered form in place, so holders of forms from
     * getMessageNotice see the change; with nothing registered it does nothing.
     */
    public void setNoticeChange(NoticeForm noticeForm) {
        Collection<NoticeForm> noticeForms = notification.values();
        for (NoticeForm n : noticeForms) {
            n.setNoticeForm(noticeForm);
        }
    }

    public NoticeForm getMessageNotice(Activity key) {
        return notification.get(key);
    }
}
