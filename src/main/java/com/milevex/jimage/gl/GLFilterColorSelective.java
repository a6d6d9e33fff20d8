/*
 * Keeps one color family in the image and turns every other pixel gray, with an adjustable
 * strength. The color uniform selects the family by which of its r, g, b components is positive,
 * checked in that order. onPreDraw fills the uniform's alpha with the strength before the draw.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

public class GLFilterColorSelective extends GLFilterColor {

    /**
     * A red pixel survives only if r is at least g+0.31 and at least b+0.08: r 0.9, g 0.5, b 0.3
     * is kept, while r 0.7, g 0.5 becomes its luminance. With all three components at zero no
     * branch runs, so in-range pixels come out unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            " uniform vec4 color;\n" +
            "\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float luminance = dot(textureColor.rgb, W);\n" +
            "\n" +
            "  float r = textureColor.r;\n" +
            "  float g = textureColor.g;\n" +
            "  float b = textureColor.b;\n" +
            "  \n" +
            "  if (color.r > 0.0) {\n" +
            "      if (r < g+0.31 || r < b+0.08 ) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  } else if (color.g > 0.0) {\n" +
            "      if (g < r || g < b+0.05) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  \n" +
            "  } else if (color.b > 0.0) {\n" +
            "      if (b < r || b < g+0.07) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  \n" +
            "  }\n" +
            "  \n" +
            "  vec4 selectiveColor = vec4(r, g, b, textureColor.a);\n" +
            "  vec4 fragmentColor = clamp(selectiveColor, 0.0, 1.0);\n" +
            "  gl_FragColor = mix(textureColor, fragmentColor, color.a);;\n" +
            "}";

    /**
     * All-zero color, so no channel is selected.
     */
    public GLFilterColorSelective() {
        this(0f, 0f, 0f);
    }

    public GLFilterColorSelective(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        float color[] = getColor();

        // the alpha channel carries the effect strength
        float alpha = 1f;
        // A value below 1 becomes the mix weight toward the gray result, so 0.4 gives 40 percent.
        // A value of 1 or more, or no value range support, keeps full strength.
        if (isSupportValueRange()) {
            float value = getValue();
            if (value < 1f) {
                alpha = value / 1f;
            }
        }
        // This call comes after super.onPreDraw, so it sets the alpha the shader sees at this
        // location for the draw.
        GLES20.glUniform4f(mColorUniformLoc, color[0], color[1], color[2], alpha);
        GlUtil.checkGlError("mColorAttr");
    }

}
