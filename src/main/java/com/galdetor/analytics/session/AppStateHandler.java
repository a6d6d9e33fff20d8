/*
 * Tracks whether the app as a whole is visible by counting activities that have started but not
 * yet stopped, and fans every activity lifecycle event out to callbacks registered under string
 * tags. onActivityStarted raises the count and fires onForeground on the first start after a
 * background phase. onActivityStopped lowers it, and when it reaches zero it posts a delayed
 * runnable on the main looper that fires onBackground only if no activity has started in the
 * meantime. Each listener call is wrapped so that one throwing listener is logged and the rest
 * still run. A weak reference keeps the most recently created or started activity.
 */
package com.galdetor.analytics.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galdetor.analytics.util.AnalyticsUtil;
import com.galdetor.core.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class AppStateHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile AppStateHandler sInstance;

    /**
     * Bound to the main looper, so the delayed background check runs on the same thread that
     * Android uses to deliver lifecycle callbacks.
     */
    private final Handler mHandler;
    private boolean mForeground;
    /**
     * Activities started and not yet stopped; zero means nothing is visible.
     */
    private int mActivityCount;
    /**
     * Milliseconds to wait after the last stop before reporting background; resetState sets it to
     * 500, and zero or less makes the check run at once.
     */
    private long mBackgroundDelay;
    /**
     * Weak, so holding the current activity here does not keep a finished activity in memory.
     */
    private WeakReference<Activity> mCurrentActivity;
    /**
     * Insertion order fixes dispatch order; registering a second callback under an existing tag
     * replaces the first, and nothing here removes entries.
     */
    private final LinkedHashMap<String, ActivityCallback> mCallbacks;

    /**
     * Rechecks the count when it finally runs. Example: A stops, the count drops to 0 and this is
     * posted; B starts 200 ms later, the count becomes 1 and the post is removed, so no background
     * is reported.
     */
    private Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mActivityCount > 0) {
                    Logger.warn("AppStateHandler", "Activity count is not zero.");
                } else {
                    onBackground();
                }
            } catch (Throwable e) {
                Logger.exception(e);
            }
        }
    };

    private AppStateHandler() {
        mHandler = new Handler(Looper.getMainLooper());
        mCallbacks = new LinkedHashMap<>();
        // Starts not in the foreground, with no activities and a 500 ms background delay.
        resetState();
    }

    /**
     * Adapter with empty lifecycle methods so that subclasses override only what they need; only
     * onForeground and onBackground must be written.
     */
    public static abstract class ActivityCallback implements Application.ActivityLifecycleCallbacks {
        public abstract void onForeground(Activity act);

        public abstract void onBackground();

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        public void onActivityStarted(Activity activity) {}

        public void onActivityResumed(Activity activity) {}

        public void onActivityPaused(Activity activity) {}

        public void onActivityStopped(Activity activity) {}

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Lazily creates the single shared instance; the lock is taken only while the field is still
     * null.
     */
    public static AppStateHandler getInstance() {
        if (sInstance == null) {
            synchronized (AppStateHandler.class) {
                if (sInstance == null) {
                    sInstance = new AppStateHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the activity name string only when verbose logging is on.
     */
    private void logLifecycle(String func, Activity activity) {
        if (Logger.isVerboseEnabled()) {
            Logger.verbose("AppStateHandler", func + ":" + AnalyticsUtil.getActivityName(activity));
        }
    }

    /**
     * A null argument clears the reference instead of wrapping null.
     */
    private void setCurrentActivity(Activity currentActivity) {
        if (currentActivity != null) {
            mCurrentActivity = new WeakReference<>(currentActivity);
        } else {
            mCurrentActivity = null;
        }
        logLifecycle("setCurrentActivity", getCurrentActivity());
    }

    /**
     * Returns null when nothing was set, the reference was cleared, or the activity was garbage
     * collected.
     */
    public synchronized Activity getCurrentActivity() {
        if (mCurrentActivity != null) {
            return mCurrentActivity.get();
        }
        return null;
    }

    /**
     * Sets the flag before dispatching, so a listener that calls isInForeground during
     * onForeground already sees true.
     */
    protected void onForeground(Activity activity) {
        logLifecycle("onForeground", activity);
        mForeground = true;
        for (ActivityCallback listener : mCallbacks.values()) {
            if (listener != null) {
                try {
                    listener.onForeground(activity);
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * Ignores a null callback or a null tag.
     */
    public void registerCallback(final ActivityCallback callback, final String tag) {
        if (callback != null) {
            if (tag != null) {
                mCallbacks.put(tag, callback);
            }
        }
    }

    public boolean isInForeground() {
        return mForeground;
    }

    /**
     * Reached only through mBackgroundRunnable once the count is zero; it clears the flag so the
     * next start fires onForeground again.
     */
    protected void onBackground() {
        logLifecycle("onBackground", getCurrentActivity());
        mForeground = false;
        for (ActivityCallback listener : mCallbacks.values()) {
            if (listener != null) {
                try {
                    listener.onBackground();
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        }
    }

    public void resetState() {
        mForeground = false;
        mActivityCount = 0;
        mCurrentActivity = null;
        mBackgroundDelay = 500;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            logLifecycle("onActivityCreated", activity);
            // Synchronized to pair with the synchronized getCurrentActivity.
            synchronized (this) {
                setCurrentActivity(activity);
            }
            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityCreated(activity, savedInstanceState);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            logLifecycle("onActivityDestroyed", activity);
            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityDestroyed(activity);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }

            // Clears the reference only if the destroyed activity is the current one, so
            // destroying a hidden activity keeps the visible one.
            synchronized (this) {
                if (activity == getCurrentActivity()) {
                    setCurrentActivity(null);
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            logLifecycle("onActivityPaused", activity);
            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityPaused(activity);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            logLifecycle("onActivityResumed", activity);
            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityResumed(activity);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityCallback listener : mCallbacks.values()) {
            if (listener != null) {
                try {
                    listener.onActivitySaveInstanceState(activity, outState);
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            logLifecycle("onActivityStarted", activity);
            synchronized (this) {
                if (activity != getCurrentActivity()) {
                    setCurrentActivity(activity);
                }
            }

            // handle foreground here
            ++mActivityCount;
            // Cancels a pending background check, so moving from one activity to another inside
            // the delay window never reports background.
            mHandler.removeCallbacks(mBackgroundRunnable);

            // The foreground event is dispatched before the per-activity onActivityStarted
            // listeners.
            if (!mForeground) {
                onForeground(activity);
            }

            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityStarted(activity);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            logLifecycle("onActivityStopped", activity);
            // Decremented before listeners run, so a listener that checks state during
            // onActivityStopped sees the lowered count.
            --mActivityCount;
            for (ActivityCallback listener : mCallbacks.values()) {
                if (listener != null) {
                    try {
                        listener.onActivityStopped(activity);
                    } catch (Throwable e) {
                        Logger.exception(e);
                    }
                }
            }

            // Acts only when the last visible activity stops; any earlier pending check is removed
            // first so that only one is ever queued.
            if (mActivityCount == 0) {
                mHandler.removeCallbacks(mBackgroundRunnable);
                if (mBackgroundDelay > 0) {
                    Logger.verbose("AppStateHandler", "Background handler, delay:" + mBackgroundDelay);
                    mHandler.postDelayed(mBackgroundRunnable, mBackgroundDelay);
                } else {
                    mBackgroundRunnable.run();
                }
            }
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }
}
