/*
 * Added as a lifecycle observer, it registers its receiver for the time broadcasts on ON_RESUME
 * and unregisters it on ON_PAUSE, and each broadcast runs every registered Runnable. ON_RESUME has
 * to come before ON_PAUSE, since unregistering a receiver that is not registered throws.
 */
package com.android.jcam.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

/**
 * Runs the registered Runnables on the main thread at every time tick (each minute, and when the
 * clock or time zone is changed) while its lifecycle owner is resumed, and once on resume.
 */
public class TimeTickHelper implements LifecycleEventObserver {
    private final Context mContext;
    private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tick();
        }
    };

    public TimeTickHelper(Context context) {
        mContext = context;
    }

    public void register(Runnable runnable) {
        // A second register of the same Runnable is ignored, so it runs once per tick.
        if (!mRunnables.contains(runnable)) {
            mRunnables.add(runnable);
        }
    }

    public void unregister(Runnable runnable) {
        mRunnables.remove(runnable);
    }

    private void tick() {
        // Going over a copy lets a Runnable register or unregister during a tick without a
        // ConcurrentModificationException.
        for (Runnable runnable : new ArrayList<Runnable>(mRunnables)) {
            runnable.run();
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            // Running at once on resume shows a time that changed while paused without waiting up
            // to a minute.
            tick();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
