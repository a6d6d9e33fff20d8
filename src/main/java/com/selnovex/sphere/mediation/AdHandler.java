package com.selnovex.sphere.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.ads.R;

/**
 * Base for one ad source. As a Runnable it can be posted so load() runs on that thread. As an
 * OnAdListener it updates its own state before forwarding events to mListener.
 */
public abstract class AdHandler implements Runnable, OnAdListener {
    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_PROFILING = false;

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected ViewGroup mContainer;
    protected ViewGroup mLayout;
    protected OnAdListener mListener;
    private AdState mState;

    private long mLoadedTime = 0;
    private long mLoadStartTime;

    /**
     * 1000 * 60 * 30 = 1,800,000 ms; a loaded ad older than this no longer counts as loaded.
     */
    public static final long DEFAULT_VALID_LIMIT_TIME = 1000 * 60 * 30; // 30m

    public AdHandler(Context context) {
        mContext = context;
        mState = AdState.NO_AD;
    }

    /**
     * If you need initialization, perform it here.
     *
     * @param param
     */
    protected abstract void onInit(Object param);

    /**
     * Resourced id of layout to display
     *
     * @return id
     */
    protected abstract int getNativeAdLayoutId();

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setListener(OnAdListener listener) {
        mListener = listener;
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(mContext);
    }

    /**
     * Run on UI thread
     *
     * @param r
     */
    protected void runOnUiThread(Runnable r) {
        // Uses the container's queue when one is set, otherwise the main looper.
        if (mContainer != null) {
            mContainer.post(r);
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * TAG comes from the runtime subclass and every "Handler" is removed, so e.g. FooHandler
     * reports "Foo".
     */
    public String getName() {
        return TAG.replace("Handler", "");
    }

    public void setTestMode(boolean isTestMode) {
        // Override on child test mode
    }

    /**
     * If your SDK library provides Pause feature, Override the method.
     */
    public void onPause() {
        // Override on child
    }

    /**
     * If your SDK library provides Resume feature, Override the method.
     */
    public void onResume() {
        // Override on child
    }

    /**
     * Finishing check used by display().
     *
     * @return finishing
     */
    protected boolean isFinishing() {
        return false;
    }

    public void setIcon(int resId) {
        setImage(R.id.native_ad_icon, resId);
    }

    public void setIcon(Bitmap bmp) {
        setImage(R.id.native_ad_icon, bmp);
    }

    public void setAction(int resId) {
        setText(R.id.native_ad_call_to_action, resId);
    }

    public void setAction(String text) {
        if (text != null) {
            setText(R.id.native_ad_call_to_action, text);
        }
    }

    public String getTitle() {
        return getText(R.id.native_ad_title);
    }

    public String getDescription() {
        return getText(R.id.native_ad_description);
    }

    public void setTitle(int resId) {
        setText(R.id.native_ad_title, resId);
    }

    public void setTitle(String title) {
        setText(R.id.native_ad_title, title);
    }

    public void setDescription(int resId) {
        setText(R.id.native_ad_description, resId);
    }

    public void setDescription(String description) {
        setText(R.id.native_ad_description, description);
    }

    public void setMainImage(int resId) {
        setImage(R.id.native_ad_main, resId);
    }

    public void setMainImage(Bitmap bmp) {
        setImage(R.id.native_ad_main, bmp);
    }

    // Ad State

    public enum AdState {
        NO_AD, LOADING, LOADED
    }

    /**
     * The load time is stamped only on LOADED; isLoaded() measures expiry from it.
     */
    protected void setState(AdState state) {
        if (state == AdState.LOADED) {
            mLoadedTime = System.currentTimeMillis();
        }
        mState = state;
    }

    public boolean isLoading() {
        return (mState == AdState.LOADING);
    }

    /**
     * An expired ad reports false but its state stays LOADED, so load() still proceeds because it
     * only checks for LOADING.
     */
    public boolean isLoaded() {
        boolean isLoaded = (mState == AdState.LOADED);
        if (isLoaded) {
            if (isLastAdValid()) {
                return true;
            }

            debugLog("loaded time is invalid, about ms:" + (System.currentTimeMillis() - mLoadedTime));
        }

        return false;
    }
    /*
    get Text From view
     */
    private String getText(int id) {
        if (mLayout != null) {
            try {
                TextView textView = (TextView) mLayout.findViewById(id);
                if (textView != null) {
                    return textView.getText().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty string, not null, when the layout or view is missing or the lookup throws.
        return "";
    }

    private void setText(int id, int resId) {
        if (mContext != null) {
            setText(id, mContext.getString(resId));
        }
    }

    private void setText(int id, String text) {
        if (mLayout == null) {
            return;
        }

        TextView tv = (TextView) mLayout.findViewById(id);
        if (tv != null) {
            tv.setText(text);

            // A null text clears the view but leaves its visibility alone; views are only ever
            // made visible here.
            if (text != null) {
                tv.setVisibility(View.VISIBLE); // Show if set text.
            }
        }
    }

    private void setImage(int id, Bitmap bmp) {
        if (mLayout == null) {
            return;
        }

        ImageView iv = (ImageView) mLayout.findViewById(id);
        if (iv != null) {
            iv.setImageBitmap(bmp);

            if (bmp != null) {
                iv.setVisibility(View.VISIBLE); // Show if set image.
            }
        }
    }

    private void setImage(int id, int resId) {
        if (mLayout == null) {
            return;
        }

        ImageView iv = (ImageView) mLayout.findViewById(id);
        if (iv != null) {
            iv.setImageResource(resId);

            // Ids not above zero are still set but do not make the view visible.
            if (resId > 0) {
                iv.setVisibility(View.VISIBLE); // Show if set image.
            }
        }
    }


    private boolean isLastAdValid() {
        return System.currentTimeMillis() - mLoadedTime < DEFAULT_VALID_LIMIT_TIME;
    }

    // Lifecycle

    public boolean load() {
        debugLog("load");
        // A call while loading starts no second request and reports true.
        if (isLoading()) {
            debugLog("already loading");
            return true;
        }
        setState(AdState.LOADING);

        boolean started = false;

        // loadAd() may already have called onLoaded or onLoadFailed before returning, so the state
        // is reset only if still LOADING. Errors are caught too, so any throw leaves NO_AD.
        try {
            started = loadAd();

            // If loading ad is failed
            // and the ad state is still LOADING,
            // then set state of NO AD.
            if (!started && mState == AdState.LOADING) {
                setState(AdState.NO_AD);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Update state.
            setState(AdState.NO_AD);
        } catch (Error error) {
            error.printStackTrace();
            // Update state.
            setState(AdState.NO_AD);
        }

        return started;
    }


    /**
     * Returns false without touching views unless the ad is loaded and fresh, a container is set,
     * and isFinishing() is false.
     */
    public boolean display() {
        debugLog("display");
        // If ad data is not loaded
        if (!isLoaded()) {
            return false;
        }

        // nothing to do if container is null
        if (mContainer == null) {
            return false;
        }

        // Nothing to do if context is finishing
        if (mContext != null && isFinishing()) {
            return false;
        }

        // Inflate native layout if not created yet
        if (mLayout == null) {
            int layoutId = getNativeAdLayoutId();
            if (layoutId > 0) {
                // Inflated against the container for its layout params but not attached; it is
                // added once below.
                mLayout = (ViewGroup) getInflater().inflate(layoutId, mContainer, false);
            }
        }

        // Add contents layout to the container
        if (mLayout != null && mLayout.getParent() == null) {
            mContainer.addView(mLayout);
        }

        return inflateAd();
    }

    /**
     * Obtain the ad object, you have to handle ad view rendering.
     * The system will draw as the layout system.
     *
     * @return true if inflating ad and drawing is successful
     */
    protected abstract boolean inflateAd();

    /**
     * Load ad with each AD sdk.
     *
     * @return if success start loading not finished loading
     */
    protected abstract boolean loadAd();

    public void destroy() {
        debugLog("destroy");
        if (mContainer != null && mLayout != null) {
            // Dropping the layout makes the next display() inflate a fresh one.
            mContainer.removeView(mLayout);
            mLayout = null;
        }
        setState(AdState.NO_AD);
    }

    //
    // Native Ad Listeners
    //

    @Override
    public void onLoaded(AdHandler handler) {
        debugLog("onLoaded");
        // State is set before forwarding, so a listener that calls display() sees the ad as
        // loaded.
        setState(AdState.LOADED);
        if (mListener != null) {
            mListener.onLoaded(handler);
        }
    }

    @Override
    public void onLoadFailed(AdHandler handler, String errorMsg) {
        debugLog("onLoadFailed");
        setState(AdState.NO_AD);
        if (mListener != null) {
            mListener.onLoadFailed(handler, errorMsg);
        }
    }

    @Override
    public void onShow(AdHandler handler) {
        debugLog("onShow");
        if (mListener != null) {
            mListener.onShow(handler);
        }
    }

    @Override
    public void onClicked(AdHandler handler) {
        debugLog("onClicked");
        if (mListener != null) {
            mListener.onClicked(handler);
        }
    }

    //
    // Runnable
    //
    @Override
    public void run() {
        load();
    }

    /**
     * Instance logging does nothing; the static variant below logs only when DEBUG_LOG is set.
     */
    protected void debugLog(String msg) {
    }

    public String getTag(){
        return TAG;
    }
    protected static void debugLog(String tag, String msg) {
        if (DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }
}
