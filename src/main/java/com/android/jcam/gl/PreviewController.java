/*
 * Connects a GLSurfaceView to a GLPreviewRenderer, switches the renderer's filters, and turns
 * preview frames or imported bitmaps into filtered Bitmaps. init must run first, because most
 * methods use mRenderer without a null check. The view draws only on demand: each new
 * SurfaceTexture frame calls requestRender. Filter changes lock on the renderer object. Captures
 * run GL work on the view's GL thread through queueEvent, then build the Bitmap and call the
 * listener on the UI thread.
 */
package com.android.jcam.gl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.android.jcam.AppContants;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class PreviewController implements
        SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback,
        GLPreviewRenderer.OnSurfaceTextureUpdatedListener {
    private static final String TAG = "PreviewController";
    private GLSurfaceView mPreview;
    private GLPreviewRenderer mRenderer;
    private TextureView.SurfaceTextureListener mListener;

    private Activity mContext;
    private int mCurrentFilter;
    /**
     * True after setMultiFilter installs a grid of different filters; setFilterId and
     * setMultiFrame then replace that grid with the single current filter.
     */
    private boolean mIsMultiFilter;
    private GLMultiFilter mMultiFilter;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; both capture methods return without
     * doing anything while it is false.
     */
    private boolean mSurfaceCreated = false;

    public PreviewController(Activity context) {
        mContext = context;
        mCurrentFilter = 0;
        mIsMultiFilter = false;
    }

    /**
     * The renderer is always created, but the view is configured and the listener stored only when
     * GLES 2.0 is detected; otherwise nothing renders and surface events are not forwarded.
     */
    public void init(GLSurfaceView preview, TextureView.SurfaceTextureListener l) {
        mPreview = preview;
        mRenderer = new GLPreviewRenderer(mContext, mPreview, this);

        if (GlUtil.detectOpenGLES20(mContext)) {
            mPreview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR
                    | GLSurfaceView.DEBUG_LOG_GL_CALLS);
            mPreview.setEGLContextClientVersion(2);
            mPreview.setRenderer(mRenderer);
            // With this mode a frame is drawn only when onFrameAvailable calls requestRender.
            mPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mPreview.getHolder().addCallback(this);
            mListener = l;
        }
    }

    public void setFrameSize(int width, int height, int orientation) {
        if (mRenderer != null) {
            // At 90 or 270 degrees the sides are swapped, so a 1920x1080 frame at 90 is given to
            // the renderer as 1080x1920.
            if (orientation % 180 == 0) {
                mRenderer.setFrameSize(width, height);
            } else {
                mRenderer.setFrameSize(height, width);
            }
        }
    }

    public void enablePostBlur(boolean enable) {
        mRenderer.enablePostBlur(enable);
    }

    public void blockPostBlur(boolean enable) {
        mRenderer.blockPostBlur(enable);
    }

    public void setBlurCenter(int x, int y, int width, int height, float size) {
        // The centre is normalized by the view size, so x=540 in a 1080-wide view gives 0.5.
        mRenderer.setBlurCenter((float)x / width, (float)y / height, size);
    }

    public void setPostLomo(GLPreviewRenderer.LomoType type, int color) {
        mRenderer.setPostLomo(type, color);
    }

    public void setFilterValue(float value) {
        mRenderer.setFilterValue(value);
    }

    public void setSkinSmoothingAmount(float value) {
        mRenderer.setSkinSmoothingAmount(value);
    }

    public void setScreenLayoutRatio(boolean isSquare) {
        mRenderer.setBoundarySquare(isSquare);
    }

    public void setFilterId(int id) {
        // The filter is rebuilt even for an unchanged id while a multi-filter is active, so that
        // the grid is removed.
        if (mCurrentFilter != id || mIsMultiFilter) {
            mCurrentFilter = id;
            // Locks the same renderer monitor as every other filter change here, so these changes
            // do not interleave.
            synchronized (mRenderer) {
                updateCurrentFilter();
            }
            mIsMultiFilter = false;
        }
    }

    public void setMultiFrame(int col, int row) {
        synchronized (mRenderer) {
            // The multi-filter grid is first swapped for the single current filter, then the frame
            // grid is applied to it.
            if (mIsMultiFilter) {
                updateCurrentFilter();
            }
            if (mRenderer != null) {
                mRenderer.setMultiFrame(col, row);
            }
        }
        mIsMultiFilter = false;
    }

    public void setMultiFilter(int col, int row, int[] filterIds) {
        synchronized (mRenderer) {
            // Forces the frame grid back to 1x1 because GLMultiFilter lays out its own col x row
            // cells; filters are built in filterIds order, one per id.
            mRenderer.resetFilters();
            if (mRenderer != null) {
                mRenderer.setMultiFrame(1, 1);
            }
            mMultiFilter = new GLMultiFilter();
            ArrayList<GLFilterBase> filters = new ArrayList<GLFilterBase>();
            GLFilterBase filter;
            for (int id : filterIds) {
                filter = GLFilterType.getFilterSet(mContext, id);
                filters.add(filter);
            }
            mMultiFilter.setMultiFilter(col, row, filters);
            mRenderer.addFilter(mMultiFilter);
        }
        mIsMultiFilter = true;
    }

    /**
     * Replaces the filter at index in the multi-filter; does nothing until setMultiFilter has
     * created mMultiFilter.
     */
    public void changeMultiFilterAt(int index, int filterId) {
        synchronized (mRenderer) {
            if (mMultiFilter != null) {
                GLFilterBase filter = GLFilterType.getFilterSet(mContext, filterId);
                mMultiFilter.setFilterAt(index, filter);
            }
        }
    }

    /**
     * Copies the renderer's capture frame at the preview width and passes it to the listener with
     * isThumb false; returns silently if no surface exists or the capture frame is null or has
     * framebuffer 0.
     */
    public void capturePreview(final OnCaptureListener listener) {
        if (!mSurfaceCreated) {
            return;
        }

        mPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                final GLFrameBuffer result = mRenderer.getCaptureFrame();
                if (result == null || result.getFrameBuffer() == 0) return;

                // Scale the result to the preview width.
                final int width = mPreview.getWidth();
                // Keeps the aspect ratio. A 1920x1080 capture in a 1080-wide view gives
                // 1080*1080/1920 = 607, since integer division truncates 607.5.
                final int height = width * result.getHeight() / result.getWidth();

                final GLCaptureFrame drawer = new GLCaptureFrame();
                drawer.setInputFrameBuffer(result.getTexture());
                drawer.setOutputSize(width, height);
                // draw call
                GLES20.glViewport(0, 0, width, height);
                drawer.draw();

                // read pixels from frame buffer
                final int pixelArray[] = drawer.readPixels();

                // Safe to destroy here because readPixels has already copied the pixels into the
                // array.
                drawer.destroy();

                // The Bitmap is built and delivered on the UI thread; only the int array crosses
                // threads.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                        if (listener != null) {
                            listener.onCapturedBitmap(bitmap, false);
                        }
                    }
                });

                long total = System.currentTimeMillis() - start;
            }
        });
    }

    /**
     * Downscales the image to the GL texture limit, uploads it, runs the renderer's filter chain
     * over it, and returns the filtered pixels through the listener with the given isThumb.
     */
    public void captureBitmap(Bitmap image, final boolean isThumb, final OnCaptureListener listener) {
        if (!mSurfaceCreated || image == null
                || image.getWidth() == 0 || image.getHeight() == 0) return;

        Bitmap temp = image;
        final int width = temp.getWidth();
        final int height = temp.getHeight();
        final int maxTextureSize = AppContants.MAX_TEXTURE_SIZE;
        // Downscale images that exceed the maximum texture size.
        if (width > maxTextureSize || height > maxTextureSize) {
            int newWidth = maxTextureSize;
            int newHeight = maxTextureSize;
            if (width > height) {
                // The longer side becomes the limit. With a limit of 4096, 6000x4000 becomes
                // 4096x2730. The caller's image is recycled after scaling, so the caller must not
                // use it afterwards.
                newHeight = newWidth * height / width;
            } else {
                newWidth = newHeight * width / height;
            }
            temp = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
            image.recycle();
        }
        final Bitmap bitmap = temp;

        mPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Initialize bitmap texture.
                final int inputTexture = GlUtil.createBitmapTexture(bitmap);
                // If texture upload fails, the task ends without calling the listener.
                if (inputTexture == 0) return;
                long start = System.currentTimeMillis();

                // Create a drawer and draw the imported image.
                final GLCaptureFrame drawer = new GLCaptureFrame();
                drawer.setInputFrameBuffer(inputTexture);
                drawer.setOutputSize(bitmap.getWidth(), bitmap.getHeight());
                // Draw call.
                GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawer.draw();

                GLFrameBuffer result;
                // Applies the renderer's current filter chain to the imported frame.
                result = mRenderer.processFilters(drawer.getOutputFrame());

                // A second pass draws the filtered texture into its own output frame at the same
                // size, and the pixels are read from that frame.
                final GLCaptureFrame sharpener = new GLCaptureFrame();
                sharpener.setInputFrameBuffer(result.getTexture());
                sharpener.setOutputSize(result.getWidth(), result.getHeight());
                // Draw call.
                sharpener.draw();

                result = sharpener.getOutputFrame();

                // read pixels from frame buffer
                final int width = result.getWidth();
                final int height = result.getHeight();
                // Pixels are read before the drawers are destroyed, because result is the second
                // drawer's output frame.
                final int pixelArray[] = GlUtil.readPixels(result.getFrameBuffer(), width, height);

                // delete input texture
                GlUtil.deleteTexture(inputTexture);

                drawer.destroy();
                sharpener.destroy();

                // Recycled on the GL thread once uploaded; this is either the scaled copy or the
                // caller's original.
                bitmap.recycle();

                long glTime = System.currentTimeMillis() - start;

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                        if (listener != null) {
                            listener.onCapturedBitmap(bitmap, isThumb);
                        }
                    }
                });
            }
        });
    }

    /**
     * Callers hold the lock on mRenderer. The chain is cleared first, so exactly one filter set
     * remains.
     */
    private void updateCurrentFilter() {
        mRenderer.resetFilters();
        mRenderer.addFilter(GLFilterType.getFilterSet(mContext, mCurrentFilter));
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture st) {
        // glGetIntegerv needs a current GL context, so the limit is read here before the work
        // moves to the UI thread.
        setMaxTextureSize();
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registering here makes each new camera frame trigger onFrameAvailable and thus a
                // redraw.
                if (st != null) st.setOnFrameAvailableListener(PreviewController.this);
                if (mListener != null) {
                    mListener.onSurfaceTextureUpdated(st);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture st, final int w, final int h) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSurfaceTextureAvailable(st, w, h);
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mPreview != null) {
            // GLSurfaceView.requestRender may be called from any thread; it only schedules a draw
            // on the GL thread.
            mPreview.requestRender();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated()");
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed()");
        if (mRenderer != null) {
            // Releases the renderer's GL resources; with mSurfaceCreated false, later capture
            // requests are ignored.
            mRenderer.destroy();
        }
        mSurfaceCreated = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");
    }

    /**
     * Stores the device's GL_MAX_TEXTURE_SIZE in AppContants, where captureBitmap reads it as its
     * downscale limit.
     */
    private void setMaxTextureSize() {
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
        int size = intBuffer.get();
        AppContants.setMaxTextureSize(size);
    }

    /**
     * Called on the UI thread; isThumb echoes captureBitmap's argument and is false for
     * capturePreview.
     */
    public interface OnCaptureListener {
        void onCapturedBitmap(Bitmap bitmap, boolean isThumb);
    }
}
