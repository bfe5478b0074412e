package com.duanqu.qupai.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.buffer.ByteBufferAllocator;
import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.buffer.SynchronizedPool;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ProgressIndicator;
import com.duanqu.qupai.utils.ThreadUtil;

/**
 * Before recording, only the newest preview frame is kept. Recording starts by writing that frame,
 * then every later frame.
 */
public class PreviewSource9 implements PreviewQueue, SynchronizedPool.OnBufferAvailableListener,ProgressIndicator {
    private final static String TAG = "PreviewSource9";
    private final PreviewColorDetector9 _ColorDetector = new PreviewColorDetector9();
    
    private long mDuration = 0;
    private long mDurationLimit = 0;
    private long mTimeInterval = 33; // frame interval in ms
    private boolean mDurationLimitReached = false;

    private ProgressListener mProgressListener = null;

    public PreviewSource9(final int width, final int height, final Rect data_crop, final Matrix display_matrix, final int capacity) {
        _Width = width;
        _Height = height;
        // One frame takes 1.5 bytes per pixel. For example, 640x480 gives 460800 bytes.
        final int minBytes = width * height * 3 / 2;
        final int extraBytes = minBytes * capacity;
        try {
            // The array is dropped right away. If the allocation fails, the error is only logged.
            byte[] extraMemory = new byte[extraBytes];
            Log.e(TAG, "heap grown: " + extraMemory.toString());
        } catch (Throwable tr) {
            Log.e(TAG, "growing-heap hack failed", tr);
        }
        _Alloc = new SynchronizedPool<ShareableByteBuffer>(new ByteBufferAllocator(minBytes,false), this, capacity);
        _DataCrop.set(data_crop);
        _ColorDetector.reset(width, height);
        _DisplayMatrix.set(display_matrix);
        // Pre-translating by the crop corner lets the matrix take coordinates relative to the
        // crop.
        _DisplayMatrix.preTranslate(_DataCrop.left, _DataCrop.top);
    }

    public boolean isReady() {
        return _Ready;
    }

    public void start(long timestamp_begin) {
        // Ready is set only after a preview frame has been held. It is cleared here and set again
        // by the first frame saved after recording ends.
        Assert.assertFalse(_Recording);
        Assert.assertTrue(_Ready);
        _Ready = false;
        _RecordStartTimestamp = timestamp_begin;
        mDurationLimitReached = false;
        sendToPreviewHandler(WHAT_RECORD_START);
        // Blocks until the preview thread runs doRecordStart. Called on that thread itself, it
        // would wait forever.
        synchronized (this){
            while(! _Recording){
                ThreadUtil.wait(this);
            }
        }
    }

    public void stop() {
        Assert.assertTrue(_Recording);
        sendToPreviewHandler(WHAT_RECORD_STOP);
        synchronized (this){
            while(_Recording) {
                ThreadUtil.wait(this);
            }
        }
    }

    @Override
    public void setDurationLimit(long limit) {
        mDurationLimit = limit;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    private void writeSample(final ShareableByteBuffer data_sample) {
        Log.v(TAG, "recording frame " + data_sample);
        // After the limit is reached, frames are released instead of written. The frame that
        // crosses the limit is still written.
        if(mDurationLimitReached) {
            data_sample.release();
        } else {
            final long time_stamp = System.nanoTime() / 1000 - _RecordStartTimestamp;
            mDuration = time_stamp / 1000 + mTimeInterval;
            _Writer.write(data_sample, time_stamp);
            if(mProgressListener != null) {
                mProgressListener.onProgress(time_stamp / 1000);
            }

            // mDurationLimit is in milliseconds and time_stamp is in microseconds, hence the *
            // 1000.
            if(mDurationLimit != 0 && !mDurationLimitReached && time_stamp >= mDurationLimit * 1000) {
                if(mProgressListener != null) {
                    mProgressListener.onLimitReached();
                }
                mDurationLimitReached = true;
            }
        }
    }

    private void saveSample(final ShareableByteBuffer data_sample) {
        boolean first_sample;
        synchronized (this) {
            // Releasing the frame held before returns its buffer to the pool, so at most one frame
            // is held.
            if(_LastSample != null) {
                _LastSample.release();
                first_sample = false;
            } else {
                first_sample = true;
            }
            _LastSample = data_sample;
        }
        // Only the first frame after the held frame was cleared reports readiness.
        if(first_sample) {
            sendToUIHandler(WHAT_READY);
        }
    }
    
    //----------------private  start-------------------//
    private ShareableByteBuffer _LastSample;
    private Handler _PreviewHandler;
    private boolean _Recording;
    private final Matrix _DisplayMatrix = new Matrix();
    private final Rect _DataCrop = new Rect();
    private PreviewQueue.OnBufferAvailableListener _OnBufferAvailableListener;
    private long _RecordStartTimestamp;
    private VideoWriter _Writer;
    private boolean _Ready;
    private final Handler _UIHandler = new Handler(CALLBACK);
    private final static int WHAT_RECORD_START = 0;
    private final static int WHAT_RECORD_STOP = 1;
    private final static int WHAT_READY = 3;
    private int _Width;
    private int _Height;
    private final SynchronizedPool<ShareableByteBuffer> _Alloc;
    
    /**
     * Runs on the preview thread. The held frame becomes the first frame written, and ownership
     * passes to the writer.
     */
    private void doRecordStart() {
        Assert.assertNotNull(_LastSample);
        Assert.assertFalse(_Recording);
        synchronized (this){
            _Recording = true;
            notifyAll();
        }
        writeSample(_LastSample);
        _LastSample = null;
    }
    private void doRecordStop() {
        // While recording, enqueueBuffer writes frames instead of saving them, so nothing can be
        // held here.
        Assert.assertNull(_LastSample);
        Assert.assertTrue(_Recording);
        synchronized (this){
            _Recording = false;
            notifyAll();
        }
    }    
    //----------------private  end-------------------//
    //----------------UI handler start-------------------//   

    private void onReady() {
        _Ready = true;
    }
    /**
     * Static, with the instance carried in msg.obj. Only WHAT_READY is valid on the UI handler.
     */
    private final static Handler.Callback CALLBACK = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            PreviewSource9 self = (PreviewSource9) msg.obj;
            switch(msg.what) {
            case WHAT_READY:
                self.onReady();
                return true;
            }
            throw new IllegalArgumentException("invalid message: " + msg.what);
        }
    };
    private void sendToUIHandler(final int msg) {
        // _UIHandler is bound to the looper of the thread that constructed this object.
        _UIHandler.obtainMessage(msg, this).sendToTarget();
    }
    //----------------UI handler end-------------------//   
    
    //----------------camera preview handler start-------------------//   
    private final static Handler.Callback PREVIEW_CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final PreviewSource9 self = (PreviewSource9) msg.obj;

            switch (msg.what) {
            case WHAT_RECORD_START:
                self.doRecordStart();
                break;
            case WHAT_RECORD_STOP:
                self.doRecordStop();
                break;
            default:
                throw new IllegalArgumentException("invalid message: " + msg.what);
            }
            return true;
        }
    };    

    private void sendToPreviewHandler(final int msg) {
        _PreviewHandler.obtainMessage(msg, this).sendToTarget();
    }
    //----------------camera preview handler end-------------------//
    
    //----------------public start-------------------//
    public void setVideoWriter(final VideoWriter writer) {
        _Writer = writer;
    }
    public VideoWriter getVideoWriter() {
        return _Writer;
    }

    public Matrix getDisplayMatrix(final Matrix output_matrix) {
        output_matrix.set(_DisplayMatrix);
        return output_matrix;
    }
    
    public Rect getDataCrop() {
        return _DataCrop;
    }

    public int getWidth() {
        return _Width;
    }
    public int getHeight() {
        return _Height;
    }
    //----------------camera.api  start-------------------// 
    @Override
    public void setBuffersGeometry(final int width, final int height, final int format) {
        // May be called only once, with the same size given to the constructor. The preview
        // handler is bound to the looper of the calling thread.
        Assert.assertNull(_PreviewHandler);
        Assert.assertEquals(_Width, width);
        Assert.assertEquals(_Height, height);
        _PreviewHandler = new Handler(PREVIEW_CALLBACK);
    }

    @Override
    public synchronized void setOnBufferAvailableListener(
            final PreviewQueue.OnBufferAvailableListener listener) {
        _OnBufferAvailableListener = listener;
    }

    @Override
    public synchronized void onBufferAvailable(SynchronizedPool<?> pool) {
        // Passes on the pool's signal that a buffer is free, so the preview source can dequeue
        // again.
        if(_OnBufferAvailableListener != null) {
            _OnBufferAvailableListener.onBufferAvailable(this);    
        }
    }
    @Override
    public ByteArrayHolder dequeueBuffer() {
        return _Alloc.allocate();
    }
    @Override
    public void cancelBuffer(ByteArrayHolder item) {
        ((ShareableByteBuffer)item).release();
    }
    @Override
    public void enqueueBuffer(ByteArrayHolder item) {
        if(_ColorDetector.addSample(item.getByteArray())) {
            Log.i(TAG, "color changed: min: " + _ColorDetector.getLumaValueMin() + " max: " + _ColorDetector.getLumaValueMax());
        }
        final ShareableByteBuffer sample = (ShareableByteBuffer)item;
        // Each enqueued buffer is either held as the newest frame or handed to writeSample, which
        // writes or releases it.
        if( ! _Recording) {
            saveSample(sample);
        } else {
            writeSample(sample);
        }
    }
}
