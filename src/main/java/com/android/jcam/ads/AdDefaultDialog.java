package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.macaron.R;

/**
 * A borderless dialog built from an ad layout, filled by the setters below. Apart from the close,
 * right-button and resize lookups, each setter assumes its view exists in the layout.
 */
public class AdDefaultDialog extends Dialog {
    public AdDefaultDialog(Context context) {
        this(context, R.layout.native_ad_unit);
    }

    public AdDefaultDialog(Context context, int layoutResId) {
        super(context, android.R.style.Theme_Dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);

        // cancel() rather than dismiss(), so any OnCancelListener runs when the close view is
        // tapped.
        View close = findViewById(R.id.dialog_close);
        if (close != null) {
            close.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
        }

        // The image width is only known once the view is laid out, so the height is fixed at show
        // time. A width of 0 leaves the height as it is.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView mainView = (ImageView)findViewById(R.id.native_ad_image);
                if (mainView != null) {
                    int width = mainView.getWidth();

                    if (width > 0) {
                        // default value: 16:9 size
                        int height = (int)(width * 0.5625f);

                        Drawable mainDrawable = mainView.getDrawable();
                        if (mainDrawable != null) {
                            int originWidth = mainDrawable.getIntrinsicWidth();
                            int originHeight = mainDrawable.getIntrinsicHeight();
                            if (originWidth > 0 && originHeight > 0) {
                                // This keeps the drawable's aspect ratio in integer math. A
                                // 400×300 drawable at width 1080 gives 810.
                                height = width * originHeight / originWidth;
                            }
                        }

                        ViewGroup.LayoutParams params = mainView.getLayoutParams();
                        params.height = height;
                        mainView.setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * Set main icon
     * @param icon resource id
     */
    public void setIcon(int icon) {
        ((ImageView)findViewById(com.android.camera2.R.id.native_ad_icon)).setImageResource(icon);
    }

    /**
     * Set main icon
     * @param icon bitmap
     */
    public void setIcon(Bitmap icon) {
        // Unlike setIcon(int), this also makes the icon visible.
        ImageView iconView = (ImageView)findViewById(com.android.camera2.R.id.native_ad_icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageBitmap(icon);
    }

    /**
     * Set main title
     * @param title resource id
     */
    @Override
    public void setTitle(int title) {
        ((TextView)findViewById(com.android.camera2.R.id.native_ad_title)).setText(title);
    }

    /**
     * Set main title
     * @param title string
     */
    public void setTitle(String title) {
        ((TextView)findViewById(com.android.camera2.R.id.native_ad_title)).setText(title);
    }

    /**
     * Set description
     * @param description resource id
     */
    public void setDescription(int description) {
        ((TextView)findViewById(R.id.native_ad_body)).setText(description);
    }

    /**
     * Set description
     * @param description string
     */
    public void setDescription(String description) {
        ((TextView)findViewById(R.id.native_ad_body)).setText(description);
    }

    /**
     * Set main image
     * @param mainImage main image
     */
    public void setMainImage(int mainImage) {
        ((ImageView)findViewById(R.id.native_ad_image)).setImageResource(mainImage);
    }

    /**
     * Set main image
     * @param mainImage main image
     */
    public void setMainImage(Bitmap mainImage) {
        ((ImageView)findViewById(R.id.native_ad_image)).setImageBitmap(mainImage);
    }

    /**
     * Set Call To Action button text and its action
     * @param ctaText call to action text
     * @param listener action listener
     */
    public void setCallToActionButton(String ctaText, View.OnClickListener listener) {
        Button button = (Button)findViewById(com.android.camera2.R.id.native_ad_call_to_action);
        button.setVisibility(View.VISIBLE);
        button.setText(ctaText);

        // The listener goes on the button and on the whole content layout, so a tap anywhere in
        // the ad area triggers it.
        button.setOnClickListener(listener);
        getLayout().setOnClickListener(listener);
    }

    /**
     * Show Default Ad indicator icon or not
     * @param isShow
     */
    public void showAdIndicator(boolean isShow) {
        // GONE also removes the indicator's space from the layout.
        findViewById(R.id.ad_bg).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * @return Whole content layout
     */
    public ViewGroup getLayout() {
        return (ViewGroup)findViewById(R.id.ad_unit);
    }

    /**
     * Set action for the right button in the dialog
     * @param listener
     */
    public void setOnButtonRightClickListener(View.OnClickListener listener) {
        View button = findViewById(R.id.dialog_button_right);
        // The right button is optional in the layout, and without it this does nothing.
        if (button != null) button.setOnClickListener(listener);
    }
}
