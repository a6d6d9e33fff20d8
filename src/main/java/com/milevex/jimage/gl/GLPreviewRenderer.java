/*
 * Renders the camera preview on a GLSurfaceView. For each frame, a GLCameraFrame draws the camera
 * SurfaceTexture image into an offscreen framebuffer at the frame size. The result optionally runs
 * through a GLFilterRenderer, is shown on screen by a GLSingleFrame inside a viewport fitted to
 * the display, and is handed to the movie recorder while it is recording. A frame is drawn only
 * after setFrameSize() has given a non-zero size, onPreviewStarted(true) has been called and
 * frameReady() has flagged a new camera image. The SurfaceTexture is either supplied through
 * setSurfaceTexture() or created in onSurfaceCreated() and reported to the listener.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.milevex.jimage.media.encoder.TextureVideoEncoder;
import com.milevex.jimage.recorder.GLFrameMovieRecorder;
import com.milevex.jimage.utils.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPreviewRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GLPreviewRender";

    public static final boolean FORCE_CAMERA_TEXTURE_RECORDING = false;
    public static final float DEFAULT_ASPECT_RATIO = (0.75f);

    private Context mContext;

    private int mDisplayOrientation;
    // Surface members
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    // Frame members
    private int mFrameWidth;
    private int mFrameHeight;
    private float mFrameRatio;

    private RectF mDisplayRect;

    private GLFilterRenderer mFilterRenderer;

    private GLFrameMovieRecorder mMovieRecorder = new GLFrameMovieRecorder();
    private TextureVideoEncoder mVideoEncoder;
    private Object mLockEncoder = new Object();
    final double RESIZE_RATE = 1.0;

    //
    // Camera input
    //
    // Camera SurfaceTexture
    private SurfaceTexture mSurfaceTexture;
    // Texture id which reference to Camera SurfaceTexture
    private int mTextureId;
    // SurfaceTexture listener
    private OnPreviewSurfaceTextureListener mListener;
    private boolean mIsPreviewStarted = false;

    /**
     * Texture transform read from the SurfaceTexture on each frame and passed to the camera frame.
     */
    private final float[] mSTMatrix = new float[16];

    // Frame ready flag for avoid to redraw same texture frame.
    private boolean mFrameReady;

    private GLCameraFrame mCameraFrame;
    private GLSingleFrame mSingleFrame;

    private GLFrameBase mRecordingFrame;
    private GLFrameBuffer mCaptureFrameBuffer;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v(TAG, "onSurfaceCreated()");

        mFrameReady = false;
        mMovieRecorder.init();

        mCameraFrame.init();
        mSingleFrame.init();


        mRecordingFrame.init();
        // Reset so that getCaptureFrame() returns null until a frame is drawn on the new surface.
        mCaptureFrameBuffer = null;

        if (mFilterRenderer != null) {
            mFilterRenderer.init();
        }

        // Create surface texture if not created
        if (mSurfaceTexture == null) {
            mTextureId = GlUtil.createTextureObject();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            if (mListener != null) {
                mListener.onPreviewSurfaceTextureCreated(mSurfaceTexture, mTextureId);
            }
        } else {
            // An existing texture, for example one from setSurfaceTexture(), is not recreated and
            // the listener is not called; its latest image is latched instead.
            mSurfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v(TAG, "onSurfaceChanged(), width = " + width + ", height = " + height);

        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            Log.e(TAG, "onDrawFrame, mSurfaceTextrue is null");
            return;
        }

        if (!mFrameReady) {
            Log.d(TAG, "onDrawFrame, camera preview texture is not ready");
            return;
        }
        // The flag is consumed and the image latched even when the preview has not started, so the
        // camera image is latched for every frameReady() signal.
        mFrameReady = false;

        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);

        if (!mIsPreviewStarted) {
            Log.d(TAG, "onDrawFrame, camera preview is not started");
            return;
        }

        if (mFilterRenderer != null) {
            mFilterRenderer.onPreDraw();
        }

        if ((mFrameWidth != 0) && (mFrameHeight != 0)) {
            // System.nanoTime() at draw time becomes the recorded frame's timestamp.
            renderFrame(System.nanoTime());
        } else {
            Log.w(TAG, "frame size is zero");
        }
    }

    private void renderFrame(final long timestampNs) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int targetWidth = mFrameWidth;
        int targetHeight = mFrameHeight;

        // The camera frame renders at the frame size, independent of the surface size.
        mCameraFrame.setOutputSize(targetWidth, targetHeight);
        mCameraFrame.setInputFrameBuffer(mTextureId, mSTMatrix);
        mCameraFrame.draw();

        GLFrameBuffer outputFrameBuffer = mCameraFrame.getOutputFrame();

        GLFilterRenderer filterRenderer = mFilterRenderer;
        if (filterRenderer != null) {
            outputFrameBuffer = filterRenderer.processFilters(outputFrameBuffer);
        }

        // Binding framebuffer 0 sends the following draw to the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if ((outputFrameBuffer != null) && outputFrameBuffer.isValid()) {
            int width = outputFrameBuffer.getWidth();
            int height = outputFrameBuffer.getHeight();

            if (mDisplayRect != null) {
                int width_dst = (int) mDisplayRect.width();
                int height_dst = (int) mDisplayRect.height();
                int x_dst = (int) mDisplayRect.left;
                int y_dst = (int) mDisplayRect.top;

                // fit the frame into the display rect, keeping its aspect ratio
                int mul_dst = width_dst * height;
                int mul_src = width * height_dst;
                if (mul_dst > mul_src) {
                    int new_width = mul_src / height;
                    x_dst = x_dst + ((width_dst - new_width) / 2 );
                    width_dst = new_width;
                } else {
                    int new_height = mul_dst / width;
                    y_dst = y_dst + ((height_dst - new_height) / 2);
                    height_dst = new_height;
                }
                GLES20.glViewport(x_dst, y_dst, width_dst, height_dst);

            } else {
                // fit center
                int y_offset = mSurfaceHeight;
                int x_offset = mSurfaceWidth;
                int swidth = mSurfaceWidth;
                // dwidth is the height the frame takes at full surface width; x_offset and
                // y_offset end up as the viewport width and height. Example, surface 1080x2340 and
                // frame 720x960: dwidth is 1440, giving the viewport (0, 450, 1080, 1440).
                int dwidth = swidth * height / width;
                int x_dst = (swidth - x_offset) / 2;
                int y_dst = (mSurfaceHeight - dwidth) / 2;
                // A negative y_dst means the frame is too tall at full width, so it is fitted to
                // the surface height instead. A 1080x1200 surface with the same frame gives a
                // width of 720*1200/960=900 and the viewport (90, 0, 900, 1200).
                if (y_dst < 0) {
                    x_offset = width * mSurfaceHeight / height;
                    x_dst = (swidth - x_offset) / 2;
                    y_offset = mSurfaceHeight;
                    y_dst = (mSurfaceHeight - y_offset) / 2;
                } else {
                    x_offset = x_dst + swidth;
                    x_dst = 0;
                    y_offset = dwidth;
                }
                GLES20.glViewport(x_dst, y_dst, x_offset, y_offset);
            }

            mSingleFrame.setInputFrameBuffer(outputFrameBuffer.getTexture());
            mSingleFrame.drawSelf();

            synchronized (this) {
                // The last framebuffer shown on screen becomes the capture frame returned by
                // getCaptureFrame().
                mCaptureFrameBuffer = outputFrameBuffer;
                encodeVideo(timestampNs);
            }
        }
    }

    public void encodeVideo(final long timestampNs) {
        // Nothing is encoded until a frame has been rendered and the recorder reports that it is
        // recording.
        if ((mCaptureFrameBuffer == null) || !mMovieRecorder.isRecording()) {
            return;
        }
        mMovieRecorder.setTimestampNs(timestampNs);
        mMovieRecorder.setInputFrameBuffer(mCaptureFrameBuffer);
        mMovieRecorder.draw();
    }


    /**
     * Called from onSurfaceCreated() with the SurfaceTexture it creates and the id of the texture
     * behind it.
     */
    public static interface OnPreviewSurfaceTextureListener {
        abstract void onPreviewSurfaceTextureCreated(SurfaceTexture surface, int textureId);
    }

    public GLPreviewRenderer(Context context) {
        mCameraFrame = new GLCameraFrame();
        mSingleFrame = new GLSingleFrame();
        mRecordingFrame = new GLFrameBase();

        mContext = context;
    }

    public void setOnPreviewSurfaceTextureListener(OnPreviewSurfaceTextureListener listener) {
        mListener = listener;
    }


    public void setFilterRenderer(GLFilterRenderer groupFilter) {
        mFilterRenderer = groupFilter;
    }
    public void setVideoEncoder(TextureVideoEncoder encoder) {
        mVideoEncoder = encoder;
    }

    public GLFrameMovieRecorder getMovieRecorder() {
        return mMovieRecorder;
    }

    /**
     * A texture set before onSurfaceCreated() keeps that method from creating its own.
     */
    public void setSurfaceTexture(SurfaceTexture surface, int textureId) {
        DebugLog.d(TAG, "mSurfaceTexture:" + surface + ", mTextureId:" + textureId);
        mSurfaceTexture = surface;
        mTextureId = textureId;
    }

    /**
     * Because the frame size is zeroed, nothing is drawn even with a new SurfaceTexture until
     * setFrameSize() is called again.
     */
    public void release() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mTextureId = 0;
        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    public void setFrameSize(int width, int height) {
        this.mFrameWidth = width;
        this.mFrameHeight = height;
    }

    /**
     * Lets the next onDrawFrame() latch and draw one image; without this call, onDrawFrame()
     * returns early.
     */
    public void frameReady() {
        mFrameReady = true;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public float getOutputRatio() {
        if (mFilterRenderer != null) {
            return mFilterRenderer.getOutputRatio();
        }
        // 0 means no filter renderer is set.
        return 0;
    }

    public GLFrameBuffer getCaptureFrame() {
        return mCaptureFrameBuffer;
    }

    public void onPreviewStarted(boolean isStarted) {
        mIsPreviewStarted = isStarted;
    }

    /**
     * Maps the full surface rect through m, then flips it vertically: offsetTo(left, surfaceHeight
     * - bottom) turns a top-left origin into the bottom-left origin that glViewport uses. Example,
     * surface height 1920 and mapped bottom 1540: the rect's new top is 380. This needs the
     * surface size from onSurfaceChanged(). Once the rect is set, renderFrame() fits the frame to
     * this rect instead of the surface.
     */
    public void setTransform(Matrix m) {
        if (mDisplayRect == null) {
            mDisplayRect = new RectF();
        }
        mDisplayRect.set(0, 0, mSurfaceWidth, mSurfaceHeight);
        m.mapRect(mDisplayRect);
        mDisplayRect.offsetTo(mDisplayRect.left, mSurfaceHeight - mDisplayRect.bottom);
    }
}
