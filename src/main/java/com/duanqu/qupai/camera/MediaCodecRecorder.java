package com.duanqu.qupai.camera;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.logger.data.collect.DataCollectTrunk;
import com.duanqu.qupai.logger.data.collect.EncoderCollector;
import com.duanqu.qupai.logger.event.LiveEventBus;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.utils.ProgressIndicator;
import com.duanqu.qupai.utils.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Encodes frames drawn onto the codec's input surface. The time of each rendered frame is queued
 * in order, and each encoder output takes the oldest queued time.
 */
@TargetApi(18)
public class MediaCodecRecorder implements CameraSurfaceController.Callback,
        ProgressIndicator{

    private final static String TAG = "MediaCodecRecorder";
    private Surface mSurface;
    private CameraSurfaceController mSurfaceController;
    private MediaCodec mEncoder;

    private static final String MIME_TYPE = "video/avc";
    private byte[] mConfigData = null;

    private PacketWriter mWriter = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private long mStartTime = 0;
    private int mFrameCount = 0;
    private boolean mHasCodecSurface = false;
    private long mDuration = 0;
    private long mDurationLimit = 0;
    private long mTimeInterval = 33; // frame interval in ms
    private boolean mDurationLimitReached = false;

    private EncoderCollector mEncoderCollector = new EncoderCollector();

    private ProgressListener mProgressListener = null;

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
        synchronized (this) {
            mProgressListener = listener;
        }
    }

    public PacketWriter getPacketWriter() {
        return mWriter;
    }

    /**
     * The listed device models need both sides to be multiples of 16. Every other model needs only
     * even sizes.
     */
    public static boolean isResolutionSupported(int w, int h) {
        if(Build.MODEL.equals("HONOR H30-L02")
                || Build.MODEL.equals("HM 2A")
                || Build.MODEL.equals("2014501")
                || Build.MODEL.equals("GT-N7108") ) {
            return (w % 16 == 0) && (h % 16 == 0);            
        } else {        
            return (w % 2 == 0) && (h % 2 == 0);
        }
    }

    public boolean init(int width, int height, int frame_rate, int bit_rate, int iframe_interval, int bitrate_mode) {
        Log.d(TAG, "Media codec recorder resolution is " + width + "/" + height + ", frame rate is " + frame_rate + ", bit rate is " + bit_rate);
        // Below API 18 this throws instead of returning false, so callers must check the API level
        // first.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new RuntimeException("MediaCodec need api level >= 18");
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
            format.setInteger(MediaFormat.KEY_WIDTH, width);
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe_interval);
            // KEY_BITRATE_MODE exists only from API 21. Older devices keep the encoder's default
            // bitrate mode. bitrate_mode is an EncoderCapabilities mode: 1 variable, 2 constant.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrate_mode);
            }
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created after configure and before start. The MediaCodec
            // API allows it only in that window.
            mSurface = mEncoder.createInputSurface();
            mEncoder.start();
            LiveEventBus.getInstance().dispatchEvent(3, null);
        } catch (Exception e) {
            e.printStackTrace();
            if(mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }
            // Any setup failure returns false and leaves mWidth and mHeight unchanged.
            LiveEventBus.getInstance().dispatchEvent(18, null);
            return false;
        }
        mWidth = width;
        mHeight = height;
        return true;
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    public void setInput(final CameraSurfaceController surface_controller) {
        mSurfaceController = surface_controller;
    }

    public void setInput(final CameraClient camera_client, final boolean mirrored) {
        // Needs the surface from init, so call this only after a successful init.
        mSurfaceController = camera_client.addSurface(mSurface);
        mSurfaceController.setCallback(this);
        mSurfaceController.setResolution(mWidth, mHeight);
        mSurfaceController.addFlag(1);
        int display_method = 48;
        if(mirrored) {
            // mirror bit
            display_method |= 0x80;
        }
        mSurfaceController.setDisplayMethod(display_method);
    }

    public void removeInput(final CameraClient camera_client) {
        camera_client.removeSurface(mSurface);
        mSurfaceController.setVisible(false);
        mIsRecording = false;
        mHasCodecSurface = false;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void start(PacketWriter writer, long start_time) {
        mWriter = writer;
        // start_time is in microseconds, because onSurfaceRendered subtracts it from
        // System.nanoTime() / 1000.
        mStartTime = start_time;
        synchronized (this) {
            // A count of zero makes the writer skip output until a key frame arrives.
            mFrameCount = 0;
            mIsRecording = true;
            mDurationLimitReached = false;
            if(mSurfaceController != null) {
                mSurfaceController.setVisible(true);
            }
        }
    }

    public void stop() {
        long mark = System.nanoTime() / 1000000;
        synchronized (this) {
            if(mSurfaceController != null) {
                // request end of stream
                mSurfaceController.addFlag(2);
            }
            // Woken by notifyAll in onSurfaceRendered or in signalEOS. The loop waits only while
            // both flags are true.
            while(mIsRecording && mHasCodecSurface) {
                ThreadUtil.wait(this);
            }
            setProgressListener(null);
        }
        mark = System.nanoTime() / 1000000 - mark;
        Log.i(TAG, "It takes " + mark + "ms to stop video recorder!");
        Log.i(TAG, "Frame count = " +mFrameCount+", duration = " + mDuration + "ms!");
    }

    public void release() {
    	if(mEncoder != null) {
    	    // Signalling end of input with no frames encoded is skipped. The null check makes a
    	    // second release do nothing.
    	    if(mFrameCount > 0)//frame > 0, signal end.
    	        mEncoder.signalEndOfInputStream();
    		mEncoder.stop();
    		mEncoder.release();
    		mEncoder = null;
    	}
    }
    
    public void signalEOS() {
        synchronized (this) {
            mIsRecording = false;
            notifyAll();
        }
    }
//------------------------handle callback-----------------------//
	@Override
	public void onSurfaceRendered() {
	    boolean is_eos = false;//end of stream?
        synchronized (this) {
            if(mSurfaceController != null && (mSurfaceController.getFlags() & 2) != 0) {
                is_eos = true;
            }
                // Microseconds since start. One entry is queued per rendered frame, so each later
                // encoder output gets one.
                final long time_stamp = System.nanoTime() / 1000 - mStartTime;

                timestamp_que.add(time_stamp);

                if(mProgressListener != null) {
                    mProgressListener.onProgress(time_stamp / 1000);
                }
                // mDurationLimit is in milliseconds. mDuration comes from the last frame
                // written, so the limit is noticed one render late.
                if(mDurationLimit != 0 && !mDurationLimitReached && mDuration >= mDurationLimit) {
                    if(mProgressListener != null) {
                        mProgressListener.onLimitReached();
                    }
                    mDurationLimitReached = true;
                }
                try {
                    // Write failures are only reported through the event bus. An empty timestamp
                    // queue also ends up here, because remove() throws.
                    writeSampleToFile(is_eos);
                }catch (Exception e){
                    LiveEventBus.getInstance().dispatchEvent(24, null);
                }

                // With no frames written yet, the end-of-stream flag stays set and the next render
                // tries again.
                if(is_eos && mFrameCount > 0) {
                    mSurfaceController.removeFlag(2);
                    // set output surface invisible
                    mSurfaceController.setVisible(false);

                    mIsRecording = false;
                    notifyAll();
                }
        }
	}

    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    ByteBuffer[] encoderOutputBuffers = null;
    private boolean mIsRecording = false;

    Queue<Long> timestamp_que = new LinkedList<Long>();

	private void writeSampleToFile(boolean is_eos) {
        encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            // A timeout of zero makes this a non-blocking poll.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; at end of stream keep draining pending frames
                if (!is_eos){
                    break;
                }
                else if(timestamp_que.isEmpty()){
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // ignored
            } else if (encoderStatus < 0) {
                Log.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else { // encoderStatus >= 0
                long currTime = System.currentTimeMillis();
                long startTime = DataCollectTrunk.getInstance().getVideoEncoderStartTime();
                if(currTime > startTime){
                    mEncoderCollector.setVideoEncoderCostTime(currTime - startTime);
                }

                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                mEncoderCollector.addVideoEncoderFrameCount(1);
                mEncoderCollector.addVideoEncoderDataSize(mBufferInfo.size);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                try {
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // keep the codec config data and hand it to the writer
                        mConfigData = new byte[mBufferInfo.size];
                        encodedData.get(mConfigData, mBufferInfo.offset, mBufferInfo.size);
                        mWriter.configure(mWidth, mHeight, mConfigData);
                    } else {
                        mWriter.configure(mWidth, mHeight, mConfigData);
                        // This is removed before any frame is dropped, so the queue stays aligned with
                        // the encoder output.
                        final long timestamp = timestamp_que.remove();
                        // Once the limit is reached, later frames are dropped, but only after at least
                        // one frame has been written.
                        if (mDurationLimitReached && mFrameCount > 0) {
                            mEncoder.releaseOutputBuffer(encoderStatus, false);
                            continue;
                        }
                        final boolean keyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                        // Leading frames that are not key frames are dropped so the stream starts on a
                        // key frame.
                        if (!keyFrame && mFrameCount == 0) {
                            mEncoder.releaseOutputBuffer(encoderStatus, false);
                            continue;
                        }
                        mFrameCount++;
                        // Duration is the last timestamp plus one frame interval. For example,
                        // 1,000,000 µs gives 1000 + 33 = 1033 ms.
                        mDuration = timestamp / 1000 + mTimeInterval;
                        // The last argument marks the final frame: end of stream with no timestamps
                        // left to match.
                        if(is_eos && timestamp_que.isEmpty()){
                            mWriter.write(encodedData, mBufferInfo.size,
                                    mBufferInfo.offset, timestamp, keyFrame, true);
                        }else{
                            mWriter.write(encodedData, mBufferInfo.size,
                                    mBufferInfo.offset, timestamp, keyFrame, false);
                        }
                    }
                } catch (RuntimeException e) {
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    throw e;
                }
                mEncoder.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }

}
