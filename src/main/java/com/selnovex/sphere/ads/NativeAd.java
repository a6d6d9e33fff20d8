/*
 * Loads one native banner over HTTP and binds it to an app's views. loadAd checks connectivity,
 * then in a TaskExecutor task runs the shared static setup and sends the ad request;
 * responseCallback parses the reply into banner and notifies the listener. attachAdView installs
 * the click listener and starts impression tracking, guarded by impressionSent, which notifyLoaded
 * resets. Every listener callback is posted to the main looper through handler.
 */
package com.selnovex.sphere.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.selnovex.a.a.a.b.c;
import com.selnovex.a.b.a.h;
import com.selnovex.a.b.d_2;
import com.selnovex.a.b.f_2;
import com.selnovex.a.b.g_2;
import com.selnovex.a.b.l;
import com.selnovex.sphere.core.AppInfo;
import com.selnovex.sphere.core.TaskExecutor;
import com.selnovex.sphere.net.HttpClient;
import com.selnovex.sphere.net.HttpResponse;
import com.selnovex.sphere.net.ResponseCallback;
import com.selnovex.sphere.util.Browser;
import com.selnovex.sphere.util.Logger;
import com.selnovex.sphere.util.NetworkUtil;
import com.selnovex.sphere.tracker.SphereTracker;

/**
 * NativeAd
 * <p/>
 * After creating a new NativeAd, set listener for responding
 * successful and error case.
 * <p/>
 * After loading ad data, attach some view of images and texts.
 */

public class NativeAd {
	static final String TAG = NativeAd.class.getSimpleName();
	/**
	 * Set by sendImpression and cleared by notifyLoaded; while true, trackShow returns without
	 * doing anything.
	 */
	private boolean impressionSent = false;
    /**
     * Bound to the context's main looper in the constructor, so listener callbacks run on the main
     * thread whichever thread notifies.
     */
    private Handler handler;

	Context context;
	AdListener listener;
	View adView;

	/**
	 * Null until a successful response; replaced on each later successful load and left unchanged
	 * when a later load fails.
	 */
	NativeAdData banner;

	/**
	 * Create an instance of NativeAd
	 *
	 * No banner item will be loaded until calling loadAd().
	 */
	public NativeAd(Context context) {
		this.context = context;
        handler = new Handler(context.getMainLooper());
	}

    /**
     * Start an asynchronous download of ad information
     *
     * If successfully loaded, listener.onAdLoaded is called back.
     *
     * After listener.onAdLoaded, make use of the banner data with
     * getIconImage(), getMainImage(), getTitle(), getDescription() ..
     */
    public void loadAd() {
        Logger.info(TAG, "loadAd");

        // The offline check runs on the caller's thread before any task is queued; the error still
        // reaches the listener through handler.
        if (!NetworkUtil.isConnected(context)) {
            notifyError(AdError.NETWORK_ERROR);
            return;
        }

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // Runs the static setup before every request, so loading does not depend on a
                    // prior Sphere.initialize call; the setup returns early whenever g_2.a().b()
                    // is true.
                    initialize(context);

                    HttpClient.create(AppInfo.getAdRequest(context))
                            .execute(responseCallback);
                } catch (Exception e) {
                    // Any exception from setup or from building or starting the request becomes
                    // INTERNAL_ERROR; the tracker check below still runs.
                    Logger.logException(e);
                    notifyError(AdError.INTERNAL_ERROR);
                }

                SphereTracker.checkAndSendAppsEvent(context);
            }
        });
    }

    /**
     * Set the listener for receiving ad events.
     *
     * @param listener an implementation of AdListener that receives ad lifecycle events
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * A transport failure maps to NETWORK_ERROR and a null response or body to INTERNAL_ERROR; a
     * parsed reply that is unsuccessful or has no banner falls through to NO_FILL, since only the
     * success-with-banner branch returns early.
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onError(String error) {
            Logger.error(TAG, "HttpRequest.Callback.onError, " + error);
            notifyError(AdError.NETWORK_ERROR);
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (response == null || response.getBody() == null) {
                notifyError(AdError.INTERNAL_ERROR);
                return;
            }

            NativeAdResponse adResponse = new NativeAdResponse(response.getBody());
            if (adResponse.isSuccess()) {
                if (adResponse.hasBanner()) {
                    banner = adResponse.getBanner();
                    if (banner != null) {
                        banner.printTrace();
                        notifyLoaded();
                        return;
                    }
                }
            } else {
                adResponse.printResponse();
            }

            notifyError(AdError.NO_FILL);
        }
    };

    /**
     * Sends the impression at once if the view is shown, otherwise waits for the next global
     * layout; removing layoutListener first keeps repeated calls from stacking several
     * registrations on one view.
     */
    private void trackShow(View view) {
        Logger.info(TAG, "onAdShow");

        if (impressionSent || view == null) {
            return;
        }

        if (banner != null) {
            removeLayoutListener(view, layoutListener);

            if (view.isShown()) {
                sendImpression(banner);
            } else {
                view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @SuppressWarnings("deprecation")
    final void removeLayoutListener(
            View view, OnGlobalLayoutListener listener) {
        // JELLY_BEAN is API 16, where removeOnGlobalLayoutListener was added; earlier versions
        // only have the deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver()
                .removeGlobalOnLayoutListener(listener);

        } else {
            view.getViewTreeObserver()
                .removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * With no listener set, the error is only logged.
     */
    private void notifyError(final AdError error) {
        Logger.info(TAG, "onAdError, " + error.getErrorMessage());

        if (listener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAdError(NativeAd.this, error);
                }
            });
        }
    }

    /**
     * Marks impressionSent before tracking, so later trackShow calls for the same load do nothing;
     * a null banner returns without marking it.
     */
    private void sendImpression(NativeAdData banner) {
        Logger.debug(TAG, "sendImpression");

        if(banner == null) {
            Logger.error(TAG, "There is no target ad item");
            return;
        }

        impressionSent = true;

        // The impression path passes TYPE_ACTIVATE; notifyClicked passes TYPE_ACTION.
        SphereTracker.sendTrackingEvent(context,
                banner.appPackage, banner.key,
                SphereTracker.TYPE_ACTIVATE);

        if (listener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAdShow(NativeAd.this);
                }
            });
        }
    }

    final void notifyLoaded() {
        Logger.info(TAG, "onAdLoaded");

        // Resetting here lets a freshly loaded banner produce its own impression even if the
        // previous banner's was already sent.
        impressionSent = false;

        if (listener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAdLoaded(NativeAd.this);
                }
            });
        }
    }

    /**
     * clickListener calls this only after Browser.open succeeds; it records install tracking with
     * the banner's dayKey, then an action event, before notifying the listener.
     */
    final void notifyClicked() {
        Logger.info(TAG, "onAdClicked");

        if (banner == null) {
            Logger.error(TAG, "There is no target banner");
            return;
        }

        SphereTracker.addInstallTracking(context,
                banner.appPackage, banner.key, banner.dayKey);

        SphereTracker.sendTrackingEvent(context,
                banner.appPackage, banner.key,
                SphereTracker.TYPE_ACTION);

        if (listener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    /**
     * Unregisters itself on its first layout pass, so a view still hidden at that point sends no
     * impression until trackShow runs again from another attachAdView call.
     */
    private OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Logger.debug(TAG, "onGlobalLayout");
            // Reads adView rather than the view it was registered on, so after attachAdView
            // switches views the check applies to the current one.
            View view = adView;
            if (view == null) {
                return;
            }

            removeLayoutListener(view, this);

            if (view.isShown()) {
                sendImpression(banner);
            }
        }

    };

    /**
     * A failed Browser.open records no click and sends no listener callback.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "onClick");

            if (banner != null) {
                if (Browser.open(context, banner.clickUrl)) {
                    notifyClicked();
                }
            } else {
                Logger.error(TAG, "banner is not loaded");
            }
        }
    };

    public static void destroy() {

    }

    private static d_2 displayOptions;

    /**
     * Synchronized because Sphere.initialize and every loadAd call this from TaskExecutor tasks;
     * the static displayOptions is written only under this lock.
     */
    public static synchronized void initialize(Context context) {

        if (g_2.a().b()) {
            return;
        }

        displayOptions = new f_2()
                .d(true)
                .d();

        l config = new l(context.getApplicationContext());
        config.b(3);
        config.a();
        config.b(new c());
        // 10 * 1024 * 1024 evaluates to 10485760.
        config.f(10 * 1024 * 1024);
        config.a(h.LIFO);
        config.a(displayOptions);

        g_2.a().a(config.c());
    }


    /*
     * Functions for using an Ad
     */
    public void attachAdView(View view) {
        // Detaching the previous view stops it from sending clicks or a delayed impression for
        // this ad; reattaching the same view skips this, so its listeners are not cleared.
        if (adView != null && adView != view) {
            adView.setOnClickListener(null);

            removeLayoutListener(adView, layoutListener);
        }

        adView = view;

        // Now, attach a clickListener and trace impression-check when global-layout
        if (view != null) {

            view.setOnClickListener(clickListener);

            // Before a banner loads only the click listener is set, and notifyLoaded does not
            // start tracking, so impression tracking needs another attachAdView call after the
            // load.
            if (banner != null) {
                trackShow(view);
            }
        }
    }

    /**
     * Independent of banner: the view opens a fixed web page whether or not an ad has loaded.
     */
    public void bindAdInfo(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Browser.openWebPage(context, "http://www.ads-provider.example/adPolicy.html");
                }
            });
        }
    }

    /**
     * Passes the icon URL and view to g_2.a().a; does nothing before a load or for a null view,
     * like displayMainImage.
     */
    public void displayIcon(ImageView view) {
        if (banner != null && view != null) {
            g_2.a()
                    .a(banner.iconUrl, view);
        }
    }

    public void displayMainImage(ImageView view) {
        if (banner != null && view != null) {
            g_2.a()
                    .a(banner.mainImageUrl, view);
        }
    }

    /**
     * Returns null before a banner loads; otherwise returns whatever g_2.a().a yields for the icon
     * URL.
     */
    public Bitmap getIconImage() {
        if (banner == null) {
            return null;
        }

        return g_2.a()
                .a(banner.iconUrl);
    }

    public Bitmap getMainImage() {
        if (banner == null) {
            return null;
        }

        return g_2.a()
                .a(banner.mainImageUrl);
    }

    /**
     * The text getters return null before the first successful load and the latest banner's fields
     * afterwards.
     */
    public String getTitle() {
        if (banner != null) {
            return banner.bannerTitle;
        }

        return null;
    }

    public String getDescription() {
        if (banner != null) {
            return banner.description;
        }

        return null;
    }

    public String getActionText() {
        if (banner != null) {
            return banner.clickText;
        }

        return null;
    }
}
