/*
 * Tints the image by luminance toward a gradient between color and color2. The gradient runs along
 * x when the direction uniform is 0 and along y otherwise. The gradient color is scaled by the
 * pixel's luminance divided by its own luminance and clamped to 0..1. The result is mixed in by
 * the gradient's alpha, and the output alpha is 1. For a tint of (1, 0.5, 0), whose luminance is
 * about 0.570, a pixel with luminance 0.3 becomes about (0.526, 0.263, 0) at full strength.
 */
package com.milevex.jimage.gl;

public class GLFilterColorGrayScale extends GLFilterTwoColor {
    public static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "uniform vec4 color;\n" +
                    " uniform vec4 color2;\n" +
                    " uniform int direction;\n" +
                    "\n" +
                    "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
                    "    mediump vec4 blend = mix(color, color2, gradation);\n" +
                    "    float colorLuminance = dot(blend.rgb, W);\n" +
                    "    float luminance = dot(base.rgb, W);\n" +
                    "    \n" +
                    "    vec3 blended = vec3(blend.rgb * luminance / colorLuminance);\n" +
                    "    blended = clamp(blended, 0.0, 1.0);\n" +
                    "    vec3 frag = mix(base.rgb, blended, blend.a);\n" +
                    "    gl_FragColor = vec4(frag, 1.0);\n" +
                    "}";

    public GLFilterColorGrayScale(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        // Both ends get the same color, so the tint is uniform across the image.
        setColor2(r, g, b);
    }

    public GLFilterColorGrayScale(int color) {
        this(color, color);
    }

    public GLFilterColorGrayScale(int color1, int color2) {
        this(color1, color2, GradationDirection.HORIZONTAL);
    }

    public GLFilterColorGrayScale(int color1, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        // The first argument goes to color2, so it sits where the gradient coordinate is 1, and
        // the second goes to color at coordinate 0.
        setColor2(color1);
        setColor(color2);
        setDirection(direction);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
    }
}
