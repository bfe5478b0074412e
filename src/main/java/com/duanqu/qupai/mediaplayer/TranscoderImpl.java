/*
 * Transcoder backed by native methods: calls forward to native code, and the private notify
 * methods post messages to a Handler whose callback invokes the listeners with this transcoder.
 * The Handler belongs to the constructing thread's Looper, so listener callbacks run there.
 * Class-level native setup happens at class load, and per-object setup happens in the constructor
 * before the Handler is made.
 */
package com.duanqu.qupai.mediaplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class TranscoderImpl implements Transcoder {
    private static final String TAG = "TranscoderImpl";
    /**
     * Codes posted by the notify methods and dispatched in CALLBACK.
     */
    private static final int WHAT_TRANSCODER_START = 1;
    private static final int WHAT_TRANSCODER_STOP = 2;
    private static final int WHAT_TRANSCODER_ERROR = 3;
    private Handler _Handler;
    private OnErrorListener _ErrorListener;
    private OnInfoListener _InfoListener;
    /**
     * Each message carries this as obj, which is cast back to Transcoder for the listener.
     * Returning false lets the plain Handler's no-op handleMessage run afterwards.
     */
    private final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TRANSCODER_START: {
                    if (_InfoListener != null)
                        _InfoListener.onStart((Transcoder) msg.obj);
                    break;
                }
                case WHAT_TRANSCODER_STOP: {
                    Log.i(TAG, "CopyStream complete");
                    if (_InfoListener != null)
                        _InfoListener.onStop((Transcoder) msg.obj);
                    break;
                }
                case WHAT_TRANSCODER_ERROR: {
                    if (_ErrorListener != null)
                        _ErrorListener.onError((Transcoder) msg.obj, msg.arg1);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    public TranscoderImpl() {
        nativeInitialize();
        _Handler = new Handler(CALLBACK);
    }

    /**
     * Unpacks the DataSource into its URI and its seekable, cacheable and looping flags;
     * getPosition is not passed. A null source throws NullPointerException here.
     */
    @Override
    public void setDataSource(DataSource source) {
        nativeSetDataSource(source.getUri(),
                source.seekable(), source.cacheable(),
                source.isLooping());
    }

    @Override
    public void start() {
        nativeStart();
    }

    @Override
    public void stop() {
        nativeStop();
    }

    /**
     * Not part of Transcoder, so callers need a TranscoderImpl reference to release native
     * resources.
     */
    public void dispose() {
        nativeDispose();
    }

    public long getFlowSize() {
        return nativeGetFlowSize();
    }

    public long getPacketCount() {
        return nativeGetPacketCount();

    }

    public void setInfoListener(OnInfoListener listener) {
        _InfoListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        _ErrorListener = listener;
    }

    private void notifyStart() {
        _Handler.obtainMessage(WHAT_TRANSCODER_START, this).sendToTarget();
    }

    /**
     * Posts the stop code, so completion reaches listeners as onStop.
     */
    private void notifyCompletion() {
        _Handler.obtainMessage(WHAT_TRANSCODER_STOP, this).sendToTarget();
    }

    /**
     * The error code travels in arg1.
     */
    private void notifyError(int error) {
        _Handler.obtainMessage(WHAT_TRANSCODER_ERROR, error, 0, this).sendToTarget();
    }

    private native void nativeInitialize();

    private native void nativeSetDataSource(String url,
                                            boolean seekable,
                                            boolean cacheable,
                                            boolean looping);

    private native void nativeStart();

    private native void nativeStop();

    private native long nativeGetFlowSize();

    private native long nativeGetPacketCount();

    private native void nativeDispose();

    private static native void nativeClassInitialize();

    static {
        // Sets up class-level native state before any constructor calls nativeInitialize.
        nativeClassInitialize();
    }
}
