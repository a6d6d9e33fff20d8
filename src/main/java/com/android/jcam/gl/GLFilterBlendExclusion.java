/*
 * Applies an exclusion blend between each pixel and one uniform color, keeping the pixel's alpha.
 * The filter value arrives as the color's alpha through GLFilterColor and sets how far the result
 * moves from the original. With an opaque pixel at 0.25, white and a value of 1, the channel gives
 * 1 + 0.25 - 0.5 = 0.75. With a value of 0.5 it gives 0.5.
 */
package com.android.jcam.gl;

import com.milevex.jimage.gl.GLFilterColor;

public class GLFilterBlendExclusion extends GLFilterColor {
    public static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    "\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    " uniform vec4 color;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     mediump vec4 blend = color;\n" +
                    "     \n" +
                    "     //     Dca = (Sca.Da + Dca.Sa - 2.Sca.Dca) + Sca.(1 - Da) + Dca.(1 - Sa)\n" +
                    "     \n" +
                    "     vec4 blended = vec4((blend.rgb * base.a + base.rgb * blend.a - 2.0 * blend.rgb * base.rgb) + blend.rgb * (1.0 - base.a) + base.rgb * (1.0 - blend.a), base.a);\n" +
                    "     gl_FragColor = mix(base, blended, blend.a);\n" +
                    " }";

    public GLFilterBlendExclusion(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    /**
     * Only the red, green and blue bytes of the packed int are used; the alpha comes from the
     * filter value at draw time.
     */
    public GLFilterBlendExclusion(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
