/*
 * Transparent, title-less dialog built on dialog_native_layout, with an optional title, a main
 * image, a body area for caller views and two buttons. Callers fill it through the setters after
 * construction, since the constructor has already set the content view; the main image's height is
 * fixed when the dialog is shown.
 */
package com.android.jcam.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.macaron.R;

public class NativeDialog extends Dialog {

    public NativeDialog(Context context) {
        // The content view is set here, so every findViewById in the setters can reach the
        // layout's views right after construction.
        super(context, android.R.style.Theme_Dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_native_layout);

        // fit the main image height to the drawable's aspect ratio once the dialog is laid out
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView mainView = (ImageView) findViewById(R.id.dialog_main_image);
                if(mainView == null) return;

                int width = mainView.getWidth();
                int height;
                // A zero width means the image has not been laid out yet, and the height is left
                // alone.
                if(width > 0) {
                    // Default height is 60% of the width: a 1000 px wide image gets 600 px.
                    height = (int) (((float) width) * 0.6f);
                    Drawable drawable = mainView.getDrawable();
                    if(drawable != null) {
                        int srcWidth = drawable.getIntrinsicWidth();
                        int srcHeight = drawable.getIntrinsicHeight();
                        // Drawables without an intrinsic size report -1, which this check skips,
                        // keeping the 60% default.
                        if (srcWidth > 0 && srcHeight > 0) {
                            // The drawable's own aspect ratio wins when it has one: a 400x300
                            // drawable in a 1000 px wide view gives 1000 * 300 / 400 = 750 px.
                            // Multiplying first keeps integer division from truncating the ratio
                            // to zero.
                            height = width * srcHeight / srcWidth;
                            float ratio = ((float)srcHeight)/srcWidth;
                            Log.e("NativeDialog", "new ratio = "+ratio);
                        }
                    }
                    ViewGroup.LayoutParams params = mainView.getLayoutParams();
                    params.height = height;
                    mainView.setLayoutParams(params);
                }
            }
        });


    }

    public void setMainImage(int resId, View.OnClickListener listener) {
        ImageView mainView = (ImageView) findViewById(R.id.dialog_main_image);
        if(mainView != null) {
            mainView.setImageResource(resId);
            mainView.setOnClickListener(listener);
        }
    }

    /**
     * Inflating with the body as root attaches the new views to it, and the returned view is the
     * body itself, not the inflated layout root.
     */
    public View setView(int layoutId) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.dialog_body);

        return getLayoutInflater().inflate(layoutId, layout);
    }

    /**
     * The view is stretched to the body's width and sized to its own height.
     */
    public View setView(View v) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        ViewGroup layout = (ViewGroup) findViewById(R.id.dialog_body);

        layout.addView(v, params);

        return v;
    }

    /**
     * The title and its divider line are both made visible here, so calling this is what reveals
     * them.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView view = (TextView) findViewById(R.id.dialog_title);
        view.setVisibility(View.VISIBLE);
        view.setText(title);
        findViewById(R.id.dialog_title_line).setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setOnButtonLeftClickListener(View.OnClickListener onButtonClickListener) {
        Button button = (Button) findViewById(R.id.dialog_button_left);
        button.setOnClickListener(onButtonClickListener);
    }

    public void setOnButtonRightClickListener(View.OnClickListener onButtonClickListener) {
        Button button = (Button) findViewById(R.id.dialog_button_right);
        button.setOnClickListener(onButtonClickListener);
    }

    /**
     * These overloads also replace the button label with the given string resource.
     */
    public void setOnButtonLeftClickListener(int stringResId, View.OnClickListener onButtonClickListener) {
        Button button = (Button) findViewById(R.id.dialog_button_left);
        button.setText(stringResId);
        button.setOnClickListener(onButtonClickListener);
    }

    public void setOnButtonRightClickListener(int stringResId, View.OnClickListener onButtonClickListener) {
        Button button = (Button) findViewById(R.id.dialog_button_right);
        button.setText(stringResId);
        button.setOnClickListener(onButtonClickListener);
    }
}
