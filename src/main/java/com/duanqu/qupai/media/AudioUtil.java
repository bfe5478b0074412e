/*
 * Creates an AudioRecord inside the given PermissionChecker's privileged-operation bracket, when
 * one is given, and hands back only recorders that reached the initialized state; the caller owns
 * and must release a returned recorder.
 */
package com.duanqu.qupai.media;

import android.Manifest;
import android.media.AudioRecord;
import android.util.Log;

import com.duanqu.qupai.android.permission.PermissionChecker;

public final class AudioUtil {

    private static final String TAG = "AudioUtil";

    /**
     * null if the recorder cannot be created or does not initialize.
     */
    public static AudioRecord getRecorder(int source, int sample_rate, int channel_config,
            int format, int buffer_size, PermissionChecker permission) {
        Object token = null;
        if (permission != null) {
            // The token from start is the one passed back to stopPrivilegedOperation below.
            token = permission.startPrivilegedOperation(Manifest.permission.RECORD_AUDIO);
        }
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(source, sample_rate, channel_config, format, buffer_size);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord not initialized");
                // A recorder that did not initialize is released before being dropped, so its
                // native resources are not left behind.
                recorder.release();
                recorder = null;
            }
        } catch (Throwable t) {
            Log.e(TAG, "failed to create AudioRecord", t);
            recorder = null;
        } finally {
            // Runs on every path, success or failure, closing the bracket opened above.
            if (permission != null) {
                permission.stopPrivilegedOperation(token);
            }
        }
        return recorder;
    }

    private AudioUtil() {
    }
}
