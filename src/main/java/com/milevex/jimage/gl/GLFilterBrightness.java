/*
 * Shifts the red, green and blue channels by one shared offset in the shader and leaves alpha
 * alone. The offset is a float on the 0..1 colour scale, given directly or from an integer in
 * 1/255 steps, and is uploaded as a uniform before each draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Brightness: adds the same offset to each channel.
 */
public class GLFilterBrightness extends GLFilterBase {
    /**
     * Output is clamped to 0..1, so a channel pushed past either end saturates.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n" +
            "}";

    private float mBrightness;
    private int mBrightnessLoc;

    /** In 1/255 steps: -150..150. */
    public GLFilterBrightness(int brightness) {
        // Starts from an offset of 0, then converts the integer, so 51 gives 0.2.
        this(0.0f);
        setBrightness(brightness);
    }

    public GLFilterBrightness(float brightness) {
        super(FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    public void setBrightness(int brightness) {
        // Integer steps map to the shader's 0..1 scale: -150 becomes about -0.588.
        mBrightness = brightness / 255.0f;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mBrightnessLoc = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mBrightnessLoc, mBrightness);
    }
}
