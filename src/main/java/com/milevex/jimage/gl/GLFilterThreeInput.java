/*
 * Adds a third texture to GLFilterTwoInput: slot 2 is stored here, and other slots pass up the
 * chain. Each draw binds the stored texture to unit 2 after the parent's bindings.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * A filter with a third input, inputImageTexture3, on texture unit 2 (slot 2).
 */
public class GLFilterThreeInput extends GLFilterTwoInput {
    private int mThirdTexture;
    private int mThirdTextureLoc;

    public GLFilterThreeInput(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void setInputFrameBuffer(int texture, int slot) {
        if (slot == 2) {
            mThirdTexture = texture;
        } else {
            super.setInputFrameBuffer(texture, slot);
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Reports 3, which is non-zero, so GLFilterGroup.addFilter lists this filter in
        // mInitialFilters.
        return 3;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mThirdTextureLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mThirdTexture);
        GLES20.glUniform1i(mThirdTextureLoc, 2);
    }
}
