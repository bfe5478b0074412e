/*
 * Contract for a stream job fed by a DataSource: start and stop it, query flow size and packet
 * count, and receive start, stop and error callbacks.
 */
package com.duanqu.qupai.mediaplayer;

public interface Transcoder {
    void start();

    void stop();

    long getFlowSize();

    long getPacketCount();

    void setInfoListener(OnInfoListener listener);

    void setErrorListener(OnErrorListener listener);

    void setDataSource(DataSource source);

    interface OnInfoListener {
        void onStart(Transcoder transcoder);

        void onStop(Transcoder transcoder);
    }

    interface OnErrorListener {
        void onError(Transcoder transcoder, int error);
    }
}
