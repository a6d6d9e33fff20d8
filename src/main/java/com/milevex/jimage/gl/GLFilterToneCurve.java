/*
 * Builds curves on the CPU and applies them on the GPU. Each setter resamples its points through
 * curve() into 256 values and marks the curves changed. onPreDraw composes each colour curve with
 * the composite curve and packs the results into one 256x1 RGBA texture, uploading it only when
 * something changed. The texture is created lazily on unit 1 and deleted in destroy, and init
 * clears the id so the next draw builds it afresh.
 */
package com.milevex.jimage.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Tone curve: each channel is mapped through a smooth curve (a natural cubic spline through the
 * control points, 0..1 on both axes), then through the composite RGB curve. The curves go to the
 * shader as a 256x1 lookup texture on unit 1.
 */
public class GLFilterToneCurve extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D toneCurveTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.0)).r;\n" +
            "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.0)).g;\n" +
            "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.0)).b;\n" +
            "    gl_FragColor = vec4(r, g, b, color.a);\n" +
            "}";

    /**
     * Identity points: with two points the spline is the line y = x, so an unset curve leaves
     * colours unchanged.
     */
    private static final PointF[] LINEAR = {new PointF(0, 0), new PointF(1, 1)};

    /**
     * Index 0 is the composite RGB curve, and 1 to 3 are red, green and blue, matching the setters
     * below.
     */
    private final float[][] mCurves = {curve(LINEAR), curve(LINEAR), curve(LINEAR), curve(LINEAR)};
    private int mCurveTexture;
    private boolean mCurveChanged = true;
    private int mCurveTextureLoc;

    public GLFilterToneCurve() {
        super(FRAGMENT_SHADER);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        setCurve(0, points);
    }

    public void setRedControlPoints(PointF[] points) {
        setCurve(1, points);
    }

    public void setGreenControlPoints(PointF[] points) {
        setCurve(2, points);
    }

    public void setBlueControlPoints(PointF[] points) {
        setCurve(3, points);
    }

    private void setCurve(int index, PointF[] points) {
        mCurves[index] = curve(points);
        mCurveChanged = true;
    }

    /** The curve at 256 steps of x, each value clamped to 0..1. */
    static float[] curve(PointF[] controlPoints) {
        // Sorts a copy of the array, so the caller's order is untouched; the spline needs x
        // rising.
        PointF[] p = controlPoints.clone();
        Arrays.sort(p, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = p.length;
        // Second derivatives of the natural spline (zero at both ends), by the tridiagonal sweep.
        double[] d2 = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            // Control points need distinct x values, because a repeated x makes these divisors
            // zero.
            double sig = (p[i].x - p[i - 1].x) / (double) (p[i + 1].x - p[i - 1].x);
            double q = sig * d2[i - 1] + 2.0;
            d2[i] = (sig - 1.0) / q;
            u[i] = (p[i + 1].y - p[i].y) / (double) (p[i + 1].x - p[i].x)
                    - (p[i].y - p[i - 1].y) / (double) (p[i].x - p[i - 1].x);
            u[i] = (6.0 * u[i] / (p[i + 1].x - p[i - 1].x) - sig * u[i - 1]) / q;
        }
        // Back substitution: d2[n-1] stays 0 as the natural end condition, and d2[0] comes out 0
        // because u[0] is 0.
        for (int i = n - 2; i >= 0; i--) {
            d2[i] = d2[i] * d2[i + 1] + u[i];
        }

        float[] curve = new float[256];
        int k = 0;
        for (int i = 0; i < 256; i++) {
            double x = i / 255.0;
            // k only moves forward because x rises, and stops at n-2 so k+1 stays in range. A
            // single point gives a flat curve at its y, and an empty array fails at p[0].
            while (k < n - 2 && x > p[k + 1].x) {
                k++;
            }
            double y;
            // Outside the points' x range the curve holds the end y flat, e.g. points from x 0.2
            // to 0.8 give curve[0] equal to the y at 0.2.
            if (x <= p[0].x) {
                y = p[0].y;
            } else if (x >= p[n - 1].x) {
                y = p[n - 1].y;
            } else {
                double h = p[k + 1].x - p[k].x;
                double a = (p[k + 1].x - x) / h;
                double b = (x - p[k].x) / h;
                // Cubic spline between p[k] and p[k+1]: a linear blend of the end values plus the
                // second-derivative terms, which vanish when d2 is zero.
                y = a * p[k].y + b * p[k + 1].y + ((a * a * a - a) * d2[k] + (b * b * b - b) * d2[k + 1]) * h * h / 6.0;
            }
            // Clamping keeps spline overshoot inside 0..1, so the value fits a byte and stays a
            // valid composite index in onPreDraw.
            curve[i] = (float) Math.max(0.0, Math.min(1.0, y));
        }
        return curve;
    }

    @Override
    public void init() {
        super.init();
        // Forgets any old id and forces a re-upload, so the next draw builds the texture again.
        mCurveTexture = 0;
        mCurveChanged = true;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mCurveTexture);
        mCurveTexture = 0;
        mCurveChanged = true;
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        mCurveTextureLoc = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // The texture is generated during a draw, when GL calls are being made, rather than in
        // init.
        if (mCurveTexture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            mCurveTexture = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCurveTexture);
        if (mCurveChanged) {
            ByteBuffer bytes = ByteBuffer.allocateDirect(256 * 4);
            for (int i = 0; i < 256; i++) {
                // Each channel goes through its own curve, then through the composite: red 0.5
                // maps to v via the red curve, then to the byte round(composite[round(v * 255)] *
                // 255).
                for (int c = 1; c <= 3; c++) {
                    float channel = mCurves[c][i];
                    bytes.put((byte) Math.round(mCurves[0][Math.round(channel * 255)] * 255));
                }
                // Alpha is filled with 255, since the shader reads only r, g and b from this
                // texture.
                bytes.put((byte) 255);
            }
            // Rewinds the buffer so the upload reads from the first byte.
            bytes.position(0);
            GlUtil.setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bytes);
            mCurveChanged = false;
        }
        // Points the sampler at unit 1, where the curve texture was just bound.
        GLES20.glUniform1i(mCurveTextureLoc, 1);
    }
}
