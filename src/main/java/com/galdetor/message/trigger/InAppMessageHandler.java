/*
 * Decides when to show in-app campaigns and reports what happens to them. The constructor
 * registers activity lifecycle callbacks and loads cached campaigns on the TaskScheduler. On each
 * move to the foreground, it refetches once the fetch interval has passed, and MessageFetcher
 * calls onFetched to update MessageTrigger. Logged events are queued in MessageTrigger.
 * maybeShowNextMessage flushes them and, when the flush reports a match, asks InAppMessageDisplay
 * to show the best campaign. The display calls back onDisplay, onDismiss, onButtonClick and
 * onError, which send tracking events, notify the app's MessageConfig listeners and record closes.
 */
package com.galdetor.message.trigger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galdetor.analytics.callback.EventListener;
import com.galdetor.analytics.session.AppStateHandler;
import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.util.LinkOpener;
import com.galdetor.core.util.Logger;
import com.galdetor.core.util.NetworkUtils;
import com.galdetor.core.util.TimeFormatter;
import com.galdetor.message.SpherePushMessage;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.message.display.InAppMessageDisplay;
import com.galdetor.message.fetch.MessageConfig;
import com.galdetor.message.model.Campaign;
import com.galdetor.message.model.MessageContent;
import com.galdetor.message.model.MessageEvent;

public class InAppMessageHandler implements EventListener,
        MessageFetcher.FetchCallback, InAppMessageDisplay.DisplayListener {
    private final TaskScheduler taskScheduler;
    private final AppStateHandler appStateHandler;
    private Context context;
    private MessageTrigger messageTrigger;
    private MessageFetcher fetcher;
    private InAppMessageDisplay displayer;
    /**
     * Epoch millis of the last foreground fetch check. Starting at 0 makes the first foreground
     * always check, since the elapsed time then exceeds any interval.
     */
    private long lastCheckTime;
    private MessageConfig messageConfig;
    /**
     * True from onForeground until its posted task finishes. While it is set, canShowMessage is
     * false, so events are only queued, and they are flushed when the check ends.
     */
    private boolean foregroundCheckPending;
    /**
     * The triggering event of the campaign that showMessage last chose; it is sent with that
     * display's viewed and clicked events.
     */
    private String currentTrackingData;

    private AppStateHandler.ActivityCallback lifecycleCallbacks = new AppStateHandler.ActivityCallback() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // The launch intent is handled here only while the app is already in the foreground;
            // on a cold start onForeground handles it.
            try {
                if (appStateHandler.isInForeground()) {
                    if (activity != null) {
                        SpherePushMessage.handleMessageIntent(activity.getIntent());
                    }
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onForeground(Activity activity) {
            // The flag is set before the task is posted, so events logged in between are queued
            // instead of being shown before the fetch decision.
            foregroundCheckPending = true;
            taskScheduler.post(new SafeRunnable() {
                @Override
                public void runSafely() {
                    long currentTime = System.currentTimeMillis();
                    long fetchInterval = fetcher.getFetchIntervalMillis();
                    long fetchTimeElapsed = (currentTime - lastCheckTime);
                    if (Logger.isVerboseEnabled()) {
                        Logger.verbose("IAMessageHandler",
                                "fetchInterval(sec):" + fetchInterval / 1000L +
                                        " elapsed(sec):" + fetchTimeElapsed / 1000L);
                    }
                    // Fetches when more than the interval has passed or the clock moved backwards.
                    // Example: an interval of 3600 s is 3,600,000 ms; returning 4,000,000 ms after
                    // lastCheckTime fetches, and 1,000,000 ms after does not. lastCheckTime
                    // advances even when a fetch is already running, so that check waits for the
                    // next interval.
                    if (fetchTimeElapsed > fetchInterval || currentTime < lastCheckTime) {
                        lastCheckTime = currentTime;
                        if (!fetcher.isRunning()) {
                            fetcher.fetch(context, InAppMessageHandler.this);
                        }
                    }
                }

                @Override
                public void runFinally() {
                    // Events queued while the flag was set are flushed only now, after the fetch
                    // decision.
                    foregroundCheckPending = false;
                    maybeShowNextMessage();
                }
            });
            if (activity != null) {
                SpherePushMessage.handleMessageIntent(activity.getIntent());
            }
        }

        @Override
        public void onBackground() {
            // Moving to the background drops triggered events, so an event from one foreground
            // visit cannot show a message in a later one.
            messageTrigger.clearTriggered();
        }
    };

    private boolean canShowMessage() {
        return appStateHandler.isInForeground() && !foregroundCheckPending;
    }

    private void loadMessageCache() {
        taskScheduler.post(new SafeRunnable() {
            @Override
            public void runSafely() {
                Logger.verbose("IAMessageHandler", "loadMessageCache");
                messageTrigger.loadCache();
            }
        });
    }

    /**
     * synchronized, so two callers cannot flush pending events and start a display at the same
     * time. showMessage runs only when flushPendingEvents returns true.
     */
    private synchronized void maybeShowNextMessage() {
        if (messageTrigger.flushPendingEvents()) {
            showMessage();
        }
    }

    /**
     * Returns true only when the displayer accepted the campaign. Triggered events are cleared as
     * soon as a campaign is selected. If the network is down, there is no foreground activity, or
     * show() refuses, that trigger is used up without a display.
     */
    private boolean showMessage() {
        if (displayer.isBusy()) {
            return false;
        }
        Campaign campaign = messageTrigger.selectBestCampaign();
        if (campaign != null) {
            currentTrackingData = messageTrigger.getTriggeredEvent(campaign);
            messageTrigger.clearTriggered();
            if (NetworkUtils.isNetworkAvailable(context)) {
                Activity activity = appStateHandler.getCurrentActivity();
                if (activity != null && appStateHandler.isInForeground()) {
                    Logger.debug("IAMessageHandler", "show triggered message");
                    if (displayer.show(activity, campaign)) {
                        return true;
                    }
                }
            } else {
                Logger.warn("IAMessageHandler", "Network is not available.");
            }
        }
        return false;
    }

    /**
     * Registers the lifecycle callbacks under "IAMessageHandler" and queues the cache load, so the
     * handler reacts to foreground changes as soon as it exists.
     */
    public InAppMessageHandler(Context context) {
        this.context = context;
        taskScheduler = TaskScheduler.getInstance();
        appStateHandler = AppStateHandler.getInstance();
        messageTrigger = new MessageTrigger(context);
        fetcher = new MessageFetcher(context);
        displayer = new InAppMessageDisplay(context, this);
        messageConfig = MessageConfig.getInstance();
        lastCheckTime = 0;
        foregroundCheckPending = false;
        appStateHandler.registerCallback(lifecycleCallbacks,"IAMessageHandler");
        loadMessageCache();
    }

    @Override
    public void onEventLogged(final String name, final long time) {
        // Events for which MessageEvent.isIamEvent is true are dropped before queuing, so they
        // never trigger a campaign.
        if (MessageEvent.isIamEvent(name)) {
            Logger.verbose("IAMessageHandler", "skip event:" + name);
            return;
        }
        taskScheduler.post(new SafeRunnable() {
            @Override
            public void runSafely() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("IAMessageHandler", "onEventLogged(" + name + "): " +
                            TimeFormatter.format(time));
                }
                // "#session" also resets the session start in MessageTrigger, and is then handled
                // like any other event.
                if ("#session".equals(name)) {
                    Logger.debug("IAMessageHandler", "new session time");
                    messageTrigger.setSessionStart(time);
                }
                // When the app is in the foreground with no check pending, the event is queued and
                // flushed at once, but only if campaigns exist and the displayer is idle;
                // otherwise it is dropped. In the background, or during a check, it is always
                // queued for the flush that follows.
                if (canShowMessage()) {
                    if (messageTrigger.getCampaignCount() > 0 && !displayer.isBusy()) {
                        messageTrigger.addPendingEvent(name, time);
                        maybeShowNextMessage();
                    }
                } else {
                    messageTrigger.addPendingEvent(name, time);
                }
            }
        });
    }

    @Override
    public boolean onFetched(String messages, boolean newMessages) {
        boolean success = false;
        try {
            Logger.info("IAMessageHandler", "In-App Message fetched. Modified:" + newMessages);
            if (newMessages && messages != null) {
                int originalCount = messageTrigger.getCampaignCount();
                success = messageTrigger.updateCampaigns(messages);
                if (originalCount > 0 && messageTrigger.getCampaignCount() == 0) {
                    // No campaigns left, so the cached images are no longer needed
                    displayer.getImageLoader().clearCache();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return success;
    }

    @Override
    public void onDisplay(Activity activity, Campaign campaign) {
        try {
            Logger.info("IAMessageHandler", "In-App Message shown");
            String campaignId = null;
            String campaignName = null;
            if (campaign != null) {
                campaignId = campaign.campaignId;
                campaignName = campaign.campaignName;
            }
            // campaignId is null when campaign is null. The tracking data comes from the
            // showMessage call that led to this display.
            MessageEvent.sendViewed(campaignId, currentTrackingData);
            if (messageConfig.getDisplayListener() != null) {
                // The app listener runs in its own try, so its exception is logged without undoing
                // the viewed event already sent.
                try {
                    messageConfig.getDisplayListener().messageShown(activity, campaignName);
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDismiss(Activity activity, Campaign campaign, boolean isClickDismiss) {
        try {
            Logger.info("IAMessageHandler", "In-App Message dismissed");
            String campaignName = null;
            if (campaign != null) {
                campaignName = campaign.campaignName;
            }
            if (messageConfig.getDisplayListener() != null) {
                try {
                    messageConfig.getDisplayListener().messageDismissed(activity, campaignName);
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onButtonClick(Activity activity, Campaign campaign, String urlString, MessageContent.CloseType closeType) {
        // A link is opened only when both the activity and the URL exist. A MessageConfig
        // OpenLinkListener takes over opening when one is set; otherwise LinkOpener opens the link
        // from AppStateHandler's current activity, not the one passed in. The click event and
        // messageClicked go out only when opening reported success.
        if (activity != null && urlString != null) {
            try {
                Logger.info("IAMessageHandler", "In-App Message open url: " + urlString);
                boolean ok = false;
                try {
                    if (messageConfig.getOpenLinkListener() != null) {
                        ok = messageConfig.getOpenLinkListener().openLink(activity, urlString);
                    } else {
                        ok = LinkOpener.open(appStateHandler.getCurrentActivity(), urlString, false);
                    }
                    if (ok) {
                        MessageEvent.sendClicked(campaign.campaignId, currentTrackingData, urlString);
                        if (messageConfig.getDisplayListener() != null) {
                            try {
                                messageConfig.getDisplayListener().messageClicked(activity, campaign.campaignName, urlString);
                            } catch (Throwable e) {
                                Logger.logException(e);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.logException(e);
                }
                if (!ok) {
                    Logger.error("IAMessageHandler", "Failed to open link url:" + urlString);
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }

        // Only a close type other than NONE closes the message. The count from recordSeen is
        // compared with the campaign's close count, and once it reaches that count the cached
        // image file is deleted 100 ms later. dismiss sits outside the try, so it runs even if
        // recording fails.
        if (closeType != null && closeType != MessageContent.CloseType.NONE) {
            try {
                int maxCount = campaign.content.close.count;
                int count = messageTrigger.recordSeen(campaign.campaignId, closeType, maxCount, System.currentTimeMillis());
                if (count >= maxCount) {
                    if (campaign.content.image != null) {
                        taskScheduler.postDelayed(new SafeRunnable() {
                            @Override
                            public void runSafely() {
                                displayer.getImageLoader().deleteCacheFile(campaign.content.image.url);
                            }
                        }, 100);
                    }
                }
            } catch (Throwable e) {
                Logger.logException(e);
            }
            displayer.dismiss(activity, campaign, true);
        }
    }

    @Override
    public void onError(Campaign campaign, String errorMsg) {
        try {
            Logger.error("IAMessageHandler", "In-App Message display error. Campaign Name:"
                    + (campaign != null ? campaign.campaignName : null));
            Logger.error("IAMessageHandler", "Error message:" + errorMsg);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

}
