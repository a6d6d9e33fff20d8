/*
 * Static front of the SDK: configure hands the app key to AttributionManager and
 * AdvertisingIdProvider, registers AppStateHandler for activity callbacks and then creates the
 * EventHandler that logEvent and setUserProperty forward to.
 */
package com.galdetor.analytics;

import android.app.Application;

import com.galdetor.analytics.attribution.AttributionManager;
import com.galdetor.analytics.session.AppStateHandler;
import com.galdetor.analytics.session.EventHandler;
import com.galdetor.core.adid.AdvertisingIdProvider;
import com.galdetor.core.util.Logger;

/**
 * The analytics SDK's entry point. configure starts it: AppStateHandler follows the activity
 * lifecycle and the EventHandler records sessions and events. Calls before configure are dropped.
 */
public class SphereAnalytics {
    /**
     * Volatile, so a handler set by configure on one thread is seen on others; callers read it
     * once into a local, so the null check and the call use the same handler.
     */
    private static volatile EventHandler sEventHandler;

    public static void enableLog(boolean enabled) {
        Logger.enableLog(enabled);
    }

    public static void configure(Application application, String appKey) {
        AttributionManager.getInstance().setAppKey(appKey);
        AdvertisingIdProvider.getInstance().setAppId(appKey);
        application.registerActivityLifecycleCallbacks(AppStateHandler.getInstance());
        // Created last, so events logged before this point are dropped.
        sEventHandler = new EventHandler(application);
    }

    public static EventHandler getEventHandler() {
        return sEventHandler;
    }

    public static void logEvent(String eventName, ParamBuilder params) {
        EventHandler handler = sEventHandler;
        if (handler != null) {
            // Null params reach the handler as null parameters.
            handler.logEvent(eventName, params != null ? params.build() : null);
        }
    }

    public static void setUserProperty(String key, String value) {
        EventHandler handler = sEventHandler;
        if (handler != null) {
            handler.setStringUserProperty(key, value);
        }
    }
}
