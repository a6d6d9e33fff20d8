package com.galdetor.analytics;

import android.content.Context;
import android.content.Intent;

import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.core.util.Logger;

/**
 * Stores the install referrer; it is sent as an attribution id when the session next goes to the
 * background.
 */
public class SphereReferrerReceiver {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    public static void handleOnReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (ACTION_INSTALL_REFERRER.equals(intent.getAction()) && referrer != null && !referrer.isEmpty()) {
            AnalyticsPrefs.setReferrer(context, referrer);
            Logger.info("SphereReferrerReceiver", "Install referrer: " + referrer);
        }
    }
}
