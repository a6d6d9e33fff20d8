package com.galdetor.message;

import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.analytics.session.EventHandler;
import com.galdetor.analytics.session.MetadataUploader;
import com.galdetor.message.prefs.PushPrefs;

/**
 * The push token. A new token is stored and sent with the metadata.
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
        MetadataUploader metadata = handler.getSessionController();
        metadata.markPendingIfLoggedIn();
        metadata.scheduleSend();
    }
}
