/*
 * Brightens pixels near the frame's border with a screen blend. The distance to the nearest edge,
 * in texture coordinates, becomes a glow that is strongest at the edge and gone at the radius. The
 * radius is uploaded before each draw.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Glow: light comes in from the frame's edges, in a rounded rectangle; radius is how far in it
 * reaches, as a fraction of the frame (0.1 = a tenth).
 */
public class GLFilterGlow extends GLFilterBase {
    /**
     * At the edge, glow is 1 and light is 0.8, so a black pixel becomes 0.8 and white stays 1. At
     * or past the radius, light is 0 and the colour is unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float radius;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 edge = min(textureCoordinate, 1.0 - textureCoordinate);\n" +
            "    float glow = 1.0 - smoothstep(0.0, radius, min(edge.x, edge.y));\n" +
            "    vec3 light = vec3(0.8 * glow);\n" +
            "    gl_FragColor = vec4(1.0 - (1.0 - color.rgb) * (1.0 - light), color.a);\n" +
            "}";

    /**
     * The default reaches a tenth of each dimension, since texture coordinates run 0..1 on both
     * axes.
     */
    private float mRadius = 0.1f;
    private int mRadiusLoc;

    public GLFilterGlow(Context context) {
        super(FRAGMENT_SHADER);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mRadiusLoc = GLES20.glGetUniformLocation(getProgram(), "radius");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mRadiusLoc, mRadius);
    }
}
