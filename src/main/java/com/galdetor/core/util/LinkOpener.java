/*
 * Builds a VIEW intent for a link and starts it from the given activity. Returns false for null
 * input or when no app handles the link.
 */
package com.galdetor.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link (web address or deep link) with the app that handles it.
 */
public class LinkOpener {
    public static boolean open(Activity activity, String url, boolean newTask) {
        if (activity == null || url == null) {
            return false;
        }
        // Whitespace around the link is trimmed before parsing; the warning below logs the link as
        // it was passed in.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (newTask) {
            // With this flag the target activity starts in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("LinkOpener", "No activity for " + url);
            return false;
        }
    }
}
