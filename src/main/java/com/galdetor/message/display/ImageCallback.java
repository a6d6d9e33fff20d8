/*
 * Receives the result of an image download started by InAppMessageDisplay. When a bitmap arrives,
 * it passes the bitmap and the bound message to ShowMessageTask on the activity's UI thread. A
 * null bitmap is reported to the display listener as an error instead. A cancellation is only
 * logged, so the listener hears nothing in that case.
 */
package com.galdetor.message.display;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galdetor.core.util.Logger;
import com.galdetor.message.fetch.UrlImageLoader;
import com.galdetor.message.model.Campaign;

class ImageCallback implements UrlImageLoader.ImageLoadCallback {
    final InAppMessageDisplay display;
    final Campaign campaign;
    final Activity activity;
    final MessageBinder binder;
    final String url;

    ImageCallback(InAppMessageDisplay display, Campaign campaign, Activity activity, MessageBinder binder, String url) {
        this.display = display;
        this.campaign = campaign;
        this.activity = activity;
        this.binder = binder;
        this.url = url;
    }

    @Override
    public void onCancel() {
        if(Logger.isInfoEnabled())
            Logger.info("IAMessageDisplay", "onCancel, campaign:" + (this.campaign != null ? this.campaign.campaignId : "null"));
    }

    @Override
    public void onComplete(final Bitmap bitmap) {
        if(Logger.isInfoEnabled())
            Logger.info("IAMessageDisplay", "onComplete, campaign:" + (this.campaign != null ? this.campaign.campaignId : "null"));

        if(bitmap != null) {
            if(Logger.isDebugEnabled())
                Logger.debug("IAMessageDisplay", "bitmap width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());

            // onComplete is called from the task that UrlImageLoader submits, so opening the
            // window is moved onto the UI thread with runOnUiThread.
            activity.runOnUiThread(new ShowMessageTask(this, bitmap));
        } else {
            if(display.listener != null)
                display.listener.onError(campaign, "Invalid image. url=" + url);
        }
    }
}
