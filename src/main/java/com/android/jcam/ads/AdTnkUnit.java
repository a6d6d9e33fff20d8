/*
 * Serves an exit-popup ad with the tnkfactory NativeAdItem through the same AdUnit state flow.
 * init only configures SDK logging and hides its progress indicators. load creates one
 * NativeAdItem on first use, with a listener that sets the state and reports through the base
 * class, detaches it on later calls, and then prepares the "app_exit_popup" ad. display builds a
 * new AdDefaultDialog from the loaded item's assets, attaches the item to the dialog layout, and
 * wires both closing paths to detach the item.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.analytics.AnalyticsEvent;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;
import com.tnkfactory.ad.TnkStyle;

public class AdTnkUnit extends AdUnit {

    /**
     * Read only once, in init.
     */
    protected boolean TNK_ENABLE_LOGGING = false;

    protected NativeAdItem mTnkAdItem;
    protected AdDefaultDialog mTnkDialog;

    public AdTnkUnit(Activity activity, OnAdListener onAdListener) {
        super(activity, onAdListener);
        init();
    }

    @Override
    public void init() {
        if (TNK_ENABLE_LOGGING) {
            Logger.enableLogging(true);
        }

        TnkStyle.AdWall.showProgress = false;
        TnkStyle.AdWall.Detail.showProgress = false;
    }

    @Override
    public boolean load() {
        debugLog("load TNK Ad");
        // Rejects a request while one is pending, while a loaded ad is still unshown, or while the
        // dialog is visible.
        if (isLoading() || isLoaded() || isDialogShowing()) {
            if (isLoading()) {
                debugLog("TNK Ad, loading");
            } else {
                debugLog("TNK Ad, already loaded");
            }
            return false;
        }

        // initialize mTnkAdItem
        if (mTnkAdItem == null) {
            mTnkAdItem = new NativeAdItem(mActivity, 6, new NativeAdListener() {
                // Used only to label the -1 failure code in the log.
                public static final int FAIL_NO_AD = -1;

                @Override
                public void onLoad(NativeAdItem nativeAdItem) {
                    debugLog("TNK: onLoad");
                    setState(AdState.LOADED);
                    onLoaded(AdTnkUnit.this);
                }

                @Override
                public void onFailure(int code) {
                    debugLog("TNK: onFailure, errCode = " + (code == FAIL_NO_AD ? "NO_AD" : code));
                    setState(AdState.NO_AD);
                    onLoadFailed(AdTnkUnit.this);
                }

                @Override
                public void onClick() {
                    debugLog("TNK: onClick");
                    AnalyticsEvent.get(mActivity, "EndAD_Click")
                            .setParam("ADPlatform", "TNK")
                            .send();
                }

                @Override
                public void onShow() {
                    debugLog("TNK: onShow");
                    AnalyticsEvent.get(mActivity, "EndAD_IMP")
                            .setParam("ADPlatform", "TNK")
                            .send();
                }
            });
        } else {
            // On reuse, the item is detached from the previous dialog's layout before it is
            // prepared again.
            mTnkAdItem.detachLayout();
        }

        setState(AdState.LOADING);
        mTnkAdItem.prepareAd("app_exit_popup");
        return true;
    }

    @Override
    public boolean display() {
        if (!isLoaded() || mTnkAdItem == null) {
            return false;
        }
        // The state is reset before showing, so the ad counts as used whether or not the layout
        // attaches.
        setState(AdState.NO_AD);

        // Any dialog still on screen is dismissed before mTnkDialog is replaced with a fresh one.
        if (isDialogShowing()) {
            mTnkDialog.dismiss();
        }

        mTnkDialog = new AdDefaultDialog(mActivity);
        mTnkDialog.setIcon(mTnkAdItem.getIconImage());
        mTnkDialog.setTitle(mTnkAdItem.getTitle());
        mTnkDialog.setDescription(mTnkAdItem.getDescription());
        mTnkDialog.setMainImage(mTnkAdItem.getCoverImage());

        ViewGroup adLayout = mTnkDialog.getLayout();
        // getLayout is declared to return ViewGroup, so this test fails only when it returns null.
        if (adLayout instanceof ViewGroup) {
            mTnkAdItem.attachLayout(adLayout);
            mTnkDialog.setOnButtonRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    debugLog("Tnk: Dialog - Right Button onClick");
                    // cancel() dismisses and detaches directly, because dismiss does not trigger
                    // the OnCancelListener below.
                    cancel();
                    mActivity.finish();
                }
            });
            // Covers back-press and outside-touch cancellation: the item is detached, then the
            // cancellation is reported.
            mTnkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTnkAdItem != null) {
                        mTnkAdItem.detachLayout();
                    }
                    onDialogCanceled(AdTnkUnit.this);
                }
            });

            debugLog("TNK dialog show");
            mTnkDialog.show();
            return true;
        } else {
            Log.e(TAG, "failed to display, mTnkAdItem is null!!");
        }
        return false;
    }

    @Override
    public void cancel() {
        // Nothing happens unless a dialog is visible; then it is dismissed and the item detached
        // so it can be prepared again.
        if (isDialogShowing()) {
            mTnkDialog.dismiss();
            if (mTnkAdItem != null) {
                mTnkAdItem.detachLayout();
            }
        }
    }

    private boolean isDialogShowing() {
        return mTnkDialog != null && mTnkDialog.isShowing();
    }
}
