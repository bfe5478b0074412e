/*
 * open, setPreviewSurface and close block their caller through call() until the step finishes on
 * the camera thread, while focus is only posted. Preview buffers cycle between the PreviewSource9
 * queue and the camera: feed() moves free buffers into _Queued and the camera, onPreviewFrame
 * takes one back, converts and draws it, then enqueues it, and onBufferAvailable refills the
 * camera when the queue frees one. Camera state, _Queued and the bitmap are touched only on the
 * camera thread; _Beauty is the one field written from outside.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.CameraCharacteristics;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.PreviewQueue;
import com.duanqu.qupai.android.camera.PreviewSizeChooser;
import com.duanqu.qupai.android.camera.SessionRequest;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.buffer.ByteArrayHolder;
import com.duanqu.qupai.camera.PreviewSource9;
import com.duanqu.qupai.logger.data.collect.DataCollectTrunk;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The device camera of a live recorder, run on its own thread. The camera previews straight onto
 * the app's surface; each preview frame, taken in buffers of a PreviewSource9, is drawn into the
 * visible output surfaces of the CameraClient (the encoders), which is then told the frame was
 * rendered. The CameraClient outlives a camera switch, so the encoders keep their input.
 */
class LiveCamera implements Camera.PreviewCallback, PreviewQueue.OnBufferAvailableListener {

    private static final String TAG = "LiveCamera";
    private static final int BUFFER_COUNT = 3;
    /**
     * Half the side of the focus rectangle in driver coordinates: a 200 by 200 area of the 2000 by
     * 2000 field, cut short where clamping meets an edge.
     */
    private static final int FOCUS_AREA_HALF = 100;
    /** DataCollectTrunk key of the time the last frame took to draw. */
    private static final int KEY_RENDER_COST_TIME = 18;

    /**
     * Runs every camera call and, since the camera is opened here, also receives onPreviewFrame.
     */
    private final HandlerThread _Thread = new HandlerThread(TAG);
    private final Handler _Handler;
    private final CameraClient _Client = new CameraClient(new SessionRequest());
    /**
     * Buffers the camera now holds, keyed by the array object itself since the camera hands back
     * the very array it was given; doClose cancels whatever is left.
     */
    private final Map<byte[], ByteArrayHolder> _Queued = new IdentityHashMap<byte[], ByteArrayHolder>();
    /** Beauty: a lighter picture in the encoded stream. */
    private final Paint _BeautyPaint = new Paint();
    /**
     * Volatile because setBeauty may write it from any thread while render reads it once per frame
     * on the camera thread.
     */
    private volatile boolean _Beauty;

    private Camera.CameraInfo[] _Infos;
    private Camera _Camera;
    private boolean _Front;
    /**
     * _Front and _DisplayOrientation are set by doOpen and read by focus to map a touch back to
     * sensor coordinates.
     */
    private int _DisplayOrientation;
    /**
     * setPreviewSurface compares against this to skip a restart for the same surface.
     */
    private Surface _PreviewSurface;
    private PreviewSource9 _Queue;
    /**
     * Chosen preview size in sensor orientation; toBitmap and render take the frame size from
     * here.
     */
    private int _Width;
    private int _Height;
    /**
     * Bitmap and pixel array are reused across frames and reallocated only when the preview size
     * changes.
     */
    private Bitmap _Frame;
    private int[] _Argb;
    /**
     * One matrix reused for each output surface in render.
     */
    private final Matrix _Matrix = new Matrix();

    LiveCamera() {
        // Started before getLooper, which waits until the looper exists.
        _Thread.start();
        _Handler = new Handler(_Thread.getLooper());
        // Red, green and blue are each scaled by 1.1 and raised by 12, alpha kept; a channel value
        // of 100 becomes 122.
        _BeautyPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1.1f, 0, 0, 0, 12, 0, 1.1f, 0, 0, 12, 0, 0, 1.1f, 0, 12, 0, 0, 0, 1, 0})));
    }

    CameraClient getClient() {
        return _Client;
    }

    /**
     * Opens the camera of that facing for output of width x height (display orientation) and
     * previews on surface. False if the device has no such camera or it does not open.
     */
    boolean open(final int facing, final int width, final int height, final int displayRotation, final Surface surface) {
        // Blocks until doOpen has run on the camera thread and returns its result.
        return call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doOpen(facing, width, height, displayRotation, surface);
            }
        });
    }

    /**
     * Moves a running preview to another surface and blocks until done; with no open camera the
     * surface is not stored, so the next open uses its own argument.
     */
    void setPreviewSurface(final Surface surface) {
        call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // An IOException from setPreviewDisplay reaches the caller wrapped in a
                // RuntimeException by call().
                if (_Camera != null && surface != _PreviewSurface) {
                    _Camera.stopPreview();
                    _PreviewSurface = surface;
                    _Camera.setPreviewDisplay(holder(surface));
                    _Camera.startPreview();
                }
                return true;
            }
        });
    }

    /**
     * Blocks until the camera is released; does nothing when none is open.
     */
    void close() {
        call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                doClose();
                return true;
            }
        });
    }

    void quit() {
        // close() finishes first, so the thread ends only after the camera is released; later
        // open, close or setPreviewSurface calls throw IllegalStateException from call() because
        // posting fails.
        close();
        _Thread.quitSafely();
    }

    void setBeauty(boolean beauty) {
        _Beauty = beauty;
    }

    /**
     * Focuses on a point given as fractions of the preview (display orientation).
     */
    void focus(final float xPercent, final float yPercent) {
        // Posted, not waited for; a request that runs after close finds no camera and returns.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                if (_Camera == null) {
                    return;
                }
                try {
                    Camera.Parameters p = _Camera.getParameters();
                    // Focus areas are set only where the driver supports at least one; the
                    // autofocus below runs either way.
                    if (p.getMaxNumFocusAreas() > 0) {
                        // Driver coordinates run from -1000 to 1000 in sensor orientation.
                        float[] pt = {xPercent * 2000 - 1000, yPercent * 2000 - 1000};
                        // The forward transform is the preview's (mirror for a front camera, then
                        // rotate by the display orientation); its inverse maps a preview point
                        // back to the sensor. Back camera at 90 degrees, touch at (1.0, 0.5):
                        // (1000, 0) maps to (0, -1000), and the area clamps to (-100, -1000, 100,
                        // -900).
                        Matrix m = new Matrix();
                        m.setScale(_Front ? -1 : 1, 1);
                        m.postRotate(_DisplayOrientation);
                        m.invert(m);
                        m.mapPoints(pt);
                        int x = clamp(Math.round(pt[0]));
                        int y = clamp(Math.round(pt[1]));
                        Rect area = new Rect(clamp(x - FOCUS_AREA_HALF), clamp(y - FOCUS_AREA_HALF),
                                clamp(x + FOCUS_AREA_HALF), clamp(y + FOCUS_AREA_HALF));
                        // One area at weight 1000, the highest the camera accepts.
                        p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                    }
                    // Auto mode replaces the continuous-video mode set in doOpen and stays in
                    // force after this focus run.
                    if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    _Camera.setParameters(p);
                    // Cancelling first lets a new touch restart focusing even while an earlier run
                    // is still going.
                    _Camera.cancelAutoFocus();
                    _Camera.autoFocus(null);
                } catch (RuntimeException e) {
                    Log.e(TAG, "focus failed", e);
                }
            }
        });
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    private boolean doOpen(int facing, int width, int height, int displayRotation, Surface surface) {
        if (_Infos == null) {
            // What each camera is does not change: read it once.
            _Infos = new Camera.CameraInfo[Camera.getNumberOfCameras()];
            for (int i = 0; i < _Infos.length; i++) {
                _Infos[i] = new Camera.CameraInfo();
                Camera.getCameraInfo(i, _Infos[i]);
            }
        }
        Camera.CameraInfo info = null;
        int id = -1;
        // Takes the first camera with that facing; the loop stops once id is set.
        for (int i = 0; i < _Infos.length && id < 0; i++) {
            if (_Infos[i].facing == facing) {
                id = i;
                info = _Infos[i];
            }
        }
        if (id < 0) {
            Log.e(TAG, "no camera facing " + facing);
            return false;
        }
        _Front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Rotation of the sensor image to upright, and of the mirrored preview of a front camera.
        int rotation = _Front ? (info.orientation + displayRotation) % 360
                : (info.orientation - displayRotation + 360) % 360;
        // A front preview is mirrored, so its display orientation counts the other way: front with
        // sensor orientation 270 and displayRotation 0 gives rotation 270 and display orientation
        // 90; back with 90 and 90 gives 0 for both.
        _DisplayOrientation = _Front ? (360 - rotation) % 360 : rotation;
        try {
            // Opening on this thread makes it the one that receives the camera's callbacks.
            _Camera = Camera.open(id);
            Camera.Parameters p = _Camera.getParameters();
            List<Camera.Size> sizes = p.getSupportedPreviewSizes();
            // Tracks the largest area as a fallback; if the driver lists no sizes, largest stays
            // null and the failure below lands in the catch, closing the camera.
            Size[] list = new Size[sizes.size()];
            Size largest = null;
            for (int i = 0; i < list.length; i++) {
                list[i] = new Size(sizes.get(i).width, sizes.get(i).height);
                if (largest == null || list[i].width * list[i].height > largest.width * largest.height) {
                    largest = list[i];
                }
            }
            CameraCharacteristics chara = new CameraCharacteristics(list);
            // The client gets the sizes and the rotation; render reads that rotation back from the
            // session request for every frame.
            _Client.setCharacteristics(chara);
            _Client.getSessionRequest().displayOrientation = rotation;
            // Sizes are in sensor orientation, so at 90 or 270 the requested width and height are
            // swapped: a 720 by 1280 output at rotation 90 asks for 1280 by 720.
            boolean rotated = rotation % 180 != 0;
            Size size = new PreviewSizeChooser(QuirksStorage.getBoolean(Quirk.CAMERA_ASPECT_RATIO_DEDUCTION))
                    .choose(chara, rotated ? height : width, rotated ? width : height, 0);
            if (size == null) {
                size = largest;
            }
            _Width = size.width;
            _Height = size.height;
            p.setPreviewSize(_Width, _Height);
            // NV21 is the layout toBitmap decodes and the queue's buffers are set up for.
            p.setPreviewFormat(ImageFormat.NV21);
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            _Camera.setParameters(p);
            // Turns only the on-screen preview; frames reaching onPreviewFrame stay in sensor
            // orientation, and render rotates them itself.
            _Camera.setDisplayOrientation(_DisplayOrientation);
            _PreviewSurface = surface;
            _Camera.setPreviewDisplay(holder(surface));

            // A fresh queue for each open, sized to the chosen preview.
            _Queue = new PreviewSource9(_Width, _Height, new Rect(0, 0, _Width, _Height), new Matrix(), BUFFER_COUNT);
            _Queue.setBuffersGeometry(_Width, _Height, ImageFormat.NV21);
            _Queue.setOnBufferAvailableListener(this);
            _Camera.setPreviewCallbackWithBuffer(this);
            // Buffers are handed over before startPreview so the first frames have somewhere to
            // land; with a buffer callback, a frame arriving while no buffer is queued is dropped.
            feed();
            _Camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera " + id + " failed to open", e);
            // Releases whatever was opened, so a failed open leaves no camera behind.
            doClose();
            return false;
        }
        return true;
    }

    private void doClose() {
        if (_Camera == null) {
            return;
        }
        // The callback is removed and the preview stopped before release, so no frame arrives for
        // the queue being dropped.
        _Camera.setPreviewCallbackWithBuffer(null);
        _Camera.stopPreview();
        _Camera.release();
        _Camera = null;
        // Buffers the camera still held go back to the queue as cancelled.
        for (ByteArrayHolder item : _Queued.values()) {
            _Queue.cancelBuffer(item);
        }
        _Queued.clear();
        _Queue = null;
        _PreviewSurface = null;
    }

    /** Gives the camera every free buffer. */
    private void feed() {
        ByteArrayHolder item;
        // Stops when the queue has no free buffer or the camera is gone; each buffer is recorded
        // before the camera gets it so onPreviewFrame can find it.
        while (_Camera != null && (item = _Queue.dequeueBuffer()) != null) {
            _Queued.put(item.getByteArray(), item);
            _Camera.addCallbackBuffer(item.getByteArray());
        }
    }

    @Override
    public void onBufferAvailable(PreviewQueue queue) {
        // The refill runs on the camera thread whatever thread calls this, so _Queued and the
        // camera are touched only there.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                feed();
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // An array not in _Queued, such as one handed back after close, is ignored.
        ByteArrayHolder item = _Queued.remove(data);
        if (item == null) {
            return;
        }
        render(data);
        // The buffer returns to the queue only after rendering, since the bitmap is built from it;
        // feed then gives the camera any free buffer.
        _Queue.enqueueBuffer(item);
        feed();
    }

    /** Draws the frame into each visible output surface, upright and scaled to fill it. */
    private void render(byte[] nv21) {
        DataCollectTrunk trunk = DataCollectTrunk.getInstance();
        long begin = System.currentTimeMillis();
        // Stored for every frame before drawing, even one that reaches no surface.
        trunk.putLongValue(DataCollectTrunk.KEY_VIDEO_ENCODER_START_TIME, begin);
        boolean drawn = false;
        for (CameraSurfaceController c : _Client.getSurfaceList()) {
            Surface surface = c.getSurface();
            // Hidden controllers and those without a surface are skipped.
            if (!c.isVisible() || surface == null) {
                continue;
            }
            // The NV21 data is converted once per frame, and only when some surface will take it;
            // a failed draw leaves drawn false, so the next surface converts again.
            if (!drawn) {
                toBitmap(nv21);
            }
            int rotation = _Client.getSessionRequest().displayOrientation;
            boolean rotated = rotation % 180 != 0;
            // The larger ratio makes the frame cover the surface, cropping overflow; a 1280 by 720
            // frame at rotation 90 onto a 360 by 640 surface gives max(360/720, 640/1280) = 0.5.
            float scale = Math.max(c.getWidth() / (float) (rotated ? _Height : _Width),
                    c.getHeight() / (float) (rotated ? _Width : _Height));
            // Centers the frame on the origin, rotates it upright, scales it (negating x to mirror
            // when bit 0x80 of the display method is set), then moves it to the surface's center.
            _Matrix.setTranslate(-_Width / 2f, -_Height / 2f);
            _Matrix.postRotate(rotation);
            _Matrix.postScale((c.getDisplayMethod() & 0x80) != 0 ? -scale : scale, scale);
            _Matrix.postTranslate(c.getWidth() / 2f, c.getHeight() / 2f);
            try {
                // On API 23 and later a hardware canvas is locked, otherwise a software one.
                Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
                canvas.drawBitmap(_Frame, _Matrix, _Beauty ? _BeautyPaint : null);
                surface.unlockCanvasAndPost(canvas);
                drawn = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "failed to draw a frame", e);
            }
        }
        // Cost time and the rendered notice are given only when at least one surface was drawn.
        if (drawn) {
            trunk.putLongValue(KEY_RENDER_COST_TIME, System.currentTimeMillis() - begin);
            _Client.notifyFrameRendered();
        }
    }

    private void toBitmap(byte[] nv21) {
        int w = _Width;
        int h = _Height;
        // Reallocated only when the preview size changes, such as after opening another camera.
        if (_Frame == null || _Frame.getWidth() != w || _Frame.getHeight() != h) {
            _Frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            _Argb = new int[w * h];
        }
        for (int j = 0; j < h; j++) {
            // NV21 holds a w*h luma plane, then rows of interleaved V and U at half height, so
            // rows 2k and 2k+1 share chroma row k; for w=4, h=2, row 1's chroma starts at byte 8.
            int uv = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                // Fixed-point math: each channel is clamped below to 0..262143, 18 bits whose top
                // 8 are the output value.
                int y = Math.max(0, (nv21[j * w + i] & 0xff) - 16) * 1192;
                // i & ~1 rounds down to the even column, so each pixel pair shares one V byte and
                // the U byte after it.
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(262143, y + 1634 * v));
                int g = Math.max(0, Math.min(262143, y - 833 * v - 400 * u));
                int b = Math.max(0, Math.min(262143, y + 2066 * u));
                // Bits 10 to 17 of each channel land in its byte: red by <<6 and mask 0xff0000,
                // green by >>2 and 0xff00, blue by >>10 and 0xff; alpha is opaque.
                _Argb[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        _Frame.setPixels(_Argb, 0, w, 0, 0, w, h);
    }

    /**
     * Runs the task on the camera thread and waits; it must not be called from that thread, as
     * get() would wait on a task queued behind the caller. A false post means the looper has quit;
     * a task's exception or an interrupt comes back wrapped in RuntimeException.
     */
    private <T> T call(Callable<T> task) {
        FutureTask<T> f = new FutureTask<T>(task);
        if (!_Handler.post(f)) {
            throw new IllegalStateException("camera released");
        }
        try {
            return f.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The camera takes its preview output from a holder; it only asks it for the surface. */
    private static SurfaceHolder holder(final Surface surface) {
        return new SurfaceHolder() {
            public void addCallback(Callback callback) {
            }

            public void removeCallback(Callback callback) {
            }

            public boolean isCreating() {
                return false;
            }

            public void setType(int type) {
            }

            public void setFixedSize(int width, int height) {
            }

            public void setSizeFromLayout() {
            }

            public void setFormat(int format) {
            }

            public void setKeepScreenOn(boolean screenOn) {
            }

            public Canvas lockCanvas() {
                return null;
            }

            public Canvas lockCanvas(Rect dirty) {
                return null;
            }

            public void unlockCanvasAndPost(Canvas canvas) {
            }

            public Rect getSurfaceFrame() {
                return null;
            }

            // The only member returning a value: the surface given to open or setPreviewSurface.
            public Surface getSurface() {
                return surface;
            }
        };
    }
}
