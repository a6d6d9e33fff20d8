/*
 * Static GL helpers for the thread that holds a current context: direct float buffers, shader
 * compilation and linking, texture creation and deletion, and frame buffer read-back. Compile and
 * link failures are logged and the ids are still returned, so callers see problems as -1 locations
 * or later GL errors rather than exceptions. The rest reads raw text resources, checks the
 * device's GL ES version, and scales bitmaps to the driver's texture limit.
 */
package com.milevex.jimage.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.android.gallery3d.common.BitmapUtils;
import com.milevex.jimage.utils.TextureUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers: buffers, shaders, textures and pixel read-back.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // 4 bytes per float, so 8 coordinates take 32 bytes; the buffer is direct and in native
        // order so GL can read it in place.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // Rewinds so that glVertexAttribPointer starts at the first coordinate.
        buffer.position(0);
        return buffer;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // logged each time.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkLocation(int location, String label) {
        // GL returns -1 for a name the program lacks or the linker removed as unused.
        if (location < 0) {
            Log.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The id is returned even after a failed link; only the log records it.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // 0 is GL_FALSE, a failed compile.
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    static void setTextureParameters(int target) {
        // Linear, non-mipmap filtering and edge clamping keep a single-level texture complete in
        // ES 2, including one with non-power-of-two sides.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** The external texture a camera SurfaceTexture streams into. */
    public static int createTextureObject() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // The external OES target is the one a SurfaceTexture writes into; samplers for it must be
        // samplerExternalOES.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        checkGlError("createTextureObject");
        return ids[0];
    }

    public static int createBitmapTexture(Bitmap bitmap) {
        return createBitmapTexture(bitmap, false);
    }

    /** Gives 0 for a missing or recycled bitmap. The bitmap is recycled afterwards only if asked. */
    public static int createBitmapTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        // GLUtils derives the format and type from the bitmap and uploads it as level 0.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("createBitmapTexture");
        // Recycling is possible here because the upload above has already copied the pixels into
        // the texture.
        if (recycle) {
            bitmap.recycle();
        }
        return ids[0];
    }

    public static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /** RGBA rows from the bottom of the frame buffer up, as ints ready for copyPixelsFromBuffer. */
    public static int[] readPixels(int frameBuffer, int width, int height) {
        // 4 bytes per RGBA pixel: 640x480 takes 1,228,800 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Afterwards the default frame buffer 0 is bound, not whichever buffer was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        int[] pixels = new int[width * height];
        // Each int packs one pixel's four bytes in native byte order, since the int view takes the
        // buffer's order.
        buffer.asIntBuffer().get(pixels);
        return pixels;
    }

    public static String readTextFileFromRawResource(Context context, int resourceId) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, ends with a newline; after an IOException the
                // text read so far is returned, possibly empty.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileFromRawResource", e);
        }
        return text.toString();
    }

    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is ES 2.0.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that no side exceeds the maximum
     * texture size. The source is recycled when a copy was made and recycle is set.
     */
    public static Bitmap resizeBitmapIfNeeded(Bitmap bitmap, boolean recycle) {
        return BitmapUtils.resizeDownBySideLength(bitmap, TextureUtil.getMaxTextureSize(), recycle);
    }
}
