/*
 * Coordinates exit-dialog ads across four ad units. It loads them one at a time on a private
 * background handler thread and shows the best loaded one when the user exits. A load pass copies
 * units into mLoadQueue, then takes entries until one unit's load() reports a request was made. A
 * failure callback continues that pass without refilling it, while a dismissed dialog or a load()
 * call starts a refilled pass. Loading stops once mMinAdCount units are loaded. onPause cancels
 * units and drops queued work, onResume re-enables failure retries, and onDestroy quits the thread
 * so later scheduling returns early.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.android.jcam.AppSettings;
import com.android.jcam.util.NetworkUtil;
import com.milevex.analytics.AnalyticsEvent;
import com.milevex.macaron.R;

import java.util.ArrayList;

/**
 * Each AdUnit built in initAds gets this object as its listener, so load failures and dialog
 * cancels come back here.
 */
public class AdBalanceMixer implements AdMixerInterface, AdUnit.OnAdListener{
    private final static String TAG = "AdBalanceMixer";
    private boolean DEBUG_LOG = false;
    private boolean LOAD_TIGHT = false;

    private Activity mActivity;
    private AdDefaultDialog mDefaultCloseDialog;

    private ArrayList<AdUnit> mAdQueue = new ArrayList<>();
    private ArrayList<AdUnit> mLoadQueue = new ArrayList<AdUnit>();

    // 광고 로드에 필요한 것들
    private boolean mIsNeedFillQueue = false;
    /**
     * Only decides whether mFacebookUnit or mTnkUnit comes first in mAdQueue, and so in load
     * order; display priority in showExitDialog does not depend on it.
     */
    private boolean mIsShowFacebookFirst = true;
    /**
     * With the value 1, a single loaded unit makes loadAdInQueue skip further requests.
     */
    private int mMinAdCount = 1;
    private final static long REQUEST_AD_INTERVAL = 60 * 1000;             // 1분 (단위 : ms)
    /**
     * Lower bound on the delay load() uses when offline; for example, load(5000) with no network
     * waits 60000 ms.
     */
    private final static long REQUEST_AD_INTERVAL_NETWORK_ERROR = 60*1000;// 1분
    /**
     * Only while this is true does onLoadFailed move on to the next unit, so failures reported
     * while paused start no new requests.
     */
    private boolean mIsResumed = false;

    private int mLoadFailedCount = 0;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public AdBalanceMixer(Activity activity) {
        this(activity, true);
    }

    public AdBalanceMixer(Activity activity, boolean isShowFacebookFirst) {
        mActivity = activity;
        mIsShowFacebookFirst = isShowFacebookFirst;

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Units and mLoadAd run on this thread's looper, not the UI thread; the thread lives until
        // onDestroy quits it.
        mHandler = new Handler(mHandlerThread.getLooper());

        initAds();
    }

    private AdUnit mAdMobUnit;
    private AdUnit mFacebookUnit;
    private AdUnit mExelBidUnit;
    private AdUnit mTnkUnit;
    public void initAds() {
        mAdMobUnit = new AdMobUnit(mActivity, this);
        mFacebookUnit = new AdFacebookUnit(mActivity, this);
        mExelBidUnit = new AdExelBidUnit(mActivity, this);
        mTnkUnit = new AdTnkUnit(mActivity, this);

        // Insertion order here is the load order: mExelBidUnit first, then the pair chosen by
        // mIsShowFacebookFirst, and mAdMobUnit last.
        if (mExelBidUnit != null) mAdQueue.add(mExelBidUnit);
        if (mIsShowFacebookFirst) {
            if (mFacebookUnit != null) mAdQueue.add(mFacebookUnit);
            if (mTnkUnit != null) mAdQueue.add(mTnkUnit);
        } else {
            if (mTnkUnit != null) mAdQueue.add(mTnkUnit);
            if (mFacebookUnit != null) mAdQueue.add(mFacebookUnit);
        }
        if (mAdMobUnit != null) mAdQueue.add(mAdMobUnit);
    }

    @Override
    public void onLoaded(AdUnit unit) { }

    @Override
    public void onLoadFailed(AdUnit unit) {
        if (mIsResumed) {
            loadNextAd();
        } else {
            debugLog("onLoadFailed, paused");
        }
    }

    @Override
    public void onDialogCanceled(AdUnit unit) {
        startLoadExitAd();
    }

    @Override
    public void onClicked(AdUnit unit) {
        debugLog("onClicked");
    }

    @Override
    public synchronized void onDestroy() {
        debugLog("destroy");
        for (AdUnit unit : mAdQueue) {
            if (unit != null) unit.onDestroy();
        }
        mAdQueue.clear();
        if (mHandler != null) mHandler = null;
        if (mHandlerThread != null) mHandlerThread.quit();
        mHandlerThread = null;

        AnalyticsEvent.get(mActivity, "EndAD_Close").send();
    }

    @Override
    public void onPause() {
        debugLog("onPause");
        mIsResumed = false;
        for (AdUnit unit : mAdQueue) {
            if (unit != null) {
                unit.onPause();
                unit.cancel();
            }
        }
        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing()) mDefaultCloseDialog.dismiss();

        clearLoadQueue();
    }

    @Override
    public void onResume() {
        debugLog("onResume");
        mIsResumed = true;
        for (AdUnit unit : mAdQueue) {
            if (unit != null) unit.onResume();
        }
    }

    @Override
    public void load(long delay) {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            startLoadExitAd(delay);
        } else {
            long delayForNetworkNotAvailable = Math.max(delay, REQUEST_AD_INTERVAL_NETWORK_ERROR);
            Log.e(TAG, "network is not available, try again after " + delayForNetworkNotAvailable);
            startLoadExitAd(delayForNetworkNotAvailable);
        }
    }

    /**
     * Removes mLoadAd and also any unit runnables that loadAllAds posted, since AdUnit is posted
     * to the handler as a Runnable.
     */
    private synchronized void clearLoadQueue() {
        mLoadQueue.clear();

        if (mHandler != null) {
            if (mLoadAd != null) mHandler.removeCallbacks(mLoadAd);
            for (AdUnit unit : mAdQueue) {
                if (unit != null) mHandler.removeCallbacks(unit);
            }
        }
    }

    private void addLoadQueue(AdUnit unit) {
        // Keeps each unit in the queue at most once, since fillLoadQueue can run again before the
        // queue is drained.
        if (!mLoadQueue.contains(unit)) mLoadQueue.add(unit);
    }

    /**
     * Units without an ad are queued first; units that already hold one come last and are reached
     * only if every earlier request fails to start.
     */
    private synchronized void fillLoadQueue() {
        // loading ad
        for (AdUnit unit : mAdQueue) {
            if (unit == null) continue;
            if (!unit.isLoaded()) addLoadQueue(unit);
        }
        // loaded ad
        for (AdUnit unit : mAdQueue) {
            if (unit == null) continue;
            if (unit.isLoaded()) addLoadQueue(unit);
        }
    }

    private synchronized void loadAllAds() {
        if (mHandler == null) return;
        if (getLoadedCount() >= mMinAdCount) return;

        for (AdUnit unit : mAdQueue) {
            if (unit != null && !unit.isLoaded()) {
                mHandler.post(unit);
            }
        }
    }

    /**
     * 반복 또는 새로 startLoadExitAd 할 때 호출
     */
    private void startLoadExitAd() {
        startLoadExitAd(0);
    }

    private synchronized void startLoadExitAd(long delay) {
        debugLog("startLoadExitAd, delay " + delay);

        if (mHandler == null) return;
        mIsNeedFillQueue = true;

        // Removing first collapses repeated calls into one pending mLoadAd, so only the most
        // recent delay applies.
        mHandler.removeCallbacks(mLoadAd);
        if (delay > 0) {
            mHandler.postDelayed(mLoadAd, delay);
        } else {
            mHandler.post(mLoadAd);
        }
    }

    private synchronized void loadNextAd() {
        // Clearing the flag makes mLoadAd resume from what is left in mLoadQueue; if the queue is
        // empty nothing is posted and the pass ends.
        mIsNeedFillQueue = false;

        if (mLoadQueue == null || mLoadQueue.isEmpty()) {
            debugLog("loadNextAd, queue is empty.");
        } else {
            debugLog("loadNextAd");

            if (mHandler != null) {
                mHandler.removeCallbacks(mLoadAd);
                mHandler.post(mLoadAd);
            }
        }
    }

    private Runnable mLoadAd = new Runnable() {
        @Override
        public void run() {
            if (mIsNeedFillQueue) fillLoadQueue();
            loadAdInQueue();
        }
    };

    private void loadAdInQueue() {
        debugLog("loadAdInQueue");
        // Checked before the network test, so a satisfied minimum ends the pass without scheduling
        // an offline retry.
        if (getLoadedCount() >= mMinAdCount) {
            debugLog("skip load");
            return;
        }

        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            synchronized (this) {
                boolean isAdLoaded = false;
                // Entries are removed as they are tried, and the loop stops at the first unit
                // whose load() returns true, leaving the rest for onLoadFailed to resume. Any
                // Exception or Error from a unit is printed and counts as not requested, so the
                // loop moves on to the next unit.
                while (!mLoadQueue.isEmpty()) {
                    AdUnit unit = mLoadQueue.get(0);
                    mLoadQueue.remove(0);
                    if (unit == null) continue;

                    boolean isRequested = false;
                    try {
                        isRequested = unit.load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    if (isRequested) {
                        isAdLoaded = true;
                        break;
                    }
                }

                if (!isAdLoaded) debugLog("loadAdInQueue, load queue is empty.");
            }
        } else {
            Log.e(TAG, "network is not available, try again after " + REQUEST_AD_INTERVAL);
            // Offline retries reschedule a full refilled pass after REQUEST_AD_INTERVAL.
            startLoadExitAd(REQUEST_AD_INTERVAL);
        }
    }

    @Override
    public boolean showExitDialog() {
        debugLog("showExitDialog");
        boolean isDisplayed = false;

        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing()) mDefaultCloseDialog.dismiss();

        if (mExelBidUnit != null && mExelBidUnit.isLoaded()) {
            isDisplayed = mExelBidUnit.display();
        } else if (mFacebookUnit != null && mFacebookUnit.isLoaded()) {
            isDisplayed = mFacebookUnit.display();
        } else if (mTnkUnit != null && mTnkUnit.isLoaded()) {
            isDisplayed = mTnkUnit.display();
        } else if (mAdMobUnit != null && mAdMobUnit.isLoaded()) {
            isDisplayed = mAdMobUnit.display();
        }
        // 만약 팝업이 안 떴으면, 가져간 광고로 팝업 표시
        if (!isDisplayed) {
            if (mFacebookUnit != null && mFacebookUnit.displayPrevious()) {
                isDisplayed = true;
            } else if (mAdMobUnit != null && mAdMobUnit.displayPrevious()) {
                isDisplayed = true;
            }
        }
        // 그래도 표시할게 없으면, 기본 팝업 표시
        if (!isDisplayed) {
            showDefaultClosePopup();
        }
        return true;
    }

    /**
     * Counts loaded units in mAdQueue and collects their tags into the debug log line.
     */
    private int getLoadedCount() {
        int count = 0;
        String str = "ads = ";
        for (AdUnit unit : mAdQueue) {
            if (unit != null && unit.isLoaded()) {
                count++;
                str = str + unit.getTag() + " ";
            }
        }
        debugLog("ad loaded count("+count+") "+str);
        return count;
    }

    private void showDefaultClosePopup() {
        debugLog("showDefaultClosePopup");

        // The dialog and its listeners are set up only on first use and reused on later calls.
        if (mDefaultCloseDialog == null) {
            mDefaultCloseDialog = new AdDefaultDialog(mActivity);

            mDefaultCloseDialog.showAdIndicator(false);
            mDefaultCloseDialog.setIcon(R.mipmap.ic_launcher_macaron);
            mDefaultCloseDialog.setTitle(com.android.camera2.R.string.name_macaron);
            mDefaultCloseDialog.setMainImage(R.drawable.popup_banner_default);
            mDefaultCloseDialog.setCallToActionButton(mActivity.getString(com.android.camera2.R.string.go_to_the_page), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.linkToPlayStore(mActivity);
                }
            });
            mDefaultCloseDialog.setOnButtonRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button finishes the activity, closing the app screen from the exit
                    // popup.
                    mActivity.finish();
                    mDefaultCloseDialog.dismiss();
                }
            });
            mDefaultCloseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the default popup restarts loading, so a real ad may be ready
                    // next time.
                    startLoadExitAd();
                }
            });
        }
        mDefaultCloseDialog.show();
        // An impression event is sent every time the default popup is shown.
        AnalyticsEvent.get(mActivity, "EndAD_IMP").setParam("ADPlatform", "Default AD").send();

    }

    private void debugLog(String msg) {
        if (DEBUG_LOG) Log.d(TAG, msg);
    }
}
