/*
 * Wraps an existing texture id and size as a frame buffer without GL calls: prepareFrameBuffer
 * only records the size, and destroy only zeroes the fields.
 */
package com.milevex.jimage.gl;

public class GLDummyFrameBuffer extends GLFrameBuffer {

    public GLDummyFrameBuffer(int texture, int width, int height) {
        mTexture = texture;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void prepareFrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void destroy() {
        mTexture = 0;
        mWidth = 0;
        mHeight = 0;
    }
}
