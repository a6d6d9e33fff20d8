package com.milevex.jimage.gl;

import android.content.Context;

/**
 * Soft elegance: a wide blur is screened over the image at half strength, a soft bright glow.
 */
public class GLFilterSoftElegance extends GLFilterGaussianBlur {
    public static final String MAIN = "" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 glow = 1.0 - (1.0 - color.rgb) * (1.0 - blur(textureCoordinate).rgb);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, glow, 0.5), color.a);\n" +
            "}";

    public GLFilterSoftElegance(Context context) {
        super(blurShader(GAUSSIAN_WEIGHT, MAIN), 4.0f);
    }
}
