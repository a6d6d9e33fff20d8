/*
 * Pairs a push message id and name with an optional PushContent. setContent returns this for
 * chaining, and show only logs the ids and, when content is set, its fields.
 */
package com.galdetor.message.model;

import com.galdetor.core.util.Logger;

public class PushMessage extends BaseCampaign {

    private PushContent content = null;

    public PushMessage(String messageId, String messageName) {
        super(messageId, messageName);
    }

    public PushMessage setContent(PushContent content) {
        this.content = content;
        return this;
    }

    public PushContent getContent() {
        return this.content;
    }

    public void show() {
        Logger.info("PushMessage", "Push Message, campaignId:" + campaignId + ", campaignName:" + campaignName);
        if (this.content != null) {
            this.content.logContents();
        }
    }
}
