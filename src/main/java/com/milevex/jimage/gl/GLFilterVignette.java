/*
 * Tints toward a colour outside the centre: the shader measures each pixel's distance from the
 * centre in texture coordinates and ramps it from 0.3 to 0.75 with smoothstep. It scales that ramp
 * by the colour's alpha and mixes toward the colour's RGB. The colour is kept as a packed int and
 * split into four floats at each draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Vignette: the frame fades into the vignette colour outside a circle around the centre. The
 * colour's alpha is the strength at the corners.
 */
public class GLFilterVignette extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec4 vignetteColor;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    float amount = smoothstep(0.3, 0.75, d) * vignetteColor.a;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vignetteColor.rgb, amount), color.a);\n" +
            "}";

    /**
     * Opaque black by default; a corner at distance about 0.707 then gets about 0.97 of the full
     * darkening.
     */
    private int mColor = 0xff000000;
    private int mColorLoc;

    public GLFilterVignette() {
        super(FRAGMENT_SHADER);
    }

    public void setVignetteColor(int color) {
        mColor = color;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColorLoc = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform4f(mColorLoc, GLFilterColor.getColorR(mColor), GLFilterColor.getColorG(mColor),
                GLFilterColor.getColorB(mColor), GLFilterColor.getColorA(mColor));
    }
}
