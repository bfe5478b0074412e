/*
 * Drives a hardware video encoder for a live stream, fed from a camera surface and writing packets
 * to a PacketWriter built on the given RecorderTask. The lifecycle is init, an optional setInput,
 * then start, tracked by two bits in mFlags; stopMediaCodec releases the encoder and clears both
 * bits so init can run again. Bitrate adaptation is a full restart: onNetworkBusy and
 * onNetworkFree compute a new rate within the setBitRateRange limits, stop the encoder, and post
 * the old and new rate on LiveEventBus. They then run init and start again with the stored size
 * and start time. stop ends the stream by writing EOS.
 */
package com.duanqu.qupai.live;

import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.duanqu.qupai.android.camera.CameraCharacteristics;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.PreviewSizeChooser;
import com.duanqu.qupai.android.camera.SessionRequest;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.logger.event.LiveEventBus;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;

public class LiveVideoStream {
    private static final String TAG = "MediaCodecRecorder";
    private MediaCodecRecorder mMediaRecorder;
    private RecorderTask mRecorderTask = null;
    /**
     * Status_Init is set by init and Status_Start by start; stopMediaCodec clears both.
     */
    private int mFlags = 0;
    private static final int Status_Init = 1;
    private static final int Status_Start = 2;
    private static final int BITRATE_STRIDE = 100000;
    /**
     * Reused for every event, each dispatch overwriting the same two keys.
     */
    private Bundle mRaiseBitrateBundle = new Bundle();
    private Bundle mDownBitrateBundle = new Bundle();

    /**
     * May be replaced in init by a supported camera size; the stored size is reused on every
     * restart.
     */
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mFrameRate;
    private int mIFrameInterval;
    private long mStartTime;
    /**
     * The range stays 0 until setBitRateRange is called; with those defaults a LIVE_BUFFER_LOW
     * sets the rate to 0, since either branch of that rule picks a 0 value.
     */
    private int mMinBitRate = 0;
    private int mMaxBitRate = 0;
    private int mBestBitRate = 0;
    /**
     * Passed to the encoder's init; adaptation sets it to 1 when the new rate is below the maximum
     * and to 2 when the rate reaches it.
     */
    private int mBitrateMode;
    private boolean mMirrored = false;

    private PacketWriter mVideoWriter;

    private CameraSurfaceController mSurfaceController;
    private CameraClient mCameraClient;

    public LiveVideoStream(RecorderTask recorder_task) {
        mRecorderTask = recorder_task;
        mVideoWriter = new PacketWriter(recorder_task);
    }

    public boolean isResolutionSupported(int width, int height) {
        return MediaCodecRecorder.isResolutionSupported(width, height);
    }

    /**
     * Throws if already initialized. client must be non-null, since its characteristics are read
     * to pick the output size.
     */
    public void init(int width, int height, int bit_rate, int frame_rate, int iframe_interval, CameraClient client, int bitrateMode) {
        if ((mFlags&Status_Init) != 0) {
            throw new RuntimeException("The live video stream has been initialized!");
        }

        mWidth = width;
        mHeight = height;

        if (client.getCharacteristics() != null && client.getCharacteristics().getSupportedVideoSize() != null) {
            chooseSupportedOutputSize(client.getCharacteristics(), client.getSessionRequest());
        }

        Log.d("preview_size", "===== outputWidth = " + mWidth + ", outputHeight = " + mHeight + "=====");
        mBitRate = bit_rate;
        mFrameRate = frame_rate;
        mIFrameInterval = iframe_interval;

        // 创建硬编
        mMediaRecorder = new MediaCodecRecorder();
        // 设置码率模式
        mBitrateMode = bitrateMode;
        // 硬编初始化
        mMediaRecorder.init(mWidth, mHeight, frame_rate, bit_rate, iframe_interval, bitrateMode);

        mFlags |= Status_Init;
    }

    /**
     * Asks PreviewSizeChooser for a size near the requested one for the session's display
     * orientation, using the aspect-ratio quirk flag; a null answer keeps the requested size.
     */
    private void chooseSupportedOutputSize(CameraCharacteristics chara, SessionRequest _Config) {
        Size preview_size;
        final boolean ar_deduction = QuirksStorage.getBoolean(Quirk.CAMERA_ASPECT_RATIO_DEDUCTION);

        preview_size = new PreviewSizeChooser(ar_deduction).
                choose(chara, mWidth, mHeight, _Config.displayOrientation);

        if (preview_size != null) {
            mWidth = preview_size.width;
            mHeight = preview_size.height;
        }
    }

    /**
     * Only valid between init and stopMediaCodec, since the encoder is null outside that span.
     */
    public Surface getSurface() {
        // 获得编码的Surface
        return mMediaRecorder.getInputSurface();
    }

    /**
     *
     * @param best 起始码率
     * @param min 最小码率
     * @param max 最大码率
     */
    public void setBitRateRange(int best, int min, int max) {
        this.mMinBitRate = min;
        this.mMaxBitRate = max;
        this.mBestBitRate = best;
    }

    public void setMirrored(boolean mirrored) {
        mMirrored = mirrored;
    }

    /**
     * Refused while started; the client is attached to the encoder on the next start.
     */
    public void setInput(CameraClient camera_client) {
        if ((mFlags&Status_Start) != 0) {
            throw new RuntimeException("The live video stream has been started!");
        }
        // 设置相机客户端
        mCameraClient = camera_client;
    }

    /**
     * Throws unless started. The encoder is stopped before the camera input is removed and before
     * it is released, and clearing both flags lets init run again.
     */
    public void stopMediaCodec() {
        if ((mFlags&Status_Start) == 0) {
            throw new RuntimeException("The live video stream has not been started!");
        }
        // 停止硬编
        mMediaRecorder.stop();
        if (mCameraClient != null) {
            // 移除相机输入
            mMediaRecorder.removeInput(mCameraClient);
        }
        // 释放硬编
        mMediaRecorder.release();
        mMediaRecorder = null;
        mFlags &= ~Status_Start;
        mFlags &=~ Status_Init;
    }

    /**
     * The client argument only feeds size selection in init; the surface still comes from
     * mCameraClient, set by setInput. Needs a prior stopMediaCodec, or init throws.
     */
    public void startMediaCodec(CameraClient client) {
        init(mWidth, mHeight, mBitRate, mFrameRate, mIFrameInterval, client, mBitrateMode);
        start(mStartTime);
    }

    synchronized public void start(long start_time) {
        if ((mFlags&Status_Init) == 0) {
            throw new RuntimeException("The live video stream has not been initialized!");
        }

        mStartTime = start_time;

        // Without a camera client the encoder starts with no surface input attached.
        if (mCameraClient != null)
        {
            // 布置一个相机Surface
            mSurfaceController = mCameraClient.addSurface(mMediaRecorder.getInputSurface());
            // 设置编码控制器
            mSurfaceController.setCodecController(true);
            // 设置相机接收器
            mSurfaceController.setCallback(mMediaRecorder);
            // 设置Surface分辨率
            mSurfaceController.setResolution(mWidth, mHeight);
            // 设置Surface标志
            mSurfaceController.addFlag(1);

            int display_method = 48;

            if(mMirrored) {
                // 镜像
                display_method |= 0x80;
            }

            // 设置显示方式
            mSurfaceController.setDisplayMethod(display_method);
            // 设置Surface接收者
            mMediaRecorder.setInput(mSurfaceController);
        }

        mMediaRecorder.start(mVideoWriter, start_time);

        // 编码状态为Start
        mFlags |= Status_Start;
    }

    public void stop() {
        // 停止硬编
        stopMediaCodec();
        mVideoWriter.writeEOS();
        mVideoWriter = null;
    }


    /**
     * Only valid while started, since the restart goes through stopMediaCodec, which throws
     * otherwise. Example with best 800000 and min 300000: LOW at 900000 drops to 800000, LOW at
     * 800000 drops to 300000, HIGH or FULL go straight to 300000, and other codes keep the rate.
     */
    public void onNetworkBusy(int status) {
        int preBitrate = mBitRate;
        switch (status) {
            case LiveStreamStatus.LIVE_INTERRUPT_FREE:
                return ;
            case LiveStreamStatus.LIVE_BUFFER_LOW:
                mBitRate = mBitRate > mBestBitRate ? mBestBitRate : mMinBitRate;
                break;
            case LiveStreamStatus.LIVE_BUFFER_HIGH:
            case LiveStreamStatus.LIVE_BUFFER_FULL:
                // 降到最小码率
                mBitRate = mMinBitRate;
                break;
            default:
                // 静置
                break;
        }

        // FULL also empties the writer queue and forces a restart even when the rate is already at
        // the minimum.
        if (status == LiveStreamStatus.LIVE_BUFFER_FULL) {
            mVideoWriter.clearQue();
        }
        // 降码率
        if(preBitrate != mBitRate || status == LiveStreamStatus.LIVE_BUFFER_FULL) {
            stopMediaCodec();
            Log.d(TAG, "start downing bit rate, " +
                              "previous bitrate = " + preBitrate +
                              ", bitrate = " + mBitRate);
            if (mBitRate != mMaxBitRate) {
                mBitrateMode = 1;
            }

            mDownBitrateBundle.putInt("pre-bitrate", preBitrate);
            mDownBitrateBundle.putInt("curr-bitrate", mBitRate);
            LiveEventBus.getInstance().dispatchEvent(9, mDownBitrateBundle);
            init(mWidth, mHeight, mBitRate,  mFrameRate, mIFrameInterval, mCameraClient, mBitrateMode);
            start(mStartTime);
        }
    }


    /**
     * Example with best 800000 and max 1000000: 300000 jumps to 800000, 800000 rises to 900000,
     * and 950000 is capped at 1000000. At 1000000 nothing changes, so no restart happens. Like
     * onNetworkBusy, it needs a started stream.
     */
    public void onNetworkFree() {
        // 升码率
        int preBitrate = mBitRate;
        mBitRate = mBitRate < mBestBitRate ? mBestBitRate : Math.min(mMaxBitRate, mBitRate + BITRATE_STRIDE);
        if(preBitrate != mBitRate ) {
            stopMediaCodec();
            Log.d(TAG, "start raising bit rate, " +
                              "previous bitrate = " + preBitrate +
                              ", bitrate = " + mBitRate);
            if (mBitRate == mMaxBitRate) {
                mBitrateMode = 2;
            }
            mRaiseBitrateBundle.putInt("pre-bitrate", preBitrate);
            mRaiseBitrateBundle.putInt("curr-bitrate", mBitRate);
            LiveEventBus.getInstance().dispatchEvent(8, mRaiseBitrateBundle);
            init(mWidth, mHeight, mBitRate,  mFrameRate, mIFrameInterval, mCameraClient, mBitrateMode);
            start(mStartTime);
        }
    }

    /**
     * Forwards to the encoder, so it needs a stream between init and stopMediaCodec.
     */
    public void onSurfaceRendered() {
        mMediaRecorder.onSurfaceRendered();
    }
}
