/*
 * Builds a fixed graph of render nodes that share one ShaderCache: the camera feeds a first blur
 * pass, that feeds a second blur pass, and the beautifier reads both camera and blur output, with
 * a watermark node drawn on top. A mode value picks which part of the graph each frame runs:
 * beautify, blur, or camera only. The inner RenderRunner does the GL work on the render thread:
 * realize compiles the graph for the current mode and makes a Handler on the calling thread's
 * Looper, after which switchOn and setWatermark post messages that recompile on that thread.
 * compile reads the crop set by setInputSize, so input size, texture and transform must be set
 * before realize. draw and compile both lock the runner, so a recompile never overlaps a frame.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.ShaderCache;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.logger.data.collect.DataCollectTrunk;

public class RendererClient {
	public static final int BEAUTITIER_SWITCH_ON = 1;
	public static final int BLUR_SWITCH_ON = 2;
	public static final int ORIGINAL_SWITCH_ON = 3;

	private CameraNode _CameraNode;

	private BlurNode _BlurInNode;

	private BlurNode _BlurOutNode;

	private BeautifierNode _BeautifierNode;

	private WatermarkNode _WatermarkNode;

	private ShaderCache _ShaderCache;

	private RenderRunner _Runner;
	
	private int _Switch;

	private Handler _RenderHandler;

	/**
	 * Dependencies are wired once here: the first blur relies on the camera, the second blur on
	 * the first, and the beautifier on the camera and the second blur; the watermark relies on
	 * nothing.
	 */
	public RendererClient(AssetManager asset) {
		_ShaderCache = new ShaderCache(asset);
		_CameraNode = new CameraNode();
		_CameraNode.setShaderCache(_ShaderCache);
		_BlurInNode = new BlurNode(1, 1);
		_BlurInNode.setShaderCache(_ShaderCache);
		_BlurInNode.addRelyNode(_CameraNode);
		_BlurOutNode = new BlurNode(-1, 1);
		_BlurOutNode.setShaderCache(_ShaderCache);
		_BlurOutNode.addRelyNode(_BlurInNode);
		_BeautifierNode = new BeautifierNode(asset);
		_BeautifierNode.setShaderCache(_ShaderCache);
		_BeautifierNode.addRelyNode(_CameraNode);
		_BeautifierNode.addRelyNode(_BlurOutNode);
		_WatermarkNode = new WatermarkNode(asset);
		_WatermarkNode.setShaderCache(_ShaderCache);
	}

	/**
	 * The runner is created lazily and reused, and as an inner class it works on this client's
	 * nodes and handler.
	 */
	public RenderRunner getRenderRunner() {
		if (_Runner == null) {
			_Runner = new RenderRunner();
		}
		return _Runner;
	}

	/**
	 * Before realize there is no handler, so the mode is only stored and realize compiles it;
	 * afterwards the mode rides in arg1 so compile runs on the render thread.
	 */
	public void switchOn(int what){
		_Switch = what;
		if(_RenderHandler != null) {
			_RenderHandler.obtainMessage(RenderRunner.WHAT_RENDER_VERIFY, what, 0).sendToTarget();
		}
	}

	/**
	 * The watermark node's settings change at once, but the image is only loaded when the posted
	 * message recompiles with the current mode.
	 */
	public void setWatermark(String filePath,int dx,int dy,int site){
		_WatermarkNode.setWatermark(filePath,dx,dy,site);
		if(_RenderHandler != null) {
			_RenderHandler.obtainMessage(RenderRunner.WHAT_RENDER_VERIFY, _Switch, 0).sendToTarget();
		}
	}

	/**
	 * realize replaces this handler with its own.
	 */
	public void setRenderHandler(Handler handler) {
		_RenderHandler = handler;
	}

	public class RenderRunner implements Renderer {
        public static final int WHAT_RENDER_VERIFY = 1;
		private Renderer.RenderOutput _Output;

		private Texture _InputTexture;

		private Rect _Crop;

		private int _PreWidth;

		private int _PreHeight;

		private float[] _TexTransform;
		
		/**
		 * Mode of the last compile, which draw reads; it lags _Switch until the posted message is
		 * handled, and its initial 0 makes draw take the camera-only branch.
		 */
		private int switchOn;

		/**
		 * Set when compile realizes the watermark node and cleared by unrealize, so draw only
		 * blends a watermark whose texture and pass exist.
		 */
		private boolean watermarkRealized;

		private long beginTime;

		private long endTime;

        /**
         * Returning false lets the Handler also run its own handleMessage after compiling.
         */
        private Handler.Callback CALLBACK = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case WHAT_RENDER_VERIFY:
                        compile(msg.arg1);
                        break;
                }
                return false;
            }
        };

		@Override
		public void realize() {
			// Nodes are compiled before the handler exists, and the handler binds to this thread's
			// Looper, so this must run on a thread that has one.
			compile(_Switch);
            _RenderHandler = new Handler(Looper.myLooper(), CALLBACK);
		}

		@Override
		public void unrealize() {
            // Dropping the handler first makes later switchOn or setWatermark calls store their
            // values instead of posting to a thread whose nodes are being released.
            _RenderHandler = null;

			_CameraNode.unrealize();
			_BlurInNode.unrealize();
			_BlurOutNode.unrealize();
			_BeautifierNode.unrealize();
			_WatermarkNode.unrealize();
			watermarkRealized = false;
			_ShaderCache.clear();
		}

		@Override
		public void setInputTransform(float[] m16) {
			// Kept so every compile can reapply it to the camera node.
			_TexTransform = m16;
			_CameraNode.setTexTransform(m16);
		}

		@Override
		public void setInputSize(int width,int height,Rect crop) {
			// Only stored; the crop's width and height become every node's size at the next
			// compile.
			_PreWidth = width;
			_PreHeight = height;
			_Crop = crop;
		}

		@Override
		public void setInputTexture(Texture texture) {
			_InputTexture = texture;
		}

		@Override
		public void isMirrored(boolean b){
			if(_CameraNode == null){
				throw new IllegalArgumentException();
			}
			_CameraNode.isMirrored(b);
		}

		@Override
		public void setRenderOutput(Renderer.RenderOutput target) {
			_Output = target;
		}

		@Override
		public void draw() {
			synchronized (this){
				// Read once per frame so the blend enable and disable below always come in pairs.
				boolean needWatermark = watermarkRealized && _WatermarkNode.needWatermark();
				// Camera and first blur render into their own targets, then the beautifier draws
				// into the output; with a watermark, blending with GL_ONE, GL_ONE stays on through
				// the beautifier and watermark draws.
				if(BEAUTITIER_SWITCH_ON==switchOn){
					beginTime = System.currentTimeMillis();
					_CameraNode.getRenderTarget().BindTarget();
					_CameraNode.draw();
					_BlurInNode.getRenderTarget().BindTarget();
					_BlurInNode.draw();
					_BlurOutNode.getRenderTarget().BindTarget();
					_BlurOutNode.draw();
					_Output.beginFrame();
					if(needWatermark){
						GLES20.glEnable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
						GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
						GLES20Util.checkGLError();
					}
					_BeautifierNode.draw();
					if(needWatermark) {
						_WatermarkNode.draw();
						GLES20.glDisable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
					}
					_Output.endFrame();
					endTime = System.currentTimeMillis();
					// Only a positive elapsed time is recorded, so a clock that did not advance or
					// stepped back is skipped.
					if(endTime>beginTime){
						DataCollectTrunk.getInstance().putLongValue(18,endTime-beginTime);
					}
				} else if(BLUR_SWITCH_ON==switchOn) {
					_CameraNode.getRenderTarget().BindTarget();
					_CameraNode.draw();
					_BlurInNode.getRenderTarget().BindTarget();
					_BlurInNode.draw();
					_Output.beginFrame();
					if (needWatermark) {
						GLES20.glEnable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
						GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
						GLES20Util.checkGLError();
					}
					_BlurOutNode.draw();
					if(needWatermark) {
						_WatermarkNode.draw();
						GLES20.glDisable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
					}
					_Output.endFrame();
				}
				else {
					_Output.beginFrame();
					if (needWatermark) {
						GLES20.glEnable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
						GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
					}
					_CameraNode.draw();
					if(needWatermark) {
						_WatermarkNode.draw();
						GLES20.glDisable(GLES20.GL_BLEND);
						GLES20Util.checkGLError();
					}
					_Output.endFrame();
				}
			}
		}

		/**
		 * Blur radius is 4 for beautify and 7 for blur. Nodes are realized in dependency order.
		 * Only nodes whose result feeds another node get a render target; the last node draws into
		 * the output. switchOn is set last, so draw only sees a mode whose nodes are ready.
		 */
		private void compile(int what) {
			synchronized (this) {
				if(what == BEAUTITIER_SWITCH_ON){
					_BlurInNode.setBlurRadius(4);
					_BlurOutNode.setBlurRadius(4);
				}
				else if(what == BLUR_SWITCH_ON) {
					_BlurInNode.setBlurRadius(7);
					_BlurOutNode.setBlurRadius(7);
				}
				if(what == BEAUTITIER_SWITCH_ON) {
					_BlurInNode.addRelyNode(_CameraNode);
					_BlurOutNode.addRelyNode(_BlurInNode);
					_BeautifierNode.addRelyNode(_CameraNode);
					_BeautifierNode.addRelyNode(_BlurOutNode);

					_CameraNode.setInputTexture(_InputTexture);
					_CameraNode.setInputSize(_PreWidth, _PreHeight, _Crop);
					_CameraNode.setTexTransform(_TexTransform);
					// For example, a 1280x720 preview with a 720x720 crop makes every node and
					// target 720x720.
					_CameraNode.setSize(_Crop.width(), _Crop.height());
					_CameraNode.realize();
					_CameraNode.createRenderTarget();
					_BlurInNode.setSize(_Crop.width(), _Crop.height());
					_BlurInNode.realize();
					_BlurInNode.createRenderTarget();
					_BlurOutNode.setSize(_Crop.width(), _Crop.height());
					_BlurOutNode.realize();
					_BlurOutNode.createRenderTarget();
					_BeautifierNode.setSize(_Crop.width(), _Crop.height());
					_BeautifierNode.realize();
				} else if(what == BLUR_SWITCH_ON) {
					_BlurInNode.addRelyNode(_CameraNode);
					_BlurOutNode.addRelyNode(_BlurInNode);

					_CameraNode.setInputTexture(_InputTexture);
					_CameraNode.setInputSize(_PreWidth, _PreHeight, _Crop);
					_CameraNode.setTexTransform(_TexTransform);
					_CameraNode.setSize(_Crop.width(), _Crop.height());
					_CameraNode.realize();
					_CameraNode.createRenderTarget();
					_BlurInNode.setSize(_Crop.width(), _Crop.height());
					_BlurInNode.realize();
					_BlurInNode.createRenderTarget();
					_BlurOutNode.setSize(_Crop.width(), _Crop.height());
					_BlurOutNode.realize();
				}
				else {
					_CameraNode.setInputTexture(_InputTexture);
					_CameraNode.setInputSize(_PreWidth, _PreHeight, _Crop);
					_CameraNode.setTexTransform(_TexTransform);
					_CameraNode.setSize(_Crop.width(), _Crop.height());
					_CameraNode.realize();
				}

				// The watermark is realized only when a path is set and no earlier load has
				// failed, and it is sized to the crop so its pixel offsets map onto the frame.
				if(_WatermarkNode.needWatermark()){
					_WatermarkNode.setSize(_Crop.width(), _Crop.height());
					_WatermarkNode.realize();
					watermarkRealized = true;
				}
				switchOn=what;
			}
		}
	}

}
