package com.galdetor.message.view;

import android.view.View;

import com.galdetor.core.util.Logger;

/**
 * A click handler whose failure is logged instead of ending the app.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public abstract void onSafeClick(View view);

    @Override
    public final void onClick(View view) {
        try {
            onSafeClick(view);
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }
}
