/*
 * Adds a second texture input: setInputFrameBuffer keeps slot 1 here and passes other slots on to
 * GLFilterBase. Each draw binds the stored texture to unit 1 and points inputImageTexture2 at it.
 * GLFilterThreeInput intercepts its own slot 2 before reaching this class.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * A filter with a second input, inputImageTexture2, on texture unit 1 (slot 1).
 */
public class GLFilterTwoInput extends GLFilterBase {
    private int mSecondTexture;
    private int mSecondTextureLoc;

    public GLFilterTwoInput(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void setInputFrameBuffer(int texture, int slot) {
        if (slot == 1) {
            mSecondTexture = texture;
        } else {
            super.setInputFrameBuffer(texture, slot);
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Non-zero, so GLFilterGroup puts such filters in mInitialFilters.
        return 2;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSecondTextureLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSecondTexture);
        GLES20.glUniform1i(mSecondTextureLoc, 1);
    }
}
