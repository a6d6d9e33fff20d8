package com.milevex.jimage.gl;

import android.opengl.GLES11Ext;

/**
 * Draws the camera's external (OES) texture, through the SurfaceTexture's transform matrix, into
 * an ordinary frame buffer that the filters can read.
 */
public class GLCameraFrame extends GLSingleFrame {
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    public GLCameraFrame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
