package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * Gaussian blur in one pass over a 5x5 grid of samples, blurSize / 720 of the width apart.
 * The blur() function and its weights are shared with the other blurs.
 */
public class GLFilterGaussianBlur extends GLFilterBase {
    protected static final String GAUSSIAN_WEIGHT = "float weight(float d) { return exp(-0.5 * d * d); }\n";

    protected static final String BLUR_MAIN = "" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = blur(textureCoordinate);\n" +
            "}";

    /** The shader text: the weight function, then blur(), then the given main. */
    protected static String blurShader(String weight, String main) {
        return "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 texelOffset;\n" +
                weight +
                "vec4 blur(vec2 uv)\n" +
                "{\n" +
                "    vec4 sum = vec4(0.0);\n" +
                "    float total = 0.0;\n" +
                "    for (int x = -2; x <= 2; x++) {\n" +
                "        for (int y = -2; y <= 2; y++) {\n" +
                "            float w = weight(float(x)) * weight(float(y));\n" +
                "            sum += texture2D(inputImageTexture, uv + vec2(float(x), float(y)) * texelOffset) * w;\n" +
                "            total += w;\n" +
                "        }\n" +
                "    }\n" +
                "    return sum / total;\n" +
                "}\n" +
                main;
    }

    private float mBlurSize;
    private int mTexelOffsetLoc;

    public GLFilterGaussianBlur(float blurSize) {
        this(blurShader(GAUSSIAN_WEIGHT, BLUR_MAIN), blurSize);
    }

    protected GLFilterGaussianBlur(String fragmentShader, float blurSize) {
        super(fragmentShader);
        mBlurSize = blurSize;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelOffsetLoc = GLES20.glGetUniformLocation(getProgram(), "texelOffset");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The same step in pixels along both axes.
        float step = mBlurSize / FRACTION_OF_WIDTH;
        GLES20.glUniform2f(mTexelOffsetLoc, step, mHeight > 0 ? step * mWidth / mHeight : step);
    }
}
