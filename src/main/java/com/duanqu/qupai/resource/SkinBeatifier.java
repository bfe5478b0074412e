/*
 * Holds skin-smoothing parameters; only level and radius carry @JsonProperty and can be set by the
 * two-argument constructor, while the remaining fields keep their fixed defaults.
 */
package com.duanqu.qupai.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkinBeatifier {

    public SkinBeatifier() {

    }

    public SkinBeatifier(int level_, int radius_) {
        level = level_;
        radius = radius_;
    }

	@JsonProperty
	public int level = 7;

	public float skinRed = 0.49803922f;
	public float skinBlue = 0.54901963f;
	public float sigma = 2;
	@JsonProperty
	public int radius = 4;
}
