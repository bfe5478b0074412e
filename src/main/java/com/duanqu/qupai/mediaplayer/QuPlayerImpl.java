/*
 * Java side of a natively implemented player: each QuPlayer method forwards to a matching native
 * method on this object. Native setup runs in two steps: nativeClassInitialize when the class
 * loads, and nativeInitialize in the constructor. Events travel the other way through the private
 * notify methods, which post messages to a Handler. The Handler's callback turns each message kind
 * into a call on the error or info listener. Because the Handler is created in the constructor,
 * listener callbacks run on the Looper of the thread that built the player.
 */
package com.duanqu.qupai.mediaplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.duanqu.qupai.jni.ANativeObject;

import java.io.File;

class QuPlayerImpl extends ANativeObject implements QuPlayer {
    private final static String STREAMINFO_KEY = "STREAMINFO_KEY";
    /**
     * Message codes shared by the notify methods and CALLBACK: each notify posts one code, and
     * CALLBACK's switch dispatches on it.
     */
    private static final int WHAT_PLAYER_INITIALIZE = 1;
    private static final int WHAT_PLAYER_ERROR = 2;
    private static final int WHAT_PLAYER_VIDEO_INFO = 3;
    private static final int WHAT_PLAYER_BUFFER_QUEUE_COUNT = 4;
    private static final int WHAT_PLAYER_PROGRESS = 5;
    private static final int WHAT_PLAYER_START = 6;
    private static final int WHAT_PLAYER_STOP = 7;
    /**
     * Bundle key under which notifyProgress stores the long progress and from which CALLBACK reads
     * it back.
     */
    private static final String STREAMINFO_PROGRESS = "STREAMINFO_PROGRESS_KEY";
    private static final String TAG = "QuPlayerImpl";
    /**
     * Bound to the constructing thread's Looper; the Handler constructor throws if that thread has
     * none.
     */
    private Handler _Handler;
    private QuPlayer.OnErrorListener _ErrorListener;
    private QuPlayer.OnInfoListener _InfoListener;
    private String _CachePath;
    /**
     * Runs on the Handler's thread. Listener fields are read at dispatch time, so a listener set
     * or cleared after a message is posted still governs that message.
     */
    private final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only the initialize case uses qp. Other messages may carry a null obj, which the
            // cast accepts.
            QuPlayerImpl qp = (QuPlayerImpl) msg.obj;
            switch (msg.what) {
                case WHAT_PLAYER_INITIALIZE: {
                    // Initializes native state on this thread, then wakes every thread waiting on
                    // qp's monitor. The notifyAll must hold that monitor, or it throws
                    // IllegalMonitorStateException.
                    qp.nativeInitialize();
                    synchronized (qp) {
                        qp.notifyAll();
                    }
                    break;
                }
                case WHAT_PLAYER_ERROR: {
                    if (_ErrorListener != null)
                        _ErrorListener.onError(msg.arg1);
                    break;
                }
                case WHAT_PLAYER_VIDEO_INFO: {
                    if (_InfoListener != null)
                        _InfoListener.onVideoStreamInfo(msg.arg1, msg.arg2);
                    break;
                }
                case WHAT_PLAYER_STOP: {
                    if (_InfoListener != null)
                        _InfoListener.onStop();
                    break;
                }
                case WHAT_PLAYER_START: {
                    if (_InfoListener != null)
                        _InfoListener.onStart();
                    break;
                }
                case WHAT_PLAYER_PROGRESS: {
                    if (_InfoListener != null) {
                        // Progress travels in the Bundle because it is a long, and arg1 and arg2
                        // hold only ints.
                        Bundle data = msg.getData();
                        long progress = data.getLong(STREAMINFO_PROGRESS);
                        _InfoListener.onProgress(progress);
                    }
                    break;
                }
                case WHAT_PLAYER_BUFFER_QUEUE_COUNT: {
                    if (_InfoListener != null)
                        _InfoListener.onAndroidBufferQueueCount(msg.arg1);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets Handler fall back to its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    };

    /**
     * Native setup comes first. The Handler is then created on the calling thread, which fixes
     * where listener callbacks run.
     */
    public QuPlayerImpl() {
        nativeInitialize();
        _Handler = new Handler(CALLBACK);
    }

    @Override
    public void setInfoListener(QuPlayer.OnInfoListener listener) {
        _InfoListener = listener;
    }

    @Override
    public void setErrorListener(QuPlayer.OnErrorListener listener) {
        _ErrorListener = listener;
    }

    @Override
    public void setDataSource(final DataSpec data) {
        nativeSetDataSpec(data);
    }

    @Override
    public void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        nativeSetLooping(looping);
    }

    @Override
    public void setMute(boolean mute) {
        nativeSetMute(mute);
    }

    @Override
    public void setVolumeLevel(int level) {
        nativeSetVolume(level);
    }

    @Override
    public int getMaxVolumeLevel() {
        return nativeGetMaxVolumeLevel();
    }

    @Override
    public int getMinVolumeLevel() {
        return nativeGetMinVolumeLevel();
    }

    @Override
    public int getVolumeLevel() {
        return nativeGetVolumeLevel();
    }

    /**
     * Creates the directory tree when it is missing, then passes the path to native code; the
     * native call is made whether or not mkdirs succeeds. A null path makes new File throw
     * NullPointerException before native code is reached.
     */
    @Override
    public void setCachePath(String path) {
        _CachePath = path;
        File f = new File(_CachePath);
        if (!f.exists())
            f.mkdirs();
        nativeSetCachePath(path);
    }

    @Override
    public void setDataCache(DataCache cache) {
        nativeSetDataCache(cache);
    }

    /**
     * Returns the native result unchanged; QuPlayerExt treats 0 as success.
     */
    @Override
    public int prepare() {
        return nativePrepare();
    }

    @Override
    public void seekTo(long positon) {
        nativeSeekTo(positon);
    }

    @Override
    public void start() {
        nativeStart();
    }

    @Override
    public void pause() {
        nativePause();
    }

    @Override
    public void resume() {
        nativeResume();
    }

    @Override
    public void stop() {
        nativeStop();
    }

    @Override
    public void release() {
        nativeRelease();
    }

    @Override
    public void dispose() {
        nativeDispose();
    }

    @Override
    public boolean isPlaying() {
        return nativePlaying();
    }

    @Override
    public void startStream() {
        nativeStartStream();
    }

    @Override
    public void stopStream() {
        nativeStopStream();
    }

    /**
     * Posts with a null obj; CALLBACK needs only the code to call onStart.
     */
    private void notifyStart() {
        _Handler.obtainMessage(WHAT_PLAYER_START).sendToTarget();
    }

    private void notifyStop() {
        _Handler.obtainMessage(WHAT_PLAYER_STOP).sendToTarget();
    }

    /**
     * Width and height travel in arg1 and arg2 and reach onVideoStreamInfo in that order.
     */
    private void notifyVideoStreamInfo(int width, int height) {
        _Handler.obtainMessage(WHAT_PLAYER_VIDEO_INFO, width, height).sendToTarget();
    }

    private void notifyBufferQueueCount(int count) {
        _Handler.obtainMessage(WHAT_PLAYER_BUFFER_QUEUE_COUNT,
                count, 0, this).sendToTarget();
    }

    /**
     * Builds the message by hand because the long progress needs a Bundle. obj is set to this, but
     * CALLBACK reads only the Bundle for this code.
     */
    private void notifyProgress(long progress) {
        Message msg = Message.obtain();
        msg.what = WHAT_PLAYER_PROGRESS;
        msg.obj = this;
        Bundle bundle = new Bundle();
        bundle.putLong(STREAMINFO_PROGRESS, progress);
        msg.setData(bundle);
        _Handler.sendMessage(msg);
    }

    /**
     * The error code rides in arg1 and becomes onError's argument.
     */
    private void notifyError(int error) {
        _Handler.obtainMessage(WHAT_PLAYER_ERROR, error, 0, this).sendToTarget();
    }

    /**
     * Called once from the static initializer below, before any instance exists.
     */
    private static native void nativeClassInitialize();

    private native void nativeInitialize();

    private native void nativeSetLooping(final boolean looping);

    private native void nativeSetDataSpec(DataSpec data);

    private native void nativeSetSurface(Surface surface);

    private native void nativeSetCachePath(String path);

    private native void nativeSetMute(boolean mute);

    private native void nativeSetVolume(int volumeLevel);

    private native int nativeGetMaxVolumeLevel();

    private native int nativeGetMinVolumeLevel();

    private native int nativeGetVolumeLevel();

    private native void nativeSetDataCache(DataCache dc);

    private native int nativePrepare();

    private native void nativeSeekTo(long positon);

    private native void nativeStart();

    private native void nativePause();

    private native void nativeStartStream();

    private native void nativeStopStream();

    private native void nativeResume();

    private native void nativeStop();

    private native void nativeRelease();

    private native void nativeDispose();

    private native boolean nativePlaying();

    static {
        // Runs when the class is first loaded, so nativeClassInitialize precedes the constructor's
        // nativeInitialize.
        nativeClassInitialize();
    }
}
