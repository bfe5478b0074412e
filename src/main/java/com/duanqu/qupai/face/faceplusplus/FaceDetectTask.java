/*
 * Drives a native face-detection pass over a video file and reads the detected faces back by
 * timestamp. The caller supplies input and output paths with setVideoFile, while realize,
 * configure, start, stop and abort drive the native side. The get*Face* methods query front and
 * back results for a given time. Events are posted through a Handler built on the constructing
 * thread, so OnCompletion and OnHaveFace run on that thread's Looper; the video start and finish
 * times are only stored here for the caller.
 */
package com.duanqu.qupai.face.faceplusplus;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceSet;
import com.duanqu.qupai.jni.ANativeObject;

public class FaceDetectTask extends ANativeObject {


    static {
        // Runs once when the class loads, before any instance calls its native methods.
        nativeClassInitialize() ;
    }
    public static final String TAG = "FaceDetectTask";
    private static final int WHAT_TASK_COMPLETION = 1 ;
    private static final int WHAT_TASK_HAVE_FACE = 2 ;
    private OnCompletionListener    _CompletionListener ;
    private String                  _VideoFile ;
    private Handler _Handler ;

    private long _StartNano;
    private long _VideoStartTime;
    private long _VideoFinishTime;

    public void setCompletionListener(OnCompletionListener listener){
        this._CompletionListener = listener ;
    }

    public FaceDetectTask() {
        nativeInitialize() ;
        // Handler(Callback) binds to this thread's Looper, so the task must be constructed on a
        // thread that has one. CALLBACK is already set because field initializers run before the
        // constructor body.
        _Handler = new Handler(CALLBACK) ;
    }

    public void setVideoStartTime(long _VideoStartTime) {
        this._VideoStartTime = _VideoStartTime;
    }

    public long getVideoStartTime() {
        return _VideoStartTime;
    }

    public void setVideoFinishTime(long _VideoFinishTime) {
        this._VideoFinishTime = _VideoFinishTime;
    }

    public long getVideoFinishTime() {
        return _VideoFinishTime;
    }

    /**
     * Both paths go straight to native code; the input path is also kept for getVideoFile.
     */
    public void setVideoFile(String file, String json_file){
        _VideoFile = file ;
        nativeSetInput(_VideoFile);
        nativeSetOutput(json_file);
    }

    public String getVideoFile(){
       return _VideoFile ;
    }

    public int realize(){
        return nativeRealize() ;
    }

    public void configure(int rotation ,boolean mirrored){
        nativeConfigure(rotation , mirrored);
    }

    public FaceSet getFrontFaceSet(long time_nano){
        return nativeGetFrontFaceSet(time_nano) ;
    }
    public FaceSet getBackFaceSet(long time_nano){
        return nativeGetBackFaceSet(time_nano) ;
    }
    public Face getFrontFace(long time_nano , int id){
        return nativeGetFrontFace(time_nano , id);
    }
    public Face getBackFace(long time_nano , int id){
        return nativeGetBackFace(time_nano, id);
    }
    public Face getFrontBigFace(long time_nano){
        return nativeGetFrontBigFace(time_nano) ;
    }
    public Face getBackBigFace(long time_nano){
        return nativeGetBackBigFace(time_nano) ;
    }
    /**
     * Returns true only when both a front and a back largest face exist at time_nano; either one
     * missing gives false.
     */
    public boolean haveFace(long time_nano){
        Face front_face = getFrontBigFace(time_nano) ;
        Face back_face = getBackBigFace(time_nano) ;
        boolean ret = true ;
        if(front_face == null)
            ret = false ;
        if(back_face == null)
            ret = false ;
        return ret ;
    }

    public void start(){
        // Recorded before nativeStart so getDuration counts from this call; before start it
        // measures from 0.
        _StartNano = java.lang.System.nanoTime() ;
        nativeStart() ;
    }

    public void stop(){
        nativeStop() ;
    }
    public void abort(){
        nativeAbort() ;
    }

    public void dispose(){
        nativeDispose() ;
    }


    private final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the task that posted the message, and the single listener field
            // receives both kinds of event.
            switch(msg.what) {
                case WHAT_TASK_COMPLETION : {
                    FaceDetectTask task = (FaceDetectTask)msg.obj ;
                    _CompletionListener.OnCompletion(task);
                    }break ;
                case WHAT_TASK_HAVE_FACE : {
                    FaceDetectTask task = (FaceDetectTask)msg.obj ;
                    _CompletionListener.OnHaveFace(task);
                    }break ;
            }
            // Returning false lets the Handler continue to its own handleMessage after this
            // callback.
            return false;
        }
    } ;
    public float getDuration(){
        return (java.lang.System.nanoTime() - _StartNano) / 1e9f ;
    }

    /**
     * Posts the event rather than calling the listener, so the listener runs on the Handler's
     * thread whatever thread invokes this; notifyHaveFace does the same with its own message code.
     */
    private void notifyCompletion(){
        Log.d(TAG, "Face Detect Task Completion");
        _Handler.obtainMessage(WHAT_TASK_COMPLETION , this).sendToTarget(); ;
    }
    private void notifyHaveFace(){
        Log.d(TAG, "Video have face");
        _Handler.obtainMessage(WHAT_TASK_HAVE_FACE , this).sendToTarget(); ;
    }




    private static native void nativeClassInitialize() ;

    private native void nativeInitialize() ;
    private native int nativeRealize() ;
    private native void nativeDispose();

    private native void nativeSetInput(String file) ;
    private native void nativeSetOutput(String file) ;
    private native void nativeConfigure(int rotation, boolean mirrored) ;
    private native void nativeStart() ;
    private native void nativeStop() ;
    private native void nativeAbort() ;

    private native FaceSet nativeGetFrontFaceSet(long time_nano);
    private native FaceSet nativeGetBackFaceSet(long time_nano) ;
    private native Face nativeGetFrontFace(long time_nano , int id);
    private native Face nativeGetBackFace(long time_nano , int id);
    private native Face nativeGetFrontBigFace(long time_nano) ;
    private native Face nativeGetBackBigFace(long time_nano) ;

    public interface OnCompletionListener{
        public void OnCompletion(FaceDetectTask task) ;

        public void OnHaveFace(FaceDetectTask task);
    }
}
