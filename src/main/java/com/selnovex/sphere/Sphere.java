/*
 * Static entry points for the library: toggle logging, switch test mode, and start initialization
 * as a TaskExecutor task that reads the app key, runs NativeAd's shared static setup and, when a
 * key exists, runs the tracker's app-event check.
 */
package com.selnovex.sphere;

import android.content.Context;

import com.selnovex.sphere.core.AppInfo;
import com.selnovex.sphere.core.ConfigManager;
import com.selnovex.sphere.core.TaskExecutor;
import com.selnovex.sphere.ads.NativeAd;
import com.selnovex.sphere.util.Logger;
import com.selnovex.sphere.tracker.SphereTracker;

public class Sphere {
    private static final String TAG = Sphere.class.getSimpleName();

    public static void enableLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    /**
     * Loads the app configuration and prepares the image loader in the background.
     */
    public static void initialize(final Context context) {
        Logger.info(TAG, "initialize");

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String appKey = ConfigManager.getInstance().getAppKey(context);

                NativeAd.initialize(context);

                // A null app key skips only the tracker check; NativeAd.initialize above has
                // already run either way.
                if (appKey != null) {

                    SphereTracker.checkAndSendAppsEvent(context);
                }
            }
        });
    }

    public static void setTestMode(boolean enable) {
        AppInfo.setTestMode(enable);
    }
}
