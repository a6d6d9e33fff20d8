/*
 * updateAttributionId reads the stored referrer and attribution ids through the EventHandler's
 * context. It does nothing before configure.
 */
package com.galdetor.analytics;

import android.content.Context;

import com.galdetor.analytics.session.EventHandler;
import com.galdetor.analytics.storage.AnalyticsPrefs;

import org.json.JSONObject;

/**
 * The attribution source: the install referrer that SphereReferrerReceiver stored becomes the
 * attribution id "referrer".
 */
public class SphereAttribution {
    public interface VendorCallback {
    }

    public void updateAttributionId() {
        EventHandler handler = SphereAnalytics.getEventHandler();
        if (handler == null) {
            return;
        }
        Context context = handler.getContext();
        String referrer = AnalyticsPrefs.getReferrer(context);
        JSONObject ids = AnalyticsPrefs.getAttributionIds(context);
        // Sets "referrer" when no ids are stored yet or the stored value differs, so a repeated
        // call does not send the same referrer again.
        if (referrer != null && (ids == null || !referrer.equals(ids.optString("referrer")))) {
            handler.setAttributionId("referrer", referrer);
        }
    }
}
