/*
 * Observable holder for an unread-message count and a follow flag that notifies registered
 * PropertyChangeListeners. Listeners subscribe per property name, MESSAGE or FOLLOW. setNoticeForm
 * merges a newly received NoticeForm into this one and fires at most one event per call, while the
 * plain setters change fields without any notification.
 */
package com.duanqu.qupai.live.dao.bean;

import android.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class NoticeForm implements Serializable {
    public static final String MESSAGE = "message";
    public static final String FOLLOW = "follow";
    private static final long serialVersionUID = -7030176536157214495L;
    private int messageNum;
    private int followNum;
    /**
     * Assigned only in the constructor, so every listener registers on and is notified through
     * this one instance.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public NoticeForm() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFollowNum() {
        return followNum;
    }


    /**
     * Replaces the count rather than adding to it. PropertyChangeSupport skips the event when the
     * old and new values are equal, so a count of 3 followed by setMessage(3) notifies no one,
     * while 3 followed by 5 fires MESSAGE with 3 and 5.
     */
    public void setMessage(int newAddMessageNum) {
        int oldMessageNum = getMessageNum();
        this.messageNum = newAddMessageNum;
        Log.d("NoticeForm", "====== oldValue is " + oldMessageNum + " ====== messageNum is " + messageNum);
        firePropertyChange(MESSAGE, oldMessageNum, newAddMessageNum);
    }

    /**
     * Always reports the change as 0 to 1, whatever followNum held before, so FOLLOW listeners are
     * notified on every call.
     */
    public void setFollow() {
        this.followNum = 1;
        firePropertyChange(FOLLOW, 0, followNum);
    }

    public void addPropertyChangeListener(String filedName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(filedName, listener);
    }

    public void removePropertyChangeListener(String filedName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(filedName, listener);

    }

    private void firePropertyChange(String propertyName, int oldValue, int newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

    }

    private void firePropertyChange(String propertyName, long oldValue, long newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

    }

    public void setNoticeForm(NoticeForm nf) {
        // A null argument is ignored, leaving both the state and the listeners untouched.
        if (nf != null) {
            setNewVales(nf);
        }
    }

    /**
     * Message changes take priority. When the counts differ only MESSAGE fires, and FOLLOW is
     * considered only when they match and nf has followNum 1; e.g. this=2 with nf={5,1} fires
     * MESSAGE only.
     */
    private void setNewVales(NoticeForm nf) {
        if (messageNum != nf.getMessageNum()) {
            setMessage(nf.getMessageNum());
        } else if (nf.getFollowNum() == 1) {
            setFollow();
        }
    }

	/**
	 * Equality and hashCode use messageNum alone, so two forms that differ only in followNum
	 * compare equal and share a hash.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof NoticeForm && (messageNum == ((NoticeForm)o).getMessageNum()) ;
	}

	@Override
	public int hashCode() {
		return messageNum;
	}

	@Override
	public String toString() {
		return "NoticeForm{" +
				", messageNum=" + messageNum +                
				"}";
	}
}
