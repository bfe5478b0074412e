// Stands in for the native live-recorder SDK: keeps the recorder state and reports it to the listeners, with no camera or encoder.
package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.util.Map;

/**
 * prepare attaches the (absent) camera and the session; a push started with an rtmp url connects
 * once the session is attached; reset detaches both. Listeners are called on the main thread.
 */
public class StandInLiveMediaRecorder implements DQLiveMediaRecorder {

    private static final String TAG = "LiveMediaRecorder";
    private static final int EINVAL = -22;

    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private final DQLiveRecordReporter _Reporter = new DQLiveRecordReporter(this);

    private Context _Context;
    private OnRecordStatusListener _StatusListener;
    private OnNetworkStatusListener _NetworkListener;
    private OnLiveRecordErrorListener _ErrorListener;

    private int _Flags;
    private int _CameraFacing = CAMERA_FACING_FRONT;
    private int _OutputResolution;
    private Surface _Surface;
    private int _PreviewWidth;
    private int _PreviewHeight;
    private float _FocusX;
    private float _FocusY;
    private boolean _SessionAttached;
    private String _Url;
    private boolean _Pushing;

    @Override
    public synchronized void init(Context context) {
        _Context = context;
    }

    @Override
    public synchronized void prepare(Map<String, Object> config, Surface surface) {
        if (_Context == null) {
            throw new IllegalStateException("init not called");
        }
        if (config != null) {
            Object v = config.get(KEY_OUTPUT_RESOLUTION);
            if (v instanceof Integer) {
                _OutputResolution = (Integer) v;
            }
            v = config.get(KEY_CAMERA_FACING);
            if (v instanceof Integer) {
                _CameraFacing = (Integer) v;
            }
        }
        _Surface = surface;
        if (_SessionAttached) {
            return;
        }
        _SessionAttached = true;
        post(new Runnable() {
            @Override
            public void run() {
                OnRecordStatusListener l = _StatusListener;
                if (l != null) {
                    l.onDeviceAttach();
                    l.onSessionAttach();
                }
            }
        });
        if (_Url != null) {
            connect();
        }
    }

    @Override
    public synchronized void setPreviewSize(int width, int height) {
        _PreviewWidth = width;
        _PreviewHeight = height;
    }

    @Override
    public synchronized void startRecord(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            Log.e(TAG, "invalid push url: " + url);
            postError(EINVAL);
            return;
        }
        _Url = url;
        if (_SessionAttached) {
            connect();
        }
    }

    private void connect() {
        _Pushing = true;
        post(new Runnable() {
            @Override
            public void run() {
                OnNetworkStatusListener l = _NetworkListener;
                if (l != null) {
                    l.onConnectionStatusChange(1);
                    l.onConnectionStatusChange(2);
                }
            }
        });
    }

    @Override
    public synchronized void stopRecord() {
        _Url = null;
        _Pushing = false;
    }

    @Override
    public synchronized void reset() {
        _Pushing = false;
        _Surface = null;
        if (!_SessionAttached) {
            return;
        }
        _SessionAttached = false;
        post(new Runnable() {
            @Override
            public void run() {
                OnRecordStatusListener l = _StatusListener;
                if (l != null) {
                    l.onSessionDetach();
                    l.onDeviceDetach();
                }
            }
        });
    }

    @Override
    public synchronized void release() {
        stopRecord();
        reset();
        _Context = null;
    }

    @Override
    public synchronized int switchCamera() {
        _CameraFacing = _CameraFacing == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT;
        return _CameraFacing;
    }

    @Override
    public synchronized void focusing(float xPercent, float yPercent) {
        _FocusX = xPercent;
        _FocusY = yPercent;
    }

    @Override
    public synchronized void addFlag(int flag) {
        _Flags |= flag;
    }

    @Override
    public synchronized void removeFlag(int flag) {
        _Flags &= ~flag;
    }

    public synchronized int getFlags() {
        return _Flags;
    }

    public synchronized int getCameraFacing() {
        return _CameraFacing;
    }

    public synchronized String getUrl() {
        return _Url;
    }

    public synchronized float[] getFocus() {
        return new float[]{_FocusX, _FocusY};
    }

    public synchronized boolean isPushing() {
        return _Pushing;
    }

    @Override
    public DQLiveRecordReporter getRecordReporter() {
        return _Reporter;
    }

    @Override
    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        _StatusListener = listener;
    }

    @Override
    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
        _NetworkListener = listener;
    }

    @Override
    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
        _ErrorListener = listener;
    }

    private void postError(final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                OnLiveRecordErrorListener l = _ErrorListener;
                if (l != null) {
                    l.onError(code);
                }
            }
        });
    }

    private void post(Runnable r) {
        _Handler.post(r);
    }
}
