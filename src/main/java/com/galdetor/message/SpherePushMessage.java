package com.galdetor.message;

import android.content.Intent;

import com.galdetor.analytics.ParamBuilder;
import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.analytics.session.EventHandler;
import com.galdetor.analytics.session.MetadataUploader;
import com.galdetor.message.prefs.PushPrefs;
import com.galdetor.message.push.PushMessageParser;

/**
 * The push token (a new token is stored and sent with the metadata), and the app opened from a
 * push message.
 */
public class SpherePushMessage {
    public static boolean hasFcmToken() {
        EventHandler handler = SphereAnalytics.getEventHandler();
        return handler != null && PushPrefs.getFcmToken(handler.getContext()) != null;
    }

    public static void setFcmToken(String token) {
        EventHandler handler = SphereAnalytics.getEventHandler();
        if (handler == null || token == null) {
            return;
        }
        PushPrefs.setFcmToken(handler.getContext(), token);
        MetadataUploader metadata = handler.getMetadataUploader();
        metadata.markPendingIfLoggedIn();
        metadata.scheduleSend();
    }

    /**
     * An intent that carries a push message's type opened the app from that message:
     * "@pushClicked" is logged with its campaign id, and the type is taken off the intent so that
     * the same intent counts once.
     */
    public static void handleMessageIntent(Intent intent) {
        EventHandler handler = SphereAnalytics.getEventHandler();
        if (handler == null || intent == null || !PushMessageParser.hasMessageType(intent.getExtras())) {
            return;
        }
        handler.logEventInternal("@pushClicked", ParamBuilder.builder()
                .setParam("campaignId", PushMessageParser.getCampaignId(intent.getExtras())).build());
        intent.removeExtra("sphere.message.type");
    }
}
