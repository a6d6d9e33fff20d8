package com.android.jcam.gl;

import java.nio.FloatBuffer;

public class GLCaptureFrame extends GLFrameBase {
    private FloatBuffer mTexCoordArray;

    public GLCaptureFrame() {
        super();
        // Captured frames are sampled with vertically flipped texture coordinates.
        mTexCoordArray = FULL_RECTANGLE_TEX_FLIP_V_BUF;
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
