package com.milevex.jimage.utils;

import com.android.jcam.AppContants;

/**
 * The largest texture side the GL driver takes, as PreviewController reads it on the GL thread.
 */
public class TextureUtil {
    public static int getMaxTextureSize() {
        return AppContants.MAX_TEXTURE_SIZE;
    }
}
