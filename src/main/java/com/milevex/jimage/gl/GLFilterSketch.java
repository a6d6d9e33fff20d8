/*
 * Draws edges as dark strokes: the shader runs 3x3 Sobel kernels on luminance and takes the
 * gradient length, clamped to 0..1, as the stroke strength. It then darkens a paper colour by that
 * strength. The paper is white when the grayscale uniform is 1 and the pixel's own colour when it
 * is 0. That choice is fixed at construction, and each draw sends it with the texel size so the
 * kernel samples the adjacent pixels.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Sketch: edges found with a Sobel operator on the luminance are drawn as dark strokes, on white
 * paper (grayscale) or on the image's own colours.
 */
public class GLFilterSketch extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float grayscale;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "float lum(float x, float y)\n" +
            "{\n" +
            "    return dot(texture2D(inputImageTexture, textureCoordinate + vec2(x, y) * texelSize).rgb, W);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float h = -lum(-1.0, -1.0) - 2.0 * lum(-1.0, 0.0) - lum(-1.0, 1.0)\n" +
            "            + lum(1.0, -1.0) + 2.0 * lum(1.0, 0.0) + lum(1.0, 1.0);\n" +
            "    float v = -lum(-1.0, -1.0) - 2.0 * lum(0.0, -1.0) - lum(1.0, -1.0)\n" +
            "            + lum(-1.0, 1.0) + 2.0 * lum(0.0, 1.0) + lum(1.0, 1.0);\n" +
            "    float stroke = clamp(length(vec2(h, v)), 0.0, 1.0);\n" +
            "    vec3 paper = mix(color.rgb, vec3(1.0), grayscale);\n" +
            "    gl_FragColor = vec4(paper * (1.0 - stroke), color.a);\n" +
            "}";

    private final boolean mGrayscale;
    private int mTexelSizeLoc;
    private int mGrayscaleLoc;

    public GLFilterSketch() {
        // Defaults to the white-paper form.
        this(true);
    }

    public GLFilterSketch(boolean grayscale) {
        super(FRAGMENT_SHADER);
        mGrayscale = grayscale;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelSizeLoc = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        mGrayscaleLoc = GLES20.glGetUniformLocation(getProgram(), "grayscale");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Offsets are one pixel each way: 1/width and 1/height, with Math.max guarding against a
        // zero size.
        GLES20.glUniform2f(mTexelSizeLoc, 1.0f / Math.max(mWidth, 1), 1.0f / Math.max(mHeight, 1));
        // The boolean goes as exactly 0 or 1, so the shader's mix picks either the image colour or
        // white outright.
        setFloat(mGrayscaleLoc, mGrayscale ? 1.0f : 0.0f);
    }
}
