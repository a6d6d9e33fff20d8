package com.milevex.jimage.gl;

import android.content.Context;

/**
 * Skin smoothing that keeps to skin: the smoothing share follows how close a pixel's chroma
 * (Cb, Cr) is to skin tones, so eyes, hair and background stay sharp.
 */
public class GLFilterSkinSmoothingPlus extends GLFilterSkinSmoothing {
    private static final String SKIN_MASK = "" +
            "(1.0 - smoothstep(0.04, 0.12, abs(dot(color.rgb, vec3(-0.1687, -0.3313, 0.5)) + 0.06)))" +
            " * (1.0 - smoothstep(0.04, 0.12, abs(dot(color.rgb, vec3(0.5, -0.4187, -0.0813)) - 0.1)))";

    public GLFilterSkinSmoothingPlus(Context context, float amount) {
        super(smoothingShader(SKIN_MASK), amount);
    }
}
