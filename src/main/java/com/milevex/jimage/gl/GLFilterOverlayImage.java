/*
 * Blends a bitmap decoded from an Android resource over the input, binding it as texture input 1
 * of the alpha-blend base, which is created with 1.0. setOverlayResource recycles the previous
 * bitmap and queues deletion of its texture through addGLRunnable. onPreDraw uploads the current
 * bitmap to a new texture the first time it draws while no texture id is held.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

public class GLFilterOverlayImage extends GLFilterBlendAlpha {

    private static final String TAG = "GLFilterOverlayImage";
    protected Bitmap mOverlayImage;
    protected int mBitmapTexture;
    protected int mTexCoordsAttr2;

    protected Context mContext;

    public GLFilterOverlayImage(Context context) {
        super(1.0f);
        mContext = context;
    }

    public GLFilterOverlayImage setOverlayResource(int resource) {
        clearResource();

        // The id is copied into a final local because the field is reset to 0 right after the
        // runnable is queued.
        final int deleteTexture = mBitmapTexture;
        if (deleteTexture != 0) {
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    GlUtil.deleteTexture(deleteTexture);
                    debugLog(TAG, "GlUtil.deleteTexture(deleteTexture) = " + deleteTexture);
                }
            });

            mBitmapTexture = 0;
        }

        mOverlayImage = BitmapFactory.decodeResource(mContext.getResources(), resource);
        return this;
    }

    public synchronized boolean isEnabled() {
        // True only while a decoded bitmap is held; clearResource recycles it and makes this
        // false.
        return mOverlayImage != null;
    }

    public void clearResource() {
        if (mOverlayImage != null) {
            if (!mOverlayImage.isRecycled()) mOverlayImage.recycle();
            mOverlayImage = null;
        }
    }

    @Override
    public void destroy() {
        clearResource();

        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;

            debugLog(TAG, "GlUtil.deleteTexture(mBitmapTexture) = " + mBitmapTexture);
        }

        super.destroy();
    }

    @Override
    public int nextAvailableTextureIndex() {
        return 0;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The reset makes the next onPreDraw upload the bitmap again, if one is still held.
        mBitmapTexture = 0;

        mTexCoordsAttr2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        checkGlError("inputTextureCoordinate2");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // Upload happens only while the id is 0; with no bitmap, the id stays 0 and 0 is bound as
        // input 1.
        if (mBitmapTexture == 0 && (mOverlayImage != null && !mOverlayImage.isRecycled())) {
            mBitmapTexture = GlUtil.createBitmapTexture(mOverlayImage);
            Log.d(TAG, "GlUtil.createBitmapTexture = " + mBitmapTexture);
        }
        setInputFrameBuffer(mBitmapTexture, 1);
        checkGlError("createBitmapTexture");

        // The second coordinate set uses vertically flipped texture coordinates for the overlay
        // texture.
        GLES20.glVertexAttribPointer(mTexCoordsAttr2, getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, 0, getTexFlipVerticalCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr2);
        checkGlError("onInit");
    }

}
