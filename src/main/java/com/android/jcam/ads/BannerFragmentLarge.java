/*
 * Fragment that hosts a native banner ad and falls back to a bundled default image when no ad
 * loads. onCreateView inflates the layout and builds an AdsController bound to the banner
 * container with three registered ad handlers; onResume resumes it and requests an ad, and onPause
 * and onDestroyView forward the lifecycle. The controller calls back into this fragment: a loaded
 * ad hides the default banner, a failure shows it only while nothing has loaded yet, and show and
 * click events go to analytics. The optional BannerFragmentListener hears about the first outcome.
 */
package com.android.jcam.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.camera2.R;
import com.milevex.ads.ExelBidHandler;
import com.milevex.ads.FacebookHandler;
import com.milevex.ads.TNKHandler;
import com.milevex.analytics.AnalyticsEvent;
import com.selnovex.sphere.mediation.AdHandler;
import com.selnovex.sphere.mediation.AdsController;

public class BannerFragmentLarge extends Fragment implements AdsController.OnAdControlListener {
    private static final String TAG = "BannerFragmentLarge";

    private static final String EXELBID_UNIT_ID = "YOUR_EXELBID_UNIT_ID";
    private static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    private static final String TNK_LOGIC = "app_home_banner";

    private BannerFragmentListener mListener;
    private View mRootView;
    private ImageView mDefaultBannerView;
    private ViewGroup adViewBannerContainer;
    private AdsController mAdsController;
    /**
     * Becomes true on the first loaded ad and is never reset here, so later failures keep the last
     * ad visible instead of the default.
     */
    private boolean mIsLoaded = false;

    public void setBannerFragmentListener(BannerFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Needs adViewBannerContainer, so it runs from onCreateView after the container is found; each
     * view creation builds a new controller.
     */
    private void initAds() {
        mAdsController = new AdsController(getContext(), adViewBannerContainer);
        mAdsController.setListener(this);
        mAdsController.clearAllAdHandlers();
        mAdsController.registerAdHandler("FACEBOOK", FacebookHandler.class, FACEBOOK_PLACEMENT_ID);
        mAdsController.registerAdHandler("EXELBID", ExelBidHandler.class, EXELBID_UNIT_ID);
        mAdsController.registerAdHandler("TNK", TNKHandler.class, TNK_LOGIC);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        debugLog("onCreateView");
        mRootView = inflater.inflate(
                com.milevex.macaron.R.layout.fragment_banner_large, container, false);
        adViewBannerContainer = (ViewGroup)mRootView.findViewById(R.id.banner_container);
        initAds();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdsController.onResume();
        // Runs on every resume, so returning to the fragment requests a new ad.
        mAdsController.loadNativeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdsController.onPause();
    }

    @Override
    public void onDestroyView() {
        mAdsController.onDestroy();
        // The next view has its own default banner to fill.
        mDefaultBannerView = null;
        super.onDestroyView();
    }

    @Override
    public void onAdLoaded(AdHandler handler) {
        // The listener is told true only for the first loaded ad; later refreshes just hide the
        // default again.
        if(!mIsLoaded && mListener != null)
            mListener.onBannerLoaded(true);
        mIsLoaded = true;
        hideDefaultBanner();
    }

    @Override
    public void onAdLoadFailed() {
        if(!mIsLoaded) {
            showDefaultBanner("failed");
        }
    }

    @Override
    public void onAdShow(AdHandler handler) {
        AnalyticsEvent.get(getContext(), "HomeAD_IMP")
                .setParam("ADPlatform", handler.getName())
                .setParam("ADTitle", handler.getTitle())
                .setParam("Description", handler.getDescription()).send();
    }

    @Override
    public void onAdClicked(AdHandler handler) {
        AnalyticsEvent.get(getContext(), "HomeAD_Click")
                .setParam("ADPlatform", handler.getName())
                .setParam("ADTitle", handler.getTitle())
                .setParam("Description", handler.getDescription()).send();
    }

    private void hideDefaultBanner() {
        View defaultAdContainer = mRootView.findViewById(com.milevex.macaron.R.id.default_ad_container);
        if(defaultAdContainer != null)
            defaultAdContainer.setVisibility(View.GONE);
        if(adViewBannerContainer != null)
            adViewBannerContainer.setVisibility(View.VISIBLE);
    }

    private void debugLog(String msg) {
    }

    private void showDefaultBanner(String error) {
        if(mIsLoaded) return;
        debugLog("show default banner");
        // The image, the false callback and the default-ad impression event happen once per view;
        // later failures only make the container visible again.
        if(mDefaultBannerView == null) {
            mDefaultBannerView = (ImageView) mRootView.findViewById(com.milevex.macaron.R.id.default_banner);
            mDefaultBannerView.setImageResource(com.milevex.macaron.R.drawable.home_top_banner);

            if(mListener != null) mListener.onBannerLoaded(false);

            AnalyticsEvent.get(getContext(), "HomeAD_IMP")
                    .setParam("ADPlatform", "Default AD").send();
        }
        View defaultAdContainer = mRootView.findViewById(com.milevex.macaron.R.id.default_ad_container);
        if(defaultAdContainer != null)
            defaultAdContainer.setVisibility(View.VISIBLE);
    }

    public interface BannerFragmentListener {
        public void onBannerLoaded(boolean isAdLoaded);
    }
}
