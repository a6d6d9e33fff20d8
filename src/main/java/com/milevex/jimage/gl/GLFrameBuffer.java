/*
 * Owns one RGBA texture and one frame buffer object that has that texture as colour attachment 0.
 * prepareFrameBuffer does nothing for an unchanged size and otherwise deletes and rebuilds both.
 * destroy deletes and zeroes them, and init only zeroes them for a context that is already gone.
 * All calls that touch GL need the owning context current.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * An offscreen frame buffer with an RGBA texture attached. prepareFrameBuffer makes it, or makes it
 * again when the size changes.
 */
public class GLFrameBuffer {
    protected int mFrameBuffer;
    protected int mTexture;
    protected int mWidth;
    protected int mHeight;

    /** For a new GL context: the old ids belong to the lost context and are forgotten. */
    public void init() {
        mFrameBuffer = 0;
        mTexture = 0;
        mWidth = 0;
        mHeight = 0;
    }

    public void destroy() {
        if (mFrameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
        }
        GlUtil.deleteTexture(mTexture);
        init();
    }

    public void prepareFrameBuffer(int width, int height) {
        // Reuse only when a buffer exists and the size matches; a zero-size request on an empty
        // object falls through to destroy and the size check.
        if (mFrameBuffer != 0 && width == mWidth && height == mHeight) {
            return;
        }
        // Deleting first keeps a resize from leaking the previous texture and frame buffer.
        destroy();
        // A non-positive size leaves every id and size at 0, so isValid reports false.
        if (width <= 0 || height <= 0) {
            return;
        }

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        mTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        // Null pixel data allocates uninitialised storage of width*height*4 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtil.setTextureParameters(GLES20.GL_TEXTURE_2D);

        GLES20.glGenFramebuffers(1, ids, 0);
        mFrameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        // Unbinds so later draws go to the default frame buffer until a caller binds one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareFrameBuffer");

        // The size is recorded last, so the early return at the top matches only a fully built
        // buffer.
        mWidth = width;
        mHeight = height;
    }

    public int getFrameBuffer() {
        return mFrameBuffer;
    }

    public int getTexture() {
        return mTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isValid() {
        return mTexture != 0 && mWidth > 0 && mHeight > 0;
    }
}
