/*
 * Start/stop pair for a debug-info presenter; it does not extend BasePresenter and declares its
 * own onStop.
 */
package com.duanqu.qupai.live.presenters;

public interface DebugInfoPresenter {


    void onStart() ;

    void onStop();
}
