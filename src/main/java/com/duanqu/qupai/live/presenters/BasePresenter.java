/*
 * Shared presenter contract whose single hook, onStop, the implementations here use to cancel
 * outstanding loads.
 */
package com.duanqu.qupai.live.presenters;

public interface BasePresenter {
    void onStop();
}
