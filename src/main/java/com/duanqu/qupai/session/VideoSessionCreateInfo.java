/*
 * Holds the settings used to create a video session, filled through a chained Builder and copied
 * field by field by the constructor. These cover watermark, camera facing, beauty defaults,
 * capture height, timeline indicator and nested movie and thumbnail export options. The nested
 * option objects are passed by reference, so the built instance and the builder share them rather
 * than holding separate copies. getCameraZoomLevelMax is the one getter whose value comes from no
 * builder field.
 */
package com.duanqu.qupai.session;

import java.io.Serializable;

public final class VideoSessionCreateInfo implements Serializable {

	/**
	 * These are position values for setWaterMarkPosition; the builder's unset int is 0, which
	 * matches RIGHT_BOTTOM.
	 */
	public static final int WATER_MARK_POSITION_RIGHT_BOTTOM = 0;
	public static final int WATER_MARK_POSITION_RIGHT_TOP = 1;

	public float getCaptureHeight() {
		return _CaptureHeight;
	}

	public MovieExportOptions getMovieExportOptions() {
		return _MovieExportOptions;
	}
	public String getWaterMarkPath() {
		return _WaterMarkPath;
	}

	public int getWaterMarkPosition() {
		return _WaterMarkPosition;
	}

	public int getCameraFacing() {
		return _CameraFacing;
	}

	public int getBeautyProgress() {
		return _BeautyProgress;
	}

	public boolean getBeautySkinOn() {
		return _BeautySkinOn;
	}

	public boolean getTimelineTimeIndicator() {
		return _TimelineTimeIndicator;
	}

	public float getCameraZoomLevelMax() {
		// Returns a fixed 3.0 no matter how the builder was configured.
		return 3.0f;
	}

	public ThumbnailExportOptions getThumbnailExportOptions() {
		return _ThumbnailExportOptions;
	}

	public static final class Builder {
		public Builder setWaterMarkPath(String mark_path) {
			this._WaterMarkPath = mark_path;
			return this;
		}

		public Builder setWaterMarkPosition(int position) {
			this._WaterMarkPosition = position;
			return this;
		}
		
        /** 拍摄时，前置/后置摄像头 */
        public Builder setCameraFacing(int cameraFacing) {
            this._CameraFacing = cameraFacing;
            return this;
        }
    
        /** 缺省磨皮等级 */

        public Builder setBeautyProgress(int beauty) {
            // The value is stored without a range check; the default is 80.
            this._BeautyProgress = beauty;
            return this;
        }
		
		public Builder setBeautySkinOn(boolean value) {
            // The default is off, and the beauty progress is kept either way.
            this._BeautySkinOn = value;
            return this;
        }

		public Builder setTimelineTimeIndicator(boolean value) {
			this._TimelineTimeIndicator = value;
			return this;
		}

		public Builder setMovieExportOptions(MovieExportOptions options) {
			this._MovieExportOptions = options;
			return this;
		}

		public Builder setCaptureHeight(float captureHeight) {
			this._CaptureHeight = captureHeight;
			return this;
		}
		public Builder setThumbnailExportOptions(ThumbnailExportOptions thumbnailExportOptions) {
			this._ThumbnailExportOptions = thumbnailExportOptions;
			return this;
		}

		public VideoSessionCreateInfo build() {
			return new VideoSessionCreateInfo(this);
		}

		/**
		 * When no setter is called, the watermark path and movie export options stay null and the
		 * capture height stays 0.
		 */
		String _WaterMarkPath;
		int _WaterMarkPosition;
		int _CameraFacing = 0;
		int _BeautyProgress = 80;
		boolean _BeautySkinOn = false;
		float _CaptureHeight;
		boolean _TimelineTimeIndicator = false;
		MovieExportOptions _MovieExportOptions;
		/**
		 * Each builder starts with a thumbnail options object holding a count of 10, so the getter
		 * is non-null unless null is set explicitly.
		 */
		ThumbnailExportOptions _ThumbnailExportOptions = new ThumbnailExportOptions.Builder().get();
	}
	
	/**
	 * Only references are copied, so the MovieExportOptions and ThumbnailExportOptions instances
	 * are the ones given to the builder.
	 */
	protected VideoSessionCreateInfo(Builder builder) {
		this._WaterMarkPath = builder._WaterMarkPath;
		this._WaterMarkPosition = builder._WaterMarkPosition;
		this._CameraFacing = builder._CameraFacing;
		this._BeautyProgress = builder._BeautyProgress;
		this._BeautySkinOn = builder._BeautySkinOn;
		this._MovieExportOptions = builder._MovieExportOptions;
		this._CaptureHeight = builder._CaptureHeight;
		this._TimelineTimeIndicator = builder._TimelineTimeIndicator;
		this._ThumbnailExportOptions = builder._ThumbnailExportOptions;
	}
	private final String _WaterMarkPath;
	private final int _WaterMarkPosition;
	private final int _CameraFacing;
	private final int _BeautyProgress;
	private final boolean _BeautySkinOn;
	private final MovieExportOptions _MovieExportOptions;
	private float _CaptureHeight;
	private final boolean _TimelineTimeIndicator;
	private final ThumbnailExportOptions _ThumbnailExportOptions;
}
