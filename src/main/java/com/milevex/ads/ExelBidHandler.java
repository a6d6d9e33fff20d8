/*
 * Adapts the ExelBid native ad SDK to the AdHandler mediation base. onInit stores the unit id, and
 * loadAd builds an ExelBidNative with this object as its listener, configures it and starts the
 * request. inflateAd then binds the SDK to view ids inside mLayout and shows the ad. The SDK's
 * callbacks go to the base class's onLoaded, onLoadFailed, onShow and onClicked. setTestMode only
 * has an effect if it is called before loadAd, because the flag is read while the request is being
 * built.
 */
package com.milevex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.onnuridmc.exelbid.ExelBidNative;
import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.NativeAsset;
import com.onnuridmc.exelbid.common.NativeImageControllor;
import com.onnuridmc.exelbid.common.NativeViewBinder;
import com.onnuridmc.exelbid.common.OnAdNativeListener;
import com.selnovex.sphere.mediation.AdHandler;

public class ExelBidHandler extends AdHandler implements OnAdNativeListener  {

    public static final String IDENTIFIER = "EXELBID";
    private boolean mIsTestMode = false;
    private ExelBidNative mExelBidNativeAd;
    private String mUnitId;
    protected static final boolean EXELBID_TEST_MODE = false;

    public ExelBidHandler(Context context) {
        super(context);
    }

    @Override
    public void onInit(Object initObject) {
        // A non-String init object is ignored, so mUnitId keeps its previous value, which is null
        // on first use.
        if (initObject instanceof String) {
            mUnitId = (String)initObject;
        }
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_default;
    }

    @Override
    protected boolean loadAd() {
        // Each load creates a new SDK object, so a later inflateAd binds whichever request was
        // started last.
        mExelBidNativeAd = new ExelBidNative(mContext, mUnitId, this);
        mExelBidNativeAd.setNativeImageController(new NativeImageControllor() {
            @Override
            public Bitmap mainImageDisplay(Bitmap bitmap, int width, int height) {
                return bitmap;
            }

            @Override
            public Bitmap iconImageDisplay(Bitmap bitmap, int width, int height) {
                // The icon is rounded only when a layout exists and the reported size is positive;
                // otherwise the bitmap passes through unchanged.
                if (mLayout != null && bitmap != null && width > 0 && height > 0) {
                    ImageView adIconImage = (ImageView) mLayout.findViewById(R.id.native_ad_icon);
                    if (adIconImage != null) {
                        adIconImage.setVisibility(View.VISIBLE);
                    }

                    // The radius is 10 dp and all four flags are false, so every corner stays
                    // rounded. The helper recycles the incoming bitmap unless its output
                    // allocation fails, so only the returned value may be used.
                    bitmap = Utils.getRoundedCornerBitmap(mContext, bitmap, 10, width, height, false, false, false, false);
                }
                return bitmap;
            }
        });

        //필요한 미디어타입 지정
        mExelBidNativeAd.setRequiredAsset(new NativeAsset[] {NativeAsset.MAINIMAGE});

        //테스트시 테스트모드 설정
        if (mIsTestMode)
            mExelBidNativeAd.setTestMode(true);


        mExelBidNativeAd.loadAd();

        return true;
    }


    @Override
    protected boolean inflateAd() {
        // Returns false if loadAd has not run yet, because there is nothing to bind.
        if (mExelBidNativeAd == null) {
            return false;
        }

        mExelBidNativeAd.setNativeViewBinder(
                new NativeViewBinder.Builder(mLayout)
                .mainImageId(R.id.native_ad_main).callToActionButtonId(R.id.native_ad_call_to_action)
                .titleTextViewId(R.id.native_ad_title).textTextViewId(R.id.native_ad_description).iconImageId(R.id.native_ad_icon)
                .build());

        mExelBidNativeAd.show();

        return true;
    }

    @Override
    public void onFailed(ExelBidError error) {
        // Placeholder text used when the SDK reports a failure without an error object.
        String errorMessage = "O null";

        if (error != null) {
            errorMessage = error.toString();
        }

        onLoadFailed(this, errorMessage);
    }

    @Override
    public void onShow() {
        onShow(this);
    }

    @Override
    public void onClick() {
        onClicked(this);
    }

    @Override
    public void onLoaded() {
        onLoaded(this);
    }

    @Override
    public void setTestMode(boolean setTest) {
        this.mIsTestMode = setTest;
    }
}
