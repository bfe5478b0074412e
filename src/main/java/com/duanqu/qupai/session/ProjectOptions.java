/*
 * Builds a fixed set of project recording parameters (video size, legacy size, frame rate, I-frame
 * interval and duration range) with a Builder that starts from defaults. The constructor then
 * copies them into final public fields. builder() returns a fresh Builder, and each get() call
 * makes a new independent snapshot of the builder's current values.
 */
package com.duanqu.qupai.session;

public class ProjectOptions {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setVideoSize(int w, int h) {
            // Only a zero width or height is rejected; setVideoSize(0, 480) throws with the
            // message "0x480 is not a valid size".
            if(0 == w || 0 == h)
                throw new IllegalArgumentException(w + "x" + h + " is not a valid size");
            this._VideoWidth = w;
            this._VideoHeight = h;
            return this;
        }

        /**
         * Uses the same zero check, so a legacy size that is still 0 can only mean it was never
         * set.
         */
        public Builder setLegacyVideoSize(int w, int h) {
            if(0 == w || 0 == h)
                throw new IllegalArgumentException(w + "x" + h + " is not a valid size");
            this._LegacyVideoWidth = w;
            this._LegacyVideoHeight = h;
            return this;
        }

        public Builder setVideoFrameRate(int frame_rate) {
            this._VideoFrameRate = frame_rate;
            return this;
        }

        public Builder setIFrameInterval(int iframe_interval) {
            this._IFrameInterval = iframe_interval;
            return this;
        }

        public Builder setDurationRange(float min_duration, float max_duration) {
            // Stores both bounds as given, max first; the defaults below give a range of 2 to 300.
            this._DurationMax = max_duration;
            this._DurationMin = min_duration;
            return this;
        }

        public ProjectOptions get() {
            return new ProjectOptions(this);
        }

        /**
         * These defaults apply when no setter is called: 480x480 at 30 frames per second with an
         * I-frame interval of 1.
         */
        int _VideoWidth = 480;

        int _VideoHeight = 480;

        int _LegacyVideoWidth = 0;

        int _LegacyVideoHeight = 0;

        int _VideoFrameRate = 30;

        int _IFrameInterval = 1;

        float _DurationMax = 300.f;

        float _DurationMin = 2;

    }

    protected ProjectOptions(Builder builder) {
        this.videoWidth = builder._VideoWidth;
        this.videoHeight = builder._VideoHeight;
        this.videoFrameRate = builder._VideoFrameRate;
        this.iFrameInterval = builder._IFrameInterval;
        this.durationMax = builder._DurationMax;
        this.durationMin = builder._DurationMin;
        // Each axis falls back separately to the main size when unset; with video 640x480 and no
        // legacy size, the legacy size is 640x480, while legacy 360x640 stays 360x640.
        this.legacyVideoWidth = builder._LegacyVideoWidth == 0 ? builder._VideoWidth : builder._LegacyVideoWidth;
        this.legacyVideoHeight = builder._LegacyVideoHeight == 0 ? builder._VideoHeight : builder._LegacyVideoHeight;
    }

    public final int videoWidth;

    public final int videoHeight;

    public final int videoFrameRate;

    public final int iFrameInterval;

    public final float durationMax;

    public final float durationMin;

    public final int legacyVideoWidth;

    public final int legacyVideoHeight;
}
