/*
 * Connects a GLSurfaceView camera preview to a preview renderer and a filter renderer, and
 * forwards filter, blur, lomo, mask and face settings to the filter renderer. Camera frames arrive
 * on a SurfaceTexture, and each one asks the view to redraw. Capture methods queue work on a GL
 * thread, run the image through GLCaptureFrame passes and the filter chain, read the pixels back
 * and deliver a Bitmap on the UI thread. init must be given a view before capturePreview or a
 * non-paused captureBitmap can run, and renderFrame needs createRenderThread first.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.android.jcam.AppContants;
import com.android.jcam.AppSettings;
import com.android.jcam.gl.GLPreviewRenderer;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.milevex.jimage.gl.GLCaptureFrame;
import com.milevex.jimage.gl.GLFilterBase;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.jimage.gl.GLFrameBuffer;
import com.milevex.jimage.gl.GLMultiFilter;
import com.milevex.jimage.gl.GLRenderThread;
import com.milevex.jimage.gl.GlUtil;
import com.milevex.jimage.utils.TextureUtil;
import com.milevex.macaron.submenu.MaskMenu;
import com.milevex.macaron.utils.AppUtil;

import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Listens for renderer texture events, camera frames and surface lifetime, so all three event
 * streams come through this one object.
 */
public class PreviewController implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, GLPreviewRenderer.OnSurfaceTextureUpdatedListener{
    private static final String TAG = "PreviewController";

    /**
     * Used for filter lookups and settings, and to reach the UI thread when it is an Activity.
     */
    private Context mContext;

    /**
     * Stored only when init gets a view and GLES 2.0 is detected; texture events are relayed to it
     * on the UI thread.
     */
    private TextureView.SurfaceTextureListener mListener;
    private GLSurfaceView mPreview;

    /**
     * Grid filter built by setMultiFilter and released by destroy.
     */
    private GLMultiFilter mMultiFilter;
    private int mCurrentFilter;
    /**
     * True from setMultiFilter until the next setFilterId or setMultiFrame.
     */
    private boolean mIsMultiFilter;
    /**
     * Remembered so that updateCurrentFilter can apply the same strength again after the filter
     * changes.
     */
    private float mCurrentValue;

    /**
     * capturePreview does nothing while this is false, because the view's surface is not
     * available.
     */
    private boolean mSurfaceCreated = false;

    private GLPreviewRenderer mRenderer;
    private GLFilterRenderer mFilterRenderer;

    /**
     * The filter renderer is created first because the preview renderer is built around it, and
     * this object receives its texture updates.
     */
    public PreviewController(Context context) {
        mContext = context;
        mCurrentFilter = 0;
        mIsMultiFilter = false;

        mFilterRenderer = new GLFilterRenderer(mContext);
        mRenderer = new GLPreviewRenderer(mContext, mFilterRenderer, this);
    }

    /**
     * With no view, no GL preview is set up and mPreview stays null, so capturePreview and
     * non-paused captureBitmap cannot be used.
     */
    public void init() {
        init(null, null);
    }

    /**
     * Setup happens only with a non-null view on a device that passes the GLES 2.0 check.
     * Otherwise the listener is not stored either.
     */
    public void init(GLSurfaceView preview, TextureView.SurfaceTextureListener listener) {
        mPreview = preview;

        if(mPreview != null && GlUtil.detectOpenGLES20(mContext)) {
            // for debugging
            mPreview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
            mPreview.setEGLContextClientVersion(2);
            mPreview.setRenderer(mRenderer);
            // In when-dirty mode a frame is drawn only on requestRender, which onFrameAvailable
            // issues for each camera frame.
            mPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            mPreview.getHolder().addCallback(this);
            mListener = listener;
        }
    }

    /**
     * Clears the filter chain and releases the grid filter. The surface's renderer is destroyed
     * separately in surfaceDestroyed.
     */
    public void destroy() {
        if(mRenderer != null) {
            mFilterRenderer.clearFilters();
        }

        if(mMultiFilter != null) {
            mMultiFilter.destroy();
            mMultiFilter = null;
        }
    }

    /**
     * Width and height are swapped when the rotation is not a multiple of 180. For example,
     * 1920x1080 at 90 degrees is passed as 1080x1920, and at 180 degrees it is passed unchanged.
     */
    public void setFrameSize(int width, int height, int degrees) {
        if(mRenderer != null) {
            if(degrees%180 == 0) {
                mRenderer.setFrameSize(width, height);
            } else {
                mRenderer.setFrameSize(height, width);
            }
            mRenderer.setDisplayOrientation(degrees);
        }
    }

    public void enablePostBlur(boolean enable) {
        mFilterRenderer.enablePostBlur(enable);
    }

    public void blockPostBlur(boolean block) {
        mFilterRenderer.blockPostBlur(block);
    }

    /**
     * Pixel coordinates become fractions of the view size; x=540 in a width of 1080 gives 0.5.
     * Float division means a zero size gives an infinite or NaN value rather than an exception.
     */
    public void setBlurCenter(int x, int y, int width, int height, float factorSize) {
        mFilterRenderer.setBlurCenter((float) x / width,
                (float) y / height, factorSize);
    }

    public void setPostLomo(GLFilterRenderer.LomoType type, int value) {
        mFilterRenderer.setPostLomo(type, value);
    }

    /**
     * Id 0 removes the mask. For other ids, the eye positions are computed from the loaded
     * bitmap's size, and a null bitmap leaves the current mask in place.
     */
    public void changeMask(MaskMenu.MaskItem item) {
        if(item.mId == 0) {
            mFilterRenderer.clearMask();
        } else {
            Bitmap maskBitmap = item.getBitmap(mContext);
            if(maskBitmap != null) {
                mFilterRenderer.changeMask(maskBitmap, item.mMaskAniRow, item.mMaskAniCol, item.mMaskAniCount,
                        item.getLeftEyeX(maskBitmap.getWidth()), item.getRightEyeX(maskBitmap.getWidth()),
                        item.getEyeY(maskBitmap.getHeight()));
            }
        }
    }

    public void setFaceInfo(J_FaceDetectorInfo faceInfo) {
        mFilterRenderer.setFaceInfo(faceInfo);
    }

    /**
     * setMultiFilter sets the renderer's value to 1.0 without touching this stored value, so the
     * value returns when a single filter is restored.
     */
    public void setFilterValue(float value) {
        mCurrentValue = value;
        mFilterRenderer.setFilterValue(value);
    }

    public void setSkinSmoothingAmount(float amount) {
        mFilterRenderer.setSkinSmoothingAmount(amount);
    }

    public void setAspectRatio(float ratio) {
        mFilterRenderer.setAspectRatio(ratio);
    }

    /**
     * Returns early only if the same filter is already active outside grid mode. Leaving grid mode
     * rebuilds the chain even for the same id.
     */
    public void setFilterId(int filterId) {
        if(mCurrentFilter == filterId && !mIsMultiFilter) return;

        mCurrentFilter = filterId;
        synchronized(mRenderer) {
            updateCurrentFilter();
        }
        mIsMultiFilter = false;
    }

    /**
     * Leaving grid mode first restores the single filter, then applies the frame count and
     * interval under the same lock.
     */
    public void setMultiFrame(int frameCount, int frameInterval) {
        synchronized(mRenderer) {
            if(mIsMultiFilter) {
                updateCurrentFilter();
            }

            if(mRenderer != null) {
                mRenderer.setMultiFrame(frameCount, frameInterval);
            }
        }
        mIsMultiFilter = false;
    }

    public boolean isMultiFilter() {
        return mIsMultiFilter;
    }

    /**
     * Replaces the whole chain with one grid filter that holds one filter per id. Multi-frame is
     * reset to 1x1, and the strength is set to 1.0.
     */
    public void setMultiFilter(int row, int column, int[] filterIds) {
        synchronized(mRenderer) {
            mFilterRenderer.resetFilters();

            if(mRenderer != null) {
                mRenderer.setMultiFrame(1, 1);
            }

            mMultiFilter = new GLMultiFilter();

            ArrayList<GLFilterBase> filterList = new ArrayList<GLFilterBase>();
            for(int filterId : filterIds) {
                filterList.add(GLFilterType.getFilterSet(mContext, filterId));
            }

            // The grid filter takes column before row, the reverse of this method's parameters.
            mMultiFilter.setMultiFilter(column, row, filterList);
            mFilterRenderer.addFilter(mMultiFilter);
            mFilterRenderer.setFilterValue(1.0f);
        }

        mIsMultiFilter = true;
    }

    /**
     * Swaps the filter in one grid cell, and is ignored when no grid filter has been built.
     */
    public void changeMultiFilterAt(int position, int filterId) {
        synchronized(mRenderer) {
            if(mMultiFilter != null) {
                GLFilterBase filter = GLFilterType.getFilterSet(mContext, filterId);
                mMultiFilter.setFilterAt(position, filter);
            }
        }
    }

    public void onPreviewStarted(boolean start) {
        mRenderer.onPreviewStarted(start);
    }

    /**
     * Only a front camera with mirror mode off is flipped: horizontally at 0 or 180 degrees,
     * vertically otherwise. For example, a front camera at 90 degrees gives FLIP_V.
     */
    public GLCaptureFrame.FlipMode getFlipMode(boolean isFrontCamera, int degrees) {
        GLCaptureFrame.FlipMode flipMode = GLCaptureFrame.FlipMode.FLIP_NONE;

        if(isFrontCamera && !AppSettings.readMirrorMode(mContext)) {
            if(degrees%180 == 0) {
                flipMode = GLCaptureFrame.FlipMode.FLIP_H;
            } else {
                flipMode = GLCaptureFrame.FlipMode.FLIP_V;
            }
        }

        return flipMode;
    }

    /**
     * Runs on the view's GL thread. When the surface is gone, or when no frame has been rendered,
     * the listener is never called.
     */
    public void capturePreview(final boolean isFrontCamera, final int degrees
            , final OnCaptureListener listener) {

        if(!mSurfaceCreated) return;

        mPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
                final GLFrameBuffer frameBuffer = mRenderer.getCaptureFrame();
                // A missing capture frame, or a framebuffer id of 0, means there is nothing to
                // read yet.
                if(frameBuffer == null) {
                    return;
                } else if(frameBuffer.getFrameBuffer() == 0) {
                    return;
                }

                final int capturedWidth = mPreview.getWidth();
                // The height is scaled to keep the frame's aspect ratio at the view's width. A
                // view 1080 wide with a 720x1280 frame gives 1080*1280/720 = 1920.
                final int capturedHeight = capturedWidth * frameBuffer.getHeight() / frameBuffer.getWidth();

                GLCaptureFrame captureFrame = new GLCaptureFrame(getFlipMode(isFrontCamera, degrees));
                captureFrame.setInputFrameBuffer(frameBuffer.getTexture());
                captureFrame.setOutputSize(capturedWidth, capturedHeight);
                captureFrame.draw();

                // Pixels are copied into an array before the capture frame is destroyed, so only
                // the array passes to the UI thread.
                final int[] pixelArray = captureFrame.readPixels();
                captureFrame.destroy();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = Bitmap.createBitmap(capturedWidth, capturedHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                        if(listener != null) {
                            listener.onCapturedBitmap(bitmap, degrees, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null or empty bitmap is ignored, and so is a thumbnail request while paused; in both cases
     * the listener is not called.
     */
    public void captureBitmap(final Bitmap bitmap, final boolean isThumb, final boolean isFrontCamera, final int degrees
            , final boolean isPaused, final OnCaptureListener listener) {
        AppUtil.debugLog(TAG, "Photo, captureBitmap, isPaused:" + isPaused + " isThumb:" + isThumb);

        if(bitmap == null
                || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        } else if(isPaused && isThumb) {
            return;
        }

        final Bitmap resultBitmap;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Resize to fit within the max texture size
        final int MAX_TEXTURE_SIZE = TextureUtil.getMaxTextureSize();

        // Scales so the longer side equals the limit. With a limit of 4096, 6000x4000 becomes
        // 4096x2730, because 4000*4096/6000 truncates to 2730. The caller's bitmap is recycled in
        // this case.
        if(width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
            int resizedWidth, resizedHeight;

            if(width > height) {
                resizedWidth = MAX_TEXTURE_SIZE;
                resizedHeight = height * MAX_TEXTURE_SIZE / width;
            } else {
                resizedWidth = width * MAX_TEXTURE_SIZE / height;
                resizedHeight = MAX_TEXTURE_SIZE;
            }

            resultBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
            bitmap.recycle();
        } else {
            resultBitmap = bitmap;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A texture id of 0 means the upload failed, and the listener is then not called.
                int textureBitmap = GlUtil.createBitmapTexture(resultBitmap);
                if(textureBitmap == 0) return;

                final long startTime = System.currentTimeMillis();
                int width = resultBitmap.getWidth();
                int height = resultBitmap.getHeight();
                GLES20.glViewport(0, 0, width, height);
                // The first pass copies the texture into a framebuffer, so the uploaded texture
                // can be deleted straight after the draw.
                GLCaptureFrame captureFrame = new GLCaptureFrame();
                captureFrame.setInputFrameBuffer(textureBitmap);
                captureFrame.setOutputSize(width, height);
                captureFrame.draw();
                GlUtil.deleteTexture(textureBitmap);

                // When paused, this runs on a new GLRenderThread instead of the preview thread,
                // and the filter renderer is initialised before filtering and again after it.
                if(isPaused) {
                    mFilterRenderer.init();
                }

                // Capture mode is switched on only for this one processFilters call.
                mFilterRenderer.setCaptureMode(true);
                GLFrameBuffer filteredFrameBuffer = mFilterRenderer.processFilters(captureFrame.getOutputFrame());
                mFilterRenderer.setCaptureMode(false);

                // A second pass applies the camera flip at the filtered size.
                GLCaptureFrame rotatedCaptureFrame = new GLCaptureFrame(getFlipMode(isFrontCamera, degrees));
                rotatedCaptureFrame.setInputFrameBuffer(filteredFrameBuffer.getTexture());
                rotatedCaptureFrame.setOutputSize(filteredFrameBuffer.getWidth(), filteredFrameBuffer.getHeight());
                rotatedCaptureFrame.draw();

                GLFrameBuffer outputFrameBuffer = rotatedCaptureFrame.getOutputFrame();

                if(isPaused) {
                    mFilterRenderer.init();
                }

                final int resultWidth = outputFrameBuffer.getWidth();
                final int resultHeight = outputFrameBuffer.getHeight();
                int[] pixelArray = GlUtil.readPixels(outputFrameBuffer.getFrameBuffer(), resultWidth, resultHeight);

                captureFrame.destroy();
                rotatedCaptureFrame.destroy();

                final Bitmap capturedBitmap;
                // The working bitmap is reused when the output size matches. Otherwise it is
                // recycled and a new ARGB_8888 bitmap is made.
                if(resultBitmap.getWidth() == resultWidth && resultBitmap.getHeight() == resultHeight) {
                    resultBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                    capturedBitmap = resultBitmap;
                } else {
                    resultBitmap.recycle();
                    Bitmap tempBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                    tempBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                    capturedBitmap = tempBitmap;
                }

                long endTime = System.currentTimeMillis();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onCapturedBitmap(capturedBitmap, degrees, isThumb);
                        }
                    }
                });
            }
        };

        // Without a pause, the work goes to the preview's GL thread. When paused, a temporary
        // render thread is created, given the work, and finished right away.
        if(!isPaused) {
            mPreview.queueEvent(runnable);
        } else {
            GLRenderThread filterThread = new GLRenderThread();
            filterThread.queueEvent(runnable);
            filterThread.finish();
        }
    }

    /**
     * Resets the chain to the single filter for mCurrentFilter and applies the stored strength
     * again; every caller holds the mRenderer lock.
     */
    private void updateCurrentFilter() {
        mFilterRenderer.resetFilters();
        mFilterRenderer.addFilter(GLFilterType.getFilterSet(mContext, mCurrentFilter));
        mFilterRenderer.setFilterValue(mCurrentValue);
    }

    /**
     * The degrees are passed back unchanged; isThumb is always false for preview captures.
     */
    public interface OnCaptureListener {
        public void onCapturedBitmap(Bitmap bitmap, int degrees, boolean isThumb);
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
        // Runs on the GL thread, where the driver's texture size limit can be read.
        IntBuffer maxTextureSize = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize);
        // The driver limit is stored in AppContants for later use.
        AppContants.setMaxTextureSize(maxTextureSize.get(0));

        // On the UI thread, this object is registered for new camera frames, and the event is then
        // passed on to the outside listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(PreviewController.this);
                }

                if (mListener != null) {
                    mListener.onSurfaceTextureUpdated(surfaceTexture);
                }
            }
        });
    }

    /**
     * Relays the event to the outside listener on the UI thread.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture st, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSurfaceTextureAvailable(st, width, height);
                }
            }
        });
    }

    /**
     * Each new camera frame causes exactly one render request.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(mPreview != null) {
            mPreview.requestRender();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated()");
        mSurfaceCreated = true;
    }

    /**
     * The renderer is destroyed, and the flag is cleared so that later preview captures return
     * early.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed()");
        if(mRenderer != null) {
            mRenderer.destroy();
        }
        mSurfaceCreated = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");
    }

    /**
     * With a context that is not an Activity, the runnable runs inline on the calling thread,
     * which may be a GL thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if(mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Dedicated thread for renderFrame; the input and output bitmaps pass through its result slot.
     */
    GLRenderThread mRenderThread;

    public void createRenderThread() {
        mRenderThread = new GLRenderThread();
    }

    public void destroyRenderThread() {
        if(mRenderThread != null) {
            mRenderThread.finish();
            mRenderThread = null;
        }
    }

    /**
     * Without a render thread the input is returned untouched. Large inputs are scaled down like
     * in captureBitmap, but the caller's bitmap is not recycled here.
     */
    public Bitmap renderFrame(final Bitmap bitmap, final int effectIndex, final float effectValue) {
        if(mRenderThread == null) return bitmap;

        Bitmap tempBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Resize to fit within the max texture size
        final int MAX_TEXTURE_SIZE = TextureUtil.getMaxTextureSize();

        if(width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
            int resizedWidth, resizedHeight;

            if(width > height) {
                resizedWidth = MAX_TEXTURE_SIZE;
                resizedHeight = height * MAX_TEXTURE_SIZE / width;
            } else {
                resizedWidth = width * MAX_TEXTURE_SIZE / height;
                resizedHeight = MAX_TEXTURE_SIZE;
            }

            tempBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
            Log.e(TAG, "for MAX_TEXTURE_SIZE" + MAX_TEXTURE_SIZE + ", resized to width(" + resizedWidth + ") height(" + resizedHeight + ")");
        } else {
            tempBitmap = bitmap;
        }
        final Bitmap resultBitmap = tempBitmap;
        // The runnable takes its input from the result slot, clears the slot, and later puts the
        // output bitmap there.
        mRenderThread.setResult(resultBitmap);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The filter is added without a reset. Both early returns and the normal path then
                // clear the chain, so this filter does not stay on after the runnable.
                mFilterRenderer.addFilter(GLFilterType.getFilterSet(mContext, effectIndex));
                mFilterRenderer.setFilterValue(effectValue);

                Bitmap result = mRenderThread.getResult();
                mRenderThread.setResult(null);
                if(result == null) {
                    mFilterRenderer.clearFilters();
                    return;
                }

                int textureId = GlUtil.createBitmapTexture(result, false);
                if(textureId == 0) {
                    mFilterRenderer.clearFilters();
                    return;
                }

                long startTime = System.currentTimeMillis();

                int width = result.getWidth();
                int height = result.getHeight();

                GLCaptureFrame captureFrame = new GLCaptureFrame();
                captureFrame.setInputFrameBuffer(textureId);
                captureFrame.setOutputSize(width, height);
                captureFrame.draw();

                GLFrameBuffer processedFrameBuffer = mFilterRenderer.processFilters(captureFrame.getOutputFrame());

                GLCaptureFrame rotatedCaptureFrame = new GLCaptureFrame();
                rotatedCaptureFrame.setInputFrameBuffer(processedFrameBuffer.getTexture());
                rotatedCaptureFrame.setOutputSize(processedFrameBuffer.getWidth(), processedFrameBuffer.getHeight());
                rotatedCaptureFrame.draw();

                GLFrameBuffer outputFrameBuffer = rotatedCaptureFrame.getOutputFrame();
                mFilterRenderer.clearFilters();

                int pixelReadWidth = outputFrameBuffer.getWidth();
                int pixelReadHeight = outputFrameBuffer.getHeight();

                int[] pixelArray;
                // The finally block releases the texture and both frames whether or not readPixels
                // throws, and an OutOfMemoryError is passed on to the caller.
                try {
                    pixelArray = GlUtil.readPixels(outputFrameBuffer.getFrameBuffer(), pixelReadWidth, pixelReadHeight);
                } catch(OutOfMemoryError e) {
                    throw e;
                } finally {
                    GlUtil.deleteTexture(textureId);
                    captureFrame.destroy();
                    rotatedCaptureFrame.destroy();
                }

                // When the sizes match, the input bitmap is overwritten in place and becomes the
                // result.
                if(result.getWidth() == pixelReadWidth && result.getHeight() == pixelReadHeight) {
                    result.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                    mRenderThread.setResult(result);
                } else {
                    Bitmap tempBitmap = Bitmap.createBitmap(pixelReadWidth, pixelReadHeight, Bitmap.Config.ARGB_8888);
                    tempBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));
                    mRenderThread.setResult(tempBitmap);
                }
            }
        };

        // If queueing throws, the scaled copy is recycled unless it is in the result slot or is
        // the caller's own bitmap.
        try {
            mRenderThread.queueEvent(runnable);
        } catch(Throwable e) {
            if(resultBitmap != mRenderThread.getResult() && resultBitmap != bitmap && resultBitmap != null) {
                resultBitmap.recycle();
            }
            throw e;
        }

        // Whatever the slot holds after queueEvent returns is the result. A scaled copy that is
        // neither that result nor the caller's bitmap is recycled.
        Bitmap newResult = mRenderThread.getResult();
        if(resultBitmap != newResult && resultBitmap != bitmap && resultBitmap != null) {
            resultBitmap.recycle();
        }

        return newResult;
    }
}
