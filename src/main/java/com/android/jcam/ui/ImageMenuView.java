package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.milevex.macaron.submenu.ImageMenuItem;

/**
 * One menu entry: the item's image with its name, if it has one, below it.
 */
public class ImageMenuView extends TextView {
    private ImageMenuItem mItem;

    public interface OnMenuClickedListener {
        void onMenuClicked(ImageMenuView view, ImageMenuItem item);
    }

    public ImageMenuView(Context context) {
        this(context, null);
    }

    public ImageMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setItem(ImageMenuItem item) {
        mItem = item;
    }

    public ImageMenuItem getItem() {
        return mItem;
    }

    public void updateIcon() {
        if (mItem == null) {
            return;
        }
        Bitmap bitmap = mItem.getMenuBitmap(getContext());
        setCompoundDrawablesWithIntrinsicBounds(null,
                bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), null, null);
        setText(mItem.getName(getContext()));
    }

    public void setOnMenuClickedListener(final OnMenuClickedListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClicked(ImageMenuView.this, mItem);
                }
            }
        });
    }
}
