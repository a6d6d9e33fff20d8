/*
 * Applies an overlay blend of a solid color or a two-color gradient over the input texture on the
 * GPU. The fragment shader takes the gradient position from the x coordinate when direction is 0
 * and from y otherwise, and mixes the two color uniforms by that position. It then blends each RGB
 * channel with the overlay formula, mixes the result into the original by the blend color's alpha,
 * and writes alpha 1. The constructors only choose the shader and store the colors and direction
 * through the inherited setters.
 */
package com.milevex.jimage.gl;

public class GLFilterColorOverlay extends GLFilterTwoColor {

    /**
     * Per channel, the first branch handles dark base values and the second handles bright ones.
     * With both alphas at 1, base.r 0.2 under blend.r 0.5 gives 2*0.5*0.2 = 0.2, while base.r 0.8
     * gives 1 - 2*0.2*0.5 = 0.8.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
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
            "     mediump float ra;\n" +
            "     if (2.0 * base.r < base.a) {\n" +
            "         ra = 2.0 * blend.r * base.r + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ra = blend.a * base.a - 2.0 * (base.a - base.r) * (blend.a - blend.r) + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ga;\n" +
            "     if (2.0 * base.g < base.a) {\n" +
            "         ga = 2.0 * blend.g * base.g + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ga = blend.a * base.a - 2.0 * (base.a - base.g) * (blend.a - blend.g) + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ba;\n" +
            "     if (2.0 * base.b < base.a) {\n" +
            "         ba = 2.0 * blend.b * base.b + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ba = blend.a * base.a - 2.0 * (base.a - base.b) * (blend.a - blend.b) + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     vec3 blended = vec3(ra, ga, ba);\n" +
            "     vec3 frag = mix(base.rgb, blended, blend.a);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    public GLFilterColorOverlay(int color) {
        this(color, color);
    }

    public GLFilterColorOverlay(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * The first color is passed to setColor2 and the second to setColor.
     */
    public GLFilterColorOverlay(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }

    /**
     * Both colors get the same RGB, so the gradient has no visible effect; the direction is not
     * set here.
     */
    public GLFilterColorOverlay(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

}
