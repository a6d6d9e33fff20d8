/*
 * Colour filter that applies an exclusion blend of one fixed colour over the image, faded in by
 * opacity. It compiles FRAGMENT_SHADER and sets the colour either from floats or from a packed
 * int.
 */
package com.milevex.jimage.gl;

public class GLFilterBlendExclusion extends GLFilterColor {
    /**
     * Per channel the result is blend + base − 2·blend·base plus alpha coverage terms; with both
     * alphas 1, base 0.2 and blend 0.5 give 0.5 + 0.2 − 0.2 = 0.5. The base alpha is kept.
     */
    static final public String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    "\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    " uniform vec4 color;\n" +
                    " uniform mediump float opacity;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     mediump vec4 blend = color;\n" +
                    "     \n" +
                    "     //     Dca = (Sca.Da + Dca.Sa - 2.Sca.Dca) + Sca.(1 - Da) + Dca.(1 - Sa)\n" +
                    "     \n" +
                    "     vec4 blended = vec4((blend.rgb * base.a + base.rgb * blend.a - 2.0 * blend.rgb * base.rgb) + blend.rgb * (1.0 - base.a) + base.rgb * (1.0 - blend.a), base.a);\n" +
                    "     gl_FragColor = mix(base, blended, opacity);\n" +
                    " }";

    public GLFilterBlendExclusion(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    public GLFilterBlendExclusion(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
