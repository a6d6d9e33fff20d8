package com.milevex.jimage.gl;

/**
 * Box blur: the plain mean of the 5x5 samples.
 */
public class GLFilterBoxBlur extends GLFilterGaussianBlur {
    public GLFilterBoxBlur(float blurSize) {
        super(blurShader("float weight(float d) { return 1.0; }\n", BLUR_MAIN), blurSize);
    }
}
