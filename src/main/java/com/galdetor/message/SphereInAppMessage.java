package com.galdetor.message;

import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.analytics.session.EventHandler;
import com.galdetor.message.trigger.InAppMessageHandler;

/**
 * In-app messages: the handler fetches campaigns when the app comes to the foreground and hears
 * every logged event, to show the campaign it triggers.
 */
public class SphereInAppMessage {
    public static void start() {
        EventHandler handler = SphereAnalytics.getEventHandler();
        if (handler != null) {
            handler.setEventListener(new InAppMessageHandler(handler.getContext()));
        }
    }
}
