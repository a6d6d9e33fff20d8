/*
 * Runs one AdMob ad through the AdUnit state flow for a dialog that closes the activity. init,
 * called from the constructor, builds the AdMobDialog, wires its buttons and cancel listener,
 * builds one reusable AdRequest, and creates either a banner view or a native express view inside
 * the dialog, depending on USE_NATIVE_EXPRESS. load sets LOADING and posts loadAd to the UI
 * thread. mAdMobListener then sets LOADED or NO_AD and reports the outcome through the base class.
 * display shows the dialog only in the LOADED state, and the lifecycle methods forward to
 * whichever ad view exists.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.android.jcam.util.NetworkUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.milevex.analytics.AnalyticsEvent;

public class AdMobUnit extends AdUnit {

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    protected AdMobDialog mAdMobDialog;
    private NativeExpressAdView mExpressAdView;
    private AdView mAdView;
    private VideoController mVideoController;
    private AdRequest mAdRequest;

    /**
     * Static and not final, so it is shared by every instance; init reads it, so it must be set
     * before construction for the chosen format to apply.
     */
    protected static boolean USE_NATIVE_EXPRESS;
    protected static final boolean ENABLE_ADMOB_TEST_DEVICE = false;

    /**
     * Set when loadAd is issued; onAdLoaded logs the difference, e.g. a request sent at 1000 ms
     * that loads at 1850 ms logs 850.
     */
    private long mLoadingTime;


    public AdMobUnit(Activity activity, OnAdListener onListener) {
        super(activity, onListener);
        init();
    }

    @Override
    public void init() {
        // initialize dialog
        mAdMobDialog = new AdMobDialog(mActivity);
        mAdMobDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("AdMob: Dialog - Left Button onClick");
                // cancel, not dismiss, so that the OnCancelListener below runs and
                // onDialogCanceled is reported.
                mAdMobDialog.cancel();
            }
        });
        mAdMobDialog.setOnButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("AdMob: Dialog - Right Button onClick");
                // dismiss does not fire the OnCancelListener, so this exit path reports no
                // cancellation before the activity finishes.
                mAdMobDialog.dismiss();
                mActivity.finish();
            }
        });
        mAdMobDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugLog("AdMob: Dialog - onCancel");
                onDialogCanceled(AdMobUnit.this);
            }
        });

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        mAdRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();

        // MobileAds.initialize is wrapped so that a thrown Error or Exception leaves mAdView null,
        // which makes load return false from then on.
        if (!USE_NATIVE_EXPRESS) {
            mAdView = mAdMobDialog.populateBannerAdView(ADMOB_BANNER_ID);
            if(mAdView != null){
                mAdView.setAdListener(mAdMobListener);
                try {
                    MobileAds.initialize(mActivity, ADMOB_APP_ID);
                }catch(Error error){
                    error.printStackTrace();
                    mAdView = null;
                }catch(Exception ex){
                    ex.printStackTrace();
                    mAdView = null;
                }
            }
        }
        // The null check stops a repeated init call from replacing an existing native express
        // view.
        if (USE_NATIVE_EXPRESS && mExpressAdView == null) {
            mExpressAdView = mAdMobDialog.populateNativeExpressAdView(ADMOB_AD_UNIT_ID);
            if (mExpressAdView != null) {
                // Set the video options before loading the ad.
                mExpressAdView.setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build());

                // Obtain the video controller.
                mVideoController = mExpressAdView.getVideoController();

                // Use the video controller's lifecycle callbacks to be notified of video events.
                mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                    @Override
                    public void onVideoEnd() {
                        debugLog("Video playback is finished.");
                        super.onVideoEnd();
                    }
                });
                mExpressAdView.setAdListener(mAdMobListener);
            }
        }
    }


    @Override
    public boolean load() {
        debugLog("load AdMob Ad");
        // Neither ad view was created, either because the placeholder was missing or because
        // initialization failed.
        if (mAdView == null && mExpressAdView == null) {
            return false;
        }
        // Refuses a new request while one is pending, while an ad is waiting to be shown, without
        // a network, or while the dialog is on screen.
        if (isLoading() || isLoaded() || !NetworkUtil.isNetworkAvailable(mActivity) || isDialogShowing()) {
            debugLog("AdMob ad is loading or showing or no network");
            return false;
        }


        // load Ad
        setState(AdState.LOADING);
        // loadAd works on views, so it runs on the UI thread; runOnUiThread runs the task at once
        // if the caller is already on that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (USE_NATIVE_EXPRESS) {
                    if (mExpressAdView != null) {
                        mExpressAdView.loadAd(mAdRequest);
                        mLoadingTime = System.currentTimeMillis();
                    }
                } else {
                    if (mAdView != null) {
                        mAdView.loadAd(mAdRequest);
                        mLoadingTime = System.currentTimeMillis();
                    }
                }

            }
        });
        // true only means a request was queued; its result arrives later through mAdMobListener.
        return true;
    }


    @Override
    public boolean display() {
        if (isLoaded()) {
            if (mAdMobDialog != null) {
                debugLog("mAdMobDialog.show");
                // Resetting to NO_AD marks the loaded ad as used, so a later load call can fetch a
                // new one.
                setState(AdState.NO_AD);
                mAdMobDialog.show();

                AnalyticsEvent.get(mActivity, "EndAD_IMP")
                        .setParam("ADPlatform", "AdMob")
                        .send();
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        // Uses dismiss, so onDialogCanceled is not reported on this path.
        if (isDialogShowing()) {
            mAdMobDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (mExpressAdView != null) {
            mExpressAdView.resume();
        }
        if (mAdView != null){
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mExpressAdView != null) {
            mExpressAdView.pause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (mExpressAdView != null) {
            mExpressAdView.destroy();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    private boolean isDialogShowing() {
        return mAdMobDialog != null && mAdMobDialog.isShowing();
    }


    /**
     * Shared by both ad view types; only native express sets mVideoController, so the video check
     * is skipped for banners.
     */
    private AdListener mAdMobListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            debugLog("onAdsLoaded, time: " + (System.currentTimeMillis() - mLoadingTime));

            // The video controller only exists for native express ads.
            if (mVideoController != null) {
                if (mVideoController.hasVideoContent()) {
                    debugLog("Received an ad that contains a video asset.");
                } else {
                    debugLog("Received an ad that does not contain a video asset.");
                }
            }

            setState(AdState.LOADED);
            onLoaded(AdMobUnit.this);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            debugLog("AdMob: onError, error code = " + errorCode);
            // The error code is only logged; every failure is reported the same way through
            // onLoadFailed.
            setState(AdState.NO_AD);
            onLoadFailed(AdMobUnit.this);
        }

        @Override
        public void onAdOpened() {
            debugLog("AdMob: onAdOpened");
            // Opening the ad is logged as the click event, mirroring the impression event sent in
            // display.
            AnalyticsEvent.get(mActivity, "EndAD_Click")
                    .setParam("ADPlatform", "AdMob")
                    .send();
        }
    };
}
