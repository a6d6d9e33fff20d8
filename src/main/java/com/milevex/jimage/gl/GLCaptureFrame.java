package com.milevex.jimage.gl;

import java.nio.FloatBuffer;

public class GLCaptureFrame extends GLFrameBase {
    /**
     * A flip on top of the vertical flip that every capture gets: FLIP_H mirrors left and right,
     * FLIP_V cancels the vertical flip.
     */
    public enum FlipMode {FLIP_NONE, FLIP_H, FLIP_V}

    private FloatBuffer mTexCoordArray;

    public GLCaptureFrame() {
        super();
        // Captured frames are sampled with vertically flipped texture coordinates.
        mTexCoordArray = FULL_RECTANGLE_TEX_FLIP_V_BUF;
    }

    public GLCaptureFrame(FlipMode flipMode) {
        this();
        if (flipMode == FlipMode.FLIP_H) {
            mTexCoordArray = GlUtil.createFloatBuffer(new float[]{1, 1, 0, 1, 1, 0, 0, 0});
        } else if (flipMode == FlipMode.FLIP_V) {
            mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        }
    }


    /**
     * Reads mWidth x mHeight pixels from this frame's output framebuffer.
     */
    public int[] readPixels() {
        return GlUtil.readPixels(mOutputFrameBuffer.getFrameBuffer(), mWidth, mHeight);
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }
}
