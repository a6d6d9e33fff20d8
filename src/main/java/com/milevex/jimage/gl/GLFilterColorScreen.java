/*
 * Applies a screen blend of a solid color or a two-color gradient over the input texture, using
 * the same scheme as the other two-color filters. The shader mixes the two colors along x when
 * direction is 0 and along y otherwise, and the constructors store the colors and direction
 * through the inherited setters.
 */
package com.milevex.jimage.gl;

public class GLFilterColorScreen extends GLFilterTwoColor {

    /**
     * Screen only lightens: each channel becomes 1 - (1 - blend)(1 - base), so blend 0.5 over base
     * 0.5 gives 0.75. The result is mixed into the base by the blend alpha, and the output alpha
     * is fixed at 1.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform vec4 color;\n" +
            " uniform vec4 color2;\n" +
            " uniform int direction;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
            "     mediump vec4 blend = mix(color, color2, gradation);\n" +
            "     \n" +
            "     mediump vec3 whiteColor = vec3(1.0);\n" +
            "     vec3 blended = whiteColor - ((whiteColor - blend.rgb) * (whiteColor - base.rgb));\n" +
            "     vec3 frag = mix(base.rgb, blended, blend.a);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    public GLFilterColorScreen(int color) {
        this(color, color);
    }

    public GLFilterColorScreen(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    public GLFilterColorScreen(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }

    public GLFilterColorScreen(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

}
