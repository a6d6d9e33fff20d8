/*
 * Reuses the shared blur() shader with its own main. For each pixel it measures the distance from
 * a circle centre and blends from the sharp sample to the blurred one over a band 0.1 wide past
 * the radius. onPreDraw uploads the circle centre, the radius and the frame's aspect ratio after
 * the parent has set the blur step.
 */
package com.milevex.jimage.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Focus blur: sharp inside a circle (centre and radius as fractions of the width), blurred
 * outside it, with a soft edge.
 */
public class GLFilterGaussianSelectiveBlur extends GLFilterGaussianBlur {
    /**
     * Scaling y by height / width measures distance in width units, so the circle stays round on
     * non-square frames. A distance below the radius gives weight 0 (sharp), and one beyond radius
     * + 0.1 gives 1 (blurred).
     */
    public static final String MAIN = "" +
            "uniform vec2 circlePoint;\n" +
            "uniform float circleRadius;\n" +
            "uniform float aspectRatio;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 scale = vec2(1.0, aspectRatio);\n" +
            "    float d = distance(textureCoordinate * scale, circlePoint * scale);\n" +
            "    gl_FragColor = mix(sharp, blur(textureCoordinate), smoothstep(circleRadius, circleRadius + 0.1, d));\n" +
            "}";

    /**
     * The centre starts at the middle of the frame. The radius starts at 0, so until it is set
     * only a spot within 0.1 of the centre keeps any sharpness.
     */
    private PointF mCirclePoint = new PointF(0.5f, 0.5f);
    private float mCircleRadius;
    private int mCirclePointLoc;
    private int mCircleRadiusLoc;
    private int mAspectRatioLoc;

    public GLFilterGaussianSelectiveBlur() {
        // Uses a fixed blur size of 3.0 for the shared blur step.
        super(blurShader(GAUSSIAN_WEIGHT, MAIN), 3.0f);
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCirclePoint(PointF point) {
        // The PointF is kept by reference, so later changes the caller makes to it show up in the
        // next draw.
        mCirclePoint = point;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mCirclePointLoc = GLES20.glGetUniformLocation(getProgram(), "circlePoint");
        mCircleRadiusLoc = GLES20.glGetUniformLocation(getProgram(), "circleRadius");
        mAspectRatioLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform2f(mCirclePointLoc, mCirclePoint.x, mCirclePoint.y);
        setFloat(mCircleRadiusLoc, mCircleRadius);
        // A frame 1080 wide and 1920 high gives 1.778. A width of 0 falls back to 1.0, and the
        // float cast avoids integer division.
        setFloat(mAspectRatioLoc, mWidth > 0 ? (float) mHeight / mWidth : 1.0f);
    }
}
