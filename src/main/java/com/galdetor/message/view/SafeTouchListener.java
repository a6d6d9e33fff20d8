package com.galdetor.message.view;

import android.view.MotionEvent;
import android.view.View;

import com.galdetor.core.util.Logger;

/**
 * A touch handler whose failure is logged and leaves the touch unhandled.
 */
public abstract class SafeTouchListener implements View.OnTouchListener {
    public abstract boolean onSafeTouch(View view, MotionEvent event);

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        try {
            return onSafeTouch(view, event);
        } catch (Throwable e) {
            Logger.exception(e);
            return false;
        }
    }
}
