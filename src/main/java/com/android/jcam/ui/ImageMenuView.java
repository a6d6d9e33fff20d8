package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
    private static final int ICON_MAX_HEIGHT_DP = 48;
    private ImageMenuItem mItem;
    private boolean mIsNewItem;

    public interface OnMenuClickedListener {
        void onMenuClicked(ImageMenuView view, ImageMenuItem item);
    }

    /**
     * add is true to put the entry in the favorite area, false to take it out; sync is true when
     * the change is also to be stored.
     */
    public interface OnFavoriteChangedListener {
        boolean onFavoriteChanged(ImageMenuView view, boolean add, boolean sync);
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
        BitmapDrawable icon = null;
        if (bitmap != null) {
            // Large images, such as the 512 pixel wide hashtag stickers, are shown at most
            // ICON_MAX_HEIGHT_DP high.
            icon = new BitmapDrawable(getResources(), bitmap);
            float scale = Math.min(1, ICON_MAX_HEIGHT_DP * getResources().getDisplayMetrics().density / icon.getIntrinsicHeight());
            icon.setBounds(0, 0, Math.round(icon.getIntrinsicWidth() * scale), Math.round(icon.getIntrinsicHeight() * scale));
        }
        setCompoundDrawables(null, icon, null, null);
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

    public boolean isNewItem() {
        return mIsNewItem;
    }

    /**
     * Shows or hides the "new" mark, a red dot in the top right corner.
     */
    public void setNewItemVisible(boolean visible) {
        mIsNewItem = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsNewItem) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            float radius = getResources().getDisplayMetrics().density * 4;
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
