/*
 * Turns each pixel grey by replacing its RGB with a luminance sum weighted by W, keeping alpha;
 * the constructor only hands this shader to GLFilterBase, which compiles and draws it.
 */
package com.milevex.jimage.gl;

/**
 * Grayscale: each pixel becomes its luminance.
 */
public class GLFilterGrayscale extends GLFilterBase {
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(dot(color.rgb, W)), color.a);\n" +
            "}";

    public GLFilterGrayscale() {
        super(FRAGMENT_SHADER);
    }
}
