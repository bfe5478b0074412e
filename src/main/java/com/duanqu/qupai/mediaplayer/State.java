/*
 * Operations QuPlayerExt routes through its current state, one implementation per state.
 */
package com.duanqu.qupai.mediaplayer;

interface State {
    int prepare();

    void start();

    void pause();

    void resume();

    void stop();
}
