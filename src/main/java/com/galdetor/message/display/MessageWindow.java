/*
 * Adds a bound message's root view to the activity's WindowManager as an attached dialog window,
 * and removes it again. The binder passed to show is the only state kept: it marks the window as
 * active and supplies the activity and view that dismiss needs. show refuses while a root view is
 * still attached, and dismiss does nothing unless one is.
 */
package com.galdetor.message.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.galdetor.core.util.Logger;

public class MessageWindow {
    private MessageBinder binder;

    /**
     * Uses a translucent pixel format and no window animations; the size, gravity, flags and dim
     * amount come from the binder's DisplayParams.
     */
    private LayoutParams createLayoutParams(DisplayParams dp, Activity activity) {
        LayoutParams ret = new LayoutParams(dp.width, dp.height,
                LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                dp.flags,
                PixelFormat.TRANSLUCENT);

        ret.dimAmount = dp.dimAmount;
        ret.gravity = dp.gravity;
        ret.windowAnimations = 0;

        return ret;
    }

    private WindowManager getWindowManager(Context context) {
        return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void dismiss() {
        if(isShowing())
        {
            WindowManager wm = getWindowManager(binder.getActivity());
            wm.removeViewImmediate(binder.getRootView());
            // Clearing the binder releases the activity and views, and makes isShowing false until
            // the next show.
            binder = null;
        }
    }

    public boolean show(Activity activity, MessageBinder binder) {
        if(isShowing()) {
            Logger.error("MessageWindowManager", "Window already active. Cannot show new window.");
            return false;
        }

        DisplayParams dp = binder.getDisplayParams();
        LayoutParams layoutParams = createLayoutParams(dp, activity);
        WindowManager wm = getWindowManager(activity);
        wm.addView(binder.getRootView(), layoutParams);
        this.binder = binder;

        return true;
    }

    /**
     * The window shows while its root view is attached, even if that view is hidden; a detached
     * root counts as not showing.
     */
    public boolean isShowing() {
        if(binder == null)
            return false;
        else
            return binder.getRootView().isAttachedToWindow();
    }
}
