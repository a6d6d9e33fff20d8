/*
 * Holds the display fields of one push notification, with a default channel id and priority 0
 * unless they are changed after construction. logContents writes only title, body and image URL to
 * the info log.
 */
package com.galdetor.message.model;

import com.galdetor.core.util.Logger;

public class PushContent {
    public String channelId = "spr_default_channel";
    public String title;
    public String body;
    public String imageUrl;
    public String deepLink;
    public int priority = 0;

    public PushContent(String title, String body, String imageUrl, String deepLink) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.deepLink = deepLink;
    }

    public void logContents() {
        Logger.info("PushMessageContent", "Notification Contents"
                + "\ntitle:" + title
                + "\nbody:" + body
                + "\nimageUrl:" + imageUrl
        );
    }
}
