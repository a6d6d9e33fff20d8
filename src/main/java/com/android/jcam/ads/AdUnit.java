/*
 * Base for one ad slot that loads and shows ads through subclass hooks, tracking a NO_AD, LOADING
 * or LOADED state plus the time it last became LOADED. Subclasses implement init, load, cancel and
 * display, move the state with setState, and report outcomes through the protected on* methods,
 * which forward to the optional OnAdListener. isLoaded and displayPrevious treat a loaded ad as
 * usable only for thirty minutes after that time. Running an instance as a Runnable calls load().
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.util.Log;

public abstract class AdUnit implements Runnable {
    public static final boolean DEBUG_LOG = false;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, so a loaded ad stays valid for thirty minutes.
     */
    public static final long DEFAULT_VALID_LIMIT_TIME = 1000 * 60 * 30;
    protected final String TAG = getClass().getSimpleName();

    private AdState mState;
    /**
     * Set by onLoaded and cleared by displayPrevious, so the previous ad can be replayed at most
     * once per successful load.
     */
    private boolean mIsLoaded = false;
    private long mLoadedTime = 0;
    protected Activity mActivity;
    protected OnAdListener mListener;

    public AdUnit(Activity activity, OnAdListener listener) {
        mActivity = activity;
        mListener = listener;
        mState = AdState.NO_AD;
    }

    /**
     * The parameter shadows the field, hence this.mState; entering LOADED restamps the load time,
     * which restarts the validity window.
     */
    public void setState(AdState mState) {
        if(mState == AdState.LOADED)
            mLoadedTime = System.currentTimeMillis();
        this.mState = mState;
    }

    public boolean isNoAd() {
        return (mState == AdState.NO_AD);
    }

    public boolean isLoading() {
        return (mState == AdState.LOADING);
    }

    /**
     * An ad stamped 31 minutes ago still has state LOADED but returns false here; the state itself
     * is left unchanged.
     */
    public boolean isLoaded() {
        boolean loaded = (mState == AdState.LOADED);
        if (loaded) {
            if(isLastAdValid())
                return true;

            debugLog("loaded time is invalid, about ms:"+(System.currentTimeMillis()-mLoadedTime));
        }
        return false;
    }

    private boolean isLastAdValid() {
        return (System.currentTimeMillis()-mLoadedTime < DEFAULT_VALID_LIMIT_TIME);
    }

    @Override
    public void run() {
        load();
    }

    public abstract void init();
    public abstract boolean load();
    public abstract void cancel();
    public abstract boolean display();
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}

    public boolean displayPrevious() {
        debugLog("displayPrevious");
        if(isLoading() || !mIsLoaded)
            return false;

        if(isLastAdValid()) {
            mIsLoaded = false;
            AdState oldState = mState;
            // Forcing LOADED restamps the load time, so the replayed ad gets a fresh window while
            // display() runs.
            setState(AdState.LOADED);
            if(display()) {
                return true;
            } else {
                Log.e(TAG, "failed to display previous ad");
                // Only the state is restored; the new timestamp and the cleared replay flag
                // remain.
                setState(oldState);
            }
        }
        return false;
    }

    public enum AdState {
        NO_AD,
        LOADING,
        LOADED;
    }

    public enum AdSize {
        SMALL,
        LARGE,
        POPUP;
    }

    public interface OnAdListener {
        void onLoaded(AdUnit adunit);
        void onLoadFailed(AdUnit adunit);
        void onDialogCanceled(AdUnit adunit);
        void onClicked(AdUnit adunit);
    }

    protected void onLoaded(AdUnit adunit) {
        mIsLoaded = true;
        if(mListener != null) mListener.onLoaded(adunit);
    }
    protected void onLoadFailed(AdUnit adunit) {
        if(mListener != null) mListener.onLoadFailed(adunit);
    }
    protected void onDialogCanceled(AdUnit adunit) {
        if(mListener != null) mListener.onDialogCanceled(adunit);
    }
    protected void onClicked(AdUnit adunit) {
        if(mListener != null) mListener.onClicked(adunit);
    }

    public String getTag() {
        return TAG;
    }

    protected void debugLog(String msg) {
        if (DEBUG_LOG) Log.d(TAG, msg);
    }

    protected static void debugLog(String tag, String msg) {
        if (DEBUG_LOG) Log.d(tag, msg);
    }
}
