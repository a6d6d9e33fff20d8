package com.milevex.jimage.gl;

import android.opengl.GLES20;

/**
 * The GLSingleFrame implements a GLES20 frame drawer.
 * <p>
 * Use {@link #setInputFrameBuffer(int)} to specify a texture for the image contents. Use
 * {@link #draw()} to draw the image.
 */
public class GLSingleFrame extends GLFilterBase {
    private static final String TAG = "GLFrameSingle";

    // Vertex and fragment shaders.
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}";
    protected static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;
    /**
     * The array is kept by reference, so a caller's later changes to it take effect on the next
     * draw.
     */
    protected float[] mSTMatrix = IDENTITY_MATRIX;
    private float[] mMVPMatrix = IDENTITY_MATRIX;

    public GLSingleFrame(String vertexShader,
                            String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Constructor using the default shaders. */
    public GLSingleFrame() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setInputFrameBuffer(int texture, float[] matrix) {
        // The matrix is stored before the texture is handed to the base class.
        mSTMatrix = matrix;
        setInputFrameBuffer(texture);
    }

    public void setTransformMatrix(float[] matrix) {
        mMVPMatrix = matrix;
    }

    public void setTextureMatrix(float[] matrix) {
        mSTMatrix = matrix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Shaders passed to the two-argument constructor must declare uMVPMatrix and uTexMatrix,
        // because both locations are looked up and checked here.
        muMVPMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // The MVP is identity unless setTransformMatrix gave one, so vertex positions are then used
        // directly as clip coordinates.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }
}
