/*
 * Draws a full-screen quad with a GLSL ES program that samples the slot-0 input texture, into an
 * output frame buffer or into whatever target is bound. setInputFrameBuffer records the source
 * texture and setOutputSize sizes the owned GLFrameBuffer. draw binds that buffer and its
 * viewport, then drawSelf builds the program through onInit on first use, binds the vertex arrays
 * and the texture through onPreDraw, and issues one triangle strip. Subclasses change the shaders
 * through the constructor and the geometry or texture target through the overridable getters.
 * Every GL call here must run on the thread whose context is current.
 */
package com.milevex.jimage.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * Base of every frame and filter: a shader program drawing a full-screen quad from the input
 * texture into its own output frame buffer. The program is built on the first draw, on the GL
 * thread; init() forgets it for a new GL context.
 */
public class GLFrameBase {
    private static final String TAG = "GLFrameBase";

    /**
     * Column-major 4x4 identity, filled once by the static block below and shared by every
     * instance.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    // Triangle strip order: bottom-left, bottom-right, top-left, top-right.
    private static final float[] FULL_RECTANGLE_COORDS = {-1, -1, 1, -1, -1, 1, 1, 1};
    public static final float[] FULL_RECTANGLE_TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * Same corners with the t coordinate swapped, so the texture's t=1 row lands at the bottom of
     * the screen and the image comes out upside down relative to FULL_RECTANGLE_TEX_COORDS.
     */
    private static final float[] FULL_RECTANGLE_TEX_FLIP_V_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    /**
     * Shared by all instances; glVertexAttribPointer reads from each buffer's current position,
     * which createFloatBuffer leaves at 0.
     */
    public static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    public static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    public static final FloatBuffer FULL_RECTANGLE_TEX_FLIP_V_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_FLIP_V_COORDS);

    /**
     * The names position, inputTextureCoordinate and inputImageTexture are looked up by onInit, so
     * shaders passed to the two-argument constructor must declare the same names or their
     * locations come back as -1.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String mVertexShader;
    private final String mFragmentShader;
    /**
     * 0 means no program exists in the current context.
     */
    private int mProgram;
    private boolean mIsInitialized;

    protected int mWidth;
    protected int mHeight;
    /**
     * Owned by this instance; it holds no GL objects until setOutputSize is called with a positive
     * size.
     */
    protected GLFrameBuffer mOutputFrameBuffer = new GLFrameBuffer();
    protected int mFilterSourceTexture;
    protected int mInputTextureLoc;
    protected int mVerticesAttr;
    protected int mTexCoordsAttr;

    public GLFrameBase() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLFrameBase(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** For a new GL context: the program and the output are made again on the next draw. */
    public void init() {
        // Ids from a lost context are only forgotten, not deleted; clearing mIsInitialized makes
        // the next drawSelf run onInit again.
        mProgram = 0;
        mIsInitialized = false;
        mOutputFrameBuffer.init();
    }

    public void destroy() {
        // Needs the owning context to be current, unlike init, which touches no GL state.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        mIsInitialized = false;
        mOutputFrameBuffer.destroy();
    }

    protected void onInit() {
        // Locations are looked up once here and reused by every later draw until init or destroy
        // clears the flag.
        mProgram = GlUtil.createProgram(mVertexShader, mFragmentShader);
        mVerticesAttr = GLES20.glGetAttribLocation(mProgram, "position");
        mTexCoordsAttr = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mInputTextureLoc = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        mIsInitialized = true;
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    protected void onPreDraw() {
        // Both arrays are read at getCoordsPerVertex floats per vertex, and a stride of 0 means
        // tightly packed: 2 floats, 8 bytes, per vertex.
        GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
        GLES20.glEnableVertexAttribArray(mVerticesAttr);
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        // Unit 0 is bound and the sampler uniform is pointed at it; glUniform1i affects the
        // program in use, which is why drawSelf calls glUseProgram first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), mFilterSourceTexture);
        GLES20.glUniform1i(mInputTextureLoc, 0);
    }

    /** Draws into the output frame buffer, at its size. */
    public void draw() {
        // If no buffer has been prepared, both the id and the size are 0, so the default frame
        // buffer is bound with an empty viewport.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        GLES20.glViewport(0, 0, mOutputFrameBuffer.getWidth(), mOutputFrameBuffer.getHeight());
        drawSelf();
    }

    /** Draws into whatever frame buffer and viewport are bound now, such as the window. */
    public void drawSelf() {
        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }
        // Must precede onPreDraw, because the uniform set there applies to the current program.
        GLES20.glUseProgram(mProgram);
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        checkGlError("glDrawArrays - " + getClass().getSimpleName());
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getProgram() {
        return mProgram;
    }

    protected void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }

    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public int getCoordsPerVertex() {
        return 2;
    }

    public int getVertexCount() {
        // 8 floats / 2 per vertex = 4 vertices; a subclass that changes getCoordsPerVertex or
        // getVertexArray must keep this count consistent with its array.
        return FULL_RECTANGLE_COORDS.length / getCoordsPerVertex();
    }

    public FloatBuffer getVertexArray() {
        return FULL_RECTANGLE_BUF;
    }

    public FloatBuffer getTexCoordArray() {
        return FULL_RECTANGLE_TEX_BUF;
    }

    public FloatBuffer getTexFlipVerticalCoordArray() {
        return FULL_RECTANGLE_TEX_FLIP_V_BUF;
    }

    public void setInputFrameBuffer(int texture) {
        setInputFrameBuffer(texture, 0);
    }

    /** Slot 0 is the input image; filters with more inputs take the higher slots. */
    public void setInputFrameBuffer(int texture, int slot) {
        // Slots other than 0 are ignored here; subclasses with more inputs override this.
        if (slot == 0) {
            mFilterSourceTexture = texture;
        }
    }

    /**
     * Non-zero for a filter with inputs beyond slot 0 that it does not fill itself; a group keeps
     * such filters in mInitialFilters.
     */
    public int nextAvailableTextureIndex() {
        return 0;
    }

    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Reallocates GL objects only when the size differs from the last prepared one.
        mOutputFrameBuffer.prepareFrameBuffer(width, height);
    }

    public GLFrameBuffer getOutputFrame() {
        return mOutputFrameBuffer;
    }

    public int getOutputTexture() {
        return getOutputFrame().getTexture();
    }

    public int getOutputFrameBuffer() {
        return getOutputFrame().getFrameBuffer();
    }

    protected boolean isDebugLogEnabled() {
        return false;
    }

    protected void debugLog(String tag, String message) {
        if (isDebugLogEnabled()) {
            Log.d(tag, message);
        }
    }
}
