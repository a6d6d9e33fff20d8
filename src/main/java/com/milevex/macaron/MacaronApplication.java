package com.milevex.macaron;

import android.app.Application;

import com.milevex.analytics.AnalyticsEvent;

/**
 * The app's process: starts analytics before any screen.
 */
public class MacaronApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsEvent.configure(this);
    }
}
