/*
 * Shifts colors toward blue by adding 25/255 of the value to green and 40/255 to blue, leaving red
 * and alpha untouched. At full strength a mid-gray 0.5 becomes about (0.5, 0.598, 0.657). The
 * constructor turns the value range on, so getValue drives the strength. With the range off, the
 * shader always gets DEFAULT_VALUE.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;

public class GLFilterCold extends GLFilterBase {
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform float value;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     \n" +
                    "     float biasG = 25.0/255.0*value;\n" +
                    "     float biasB = 40.0/255.0*value;\n" +
                    "     gl_FragColor = vec4(textureColor.r, textureColor.g+biasG, textureColor.b+biasB, textureColor.w);\n" +
                    " }";

    private int mValueUniformLoc;

    public GLFilterCold() {
        super(FRAGMENT_SHADER);
        supportValueRange(true);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mValueUniformLoc = GLES20.glGetUniformLocation(getProgram(), "value");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        float value = DEFAULT_VALUE;
        if ( isSupportValueRange() ) {
            // Scales the strength relative to DEFAULT_VALUE: a getValue equal to DEFAULT_VALUE
            // gives 1, the full shift, and half of it gives half the shift.
            value = getValue() / DEFAULT_VALUE;
        }
        setFloat(mValueUniformLoc, value);
    }
}
