/*
 * Holds the size, gravity, window flags and dim amount that MessageWindow copies into
 * WindowManager.LayoutParams when it adds a message view; by default the window is full width, as
 * tall as its content, and centered.
 */
package com.galdetor.message.display;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

public class DisplayParams {
    public int width;
    public int height;
    public int gravity;
    public int flags;
    public float dimAmount;

    /**
     * The constructor reads this field, and it is static and not final, so assigning it changes
     * the flags of every DisplayParams built afterwards.
     */
    public static int DEFAULT_FLAGS =
            WindowManager.LayoutParams.FLAG_DIM_BEHIND |
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

    public DisplayParams() {
        this.width = LayoutParams.MATCH_PARENT;
        this.height = LayoutParams.WRAP_CONTENT;
        this.gravity = Gravity.CENTER;
        this.flags = DEFAULT_FLAGS;
        this.dimAmount = 0f;
    }
}
