/*
 * Drives one live push through the states held in _State. init moves IDLE to INITIALIZED, prepare
 * opens the camera and reaches PREPARED, startPush builds a RecorderTask with its video and audio
 * encoders and reaches PUSHING, and stopPush tears those down back to PREPARED. _Url links the
 * steps: startRecord stores it and pushes at once only when PREPARED, otherwise prepare pushes it
 * later. Task feedback adjusts the bit rate, informs the network listener and can schedule
 * _Reconnect on the main-thread handler. notifyStatus and postError post their listener calls to
 * that handler rather than calling inline.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.permission.PermissionChecker;
import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.live.LiveAudioStream;
import com.duanqu.qupai.live.LiveStreamStatus;
import com.duanqu.qupai.live.LiveVideoStream;
import com.duanqu.qupai.live.utils.LiveBitRateSelector;
import com.duanqu.qupai.recorder.AudioPacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;

import java.util.Map;

/**
 * The live recorder: the device camera (LiveCamera), the hardware encoders (LiveVideoStream,
 * LiveAudioStream) and the native push task (RecorderTask). prepare opens the camera and attaches
 * the session; startRecord pushes once the session is attached; stopRecord ends the push and
 * forgets the url; reset ends the push and closes the camera but keeps the url, so the next
 * prepare pushes again. The video bit rate starts at the rate LiveBitRateSelector chose and moves
 * between its low and high rates as the push reports its send buffer busy or free. Listeners are
 * called on the main thread; call the recorder from there too.
 */
public class LiveMediaRecorderImpl implements DQLiveMediaRecorder, RecorderTask.OnFeedbackListener {

    private static final String TAG = "LiveMediaRecorder";
    private static final int EINVAL = -22;
    /** Output sizes (width, height in portrait) by "output-resolution". */
    private static final int[][] OUTPUT_SIZES = {{360, 640}, {540, 960}, {720, 1280}};
    private static final int FRAME_RATE = 20;
    /**
     * Passed to LiveVideoStream.init next to FRAME_RATE as the key-frame interval.
     */
    private static final int IFRAME_INTERVAL = 2;
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    /**
     * Delay before _Reconnect restarts the push after an error; a new error before it fires
     * removes and reposts it, so the wait starts again.
     */
    private static final long RECONNECT_DELAY_MS = 2000;

    /**
     * States are ordered so comparisons work: prepare, switchCamera and focusing test _State >=
     * STATE_PREPARED to mean the camera is open, whether or not a push runs.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    /** Camera open and session attached. */
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PUSHING = 3;

    /**
     * Codes for notifyStatus, each mapped in its switch to listener calls; DETACH fires both
     * session and device detach.
     */
    private static final int DEVICE_ATTACH = 0;
    private static final int DEVICE_ATTACH_FAILED = 1;
    private static final int SESSION_ATTACH = 2;
    private static final int DETACH = 3;
    private static final int ILLEGAL_OUTPUT_RESOLUTION = 4;

    /**
     * Main-looper handler on which notifyStatus, postError and the delayed _Reconnect run, the
     * same thread the recorder is meant to be called from.
     */
    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private final DQLiveRecordReporter _Reporter = new DQLiveRecordReporter(this);

    /**
     * Written only by init, prepare, startPush, stopPush, reset and release.
     */
    private volatile int _State = STATE_IDLE;
    private Context _Context;
    private LiveCamera _Camera;
    private OnRecordStatusListener _StatusListener;
    private OnNetworkStatusListener _NetworkListener;
    private OnLiveRecordErrorListener _ErrorListener;

    private int _Flags;
    private int _CameraFacing = CAMERA_FACING_FRONT;
    /**
     * Index into OUTPUT_SIZES; the default 1 selects 540x960. prepare checks the bounds before
     * opening the camera.
     */
    private int _OutputResolution = 1;
    private Surface _Surface;
    private String _Url;

    /**
     * Per-push objects: startPush creates them together and stopPush nulls them together, so they
     * are non-null while _State is STATE_PUSHING.
     */
    private RecorderTask _Task;
    private LiveVideoStream _Video;
    private LiveAudioStream _Audio;
    private AudioPacketWriter _AudioWriter;

    /** Logs a permission the audio capture lacks; without it the device records nothing. */
    private final PermissionChecker _Permission = new PermissionChecker() {
        @Override
        public Object startPrivilegedOperation(String permission) {
            // Copied to a local because release sets the field to null; with no context the check
            // is skipped and the token is still returned.
            Context context = _Context;
            if (context != null && context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, permission + " not granted");
            }
            // The token is the permission name itself, which stopPrivilegedOperation ignores.
            return permission;
        }

        @Override
        public void stopPrivilegedOperation(Object token) {
        }
    };

    @Override
    public void init(Context context) {
        _Context = context;
        // The camera is created once and reused; calling init again while prepared or pushing
        // keeps the current state and only swaps the context.
        if (_Camera == null) {
            _Camera = new LiveCamera();
        }
        if (_State == STATE_IDLE) {
            _State = STATE_INITIALIZED;
        }
    }

    @Override
    public void prepare(Map<String, Object> config, Surface surface) {
        if (_State == STATE_IDLE) {
            throw new IllegalStateException("init not called");
        }
        // Keys that are missing or not Integer keep the previous values, so a null config reuses
        // the last resolution and facing.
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
        // Already prepared: only the preview surface is swapped and the camera is not reopened.
        if (_State >= STATE_PREPARED) {
            _Camera.setPreviewSurface(surface);
            return;
        }
        // Example: output-resolution 3 is past the three-row table and reports
        // onIllegalOutputResolution; so does an in-range size the encoder does not support. State
        // stays INITIALIZED.
        if (_OutputResolution < 0 || _OutputResolution >= OUTPUT_SIZES.length
                || !MediaCodecRecorder.isResolutionSupported(OUTPUT_SIZES[_OutputResolution][0], OUTPUT_SIZES[_OutputResolution][1])) {
            notifyStatus(ILLEGAL_OUTPUT_RESOLUTION, 0);
            return;
        }
        // openCamera has already posted onDeviceAttachFailed; state stays INITIALIZED so prepare
        // can be retried.
        if (!openCamera()) {
            return;
        }
        _State = STATE_PREPARED;
        notifyStatus(SESSION_ATTACH, 0);
        // A url kept from a startRecord made before prepare, or surviving reset, starts pushing
        // now.
        if (_Url != null) {
            startPush();
        }
    }

    private boolean openCamera() {
        WindowManager wm = (WindowManager) _Context.getSystemService(Context.WINDOW_SERVICE);
        int[] size = OUTPUT_SIZES[_OutputResolution];
        // The permission check short-circuits, so the camera is not opened without CAMERA
        // permission. getRotation returns a Surface.ROTATION_* index, so times 90 gives degrees,
        // e.g. ROTATION_270 (3) gives 270.
        boolean opened = _Context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && _Camera.open(_CameraFacing, size[0], size[1], wm.getDefaultDisplay().getRotation() * 90, _Surface);
        notifyStatus(opened ? DEVICE_ATTACH : DEVICE_ATTACH_FAILED, _CameraFacing);
        return opened;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // The camera scales its preview to the surface itself.
        Log.d(TAG, "preview " + width + "x" + height);
    }

    @Override
    public void startRecord(String url) {
        // Rejects null and any non-rtmp url; the error is posted and the stored url and any
        // running push stay as they were.
        if (url == null || !url.startsWith("rtmp://")) {
            Log.e(TAG, "invalid push url: " + url);
            postError(EINVAL);
            return;
        }
        // The same url while pushing is a no-op; a different url ends the current push, which
        // leaves state PREPARED so the new url starts below.
        if (_State == STATE_PUSHING) {
            if (url.equals(_Url)) {
                return;
            }
            stopPush();
        }
        _Url = url;
        // In INITIALIZED the url is only stored, for prepare to push later.
        if (_State == STATE_PREPARED) {
            startPush();
        }
    }

    private void startPush() {
        RecorderTask task = new RecorderTask(true);
        task.setFeedbackListener(this);
        // setOutPut runs before any encoder is built, so a refused url only disposes the task;
        // _Task stays null and state stays PREPARED.
        if (!task.setOutPut(_Url, "flv")) {
            Log.e(TAG, "push url refused: " + _Url);
            task.dispose();
            postError(EINVAL);
            return;
        }
        int[] size = OUTPUT_SIZES[_OutputResolution];
        // Starting bit rate from the selector; below HIGH_BIT_RATE the last init argument is 1,
        // otherwise 2, and setBitRateRange lets feedback move the rate between LOW_BIT_RATE and
        // HIGH_BIT_RATE.
        int bitRate = LiveBitRateSelector.newInstance().getCurrBitRate();
        CameraClient client = _Camera.getClient();
        _Video = new LiveVideoStream(task);
        _Video.init(size[0], size[1], bitRate, FRAME_RATE, IFRAME_INTERVAL, client,
                bitRate < LiveBitRateSelector.HIGH_BIT_RATE ? 1 : 2);
        _Video.setBitRateRange(bitRate, LiveBitRateSelector.LOW_BIT_RATE, LiveBitRateSelector.HIGH_BIT_RATE);
        _Video.setInput(client);
        _Audio = new LiveAudioStream(_Permission);
        _Audio.init(AUDIO_SAMPLE_RATE, AUDIO_BIT_RATE);
        _AudioWriter = new AudioPacketWriter(task);

        // One start time in microseconds shared by both encoders, e.g. a nanoTime of 5,000,000,000
        // gives 5,000,000.
        long startTime = System.nanoTime() / 1000;
        // The task gets the host part parsed from the url.
        task.start(Uri.parse(_Url).getHost());
        _Video.start(startTime);
        _Audio.start(_AudioWriter, startTime);
        // _Task is assigned only after everything has started, so feedback sent before this does
        // not match _Task and the sender checks drop it.
        _Task = task;
        _State = STATE_PUSHING;
    }

    private void stopPush() {
        // A pending reconnect is cancelled first so it cannot restart the push being ended.
        _Handler.removeCallbacks(_Reconnect);
        // Encoders stop, then the audio end-of-stream is written, then the task stops, so the task
        // receives the end of audio before it stops.
        _Video.stop();
        _Audio.stop();
        _AudioWriter.writeEOS();
        _Task.stop();
        // Detaching before dispose keeps late feedback from this task away from the recorder.
        _Task.setFeedbackListener(null);
        _Task.dispose();
        _Task = null;
        _Video = null;
        _Audio = null;
        _AudioWriter = null;
        _State = STATE_PREPARED;
    }

    private final Runnable _Reconnect = new Runnable() {
        @Override
        public void run() {
            // Acts only if still pushing; the full stop and start builds a new task with the
            // current _Url, and the sender checks then ignore the old one.
            if (_State == STATE_PUSHING) {
                stopPush();
                startPush();
            }
        }
    };

    @Override
    public void stopRecord() {
        // The url is cleared first so a later prepare does not resume; when not pushing this only
        // forgets the url.
        _Url = null;
        if (_State == STATE_PUSHING) {
            stopPush();
        }
    }

    @Override
    public void reset() {
        // _Url is kept; stopPush leaves PREPARED, so the camera is closed below in the same call.
        if (_State == STATE_PUSHING) {
            stopPush();
        }
        if (_State == STATE_PREPARED) {
            _Camera.close();
            _State = STATE_INITIALIZED;
            notifyStatus(DETACH, 0);
        }
        // From INITIALIZED the surface is still dropped and no detach is reported.
        _Surface = null;
    }

    @Override
    public void release() {
        // stopRecord then reset forget the url and close the camera; the camera object is then
        // dropped, so init creates a new one.
        stopRecord();
        reset();
        if (_Camera != null) {
            _Camera.quit();
            _Camera = null;
        }
        _Context = null;
        _State = STATE_IDLE;
    }

    @Override
    public int switchCamera() {
        // Facing flips even when not prepared, so the next prepare opens the other camera.
        _CameraFacing = _CameraFacing == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT;
        if (_State >= STATE_PREPARED) {
            // The encoders keep their input: the camera client outlives the camera.
            _Camera.close();
            // A failed reopen is reported through onDeviceAttachFailed while the state stays
            // PREPARED or PUSHING.
            openCamera();
        }
        return _CameraFacing;
    }

    @Override
    public void focusing(float xPercent, float yPercent) {
        if (_State >= STATE_PREPARED) {
            _Camera.focus(xPercent, yPercent);
        }
    }

    @Override
    public void addFlag(int flag) {
        // Only FLAG_BEAUTY reaches the camera; other bits are stored but not applied here.
        _Flags |= flag;
        applyFlags();
    }

    @Override
    public void removeFlag(int flag) {
        _Flags &= ~flag;
        applyFlags();
    }

    private void applyFlags() {
        if (_Camera != null) {
            _Camera.setBeauty((_Flags & FLAG_BEAUTY) != 0);
        }
    }

    /**
     * True while a push runs, from startRecord on an attached session until stopRecord or reset.
     */
    public boolean isPushing() {
        return _State == STATE_PUSHING;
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

    /** Send-buffer level of the push: free raises the video bit rate, busy lowers it. */
    @Override
    public void OnNetworkBandwidth(RecorderTask sender, int status) {
        // Feedback from a task other than the current one, such as one still reporting after
        // stopPush or a reconnect, is ignored.
        if (sender != _Task) {
            return;
        }
        OnNetworkStatusListener l = _NetworkListener;
        // Statuses below LIVE_BUFFER_FREE are ignored; those above it go to the encoder as the
        // busy level.
        if (status == LiveStreamStatus.LIVE_BUFFER_FREE) {
            _Video.onNetworkFree();
            if (l != null) {
                l.onNetworkFree();
            }
        } else if (status > LiveStreamStatus.LIVE_BUFFER_FREE) {
            _Video.onNetworkBusy(status);
            if (l != null) {
                l.onNetworkBusy();
            }
        }
    }

    /** Connection state of the push; an error restarts it after a while if the listener agrees. */
    @Override
    public void OnStatusChange(RecorderTask sender, int status) {
        if (sender != _Task) {
            return;
        }
        OnNetworkStatusListener l = _NetworkListener;
        // Negative statuses are errors: the error listener gets the code directly, not posted, and
        // a reconnect is scheduled only if the network listener exists and returns true.
        if (status < 0) {
            Log.e(TAG, "push error " + status);
            OnLiveRecordErrorListener e = _ErrorListener;
            if (e != null) {
                e.onError(status);
            }
            if (l != null && l.onNetworkReconnect()) {
                _Handler.removeCallbacks(_Reconnect);
                _Handler.postDelayed(_Reconnect, RECONNECT_DELAY_MS);
            }
        } else if ((status == LiveStreamStatus.CONNECTION_START || status == LiveStreamStatus.CONNECTION_ESTABLISHED) && l != null) {
            l.onConnectionStatusChange(status);
        }
    }

    @Override
    public void onLoggerOut(RecorderTask sender, String message) {
        Log.d(TAG, message);
    }

    private void notifyStatus(final int what, final int facing) {
        // The listener is read when the post runs, so one set after the event but before the post
        // runs still receives it.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                OnRecordStatusListener l = _StatusListener;
                if (l == null) {
                    return;
                }
                switch (what) {
                    case DEVICE_ATTACH:
                        l.onDeviceAttach();
                        break;
                    case DEVICE_ATTACH_FAILED:
                        l.onDeviceAttachFailed(facing);
                        break;
                    case SESSION_ATTACH:
                        l.onSessionAttach();
                        break;
                    case DETACH:
                        l.onSessionDetach();
                        l.onDeviceDetach();
                        break;
                    case ILLEGAL_OUTPUT_RESOLUTION:
                        l.onIllegalOutputResolution();
                        break;
                }
            }
        });
    }

    /**
     * Posted like notifyStatus, with the error listener read when it runs.
     */
    private void postError(final int code) {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                OnLiveRecordErrorListener l = _ErrorListener;
                if (l != null) {
                    l.onError(code);
                }
            }
        });
    }
}
