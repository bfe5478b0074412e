/*
 * Forwards integer and long metric updates to the shared DataCollectTrunk singleton, and turns
 * discarded-frame notifications into a live event bus dispatch. The constructor runs the native
 * _initialize step during construction.
 */
package com.duanqu.qupai.logger.data.collect;

import android.os.Bundle;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.logger.event.LiveEventBus;

public class PushCollector extends ANativeObject {
    /**
     * One bundle is reused for every dispatch, so each discard event overwrites the previous count
     * in the same instance handed to the bus.
     */
    private Bundle mDroppedDataBundle = new Bundle();

    public PushCollector() {
        _initialize();
    }

    private static final int EVENT_TYPE_DISCARD_FRAMES = 1;

    public void addLongValue(int key, long value) {
        DataCollectTrunk.getInstance().addLongValue(key, value);
    }

    public void addIntValue(int key, int value) {
        DataCollectTrunk.getInstance().addIntValue(key, value);
    }

    public void putLongValue(int key, long value) {
        DataCollectTrunk.getInstance().putLongValue(key, value);
    }

    public void putIntValue(int key, int value) {
        DataCollectTrunk.getInstance().putIntValue(key, value);
    }

    /**
     * Only type 1 is handled; any other type is ignored.
     */
    public void notifyEvent(int type, int args1) {
        switch (type) {
            case EVENT_TYPE_DISCARD_FRAMES:
                // forward the discarded frame count to the live event bus
                mDroppedDataBundle.putInt("discard-frames", args1);
                LiveEventBus.getInstance().dispatchEvent(7, mDroppedDataBundle);
                break;
        }
    }

    private native void _initialize();
}
