/*
 * Holds fixed app flags and a shared, changeable maximum texture size. setMaxTextureSize stores a
 * positive size and resets the limit to Integer.MAX_VALUE for zero or negative input.
 */
package com.android.jcam;

public class AppContants {
    public static final boolean APP_TRACKER_ENABLED = true;
    public static final boolean BUILD_DEBUG = false;

    public static int MAX_TEXTURE_SIZE = Integer.MAX_VALUE;

    public static void setMaxTextureSize(int size) {
        if ( size > 0 ) {
            MAX_TEXTURE_SIZE = size;
        } else {
            MAX_TEXTURE_SIZE = Integer.MAX_VALUE;
        }
    }
}
