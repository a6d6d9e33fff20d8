package com.selnovex.sphere.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.milevex.ads.util.NetworkUtil;
import com.selnovex.sphere.mediation.util.LogUtil;

/**
 * Loads and displays ads from the registered ad handlers
 */
public class AdsController implements OnAdListener {

    private static final String TAG = "AdsController";

    private static final boolean RUN_TEST_MODE = false;
    private static final long RUN_TEST_INTERVAL = 5 * 1000;

    private static final int REFRESH_INTERVAL_SEC = 60 * 5; // Default interval

    private final Context mContext;
    private AdHandlerManager mAdHandlerManager;

    private AdHandler mAdHandler;
    private ViewGroup mAdsContainer;
    private OnAdControlListener mListener;

    private long mLoadedTime;
    private int mNextIndex;

    private boolean mIsLoaded = false;
    private boolean mIsLoading = false;
    private boolean mIsResumed = false;
    private boolean mIsDestroyed = false;

    public AdsController(Context context, ViewGroup adsContainer) {
        mContext = context;
        mAdsContainer = adsContainer;
        mAdHandlerManager = new AdHandlerManager(mContext, mAdsContainer, this);
        mLoadedTime = 0;
        mNextIndex = 0;
    }

    public void setListener(OnAdControlListener listener) {
        mListener = listener;
    }

    public void clearAllAdHandlers() {
        mAdHandlerManager.clear();
    }

    public void registerAdHandler(String adProviderName, Class<? extends AdHandler> handlerClass, Object param) {
        mAdHandlerManager.addHandler(adProviderName, handlerClass, param);
    }

    public boolean loadNativeAd() {
        LogUtil.v(TAG, "startLoadAds");
        return reloadAd(REFRESH_INTERVAL_SEC);
    }

    private boolean reloadAd(long refreshIntervalSec) {
        if (needRefresh(refreshIntervalSec)
                && !mIsLoading) { // 로딩중이 아닐 때만 새로 로딩한다.
            // Each refresh starts from the highest-priority handler.
            mNextIndex = 0;
            if (!loadAds()) {
                // 광고 로딩에 실패
                if (mListener != null) {
                    mListener.onAdLoadFailed();
                }
                return false;
            }
        } else {
            // refresh 를 하지 않아도 실패한 것으로 여겨지지 않는다.
            // 광고 실패한 경우는 오직 로딩을 시도했는데 실패한 경우로만 정의하였다.
        }
        return true;
    }

    /**
     * Load the next ad handler in priority order
     * return is success to start loading
     */
    private boolean loadAds() {
        // No network counts as failure without moving the index.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return false;
        }
        if (mIsLoading) { // 로딩중이면 걍 성공을 리턴한다.
            return true;
        }

        AdHandler nextAds = getNextAds();
        if (nextAds != null) {
            LogUtil.i(TAG, "load Ad: " + nextAds.TAG);
            mIsLoading = true;
            // Posting runs load() on the main thread. mIsLoading stays true until onLoaded or
            // onLoadFailed clears it.
            mMainHandler.post(nextAds);
            return true;
        }

        return false;
    }

    /**
     * Skips entries whose handler could not be built. Past the end it resets to 0 and returns
     * null, which ends the round and makes loadAds() report failure.
     */
    private AdHandler getNextAds() {
        if (mNextIndex >= mAdHandlerManager.count()) {
            // 끝까지 갔으니 인덱스를 초기화한다.
            mNextIndex = 0;
            return null;
        }
        AdHandler adHandler = null;
        for (int i = mNextIndex; i < mAdHandlerManager.count(); i++) {
            adHandler = mAdHandlerManager.getHandler(i);
            if (adHandler != null) {
                mNextIndex = i + 1; // next index
                break;
            }
        }
        if (adHandler == null) { // 마지막 인덱스가 널이면 초기화
            mNextIndex = 0;
        }
        return adHandler;
    }

    private boolean needRefresh(long refreshIntervalSec) {
        if (refreshIntervalSec > 0) {
            long loadedInterval = System.currentTimeMillis() - mLoadedTime;
            LogUtil.d(TAG, "needRefresh, loaded time: " + loadedInterval);
            // The default 300 s is 300,000 ms. mLoadedTime starts at 0, so the first call always
            // refreshes; a non-positive interval always refreshes.
            if (loadedInterval > refreshIntervalSec * 1000) {
                return true;
            }
            return false;
        }
        return true;
    }

    //
    // Lifecycle - app component :Activity/Fragment
    //

    /**
     * Resume
     */
    public void onResume() {
        mIsResumed = true;
    }

    /**
     * Pause
     */
    public void onPause() {
        mIsResumed = false;
    }

    /**
     * Destroy
     */
    public void onDestroy() {
        // Stops onLoadFailed from trying further handlers.
        mIsDestroyed = true;
        if (mAdHandler != null) {
            mAdHandler.destroy();
            mAdHandler = null;
        }
        mNextIndex = 0; // 초기화
        mLoadedTime = 0;
    }

    //
    // Handle load ad with UI thread
    //

    private Runnable mTestModeRunnable = new Runnable() {
        @Override
        public void run() {
            // Helpful for test ad rendering
            mLoadedTime = 0;
            // Clearing the load time makes the next refresh check pass.
            loadAds();
        }
    };

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    //
    // Ad Listeners
    //

    /*
        광고 데이터 로딩이 성공하면, 바로 콜백을 호출한다.
     */
    @Override
    public void onLoaded(AdHandler handler) {
        LogUtil.i(TAG, "onLoaded, " + handler.getName());
        // A load that ends after destroy is released instead of shown.
        if (mIsDestroyed) {
            mIsLoading = false;
            handler.destroy();
            return;
        }
        mLoadedTime = System.currentTimeMillis();
        mIsLoaded = true;
        mIsLoading = false;

        // Notify load complete.
        if (mListener != null) {
            mListener.onAdLoaded(handler);
        }

        // Reset so the next refresh begins again at top priority.
        mNextIndex = 0; // 초기화

        // Loaded Ad content
        if (mAdHandler != null && mAdHandler != handler) {
            // Destroy last ad.
            mAdHandler.destroy();

            // The old ad's views are removed before the new handler's display() adds its own, so
            // only one ad stays in the container.
            if (mAdsContainer.getChildCount() > 0) {
                mAdsContainer.removeAllViews();
            }
        }

        mAdHandler = handler;

        // Show Ads after added all view
        handler.display();
    }

    /*
        광고 실패 콜백.
        로딩 시나리오가 실패할 때 이곳으로 넘어온다
        다음 광고 순위로, 계속 로딩 시나리오를 시도한다.
     */
    @Override
    public void onLoadFailed(AdHandler handler, String errorMsg) {
        if (handler != null) {
            LogUtil.i(TAG, "onLoadFailed, " + handler.getName() + ", error:" + errorMsg);
        }

        mIsLoading = false;
        // After destroy no further handler is tried, but the listener is still told loading
        // failed.
        if (mIsDestroyed) {
            LogUtil.d(TAG, "onLoadFailed, paused");
            // 멈춰
        } else if (loadAds()) { // 시도하고 성공하면 인정
            return;
        }

        // We cannot display ads
        if (mListener != null) {
            mListener.onAdLoadFailed();
        }
    }

    @Override
    public void onShow(AdHandler handler) {
        if (mListener != null) {
            mListener.onAdShow(handler);
        }
    }

    @Override
    public void onClicked(AdHandler handler) {
        if (mListener != null) {
            mListener.onAdClicked(handler);
        }
    }

    public interface OnAdControlListener {
        void onAdLoaded(AdHandler handler);

        void onAdShow(AdHandler handler);

        void onAdClicked(AdHandler handler);

        void onAdLoadFailed();
    }
}
