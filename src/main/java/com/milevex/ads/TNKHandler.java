/*
 * Adapts the TNK NativeAdItem to the AdHandler mediation base. onInit keeps a string that loadAd
 * later passes to prepareAd. loadAd creates the item with a listener that passes failure, load,
 * click and show events to the base class. inflateAd copies the icon, title, description, action
 * text and cover into the layout through the base setters, then attaches the layout to the item.
 * destroy detaches it after the base cleanup has run.
 */
package com.milevex.ads;

import android.content.Context;

import com.selnovex.sphere.mediation.AdHandler;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;

public class TNKHandler extends AdHandler {
    public static final String IDENTIFIER = "TNK";

    protected boolean TNK_ENABLE_LOGGING = false;
    protected NativeAdItem mTnkAdItem;
    private String mLogic;

    public TNKHandler(Context context) {
        super(context);
    }

    @Override
    public void onInit(Object initObject) {
        if (initObject instanceof String) {
            mLogic = (String)initObject;
        }

        // The field starts false, so logging is switched on here only if the field is changed
        // before onInit runs.
        if (TNK_ENABLE_LOGGING) {
            setTestMode(true);
        }
    }

    @Override
    public int getNativeAdLayoutId() {
        return R.layout.banner_large_default;
    }

    @Override
    protected boolean loadAd() {
        mTnkAdItem = new NativeAdItem(mContext, 6, new NativeAdListener(){
            @Override
            public void onFailure(int code) {
                String errorMessage;
                switch (code) {
                    // Code -1 is reported as NO_AD; any other code is passed on with its number,
                    // for example "error Code:5".
                    case -1:
                        errorMessage = "NO_AD";
                        break;
                    default:
                        errorMessage = "error Code:" + code;
                        break;
                }
                onLoadFailed(TNKHandler.this, errorMessage);
            }

            @Override
            public void onLoad(NativeAdItem tnkAdItem) {
                onLoaded(TNKHandler.this);
            }

            @Override
            public void onClick() {
                onClicked(TNKHandler.this);
            }

            @Override
            public void onShow() {
                onShow(TNKHandler.this);
            }
        });

        // The string kept by onInit is passed through unchanged; if onInit never received a
        // String, it is null.
        mTnkAdItem.prepareAd(mLogic);
        return true;
    }

    @Override
    protected boolean inflateAd() {
        // Returns false before any loadAd, because there is no item to read from.
        if (mTnkAdItem == null) {
            return false;
        }

        setIcon(mTnkAdItem.getIconImage());
        setTitle(mTnkAdItem.getTitle());
        setDescription(mTnkAdItem.getDescription());
        setAction(mTnkAdItem.getActionText());
        setMainImage(mTnkAdItem.getCoverImage());

        // Attaching comes after the setters so the item takes over a layout that is already
        // filled.
        mTnkAdItem.attachLayout(mLayout);
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mTnkAdItem != null) {
            mTnkAdItem.detachLayout();
        }
    }

    @Override
    public void setTestMode(boolean setTest) {
        // Only toggles the SDK's global logging; ad requests themselves are not changed.
        Logger.enableLogging(setTest);
    }
}
