/*
 * A FrameLayout that takes the back key for itself once a back-press listener is set, and calls
 * the listener when the key is released. Without a listener, key events pass on as usual.
 */
package com.galdetor.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The message window's root; the back key goes to the back-press listener.
 */
public class MessageRootLayout extends FrameLayout {
    private SafeClickListener mBackPressListener;

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public MessageRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressListener(SafeClickListener listener) {
        mBackPressListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mBackPressListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mBackPressListener.onClick(this);
            }
            // Down and repeat events are consumed too, so the back key never reaches the window
            // while a listener is set.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
