package com.milevex.utils;

import android.content.res.Resources;
import android.view.OrientationEventListener;

/**
 * Screen measures. Callers pass no Context, so the system's display metrics are used.
 */
public class DisplayUtil {

    public static int dpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Rounds an OrientationEventListener angle to 0, 90, 180 or 270 degrees; unknown gives 0.
     */
    public static int getDeviceOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        return (orientation + 45) / 90 * 90 % 360;
    }
}
