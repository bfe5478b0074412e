package com.duanqu.qupai.tracking;

/**
 * Analytics hook for a screen. This base tracker records nothing; subclasses send to a backend.
 */
public class Tracker {

    public void onResume() {
    }

    public void onPause() {
    }

    public void sendEvent(String event) {
    }
}
