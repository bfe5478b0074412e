/*
 * Wraps a native render-and-encode job created against a StageHost. The caller sets the output
 * URL, video and muxer options, pixel and file format, and a source or content, which also caches
 * the duration reported by native code. start, stop and dispose then run and release the job.
 * Progress and completion reach the single OnRenderTaskListener either through Handler messages on
 * the constructing thread's Looper or directly through the private notify methods.
 */
package com.duanqu.qupai.frontend.android;

import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.stage.android.StageHost;

import java.util.Map;

public class RenderTask extends ANativeObject {

    static {
        nativeClassInitialize() ;
    }
    public static final String PIXEL_FORMAT_RGBA = "rgba";
    public static final String PIXEL_FORMAT_NV12 = "nv12";

    private static final int WHAT_RENDER_TASK_PROGRESS = 1;
    private static final int WHAT_RENDER_TASK_COMPLETON = 2;
    private OnRenderTaskListener        _OnRenderTaskListener ;

    /**
     * Built as a field initializer, so it exists before the constructor passes it to the Handler.
     * Progress arrives as msg.arg1, an int that is widened to the listener's float.
     */
    private Handler.Callback CALLBACK = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case WHAT_RENDER_TASK_PROGRESS:{
                    if(_OnRenderTaskListener != null){
                        _OnRenderTaskListener.onProgress(RenderTask.this , msg.arg1);
                    }
                }break ;
                case WHAT_RENDER_TASK_COMPLETON: {
                    _OnRenderTaskListener.onCompletion(RenderTask.this) ;
                }break ;
            }
            return false;
        }
    } ;
    private Handler _Handler ;


    public RenderTask(StageHost host) {
        nativeInitialize(host) ;
        // Handler(Callback) needs a Looper on the constructing thread.
        _Handler = new Handler(CALLBACK) ;
    }

    public void setOnRenderTaskListener(OnRenderTaskListener listener){
        this._OnRenderTaskListener = listener ;
    }

    public void setOutputURL(String uri){
        nativeSetOutputURL(uri);
    }
    /**
     * Each entry becomes one native key/value call, in the map's iteration order, so an empty map
     * configures nothing; configureMuxer does the same for the muxer.
     */
    public void configureVideo(Map<String , String> options){
        for(Map.Entry<String , String> item : options.entrySet()) {
            nativeConfigureVideo(item.getKey() , item.getValue());
        }
    }
    public void setVideoPixelFormat(String pix_fmt){
        nativeSetVideoPixelFormat(pix_fmt);
    }

    public void setFileFormat(String format){
        nativeSetFileFormat(format);
    }

    public void configureMuxer(Map<String , String> options){
        for(Map.Entry<String , String> item : options.entrySet()) {
            nativeConfigureMuxer(item.getKey() , item.getValue());
        }
    }


    /**
     * Cached from native code by setSource or setContent; stays 0 until one of them runs.
     */
    private float _Duration ;

    public void setSource(String video_uri , String audio_url){
        nativeSetSource(video_uri ,audio_url);
        _Duration = nativeGetDuration() ;
    }
    public void setContent(String video_content , String audio_content , String uri){
        nativeSetContent(video_content ,audio_content , uri) ;
        _Duration = nativeGetDuration() ;
    }

    public float getDuration(){
        return _Duration ;
    }

    public void start(){ nativeStart(); }

    public void stop(){ nativeStop(); }

    public void dispose() {
        nativeDispose();
    }

    /**
     * Calls the listener on the calling thread, unlike the Handler path, and skips the call when
     * no listener is set; notifyCompletion works the same way.
     */
    private void notifyProgress(float process){
        if(_OnRenderTaskListener != null){
            _OnRenderTaskListener.onProgress(this ,process);
        }
    }

    private void notifyCompletion(){
        if(_OnRenderTaskListener != null){
            _OnRenderTaskListener.onCompletion(this);
        }
    }

    private static native void nativeClassInitialize() ;

    private native void nativeInitialize(StageHost host);

    private native void nativeDispose();

    private native void nativeSetOutputURL(String uri);

    private native void nativeConfigureVideo(String key , String val);

    private native void nativeConfigureMuxer(String key , String val);

    private native void nativeSetVideoPixelFormat(String pix_fmt);

    private native void nativeSetFileFormat(String format);

    private native void nativeSetSource(String video ,String audio);

    private native void nativeSetContent(String video , String audio, String uri);

    private native float nativeGetDuration();

    private native void nativeStart();

    private native void nativeStop();

    public interface OnRenderTaskListener {
        void onProgress(RenderTask task,float timestamp);
        void onCompletion(RenderTask task);
    }
}
