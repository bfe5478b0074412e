/*
 * Collects video-encoder options, muxer options and a file format through a chained Builder, then
 * copies them into a built instance. Each Builder setter stores one string key/value in the
 * encoder or muxer map and returns the builder, and int overloads convert with Integer.toString
 * first. The named setters such as setVideoBitrate are shortcuts that fix the key, for example
 * "maxrate" or "crf".
 */
package com.duanqu.qupai.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class MovieExportOptions implements Serializable {

    /**
     * Returns the internal map itself rather than a copy, so a caller that changes it changes this
     * object.
     */
    public Map<String, String> getVideoEncoderOptions() {
        return _VideoEncoderOptions;
    }

    public Map<String, String> getMuxerOptions() {
        return _MuxerOptions;
    }

    public String getFileFormat() {
        return _FileFormat;
    }

    public static final class Builder {

        public Builder configureVideoEncoder(String key, String value) {
            // Putting a key that already exists overwrites it, so the last call wins;
            // setVideoBitrate(1000) followed by configureVideoEncoder("maxrate", "2000") leaves
            // "2000".
            this._VideoEncoderOptions.put(key, value);
            return this;
        }

        public Builder configureVideoEncoder(String key, int value) {
            // Ints are stored as decimal strings, so 800000 becomes "800000".
            return configureVideoEncoder(key, Integer.toString(value));
        }

        public Builder setVideoBitrate(int bitrate) {
            return configureVideoEncoder("maxrate", bitrate);
        }

        public Builder setVideoProfile(String profile) {
            return configureVideoEncoder("profile", profile);
        }

        public Builder setVideoPreset(String profile) {
            return configureVideoEncoder("preset", profile);
        }

        public Builder setVideoRateCRF(int value) {
            return configureVideoEncoder("crf", value);
        }

        /**
         * 输出视频等级
         */
        public Builder setOutputVideoLevel(int value) {
            return configureVideoEncoder("level", value);
        }

        public Builder setOutputVideoTune(String value) {
            return configureVideoEncoder("tune", value);
        }

        public Builder configureMuxer(String key, String value) {
            this._MuxerOptions.put(key, value);
            return this;
        }

        public Builder configureMuxer(String key, int value) {
            return configureMuxer(key, Integer.toString(value));
        }

        public Builder setFileFormat(String format) {
            this._FileFormat = format;
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions(this);
        }

        private final HashMap<String, String> _VideoEncoderOptions = new HashMap<String, String>();

        final HashMap<String, String> _MuxerOptions = new HashMap<String, String>();

        /**
         * Stays null until setFileFormat is called, and the built options then report null.
         */
        String _FileFormat;
    }

    /**
     * Copies both maps into new HashMaps, so later changes to a reused builder do not reach
     * options already built.
     */
    protected MovieExportOptions(Builder builder) {
        this._VideoEncoderOptions = new HashMap<String, String>(builder._VideoEncoderOptions);
        this._MuxerOptions = new HashMap<String, String>(builder._MuxerOptions);
        this._FileFormat = builder._FileFormat;
    }

    private final Map<String, String> _VideoEncoderOptions;

    private final Map<String, String> _MuxerOptions;

    private final String _FileFormat;
}
