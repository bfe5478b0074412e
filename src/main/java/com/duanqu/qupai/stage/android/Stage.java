/*
 * Wraps a native stage object bound to a StageHost. A scene is loaded with setSource or
 * setContent, after which its duration and size are read back and cached in Java fields. One
 * output is attached: either a complex output made lazily, or a bitmap output made once. Seeking
 * with setTimeSeconds or setTimeNano records the requested time and a one-shot callback.
 * Layout-ready reports are posted to the Handler of the constructing thread, and only a report for
 * the latest requested time fires that callback.
 */
package com.duanqu.qupai.stage.android;

import android.os.Handler;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.media.TimeUnitUtil;

/**
 * Java-side facade of stage instance.
 */
public final class Stage extends ANativeObject {

    public interface OnCompositionCompleteCallback {
        void onCompositionComplete(Stage stage);
    }

    public interface OnLayoutReadyCallback {
        void onLayoutReady(Stage stage);
    }

    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * Stage; that thread must therefore have a Looper.
     */
    private final Handler _Handler = new Handler();

    /**
     * Holds at most one output; whichever kind is created first decides the type the other
     * accessors can return.
     */
    private StageOutput _Output;

    private long _DurationNano;
    private int _SceneWidth;
    private int _SceneHeight;
    private float _Time;
    private OnLayoutReadyCallback _LayoutReadyCallback;
    private OnCompositionCompleteCallback _CompositionCompleteCallback;

    static {
        nativeClassInitialize();
    }

    public Stage(StageHost host) {
        nativeInitialize(host);
    }

    public void setOnCompositionCompleteCallback(OnCompositionCompleteCallback callback) {
        _CompositionCompleteCallback = callback;
    }

    /**
     * Created on first call and reused after that; if a bitmap output was created first, the cast
     * throws ClassCastException.
     */
    public ComplexStageOutput getComplexOutput() {
        if (_Output == null) {
            _Output = new ComplexStageOutput(this);
        }
        return (ComplexStageOutput) _Output;
    }

    /**
     * Throws IllegalStateException if any output, complex or bitmap, already exists, so this can
     * succeed only once per Stage.
     */
    public BitmapStageOutput createBitmapOutput(int width, int height) {
        if (_Output != null) {
            throw new IllegalStateException();
        }
        _Output = new BitmapStageOutput(this, width, height);
        return (BitmapStageOutput) _Output;
    }

    /**
     * Returns null before createBitmapOutput, and throws ClassCastException if a complex output
     * was made instead.
     */
    public BitmapStageOutput getBitmapOutput() {
        return (BitmapStageOutput) _Output;
    }

    public long getDurationNano() {
        return _DurationNano;
    }

    public int getSceneWidth() {
        return _SceneWidth;
    }

    public int getSceneHeight() {
        return _SceneHeight;
    }

    /**
     * Duration arrives from native code as float seconds and is stored as nanoseconds, so the
     * getters only reflect the scene most recently loaded through setSource or setContent.
     */
    private void loadSceneInfo() {
        float duration_seconds = nativeGetDuration();
        _DurationNano = TimeUnitUtil.secondsToNanos(duration_seconds);

        _SceneWidth = nativeGetSceneWidth();
        _SceneHeight = nativeGetSceneHeight();
    }

    public void setSource(String uri) {
        nativeSetSource(uri);
        loadSceneInfo();
    }

    public void setContent(String content, String base_url) {
        nativeSetContent(content, base_url);
        loadSceneInfo();
    }

    public void setTimeNano(final long timestamp_nano, OnLayoutReadyCallback callback) {
        final float time = TimeUnitUtil.nanosToSeconds(timestamp_nano);
        setTimeSeconds(time, callback);
    }

    /**
     * Replaces any earlier pending callback. For example, setTimeSeconds(1.5f, a) followed by
     * setTimeSeconds(2.0f, b) drops a, and only a report for exactly 2.0f calls b.
     */
    public void setTimeSeconds(final float time, OnLayoutReadyCallback callback) {

        _Time = time;
        nativeSetTime(time);
        _LayoutReadyCallback = callback;
    }

    /**
     * Only the callback is dropped; _Time keeps its value, so a matching report still consumes it
     * but notifies no one.
     */
    public void cancelLayout() {
        _LayoutReadyCallback = null;
    }

    public void realize() {
        nativeRealize();
    }

    public void unrealize() {
        nativeUnrealize();
    }

    public void dispose() {
        nativeDispose();
    }

    private void onLayoutReady(float time) {
        // Exact float comparison, so the reported time must equal the stored value bit for bit;
        // reports for older seeks are ignored.
        if (time != _Time) {
            return;
        }
        // Setting infinity makes any duplicate report for the same time fail the check above, so
        // the callback fires at most once per seek.
        _Time = Float.POSITIVE_INFINITY;
        if (_LayoutReadyCallback != null) {
            OnLayoutReadyCallback callback = _LayoutReadyCallback;
            // Cleared before the call so the callback can start a new seek with its own callback
            // without having it wiped out afterwards.
            _LayoutReadyCallback = null;
            callback.onLayoutReady(this);
        }
    }

    /**
     * Defers delivery to the Stage's Handler thread, so onLayoutReady runs there and not on the
     * thread that calls this method.
     */
    private void notifyLayoutReady(final float time) {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady(time);
            }
        });
    }

    private void notifyCompositionComplete() {
        if (_CompositionCompleteCallback != null) {
            _CompositionCompleteCallback.onCompositionComplete(this);
        }
    }

    private static native void nativeClassInitialize();

    private native void nativeInitialize(StageHost stage_host);

    private native void nativeRealize();

    private native void nativeUnrealize();

    private native void nativeDispose();

    private native float nativeGetDuration();

    private native int nativeGetSceneWidth();

    private native int nativeGetSceneHeight();

    private native void nativeSetSource(String uri);

    private native void nativeSetContent(String content, String base_url);

    private native void nativeSetTime(float time);
}
