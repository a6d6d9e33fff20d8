/*
 * Shows one in-app message at a time. show() first checks that nothing is busy, then on the UI
 * thread builds a MessageBinder for the campaign's content and binds it. If the content has an
 * image URL, the window opens later, once UrlImageLoader delivers the bitmap to ImageCallback and
 * ShowMessageTask; otherwise showNow opens MessageWindow at once. The showing flag, the window's
 * state and the loader's pending requests together keep isBusy() true from the call until the
 * window is dismissed. Each outcome reaches the DisplayListener as onDisplay, onButtonClick,
 * onDismiss or onError.
 */
package com.galdetor.message.display;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galdetor.analytics.session.AppStateHandler;
import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.util.Logger;
import com.galdetor.message.fetch.UrlImageLoader;
import com.galdetor.message.model.Campaign;
import com.galdetor.message.model.MessageContent;

public class InAppMessageDisplay {
    public interface DisplayListener {
        void onButtonClick(Activity activity, Campaign campaign, String url, MessageContent.CloseType closeType);
        void onDismiss(Activity activity, Campaign campaign, boolean isClickDismiss);
        void onDisplay(Activity activity, Campaign campaign);
        void onError(Campaign campaign, String reason);
    }

    private MessageWindow messageWindow;
    private UrlImageLoader imageLoader;
    private boolean showing;

    /**
     * Package-private so that ImageCallback and ShowMessageTask can report results; it may be
     * null, so every use checks it first.
     */
    DisplayListener listener;

    public InAppMessageDisplay(Context context, DisplayListener listener) {
        this.listener = listener;
        messageWindow = new MessageWindow();
        imageLoader = new UrlImageLoader(context);
        showing = false;
    }

    /**
     * Returns true when the message was bound and either its image download was queued or the
     * window opened. Returns false if binding failed, the loader refused the image URL, or showNow
     * failed.
     */
    private boolean tryShow(final Activity activity, final MessageBinder binder, final Campaign campaign) {
        boolean ret = false;

        if(binder.bind(activity, new MessageBinder.ClickListener() {
            @Override
            public void onClick(View view, String url, MessageContent.CloseType closeType) {
                if (listener != null)
                    listener.onButtonClick(activity, campaign, url, closeType);
            }
        })) {
            String imageUrl = binder.getImageUrl();

            if(imageUrl != null) {
                ImageCallback callback = new ImageCallback(this, campaign, activity, binder, imageUrl);
                ret = imageLoader.loadImage(imageUrl, callback);
            } else
                ret = showNow(activity, binder, campaign);
        }

        return ret;
    }

    /**
     * Opens the window on whichever activity AppStateHandler reports as current, replacing the
     * requested activity when the two differ. Fails if that activity is null or finishing, or if
     * the window is already showing.
     */
    boolean showNow(Activity activity, MessageBinder binder, Campaign campaign) {
        String logText = null;
        Activity currentActivity = AppStateHandler.getInstance().getCurrentActivity();

        if(activity != currentActivity) {
            Logger.warn("IAMessageDisplay", "display activity is not focused");
            activity = currentActivity;
        }

        if(activity != null && activity.isFinishing())
            logText = "display activity is finishing";
        else if(activity != null) {
            if (messageWindow.show(activity, binder)) {
                if (listener != null)
                    listener.onDisplay(activity, campaign);

                return true;
            }

            return false;
        } else
            logText = "display activity is null";

        Logger.warn("IAMessageDisplay", logText);
        return false;
    }

    public UrlImageLoader getImageLoader() {
        return imageLoader;
    }

    public void dismiss(Activity activity, Campaign campaign, boolean isClick) {
        if(!messageWindow.isShowing())
            return;

        messageWindow.dismiss();

        if(listener != null)
            listener.onDismiss(activity, campaign, isClick);
    }

    public boolean show(final Activity activity, final Campaign campaign) {
        if(activity == null || campaign == null || campaign.content == null) {
            Logger.error("IAMessageDisplay", "invalid param");
            return false;
        }

        if(isBusy())
            return false;

        showing = true;

        // runFinally clears showing whether binding succeeded or threw; after that, isBusy depends
        // only on the window and any pending image request.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void runSafely() {
                MessageBinder messageBinder = new MessageBinder(activity, campaign.content);

                if(!tryShow(activity, messageBinder, campaign)) {
                    if (listener != null)
                        listener.onError(campaign, "Binding Error");
                }
            }

            @Override
            public void runFinally() {
                showing = false;
            }
        });

        return true;
    }

    public boolean isBusy() {
        return messageWindow.isShowing() ||
                imageLoader.hasPendingRequests() ||
                showing;
    }
}
