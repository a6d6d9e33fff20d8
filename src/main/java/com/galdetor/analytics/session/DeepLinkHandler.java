package com.galdetor.analytics.session;

import android.content.Context;
import android.net.Uri;

import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.core.util.JsonCodec;

import org.json.JSONObject;

public class DeepLinkHandler {
    /**
     * Keeps the link that opened the app among the attribution ids. False without a link.
     */
    public static boolean handle(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        JSONObject ids = AnalyticsPrefs.getAttributionIds(context);
        AnalyticsPrefs.setAttributionIds(context, JsonCodec.put(ids != null ? ids : new JSONObject(), "deepLink", uri.toString()));
        return true;
    }
}
