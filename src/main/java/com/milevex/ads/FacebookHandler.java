/*
 * Adapts the Facebook Audience Network NativeAd to the AdHandler mediation base. loadAd creates a
 * NativeAd for the placement id kept by onInit and requests it with all media cached. The listener
 * field passes load, error, click and impression events to the base class. After a load, inflateAd
 * fills mLayout: it attaches an AdChoices view once, sets the action, title and description text,
 * sizes the cover MediaView to the layout width, and registers the views for interaction. destroy
 * unregisters the views after the base cleanup has run.
 */
package com.milevex.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.selnovex.sphere.mediation.AdHandler;

public class FacebookHandler extends AdHandler {

    public static final String IDENTIFIER = "FACEBOOK";
    private static final boolean ENABLE_FACEBOOK_TEST_DEVICE = false;
    private NativeAd mFacebookNativeAd;
    private String mPlacementId;

    public FacebookHandler(Context context) {
        super(context);
    }

    public static void initialize(Context context) {
    }

    @Override
    public void onInit(Object initObject) {
        if (initObject instanceof String) {
            mPlacementId = (String)initObject;
        }
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_facebook;
    }

    @Override
    protected boolean loadAd() {
        // Replacing the field here means a late callback from an earlier request fails the
        // identity check in onAdLoaded.
        mFacebookNativeAd = new NativeAd(mContext, mPlacementId);
        mFacebookNativeAd.setAdListener(mAdListener);
        mFacebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

        return true;
    }

    @Override
    protected boolean inflateAd() {
        if (mFacebookNativeAd == null) {
            return false;
        }

        // An invalidated ad can no longer be shown, so inflation is refused and the caller gets
        // false.
        if (mFacebookNativeAd.isAdInvalidated()) {
            return false;
        }

        inflateAd(mFacebookNativeAd);

        return true;
    }

    private AdChoicesView adChoicesView;
    private void inflateAd(NativeAd ad) {
        if (mLayout == null) {
            return;
        }
        // Create native UI using the ad metadata.

        ad.unregisterView();

        mLayout.setVisibility(View.VISIBLE);

        ViewGroup adUnit = mLayout;

        // The view is created only once per handler, and later inflations reuse it, so it stays
        // built around the first ad passed here. It goes into the dedicated container if the
        // layout has one, otherwise into child slot 0.
        if (adChoicesView == null && mContext != null) {
            adChoicesView = new AdChoicesView(mContext, ad, true);

            // Put the AdChoices view into its container, or at the top of the layout if there is none.
            ViewGroup containerForTransparentPopupButton  = (ViewGroup) adUnit.findViewById(R.id.native_ad_choice_container);

            if (containerForTransparentPopupButton != null) {
                containerForTransparentPopupButton.addView(adChoicesView);
            } else {
                adUnit.addView(adChoicesView, 0);
            }
        }

        if (adChoicesView != null) {
            adChoicesView.setVisibility(View.VISIBLE);
        }

        ImageView adIconImage = (ImageView) adUnit.findViewById(R.id.native_ad_icon);
        MediaView adMainImage = (MediaView) adUnit.findViewById(R.id.native_ad_main);

        setAction(ad.getAdCallToAction());
        setTitle(ad.getAdvertiserName());
        setDescription(ad.getAdBodyText());

        if (adIconImage != null) {
            adIconImage.setVisibility(View.VISIBLE);
        }

        if (adMainImage != null) {
            adMainImage.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Uses the screen width when the layout has not been measured yet and reports a width
            // of 0.
            int showTotal = adUnit.getWidth() > 0 ? adUnit.getWidth() : metrics.widthPixels;
            int showMainImageWidth = showTotal;
            int showMainImageHeight = metrics.heightPixels / 3;

            NativeAdBase.Image image = ad.getAdCoverImage();
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                showMainImageWidth = showTotal;
                // Scales the cover to the full slot width while keeping its aspect ratio, then
                // caps the height at a third of the screen. Example: a 1080-wide slot and a
                // 1200x628 image give 1080/1200*628 = 565 px. On a 1920-high screen the cap is
                // 640, so 565 is used.
                showMainImageHeight = (int) ((double) showMainImageWidth / width * height);
                showMainImageHeight = Math.min(showMainImageHeight, metrics.heightPixels / 3);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(showMainImageWidth, showMainImageHeight);
            adMainImage.setLayoutParams(layoutParams);
        }

        // Register the layout, main image and icon for ad interaction
        ad.registerViewForInteraction(adUnit, adMainImage, adIconImage);
    }


    @Override
    public void destroy() {
        super.destroy();
        
        // Unregistering releases the views the SDK holds, so the layout can be reused or dropped.
        if (mFacebookNativeAd != null) {
            mFacebookNativeAd.unregisterView();
        }
    }

    private NativeAdListener mAdListener = new NativeAdListener() {
        public void onMediaDownloaded(Ad ad) {
            debugLog("Facebook: onMediaDownloaded");
        }

        public void onError(Ad ad, AdError adError) {
            // Placeholder used when the failure comes without an error object.
            String errorMessage = "F null";
            // Ad failed to load
            if (adError != null) {
                errorMessage = adError.getErrorMessage();
            }
            onLoadFailed(FacebookHandler.this, errorMessage);
        }

        public void onAdLoaded(Ad ad) {
            // Ad is ready to be shown
            if (mFacebookNativeAd == null || mFacebookNativeAd != ad) {
                Log.e(TAG, "Facebook: error! maybe race condition, mFacebookNativeAd:" + mFacebookNativeAd +", ad:"+ ad);
                return;
            }

            onLoaded(FacebookHandler.this);
        }

        public void onAdClicked(Ad ad) {
            onClicked(FacebookHandler.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The SDK's logged impression is what the base class is told counts as a show.
            onShow(FacebookHandler.this);
        }
    };

    @Override
    public void setTestMode(boolean setTest) {
        // AdSettings is process-wide, so these test devices affect every Facebook ad request.
        // Passing false clears all of them.
        if (setTest) {
            Log.e("AdFacebookUnit", "addTestDevice");
            AdSettings.addTestDevice("TEST_DEVICE_HASH_1");
            AdSettings.addTestDevice("TEST_DEVICE_HASH_2");
            AdSettings.addTestDevice("TEST_DEVICE_HASH_3");
            AdSettings.addTestDevice("TEST_DEVICE_HASH_4");
            AdSettings.addTestDevice("TEST_DEVICE_HASH_5");
        } else {
            AdSettings.clearTestDevices();
        }
    }

}
