package com.milevex.jimage.gl;

/**
 * The toy camera look: pale colours, hard contrast and heavy dark corners.
 */
public class GLFilterHolga extends GLFilterInsta {
    public GLFilterHolga() {
        super(0.05f, 0.06f, 0.03f, 1.0f, 1.0f, 0.92f, 0.6f, 1.25f, 0.9f);
    }
}
