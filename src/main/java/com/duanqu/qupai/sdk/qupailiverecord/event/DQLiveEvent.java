/*
 * Pairs an int event type with an optional Android Bundle payload; the one-argument constructor
 * leaves the bundle null, so getBundle can return null.
 */
package com.duanqu.qupai.sdk.qupailiverecord.event;

import android.os.Bundle;

public class DQLiveEvent {
    private int mType;

    private Bundle mBundle;

    public DQLiveEvent(int type) {
        mType = type;
    }

    public DQLiveEvent(int type, Bundle bundle) {
        mType = type;
        mBundle = bundle;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }
}
