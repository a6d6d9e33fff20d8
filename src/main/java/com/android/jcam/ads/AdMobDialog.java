/*
 * Builds the ad dialog and fills it with one of several AdMob ad formats. The constructor inflates
 * admob_ad_unit on a transparent, untitled dialog and caches the ad placeholder, the default promo
 * container, the call-to-action view and the right button. A caller then either takes a ready-made
 * ad view from populateNativeExpressAdView or populateBannerAdView, which it must configure and
 * load itself, or passes a loaded native ad to one of the populate methods, which bind its assets
 * into an inflated layout. showDefaultPopup switches between the promo and the ad placeholder, and
 * clicks on the promo or the call-to-action view call AppSettings.linkToTopBanner.
 */
package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.jcam.AppSettings;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.milevex.macaron.R;
import com.milevex.utils.DisplayUtil;

import java.util.List;

public class AdMobDialog extends Dialog {
    private static final String TAG = "AdMobDialog";

    private ViewGroup mAdMobContainer;
    private ViewGroup mDefaultPopupContainer;
    private View mCtaButton;
    private View mExitButton;


    public AdMobDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admob_ad_unit);

        // find container
        mAdMobContainer = (ViewGroup) findViewById(R.id.fl_adplaceholder);
        mDefaultPopupContainer = (ViewGroup) findViewById(R.id.default_ad_container);
        // mOnClickedDefault is declared further down, but Java runs field initializers before the
        // rest of the constructor body, so the listener already exists here; each cached view
        // stays null if the layout lacks its id, and later methods check for that.
        if(mDefaultPopupContainer != null) mDefaultPopupContainer.setOnClickListener(mOnClickedDefault);
        mCtaButton = findViewById(com.android.camera2.R.id.native_ad_call_to_action);
        if(mCtaButton != null) mCtaButton.setOnClickListener(mOnClickedDefault);
        // Cached so that setOnButtonRightClickListener can attach a handler and showDefaultPopup
        // can restyle its background to match whichever content is visible.
        mExitButton = findViewById(R.id.dialog_button_right);
    }

    /**
     * The left button is looked up on every call rather than cached; if the layout has no such id,
     * the call does nothing.
     */
    public void setOnButtonLeftClickListener(View.OnClickListener onClick) {
        View btn = findViewById(R.id.dialog_button_left);
        if (btn != null) {
            btn.setOnClickListener(onClick);
        }
    }

    public void setOnButtonRightClickListener(View.OnClickListener onClick) {
        if (mExitButton != null) {
            mExitButton.setOnClickListener(onClick);
        }
    }


    /**
     * Does nothing at all when the layout has no default container, not even toggling the ad
     * placeholder. true shows the promo and the call-to-action view, hides the ads, and gives the
     * exit button the plain rounded background; false does the reverse and uses the ad
     * call-to-action background.
     */
    public void showDefaultPopup(boolean showDefault){
        if(mDefaultPopupContainer != null){
            if(showDefault){
                mDefaultPopupContainer.setVisibility(View.VISIBLE);
                if(mAdMobContainer != null) mAdMobContainer.setVisibility(View.GONE);
                if(mCtaButton != null) mCtaButton.setVisibility(View.VISIBLE);
                if(mExitButton != null) mExitButton.setBackgroundResource(R.drawable.rounded_corner_dialog_button);
            }else{
                mDefaultPopupContainer.setVisibility(View.GONE);
                if(mAdMobContainer != null) mAdMobContainer.setVisibility(View.VISIBLE);
                if(mCtaButton != null) mCtaButton.setVisibility(View.GONE);
                if(mExitButton != null) mExitButton.setBackgroundResource(com.android.camera2.R.drawable.rounded_corner_dialog_ad_cta);
            }
        }
    }

    // ==============================================================================
    // Native Express Ad
    // ==============================================================================
    public NativeExpressAdView populateNativeExpressAdView(String adID) {
        // Looks the placeholder up again and overwrites the cached field. It returns null when the
        // id is missing; otherwise the caller gets a view that is not yet loaded and must attach a
        // listener and request an ad.
        mAdMobContainer = (ViewGroup) findViewById(R.id.fl_adplaceholder);
        if(mAdMobContainer != null){
            mAdMobContainer.setVisibility(View.VISIBLE);
            mAdMobContainer.setPadding(0, 0, 0, 0);
            NativeExpressAdView adView = new NativeExpressAdView(getContext());
            adView.setVisibility(View.VISIBLE);
            // The AdSize constructor takes density-independent units, so this asks for a 320 by
            // 250 dp slot that fills the placeholder, which has no padding.
            AdSize size = new AdSize(320, 250);
            adView.setAdSize(size);
            adView.setAdUnitId(adID);
            // Clearing the placeholder first keeps a single ad view in it when this method or the
            // banner method is called again.
            mAdMobContainer.removeAllViews();
            mAdMobContainer.addView(adView);
            // The native express creative draws its own call to action, so the dialog's own view
            // is hidden.
            if(mCtaButton != null) mCtaButton.setVisibility(View.GONE);
            return adView;
        }
        return null;
    }


    // ==============================================================================
    // Banner Ad
    // ==============================================================================
    public AdView populateBannerAdView(String adID) {
        // Unlike the native express path, this method does not change the visibility of the
        // placeholder or the call-to-action view; showDefaultPopup controls those.
        mAdMobContainer = (ViewGroup) findViewById(R.id.fl_adplaceholder);
        if(mAdMobContainer != null){
            // 10 dp is converted to pixels on every side, so the medium-rectangle banner sits
            // inset within the placeholder.
            int padding = DisplayUtil.dpToPixel(10);
            mAdMobContainer.setPadding(padding, padding, padding, padding);
            AdView adView = new AdView(getContext());
            adView.setAdUnitId(adID);
            AdSize size = AdSize.MEDIUM_RECTANGLE;
            adView.setAdSize(size);
            mAdMobContainer.removeAllViews();
            mAdMobContainer.addView(adView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return adView;
        }
        return null;
    }


    // ==============================================================================
    // Native Ad
    // ==============================================================================
    public void inflateAd(NativeContentAd nativeContentAd) {

    }

    /**
     * Inflates with no parent, then binds the ad's assets before attaching the view. The
     * placeholder is cast to FrameLayout, so this path relies on fl_adplaceholder being a
     * FrameLayout in the layout.
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd) {
        FrameLayout frameLayout =
                (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_ad_app_install, null);
        populateAppInstallAdView(nativeAppInstallAd, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Same sequence as the app-install version: inflate admob_ad_content, bind the assets, then
     * replace the placeholder's children with this single view.
     */
    public void populateContentAdView(NativeContentAd nativeContentAd) {
        FrameLayout frameLayout =
                (FrameLayout) findViewById(R.id.fl_adplaceholder);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_ad_content, null);
        populateContentAdView(nativeContentAd, adView);

        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView, fills headline, body and
     * call-to-action text unconditionally, and shows price, store, star rating and icon only when
     * the ad supplies them. Views it hides for missing assets use GONE, so they take no space.
     */
    public void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,  NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        // The lifecycle callback only defers to the default onVideoEnd.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        // Registration has to precede the getXxxView calls below, which return the views set here.
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        NativeAd.Image icon = nativeAppInstallAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled, so the native ad is bound
        // to a fully populated view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Registers the content-ad asset views, sets text for headline, body, call to action and
     * advertiser, shows the first image if there is one, and handles the optional logo.
     */
    public void populateContentAdView(NativeContentAd nativeContentAd,  NativeContentAdView adView) {

        // Some assets are guaranteed to be in every NativeContentAd.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used: with three images, only images.get(0) is shown, and with
        // an empty list the image view keeps whatever the layout inflated.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            // A missing logo uses INVISIBLE rather than GONE, so its space in the layout is kept.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }




    private void debugLog(String log) {
    }


    // ==============================================================================
    // Listeners
    // ==============================================================================
    private View.OnClickListener mOnClickedDefault = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppSettings.linkToTopBanner(getContext());
        }
    };

}
