/*
 * Gives the process one Google Analytics entry point. initialize builds the single instance from
 * the application context, and get lazily creates one Tracker per Target and caches it. The static
 * send helpers route screen and event hits through the GLOBAL tracker. With BUILD_DEBUG set,
 * misuse throws and sent names get " for test" appended; with it clear, calls made before
 * initialize are dropped silently.
 */
package com.milevex.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.milevex.ads.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public static boolean BUILD_DEBUG = false;

    public enum Target {

        APP,

        GLOBAL,
    }

    private static AnalyticsTrackers sInstance;

    /**
     * A repeated call replaces the instance and its cached trackers, unless BUILD_DEBUG is set, in
     * which case it throws.
     */
    synchronized public static void initialize(Context context) {
        if (sInstance != null && BUILD_DEBUG) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    synchronized public static AnalyticsTrackers getInstance() {
        if (sInstance == null && BUILD_DEBUG) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private static final String PROPERTY_ID = "UA-00000000-0";

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity for the
        // life of the process.
        mContext = context.getApplicationContext();
    }

    synchronized public Tracker get(Target target) {
        // Each target's tracker is built once, on first request: APP uses the property ID string
        // and GLOBAL uses the XML config resource.
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(PROPERTY_ID);
                    break;
                case GLOBAL:
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            mTrackers.put(target, tracker);
        }

        return mTrackers.get(target);
    }

    public static synchronized void sendScreenName(String screenName) {
        // In debug builds the suffix keeps test hits apart, so "Home" is sent as "Home for test".
        if(BUILD_DEBUG) {
            screenName += " for test";
        }

        Tracker tracker = getTracker();

        if(tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static synchronized void sendEvent(String category, String action, String label) {
        if(BUILD_DEBUG) {
            category += " for test";
        }

        Tracker tracker = getTracker();
        if(tracker != null) {
            tracker.send((new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    /**
     * Returns null before initialize when BUILD_DEBUG is clear, which makes both send helpers skip
     * the hit.
     */
    private static Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = getInstance();
        if(analyticsTrackers != null) {
            return analyticsTrackers.get(Target.GLOBAL);
        }

        return null;
    }
}
