/*
 * Scales colour saturation with one uniform factor: the shader mixes each pixel's luminance grey
 * with its own colour by that factor. A factor of 0 gives grey, 1 the input, and above 1 pushes
 * colours past the input, away from grey. The factor is held in mSaturation, and onPreDraw sends
 * it to the uniform that onInit located.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Saturation: moves each pixel away from (factor above 1) or toward (below 1) its grey.
 */
public class GLFilterSaturation extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 grey = vec3(dot(color.rgb, W));\n" +
            "    gl_FragColor = vec4(mix(grey, color.rgb, saturation), color.a);\n" +
            "}";

    private float mSaturation;
    private int mSaturationLoc;

    /** -100..100: -100 is grey, 0 keeps the image, +100 doubles the saturation. */
    public GLFilterSaturation(int saturation) {
        // Starts from the neutral factor 1, then converts the percent.
        this(1.0f);
        setSaturation(saturation);
    }

    public GLFilterSaturation(float saturation) {
        super(FRAGMENT_SHADER);
        mSaturation = saturation;
    }

    public void setSaturation(int saturation) {
        // Maps the percent to a factor: -100 gives 0, 0 gives 1, 50 gives 1.5; values beyond ±100
        // are not clamped here.
        mSaturation = 1.0f + saturation / 100.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSaturationLoc = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mSaturationLoc, mSaturation);
    }
}
