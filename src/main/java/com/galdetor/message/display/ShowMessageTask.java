/*
 * Runs on the UI thread after an image download and opens the window through showNow, filling in
 * the image only once the window is up. On failure it recycles the bitmap and reports an error to
 * the listener.
 */
package com.galdetor.message.display;

import android.graphics.Bitmap;

import com.galdetor.core.adid.SafeRunnable;

class ShowMessageTask extends SafeRunnable {
    final ImageCallback imageCallback;
    final Bitmap bitmap;

    ShowMessageTask(ImageCallback ic, Bitmap bmp) {
        super();

        this.imageCallback = ic;
        this.bitmap = bmp;
    }

    @Override
    public void runSafely() {
        ImageCallback ic = imageCallback;

        if (ic.display.showNow(ic.activity, ic.binder, ic.campaign))
            this.imageCallback.binder.setImage(this.bitmap);
        else {
            if(bitmap != null)
                bitmap.recycle();

            if (ic.display.listener != null)
                ic.display.listener.onError(ic.campaign, "showMessage failed");
        }
    }
}
