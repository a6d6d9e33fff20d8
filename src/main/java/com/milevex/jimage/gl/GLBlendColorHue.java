/*
 * Defines a colour-blend filter on top of GLFilterColor. The constructor reads its fragment shader
 * text from a raw resource, builds the program through the parent, and then sets the tint with the
 * inherited setColor. FRAGMENT_SHADER is a public GLSL source for a two-colour gradient blend,
 * with uniforms color, color2, direction and opacity.
 */
package com.milevex.jimage.gl;

import android.content.Context;

import com.milevex.jimage.R;

public class GLBlendColorHue extends GLFilterColor {
    /**
     * Per pixel, the blend colour goes from color to color2 across x when direction is 0,
     * otherwise across y. Each channel doubles the product below half the base alpha, and above it
     * doubles the product of the complements, plus alpha coverage terms. With both alphas 1 and a
     * blend of 0.5, base 0.2 gives 2·0.5·0.2 = 0.2 and base 0.8 gives 1 − 2·0.2·0.5 = 0.8, so mid
     * grey leaves the image unchanged. The result is mixed with the base by opacity and written
     * with alpha 1.
     */
    static final public String FRAGMENT_SHADER =
            "precision highp float;\n"+
                    " varying highp vec2 textureCoordinate;\n"+
                    " \n"+
                    " uniform sampler2D inputImageTexture;\n"+
                    " \n"+
                    " uniform vec4 color;\n"+
                    " uniform vec4 color2;\n"+
                    " uniform int direction;\n"+
                    " uniform mediump float opacity;\n"+
                    " \n"+
                    " void main()\n"+
                    " {\n"+
                    "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"+
                    "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;"+
                    "     mediump vec4 blend = mix(color, color2, gradation);\n"+
                    "     \n"+
                    "     mediump float ra;\n"+
                    "     if (2.0 * base.r < base.a) {\n"+
                    "         ra = 2.0 * blend.r * base.r + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n"+
                    "     } else {\n"+
                    "         ra = blend.a * base.a - 2.0 * (base.a - base.r) * (blend.a - blend.r) + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n"+
                    "     }\n"+
                    "     \n"+
                    "     mediump float ga;\n"+
                    "     if (2.0 * base.g < base.a) {\n"+
                    "         ga = 2.0 * blend.g * base.g + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n"+
                    "     } else {\n"+
                    "         ga = blend.a * base.a - 2.0 * (base.a - base.g) * (blend.a - blend.g) + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n"+
                    "     }\n"+
                    "     \n"+
                    "     mediump float ba;\n"+
                    "     if (2.0 * base.b < base.a) {\n"+
                    "         ba = 2.0 * blend.b * base.b + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n"+
                    "     } else {\n"+
                    "         ba = blend.a * base.a - 2.0 * (base.a - base.b) * (blend.a - blend.b) + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n"+
                    "     }\n"+
                    "     \n"+
                    "     vec3 blended = vec3(ra, ga, ba);\n"+
                    "     vec3 frag = mix(base.rgb, blended, opacity);\n"+
                    "     gl_FragColor = vec4(frag, 1.0);\n"+
                    " }";

    /**
     * Takes the tint as a packed int colour and hands it to setColor once the parent has been
     * built from the resource shader.
     */
    public GLBlendColorHue(Context context, int color) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.blend_color_hue_fragment_shader));
        setColor(color);
    }
}
