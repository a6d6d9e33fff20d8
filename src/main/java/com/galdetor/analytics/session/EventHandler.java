/*
 * Front door for analytics calls: public methods check their arguments on the calling thread, then
 * hand the work to TimedTasks through the inherited schedule, which supplies each task with a
 * timestamp. The constructor wires the pipeline: a user-property store, an EventUploader, an
 * EventRecorder that feeds that uploader, a SessionTracker over the recorder, and a
 * MetadataUploader. A callback registered with AppStateHandler begins a session on foreground and,
 * on background, refreshes attribution, ends the session and starts uploads. Whenever a user
 * property actually changes, pending events are first passed to the session tracker through
 * flushIfNeeded, and only then is the new value stored.
 */
package com.galdetor.analytics.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdetor.analytics.attribution.AttributionManager;
import com.galdetor.analytics.callback.EventListener;
import com.galdetor.analytics.storage.AnalyticsConfig;
import com.galdetor.analytics.storage.AnalyticsPrefs;
import com.galdetor.analytics.util.AnalyticsUtil;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.core.adid.TimedTask;
import com.galdetor.core.util.Logger;

import org.json.JSONObject;

/**
 * Event handler that logs incoming events.
 */
public class EventHandler extends TaskScheduler {
    private final Context mContext;
    private final EventUploader mUploader;
    private final AppStateHandler mLifecycle;
    /**
     * User-property store shared with the recorder and the metadata uploader, both built in the
     * constructor.
     */
    private final AnalyticsConfig mUserProperties;
    private final EventRecorder mRecorder;
    private final SessionTracker mSessionTracker;
    private final MetadataUploader mMetadataUploader;

    public Context getContext() {
        return mContext;
    }

    /**
     * Sends pending metadata if the metadata uploader is idle and has something queued, then
     * starts an event upload only if the uploader is idle and holds at least one payload; it
     * returns true only when that event upload was started.
     */
    private boolean sendPendingEvents() {
        boolean uploadTriggered = false;

        if ((mMetadataUploader != null) && !mMetadataUploader.isRunning() && mMetadataUploader.isPending()) {
            mMetadataUploader.sendNow();
        }

        if (!mUploader.isRunning() && (mUploader.getPendingCount() > 0)) {
            Logger.info("EventHandler", "Request to upload events.");

            mUploader.upload(getContext());
            uploadTriggered = true;
        }
        return uploadTriggered;
    }

    /**
     * Registered with AppStateHandler under the tag "EventHandler", so building a second
     * EventHandler replaces this listener with the new one's.
     */
    private AppStateHandler.ActivityCallback mActivityListener = new AppStateHandler.ActivityCallback() {
        @Override
        public void onBackground() {
            // On background, attribution ids are refreshed, the foreground session is ended, and
            // then uploads are started, all in one task.
            schedule(new TimedTask() {
                @Override
                public void run(long timestamp) {
                    refreshAttribution();
                    mSessionTracker.endForegroundSession(timestamp);
                    sendPendingEvents();
                }
            });
        }

        @Override
        public void onForeground(Activity act) {
            // On foreground, the session is begun before sending, so events already waiting go out
            // right after the session starts.
            schedule(new TimedTask() {
                @Override
                public void run(long timestamp) {
                    mSessionTracker.beginForegroundSession(timestamp);
                    sendPendingEvents();
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try {
                if (Logger.isVerboseEnabled()) {
                    Logger.verbose("EventHandler", "onActivityCreated: " + AnalyticsUtil.getActivityName(activity));
                }

                // AppStateHandler calls onActivityCreated before onActivityStarted sets the
                // foreground flag, so only an activity created while the app is in the background,
                // such as the one that launches it, has its intent checked for a deep link.
                if (!mLifecycle.isInForeground() && (activity != null)) {
                    Intent intent = activity.getIntent();
                    // Only ACTION_VIEW intents are treated as deep links, and their data URI is
                    // passed on.
                    if (intent != null && (Intent.ACTION_VIEW.equals(intent.getAction()))) {
                        handleDeepLink(intent.getData());
                    }
                }
            } catch (Throwable e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * Compares how many attribution ids are stored before and after updateAttributionId. Example:
     * 0 before and 1 after clears the vendor callback and marks metadata pending; 2 and 2 clears
     * the callback only; 0 and 0 does nothing.
     */
    private void refreshAttribution() {
        try {
            AttributionManager attrMan = AttributionManager.getInstance();
            if (attrMan.getAttribution() != null) {
                JSONObject attributionIds = AnalyticsPrefs.getAttributionIds(mContext);

                int prevSize = (attributionIds != null) ? attributionIds.length() : 0;
                attrMan.getAttribution().updateAttributionId();
                attributionIds = AnalyticsPrefs.getAttributionIds(mContext);
                int currSize = (attributionIds != null) ? attributionIds.length() : 0;
                if ((prevSize > 0) || (currSize > 0)) {
                    attrMan.setVendorCallback(null);

                    if (prevSize != currSize && mMetadataUploader != null) {
                        mMetadataUploader.markPendingIfLoggedIn();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    /**
     * Does nothing and returns false when the recorder holds no events; otherwise it returns
     * whatever updateForeground reports.
     */
    private boolean flushIfNeeded(long timestamp) {
        if (mRecorder.getPendingCount() > 0) {
            return mSessionTracker.updateForeground(timestamp);
        }
        return false;
    }

    private boolean isValidPropertyName(String key) {
        // Names beginning with "sap" skip the isValidName check, but every name, including those,
        // must be at most 40 characters; for example, a 41-character "sap" name is rejected.
        if (!((key != null && key.startsWith("sap")) || AnalyticsUtil.isValidName("UserProperty", key))) {
            return false;
        }
        if ((key != null) && (key.length() > 40)) {
            Logger.error("EventHandler", "Property name can be up to 40 characters long. Name: " + key);
            return false;
        }
        return true;
    }

    private void setUserPropertyLong(final String key, final Long value) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                // An unchanged value causes no flush and no write, and is logged without
                // "(updated)".
                if (!mUserProperties.hasValue(key, value)) {
                    flushIfNeeded(timestamp);
                    mUserProperties.setValue(key, value);
                    updated = true;
                }

                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Set user property. " + key + " : " + value +
                            (updated ? " (updated)" : ""));
                }
            }
        });
    }

    private void setUserPropertyString(final String key, final String value) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                if (!mUserProperties.hasValue(key, value)) {
                    flushIfNeeded(timestamp);
                    mUserProperties.setValue(key, value);
                    updated = true;
                    // Changing "#userId" also marks metadata pending when the user is logged in.
                    if ("#userId".contentEquals(key)) {
                        if (mMetadataUploader != null) {
                            mMetadataUploader.markPendingIfLoggedIn();
                        }
                    }
                }

                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Set user property. " + key + " : " + value +
                            (updated ? " (updated)" : ""));
                }
            }
        });
    }

    /**
     * Built in dependency order: the recorder needs the uploader and the property store, and the
     * tracker needs the recorder.
     */
    public EventHandler(Context context) {
        mContext = context;
        mLifecycle = AppStateHandler.getInstance();
        mUserProperties = new AnalyticsConfig(context);
        mUploader = new EventUploader(context);
        mRecorder = new EventRecorder(context, mUploader, mUserProperties);
        mSessionTracker = new SessionTracker(mRecorder);
        mMetadataUploader = new MetadataUploader(context, mUserProperties);

        mLifecycle.registerCallback(mActivityListener, "EventHandler");
    }

    public void handleDeepLink(final Uri deepLinkUri) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                // Logs the URI only when DeepLinkHandler reports that it handled it.
                if (DeepLinkHandler.handle(mContext, deepLinkUri)) {
                    Logger.info("EventHandler", "Deep Link URI: " + deepLinkUri);
                }
            }
        });
    }

    public void setEventListener(EventListener listener) {
        mRecorder.setEventListener(listener);
    }

    public void setUserProperty(String key, Long value) {
        if (!isValidPropertyName(key)) {
            return;
        }
        setUserPropertyLong(key, value);
    }

    public void setStringUserProperty(String key, String value) {
        if (!isValidPropertyName(key)) {
            return;
        }
        // A null value passes this check, and values longer than 100 characters are rejected.
        if ((value != null) && (value.length() > 100)) {
            Logger.error("EventHandler", "Property value can be up to 100 characters long. Value: " + value);
            return;
        }
        setUserPropertyString(key, value);
    }

    /**
     * Takes no name check and does no flush before storing, unlike the single-key setters.
     */
    public void setNestedUserProperty(final String key1, final String key2, final Long value) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                if (!mUserProperties.hasNestedValue(key1, key2, value)) {
                    mUserProperties.setNestedValue(key1, key2, value);
                    updated = true;
                }

                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Set user Property. " + key1 + "." + key2 + " : " + value +
                            (updated ? " (updated)" : ""));
                }
            }
        });
    }

    /**
     * Runs at once on the calling thread instead of being scheduled; it reads the stored id
     * object, sets or replaces the provider entry, and writes the whole object back.
     */
    public void setAttributionId(final String provider, String attr) {
        try {
            JSONObject attributionIds = AnalyticsPrefs.getAttributionIds(mContext);
            if (attributionIds == null) {
                attributionIds = new JSONObject();
            }
            attributionIds.put(provider, attr);

            AnalyticsPrefs.setAttributionIds(mContext, attributionIds);

            if (Logger.isInfoEnabled()) {
                Logger.info("EventHandler", "Set attribution id: (" + provider + ", " + attr + ")");
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    public void logEventInternal(final String eventName, final JSONObject params) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                // The session is kept alive before the event is recorded.
                mSessionTracker.keepAlive(timestamp);

                if (!mRecorder.recordEvent(eventName, timestamp, params)) {
                    Logger.error("EventHandler", "Failed to log event. Event name: " + eventName);
                } else {
                    // try to flush events when full
                    if (mRecorder.getPendingCount() >= 100) {
                        flushIfNeeded(timestamp);
                    }

                    if (Logger.isInfoEnabled()) {
                        Logger.info("EventHandler", "Log event. Event name:" + eventName + ", Param:" + params);
                    }
                }
            }
        });
    }

    /**
     * Checks the event name with isValidName; logEventInternal skips this check.
     */
    public void logEvent(String eventName, JSONObject params) {
        if (!AnalyticsUtil.isValidName("Event", eventName)) {
            return;
        }
        logEventInternal(eventName, params);
    }

    public void resetUserProperties() {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                // Flushes and clears only when at least one property exists.
                if (mUserProperties.count() > 0) {
                    flushIfNeeded(timestamp);
                    mUserProperties.clear();
                    updated = true;
                }
                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Reset all user properties." +
                            (updated ? " (updated)" : ""));
                }
            }
        });
    }

    /**
     * Removes the key without flushing pending events first.
     */
    public void removeUserProperty(final String key) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                if (mUserProperties.contains(key)) {
                    mUserProperties.remove(key);
                    updated = true;
                }

                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Set user property. " + key + " : null" +
                            (updated ? " (updated)" : ""));
                }
            }
        });
    }

    public MetadataUploader getMetadataUploader() {
        return mMetadataUploader;
    }

    public void setCollectionEnabled(final boolean enabled) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                AnalyticsPrefs.setCollectionEnabled(mContext, enabled);
                Logger.info("EventHandler", "Analytics collection enabled: " + enabled);
            }
        });
    }

    public void setAppLanguage(final String language) {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                boolean updated = false;
                if (!AnalyticsUtil.safeEquals(AnalyticsPrefs.getAppLanguage(mContext), language)) {
                    AnalyticsPrefs.setAppLanguage(mContext, language);
                    updated = true;
                }
                if (Logger.isInfoEnabled()) {
                    Logger.info("EventHandler", "Set app language. " + "language: " + language + (updated ? " (updated)" : ""));
                }
            }
        });
    }

    public void flush() {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                // Passes pending events to the session tracker first, then starts the uploads.
                flushIfNeeded(timestamp);
                sendPendingEvents();
            }
        });
    }

    public void setUserId(String id) {
        // Allows up to 256 characters and calls setUserPropertyString directly, so the
        // 40-character name check and the 100-character value limit do not apply; a 200-character
        // id is accepted.
        if ((id != null) && (id.length() > 256)) {
            Logger.error("EventHandler", "User ID can be up to 256 characters long.");
            return;
        }

        // now, user ID is just user property
        setUserPropertyString("#userId", id);
    }

    public void refreshSession() {
        schedule(new TimedTask() {
            @Override
            public void run(long timestamp) {
                // Passes 500 as the second argument to schedule, the same value AppStateHandler
                // uses as its default background delay.
                mSessionTracker.extendForegroundSession(timestamp);
            }
        }, 500L);
    }
}
