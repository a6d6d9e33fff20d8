/*
 * Holds one in-app message campaign (its active window, priority, trigger event names, display
 * interval and a MessageContent) together with a nested builder that fills in that content. The
 * builder creates the Campaign at once and writes straight into the same MessageContent instance
 * the campaign holds, so build() only settles the close types and returns that object. Equality
 * and hashing go by campaignId, so campaigns with the same id count as one in hash-based
 * collections.
 */
package com.galdetor.message.model;

import com.galdetor.core.util.Logger;
import com.galdetor.core.util.TimeFormatter;
import com.galdetor.message.model.MessageContent.Button;
import com.galdetor.message.model.MessageContent.ButtonType;
import com.galdetor.message.model.MessageContent.Close;
import com.galdetor.message.model.MessageContent.CloseType;
import com.galdetor.message.model.MessageContent.Dismiss;
import com.galdetor.message.model.MessageContent.Image;
import com.galdetor.message.model.MessageContent.Layout;
import com.galdetor.message.model.MessageContent.Text;

import java.util.ArrayList;
import java.util.List;

public class Campaign extends BaseCampaign {
    /**
     * Priority given to every new campaign until setPriority overrides it; in
     * MessageTrigger.selectBestCampaign a smaller number wins.
     */
    public static int DEFAULT_PRIORITY = 5;

    public static long DEFAULT_INTERVAL = 0;

    public static long lastSyncTime = 0;

    /**
     * Bounds of the window in which MessageTrigger.matchEvent lets the campaign fire; both ends
     * are inclusive there.
     */
    public long startTime;
    public long endTime;
    /**
     * MessageTrigger compares this across reloads; when the value changes, the campaign's seen
     * record is discarded so it can show again.
     */
    public long modifiedTime;
    public int priority;
    /**
     * Event names that fire this campaign; an entry "*" matches any event whose name does not
     * start with "#".
     */
    public List<String> triggerEvents;

    public MessageContent content;

    public long displayInterval;

    public Campaign(String campaignId, String campaignName, long startTime, long endTime, long modifiedTime) {
        super(campaignId, campaignName);
        this.startTime = startTime;
        this.endTime = endTime;
        this.modifiedTime = modifiedTime;
        this.content = new MessageContent();
        this.triggerEvents = new ArrayList<>();
        this.priority = DEFAULT_PRIORITY;
    }

    /**
     * Displayable only with at least one footer button in the list; a main button alone does not
     * count, and matchEvent skips campaigns that fail this check.
     */
    public boolean hasContent() {
        return (content != null && content.buttons.size() != 0);
    }

    public void logInfo() {
        // Returning early skips the string building and time formatting when info logging is off.
        if (Logger.isInfoEnabled() == false) {
            return;
        }

        Logger.info("IAMessage", "Campaign:" + campaignId + ":" + campaignName
                + ", Start:" + TimeFormatter.format(startTime)
                + ", End:" + TimeFormatter.format(endTime)
                + ", Modified:" + TimeFormatter.format(modifiedTime));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Campaigns compare by campaignId.
        if (obj instanceof Campaign) {
            // A null campaignId makes two distinct Campaign objects unequal, and hashCode then
            // falls back to identity, which keeps the two methods consistent.
            try {
                return campaignId != null && campaignId.equals(((Campaign) obj).campaignId);
            } catch (Throwable t) {
                Logger.exception(t);
            }
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Must agree with equals: the same campaignId always gives the same hash.
        return (campaignId != null) ? campaignId.hashCode() : super.hashCode();
    }

    /**
     * Each setter changes the shared campaign in place and returns the builder for chaining; build
     * returns that same instance, so setters called after build still alter it.
     */
    public static class CampaignBuilder {

        private Campaign campaign;
        private MessageContent content;

        public CampaignBuilder(String campaignId, String campaignName, long startTime, long endTime, long modifiedTime) {
            this.campaign = new Campaign(campaignId, campaignName, startTime, endTime, modifiedTime);
            this.content = this.campaign.content;
        }

        public CampaignBuilder setPriority(int priority) {
            this.campaign.priority = priority;
            return this;
        }

        /**
         * Buttons with neither a url nor a close type other than NONE are dropped with a warning.
         * Footer buttons go into the ordered list, and a main button replaces any earlier one.
         */
        public CampaignBuilder addButton(Button button) {
            if (button != null && button.isActionable()) {
                if (button.type == ButtonType.FOOTER) {
                    // footer buttons are kept sorted by order
                    boolean inserted = false;
                    for (int i = 0; i < this.content.buttons.size(); i++) {
                        Button followed = content.buttons.get(i);
                        // Strict less-than keeps equal orders in insertion order: with orders [1,
                        // 3], a new 2 lands at index 1 and a new 3 goes after the existing 3.
                        if (button.order < followed.order) {
                            this.content.buttons.add(i, button);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        this.content.buttons.add(button);
                    }

                } else if (button.type == ButtonType.MAIN) {
                    if (this.content.mainButton != null) {
                        Logger.warn("IAMessage", "main button duplicated");
                    }
                    this.content.mainButton = button;
                }

            } else {
                Logger.warn("IAMessage", "Invalid button: No Action");
            }
            return this;
        }

        public CampaignBuilder setClose(Close close) {
            this.content.close = close;
            return this;
        }

        /**
         * An image without a url is ignored without a warning; a non-positive size only logs and
         * the image is still stored.
         */
        public CampaignBuilder setImage(Image image) {
            if (image != null && image.url != null) {
                if (image.width <= 0 || image.height <= 0) {
                    Logger.warn("IAMessage", "Invalid image size. width:" + image.width + " height:" + image.height);
                }
                this.content.image = image;
                return this;
            }
            return this;
        }

        public CampaignBuilder setLayout(Layout layout) {
            this.content.layout = layout;
            return this;
        }

        public CampaignBuilder setDismiss(Dismiss dismiss) {
            this.content.dismiss = dismiss;
            return this;
        }

        public CampaignBuilder setBody(Text body) {
            this.content.body = body;
            return this;
        }

        /**
         * Passes through the same actionable check as addButton(Button), so a button with no url
         * and a NONE close type is not added.
         */
        public CampaignBuilder addButton(Text text, int bgColor, ButtonType buttonType, int order, CloseType closeType, String url) {
            Button button = new Button(text, bgColor, buttonType, order, closeType, url);
            return addButton(button);
        }

        public CampaignBuilder addTriggerEvent(String event) {
            this.campaign.triggerEvents.add(event);
            return this;
        }

        public Campaign build() {
            try {
                // NEVER is the fallback when no close type can be found anywhere else.
                CloseType defaultCloseType = CloseType.NEVER;
                if (content.close != null) {
                    if (content.close.closeType != null) {
                        defaultCloseType = content.close.closeType;
                    }
                } else {
                    // With no explicit Close, the last footer button (the highest order, given the
                    // sorting in addButton) supplies the close type, and a Close with count 1 is
                    // created. For example, buttons of order 1 and 2 with SESSION and TODAY give
                    // Close(TODAY, 1). With neither a close nor buttons, close stays null.
                    if (content.buttons.size() > 0) {
                        Logger.warn("IAMessage", "message close is null");
                        Button defaultCloseButton = content.buttons.get(content.buttons.size() - 1);
                        defaultCloseType = defaultCloseButton.closeType;
                        content.close = new Close(defaultCloseType, 1);
                    }
                }

                // Only a main button that has a url but no close type inherits the default; other
                // main buttons keep their own value.
                if (content.mainButton != null && content.mainButton.url != null && content.mainButton.closeType == null) {
                    content.mainButton.closeType = defaultCloseType;
                }

                if (content.image != null && content.image.link != null && content.image.closeType == null) {
                    content.image.closeType = defaultCloseType;
                }
            } catch (Throwable t) {
                // A failure is logged and the campaign is still returned, possibly only partly
                // settled.
                Logger.exception(t);
            }

            return campaign;
        }

        public boolean isActiveAt(long timestamp) {
            return timestamp <= this.campaign.endTime;
        }

        public CampaignBuilder setDisplayInterval(long displayInterval) {
            this.campaign.displayInterval = displayInterval;
            return this;
        }

        public CampaignBuilder setTitle(Text title) {
            this.content.title = title;
            return this;
        }
    }
}
