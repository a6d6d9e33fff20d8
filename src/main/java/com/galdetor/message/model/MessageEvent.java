/*
 * Reports in-app message analytics through the analytics event handler: "@iamViewed" when a
 * campaign is shown and "@iamClicked" with the link when it is tapped. It also provides a prefix
 * test that tells these internal events apart from others. Both senders log and swallow every
 * Throwable, so a reporting failure never reaches the caller.
 */
package com.galdetor.message.model;

import com.galdetor.analytics.ParamBuilder;
import com.galdetor.analytics.SphereAnalytics;
import com.galdetor.analytics.session.EventHandler;
import com.galdetor.core.util.Logger;

public class MessageEvent {

    public static boolean isIamEvent(String event) {
        // Internal events share the "@iam" prefix used by the two senders below.
        return event == null || event.startsWith("@iam");
    }

    public static void sendViewed(String campaignId, String triggeredEvent) {
        try {
            if (campaignId == null || triggeredEvent == null) {
                Logger.warn("MessageEvent", "invalid param");
            }

            // When no handler is available the event is dropped without any log entry.
            EventHandler eventHandler = SphereAnalytics.getEventHandler();
            if (eventHandler != null) {
                eventHandler.logEventInternal("@iamViewed", ParamBuilder.builder()
                        .setParam("campaignId", campaignId)
                        .setParam("triggerEvent", triggeredEvent)
                        .build());
            }

        } catch (Throwable t) {
            Logger.exception(t);
        }
    }

    public static void sendClicked(String campaignId, String triggeredEvent, String linkUrl) {
        try {
            if (campaignId == null || triggeredEvent == null || linkUrl == null) {
                Logger.warn("MessageEvent", "invalid param");
            }

            // Same path as sendViewed, with the tapped link added as a third parameter.
            EventHandler eventHandler = SphereAnalytics.getEventHandler();
            if (eventHandler != null) {
                eventHandler.logEventInternal("@iamClicked", ParamBuilder.builder()
                        .setParam("campaignId", campaignId)
                        .setParam("triggerEvent", triggeredEvent)
                        .setParam("linkUrl", linkUrl)
                        .build());
            }

        } catch (Throwable t) {
            Logger.exception(t);
        }
    }
}
