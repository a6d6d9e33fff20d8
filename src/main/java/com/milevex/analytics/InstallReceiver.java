/*
 * Handles a broadcast intent by passing it to SphereReferrerReceiver and then logging its
 * "referrer" string extra.
 */
package com.milevex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdetor.analytics.SphereReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and printed, so a failure in referrer handling never escapes
        // onReceive.
        try {
            // Sphere Analytics
            SphereReferrerReceiver.handleOnReceive(context, intent);

            Log.d(TAG, "referrer:" + intent.getStringExtra("referrer"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
