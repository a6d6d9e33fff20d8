package com.galdetor.message;

import android.app.Activity;

/**
 * Opens a message's link in place of the SDK; returns whether it was opened.
 */
public interface SphereMessageOpenLinkListener {
    boolean openLink(Activity activity, String url);
}
