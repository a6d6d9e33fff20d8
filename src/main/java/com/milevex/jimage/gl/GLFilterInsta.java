package com.milevex.jimage.gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Film looks as one colour grade: contrast, saturation, a shadow tint (lift) and a highlight tint
 * (gain), then a dark vignette. Each nested class is one look.
 */
public class GLFilterInsta extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 lift;\n" +
            "uniform vec3 gain;\n" +
            "uniform float saturation;\n" +
            "uniform float contrast;\n" +
            "uniform float vignette;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = (color.rgb - 0.5) * contrast + 0.5;\n" +
            "    c = mix(vec3(dot(c, W)), c, saturation);\n" +
            "    c = lift + clamp(c, 0.0, 1.0) * (gain - lift);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    c *= mix(1.0, 1.0 - smoothstep(0.35, 0.85, d), vignette);\n" +
            "    gl_FragColor = vec4(c, color.a);\n" +
            "}";

    private final float[] mGrade;
    private int mLiftLoc, mGainLoc, mSaturationLoc, mContrastLoc, mVignetteLoc;

    /** lift r, g, b, gain r, g, b, saturation, contrast, vignette. */
    protected GLFilterInsta(float... grade) {
        super(FRAGMENT_SHADER);
        mGrade = grade;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mLiftLoc = GLES20.glGetUniformLocation(getProgram(), "lift");
        mGainLoc = GLES20.glGetUniformLocation(getProgram(), "gain");
        mSaturationLoc = GLES20.glGetUniformLocation(getProgram(), "saturation");
        mContrastLoc = GLES20.glGetUniformLocation(getProgram(), "contrast");
        mVignetteLoc = GLES20.glGetUniformLocation(getProgram(), "vignette");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform3f(mLiftLoc, mGrade[0], mGrade[1], mGrade[2]);
        GLES20.glUniform3f(mGainLoc, mGrade[3], mGrade[4], mGrade[5]);
        setFloat(mSaturationLoc, mGrade[6]);
        setFloat(mContrastLoc, mGrade[7]);
        setFloat(mVignetteLoc, mGrade[8]);
    }

    /** Bright and soft, warm mid tones. */
    public static class GLFilterAmaro extends GLFilterInsta {
        public GLFilterAmaro(Context context) {
            super(0.10f, 0.06f, 0.08f, 1.05f, 1.02f, 0.95f, 0.9f, 0.9f, 0.3f);
        }
    }

    /** A warm golden glow. */
    public static class GLFilterRise extends GLFilterInsta {
        public GLFilterRise(Context context) {
            super(0.10f, 0.07f, 0.02f, 1.05f, 0.98f, 0.86f, 0.85f, 0.9f, 0.2f);
        }
    }

    /** Cool and crisp, with a strong vignette. */
    public static class GLFilterHudson extends GLFilterInsta {
        public GLFilterHudson(Context context) {
            super(0.02f, 0.04f, 0.10f, 0.92f, 1.0f, 1.1f, 1.0f, 1.2f, 0.5f);
        }
    }

    /** Cross processing: blue shadows, yellow highlights, hard contrast. */
    public static class GLFilterXproII extends GLFilterInsta {
        public GLFilterXproII(Context context) {
            super(0.0f, 0.02f, 0.15f, 1.1f, 1.08f, 0.8f, 1.2f, 1.35f, 0.6f);
        }
    }

    /** Faded and soft. */
    public static class GLFilterSierra extends GLFilterInsta {
        public GLFilterSierra(Context context) {
            super(0.12f, 0.10f, 0.08f, 1.0f, 0.96f, 0.9f, 0.75f, 0.8f, 0.3f);
        }
    }

    /** Peach and pink, washed out. */
    public static class GLFilterNashville extends GLFilterInsta {
        public GLFilterNashville(Context context) {
            super(0.14f, 0.06f, 0.12f, 1.05f, 0.95f, 0.85f, 0.9f, 1.0f, 0.0f);
        }
    }

    /** Yellow, with raised exposure. */
    public static class GLFilterWalden extends GLFilterInsta {
        public GLFilterWalden(Context context) {
            super(0.10f, 0.10f, 0.0f, 1.1f, 1.08f, 0.9f, 0.9f, 0.9f, 0.2f);
        }
    }

    /** Warm and slightly faded. */
    public static class GLFilterValencia extends GLFilterInsta {
        public GLFilterValencia(Context context) {
            super(0.09f, 0.05f, 0.03f, 1.06f, 1.0f, 0.9f, 0.95f, 0.95f, 0.15f);
        }
    }

    /** Saturated and contrasty, with dark corners. */
    public static class GLFilterLomoFi extends GLFilterInsta {
        public GLFilterLomoFi(Context context) {
            super(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.4f, 1.4f, 0.7f);
        }
    }
}
