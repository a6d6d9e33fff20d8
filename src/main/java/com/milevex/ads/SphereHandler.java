/*
 * Adapts a native ad from the sphere SDK to the mediation AdHandler base. loadAd creates the
 * NativeAd and registers mAdListener, which forwards error, load, click and show events to the
 * base callbacks with this handler as their source. inflateAd then fills the inherited mLayout
 * with the ad's title, description, action text and main image and attaches the layout to the ad.
 * It returns false until loadAd has created the ad.
 */
package com.milevex.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovex.sphere.ads.AdError;
import com.selnovex.sphere.ads.AdListener;
import com.selnovex.sphere.ads.NativeAd;
import com.selnovex.sphere.mediation.AdHandler;

public class SphereHandler extends AdHandler {

	public static final String IDENTIFIER = "SPHERE";

	private NativeAd mNativeAd;

	private AdListener mAdListener = new AdListener() {
		@Override
		public void onAdError(NativeAd nativeAd, AdError adError) {
			String message = adError.getErrorMessage();
			onLoadFailed(SphereHandler.this ,message);
		}

		@Override
		public void onAdLoaded(NativeAd nativeAd) {
			onLoaded(SphereHandler.this);
		}

		@Override
		public void onAdClicked(NativeAd nativeAd) {
			onClicked(SphereHandler.this);
		}

		@Override
		public void onAdShow(NativeAd nativeAd) {
			onShow(SphereHandler.this);
		}
	};

	
	public SphereHandler(Context context) {
		super(context);
	}
	
	@Override
	public int getNativeAdLayoutId() {
		return R.layout.banner_large_sphere;
	}
	
	@Override
	public void onInit(Object data) {}

	/**
	 * Always reports true; a failed load reaches the base class only through onAdError, which
	 * passes on the SDK's error message.
	 */
	@Override
	protected boolean loadAd() {
		mNativeAd = new NativeAd(mContext);
		mNativeAd.setAdListener(mAdListener);
		mNativeAd.loadAd();
		return true;
	}
	
	@Override
	protected boolean inflateAd() {
		if(mNativeAd == null) {
			return false;
		}

		mLayout.setVisibility(View.VISIBLE);

		ViewGroup adLayout = mLayout;
		
		setTitle(mNativeAd.getTitle());
		setDescription(mNativeAd.getDescription());
		setAction(mNativeAd.getActionText());

		ImageView iconView = (ImageView)adLayout.findViewById(R.id.native_ad_icon);
		ImageView mainImageView = (ImageView)adLayout.findViewById(R.id.native_ad_main);
		// The main image view is optional in the layout; without it, only the text fields are set
		// before the layout is attached.
		if( mainImageView != null) {
			mNativeAd.displayMainImage(mainImageView);
		}
		mNativeAd.attachAdView(adLayout);
		return true;
	}




	@Override
	public void destroy() {
		super.destroy();
		NativeAd.destroy();
	}

	@Override
	public void setTestMode(boolean isTest) {}

}
