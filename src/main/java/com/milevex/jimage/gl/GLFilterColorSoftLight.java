/*
 * Applies a soft-light blend of a solid color or a two-color gradient over the input texture, with
 * the same direction rule and constructor scheme as the other two-color filters.
 */
package com.milevex.jimage.gl;

public class GLFilterColorSoftLight extends GLFilterTwoColor {

    /**
     * The blend works on whole vec4s and divides by base alpha. With both alphas at 1 it reduces
     * to base*(base + 2*blend*(1 - base)), so base 0.5 under blend 1.0 gives 0.75, and under blend
     * 0.5 it stays 0.5.
     */
    public static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " \n"
            + " uniform vec4 color;\n"
            + " uniform vec4 color2;\n"
            + " uniform int direction;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;"
            + "     mediump vec4 blend = mix(color, color2, gradation);\n"
            + "     \n"
            + "     vec4 blended = base * (blend.a * (base / base.a) + (2.0 * blend * (1.0 - (base / base.a)))) + blend * (1.0 - base.a) + base * (1.0 - blend.a);\n"
            + "     vec3 frag = mix(base.rgb, blended.rgb, blend.a);\n"
            + "     gl_FragColor = vec4(frag, 1.0);\n"
            + " }";

    public GLFilterColorSoftLight(int color) {
        this(color, color);
    }

    public GLFilterColorSoftLight(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * As in the other two-color filters, the first color goes to setColor2 and the second to
     * setColor.
     */
    public GLFilterColorSoftLight(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }

    public GLFilterColorSoftLight(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

}
