/*
 * Renders a camera preview on the GL thread of a GLSurfaceView. onSurfaceCreated prepares the
 * frame stages and the filter renderer, then wraps a new texture in a SurfaceTexture and hands it
 * to the listener. onSurfaceChanged records the surface size and reports it with the same
 * SurfaceTexture. Each onDrawFrame latches the newest camera image and passes it through the
 * camera stage, sized to the frame size, then through the filters and, if set, the multi-frame
 * stage, and letterboxes the result onto the window. Drawing happens only after setFrameSize gives
 * a non-zero size and onPreviewStarted(true) is called.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.milevex.jimage.gl.GLCameraFrame;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFrameBuffer;
import com.milevex.jimage.gl.GLMultiFrame;
import com.milevex.jimage.gl.GLSingleFrame;
import com.milevex.jimage.gl.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPreviewRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "GLPreviewRender";

    /**
     * Callbacks that give the SurfaceTexture to the code feeding camera images; only
     * onSurfaceTextureAvailable carries the surface size.
     */
    public interface OnSurfaceTextureUpdatedListener {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
    }

    final double RESIZE_RATE = 1.0;

    private GLCameraFrame mCameraFrame;
    private GLSingleFrame mSingleFrame;
    /**
     * Configured by setMultiFrame with a column and row count, and used in onDrawFrame only while
     * isMultiFrames() reports true.
     */
    private GLMultiFrame mMultiFrame;

    private Context mContext;
    private GLFilterRenderer mFilterRenderer;

    private SurfaceTexture mSurfaceTexture;
    private boolean mIsPreviewStarted = false;
    private int mSurfaceWidth, mSurfaceHeight;
    private int mFrameWidth, mFrameHeight;
    private int mDisplayOrientation;

    /**
     * GL texture name backing mSurfaceTexture; destroy sets it to 0.
     */
    private int mTextureId;
    /**
     * 4x4 transform read from the SurfaceTexture on every latched frame and passed with the
     * texture to the camera stage.
     */
    private final float[] mSTMatrix = new float[16];

    /**
     * Last valid filtered buffer, taken before multi-frame tiling and assigned inside
     * synchronized(this); onSurfaceCreated clears it, so getCaptureFrame returns null until a
     * valid buffer is drawn.
     */
    private GLFrameBuffer mCaptureFrame;

    private OnSurfaceTextureUpdatedListener mListener;

    public GLPreviewRenderer(Context context, GLFilterRenderer filterRenderer, OnSurfaceTextureUpdatedListener listener) {
        super();

        mCameraFrame = new GLCameraFrame();
        mSingleFrame = new GLSingleFrame();
        mMultiFrame = new GLMultiFrame();

        mContext = context;
        mListener = listener;
        mFilterRenderer = filterRenderer;
    }

    /**
     * Once the SurfaceTexture is released, onDrawFrame returns at once until onSurfaceCreated
     * creates a new one.
     */
    public void destroy() {
        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;
        mTextureId = 0;
    }

    /**
     * Output size of the camera stage; while either value is zero, onDrawFrame still latches
     * frames but draws nothing.
     */
    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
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

    public void setMultiFrame(int col, int row) {
        mMultiFrame.setMultiFrame(col, row);
    }

    public GLFrameBuffer getCaptureFrame() {
        return mCaptureFrame;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated()");

        // The frame stages and filters are initialised here because this runs on the GL thread
        // with the new context current.
        mCameraFrame.init();
        mSingleFrame.init();
        mMultiFrame.init();
        mCaptureFrame = null;

        mFilterRenderer.init();

        // A SurfaceTexture left from an earlier surface is released before it is replaced.
        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        // Create a texture object and use it to create a SurfaceTexture
        mTextureId = GlUtil.createTextureObject();
        mSurfaceTexture = new SurfaceTexture(mTextureId);

        // The listener receives the new SurfaceTexture now; the surface size arrives later through
        // onSurfaceChanged.
        if(mListener != null)
        {
            mListener.onSurfaceTextureUpdated(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged(), width = " + width + ", height = " + height);

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if(mListener != null)
        {
            mListener.onSurfaceTextureAvailable(mSurfaceTexture, width, height);
        }
    }

    /**
     * While this is false, frames are still latched in onDrawFrame, but the screen is neither
     * cleared nor drawn.
     */
    public void onPreviewStarted(boolean started) {
        mIsPreviewStarted = started;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // After destroy() there is no SurfaceTexture to latch until the next onSurfaceCreated.
        if (mSurfaceTexture == null) {
            return;
        }

        // Latch the latest frame.  If there isn't anything new, we'll just re-use whatever
        // was there before.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        mFilterRenderer.onPreDraw();

        if(mFrameWidth == 0 || mFrameHeight == 0) {
            Log.w(TAG, "frame size is zero");
            return;
        }

        if (mSurfaceTexture != null && mIsPreviewStarted) {
            // Set the background clear color to black.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            int targetWidth = mFrameWidth;
            int targetHeight = mFrameHeight;

            mCameraFrame.setOutputSize(targetWidth, targetHeight);
            mCameraFrame.setInputFrameBuffer(mTextureId, mSTMatrix);

            int w, h;
            GLFrameBuffer outputBuffer;

            // image processing
            mCameraFrame.draw();

            GLFrameBuffer buffer = mCameraFrame.getOutputFrame();

            // Filtering and the update of mCaptureFrame run while holding the lock on this
            // renderer.
            synchronized (this) {
                // apply filters
                buffer = mFilterRenderer.processFilters(buffer);

                w = buffer.getWidth();
                h = buffer.getHeight();

                // An invalid buffer is neither cached nor tiled; it still becomes outputBuffer,
                // and nothing is drawn over the black clear.
                if (buffer.isValid()) {
                    // cache the buffer for capture
                    mCaptureFrame = buffer;

                    // The tiled output has its own size, so w and h are replaced, and the
                    // letterbox below uses the tiled size; the capture frame keeps the untiled
                    // buffer.
                    if(mMultiFrame.isMultiFrames()) {
                        mMultiFrame.setOutputSize(w, h);
                        mMultiFrame.setInputFrameBuffer(buffer.getTexture());
                        mMultiFrame.draw();

                        buffer = mMultiFrame.getOutputFrame();
                        w = buffer.getWidth();
                        h = buffer.getHeight();
                    }
                }

                outputBuffer = buffer;
            }

            if(outputBuffer.isValid()) {
                // draw to screen
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                int ws, hs;
                int xo, yo;

                // The image is first fitted to the surface width and centred vertically; for
                // example, surface 1080x1920 and buffer 720x960 give ws=1080, hs=1440, xo=0,
                // yo=240.
                ws = mSurfaceWidth;
                hs = mSurfaceWidth * h / w;
                xo = (mSurfaceWidth - ws) / 2;
                yo = (mSurfaceHeight - hs) / 2;

                // If that is too tall, it is fitted to the height instead: surface 1080x1920 and
                // buffer 1080x2400 give hs=2400 and yo=-240 at first, then ws=864, hs=1920,
                // xo=108, yo=0.
                if(yo < 0) {
                    ws = w * mSurfaceHeight / h;
                    hs = mSurfaceHeight;
                    xo = (mSurfaceWidth - ws) / 2;
                    yo = (mSurfaceHeight - hs) / 2;
                }

                GLES20.glViewport(xo, yo, ws, hs);

                mSingleFrame.setInputFrameBuffer(outputBuffer.getTexture());
                mSingleFrame.drawSelf();
            }
        }
    }

}
