/*
 * Filter drawn with a circle shader from a raw resource; it uploads the output's height over width
 * as the aspectRatio uniform on every draw.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.milevex.jimage.R;

public class GLFilterCircle extends GLFilterBase {
    protected float mAspectRatio = 1.0f;

    private int mAspectRatioUniformLoc;

    public GLFilterCircle(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.circle_fragment_shader) );
    }

    /**
     * For 1080 by 1920 the ratio is 1920/1080 ≈ 1.78; a zero or negative size keeps the earlier
     * value, which starts at 1.0.
     */
    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);

        if (width > 0 && height > 0) {
            mAspectRatio = (float) height / (float) width;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAspectRatioUniformLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mAspectRatioUniformLoc, mAspectRatio);
    }
}
