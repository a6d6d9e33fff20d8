/*
 * Reads facts about the running app and its display: the version code and name from the package
 * manager for the app's own package, the configured language, and the display width.
 */
package com.galdetor.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo {
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = getPackageInfo(context);
            // From API 28 the long version code is read, which also carries the major version in
            // its high 32 bits; earlier releases only have the int field.
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version code.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The screen's width in pixels.
     */
    public static int getScreenSize(Context context) {
        // The width follows the current orientation, so it changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
