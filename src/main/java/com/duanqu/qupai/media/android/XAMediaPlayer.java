/*
 * Wraps a native media player whose operations are native methods. Native initialization runs on
 * the thread of the Looper given to the constructor, and the constructor blocks until it is done.
 * The notify methods pack stream info, state, progress and error codes into messages on that same
 * Handler. The static CALLBACK shared by all instances takes the player from msg.obj and forwards
 * each event to its Client on the looper thread.
 */
package com.duanqu.qupai.media.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.CopyStream;
import com.duanqu.qupai.utils.ThreadUtil;

public final class XAMediaPlayer extends ANativeObject {

    static {
        // Runs once when the class loads, before any instance can call nativeInitialize.
        nativeClassInitialize();
    }

    public XAMediaPlayer(Client c, Looper l) {
        _Client = c;
        _Handler = new Handler(l, CALLBACK);

        // On the looper's own thread, posting and waiting would deadlock, because the looper could
        // not run the message while the constructor blocks it, so initialization runs directly.
        if (Looper.myLooper() == l) {
            nativeInitialize();
        } else {
            _Handler.obtainMessage(WHAT_INITIALIZE, this).sendToTarget();
            synchronized (this) {
                // Rechecks after every wakeup and waits only while initCheck is false, so a
                // notifyAll that comes before the wait is not missed.
                while (!initCheck()) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    /**
     * Initialization and callbacks run on the main thread; a caller on another thread blocks until
     * the main looper handles WHAT_INITIALIZE.
     */
    public XAMediaPlayer(Client c) {
        this(c, Looper.getMainLooper());
    }

    public void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    public void setStream(CopyStream stream) {
        nativeSetStream(stream);
    }

    public int prepare() {
        return nativePrepare();
    }

    public void start() { nativeStart(); }

    public void pause() { nativePause(); }

    public void stop() {
        nativeStop();
    }

    public void release() {
        nativeRelease();
    }

    public void dispose() { nativeDispose(); }

    public boolean isPlaying() {return nativePlaying(); }

    public void setMute(boolean mute) { nativeSetMute(mute); }

    public void setVolumeLevel(int level) { nativeSetVolumeLevel(level); }

    public interface Client {

        public void onError(XAMediaPlayer player, int ec);

        public void onVideoStreamInfo(XAMediaPlayer player, int width, int height, int fps, int nframe);

        public void onState(int state);

        public void onProgress(long progress);
    }

    public Client getClient() {
        return _Client;
    }

    /*
     * implement by native
     */

    private static native void nativeClassInitialize();

    private native void nativeInitialize();

    private native void nativeSetSurface(Surface surface);

    private native void nativeSetStream(CopyStream stream);

    private native int nativePrepare();

    private native void nativeStart();

    private native void nativePause();

    private native void nativeStop();

    private native void nativeRelease();

    private native void nativeDispose();

    private native boolean nativePlaying();
    private native void nativeSetMute(boolean mute);
    private native void nativeSetVolumeLevel(int level);

    private void notifyVideoStreamInfo(int width, int height, int fps, int nframe) {
        // Order matters: the WHAT_INFO handler unpacks by index as width, height, fps, frame
        // count.
        int[] streamInfo = new int[4];
        streamInfo[0] = width;
        streamInfo[1] = height;
        streamInfo[2] = fps;
        streamInfo[3] = nframe;

        Message msg = Message.obtain();
        msg.what = WHAT_INFO;
        msg.obj = this;
        Bundle data = new Bundle();
        data.putIntArray(STREAMINFO_KEY, streamInfo);
        msg.setData(data);

        _Handler.sendMessage(msg);
    }

    private void notifyState(int state) {
        // The state fits in arg1, so no Bundle is needed.
        _Handler.obtainMessage(WHAT_STATE, state, 0, this).sendToTarget();
    }

    private void notifyProgress(long progress) {
        // Progress is a long and cannot fit in the int arg fields, so it travels in a Bundle.
        Message msg = Message.obtain();
        msg.what = WHAT_PROGRESS;
        msg.obj = this;

        Bundle data = new Bundle();
        data.putLong(STREAMINFO_PROGRESS, progress);
        msg.setData(data);

        _Handler.sendMessage(msg);
    }

    private void notifyError(int ec) {
        _Handler.obtainMessage(WHAT_ERROR, ec, 0, this).sendToTarget();
    }

    private static final String TAG="XAMediaPlayer";
    private static final String STREAMINFO_KEY="STREAMINFO_KEY";
    private static final String STREAMINFO_PROGRESS="STREAMINFO_PROGRESS_KEY";

    private static final   int WHAT_INITIALIZE  = 1;
    private static final   int WHAT_ERROR       = 2;
    private static final   int WHAT_INFO        = 3;
    private static final   int WHAT_STATE       = 4;
    private static final   int WHAT_PROGRESS    = 5;

    private final Client _Client;
    private final Handler _Handler;


    /**
     * Static, so it holds no player; each message names its target through msg.obj.
     */
    private static final Handler.Callback CALLBACK =
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final XAMediaPlayer self = (XAMediaPlayer)msg.obj;
                    switch(msg.what){
                        case WHAT_INITIALIZE : {
                            self.nativeInitialize();
                            // Wakes the constructor waiting on this same monitor.
                            synchronized (self){
                                self.notifyAll();
                            }
                        } break;
                        case WHAT_ERROR : {
                            // A null client is allowed; events are then dropped.
                            if(self.getClient() != null) {
                                self.getClient().onError(self, msg.arg1);
                            }
                        } break;
                        case WHAT_INFO : {
                            if (self.getClient() != null) {
                                Bundle data = msg.getData();
                                int[] streamInfo = data.getIntArray(STREAMINFO_KEY);
                                self.getClient().onVideoStreamInfo(self, streamInfo[0], streamInfo[1], streamInfo[2], streamInfo[3]);
                            }
                        } break;
                        case WHAT_STATE: {
                            if (self.getClient() != null) {
                                self.getClient().onState(msg.arg1);
                            }
                        } break;
                        case WHAT_PROGRESS: {
                            if (self.getClient() != null) {
                                Bundle data = msg.getData();
                                long progress = data.getLong(STREAMINFO_PROGRESS);
                                self.getClient().onProgress(progress);
                            }
                        } break;
                    }

                    return false;
                }
            };

}
