package com.milevex.utils;

import android.content.res.Resources;

/**
 * Screen measures. Callers pass no Context, so the system's display metrics are used.
 */
public class DisplayUtil {

    public static int dpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
