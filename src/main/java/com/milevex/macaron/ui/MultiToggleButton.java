/*
 * An image button that cycles through a list of drawables, one per state, advancing on each click.
 * The list comes from an array resource named by the images XML attribute and is read only by the
 * two-argument constructor; the other constructors leave it null, so clicks change nothing. Each
 * index change, from a click or from setSelectIndex, sets the image and reports the new index to
 * the listener, marking clicks as made by the user.
 */
package com.milevex.macaron.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.milevex.macaron.R;

/**
 * 最简单的可变形的按钮: 通过click方法，变换按钮图片
 */
public class MultiToggleButton extends ImageButton {
	
	@SuppressWarnings("unused")
	private static final String TAG = "MultiToggleButton";
	
	private int[] mImageIds;
	private int mSelectIndex = 0;
	private OnSelectedChangeListener mSelectedChangeListener;
	
	public MultiToggleButton(Context context) {
		super(context);
	}

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiToggleButton);

        Resources resources = context.getResources();

        // The images attribute names an array of drawables. A missing attribute gives 0, which
        // leaves mImageIds null.
        mImageIds = getIds(resources, typedArray.getResourceId(R.styleable.MultiToggleButton_images, 0));
        if (mImageIds != null && mImageIds.length > 0) {
            setSelectIndex(0);
        }

        typedArray.recycle();
    }
	
	public MultiToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		this.mSelectedChangeListener = listener;
	}

    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();

        // With one image or none there is nothing to cycle; e.g. with three images the index goes
        // 0, 1, 2, then wraps to 0.
        if (mImageIds != null && mImageIds.length > 1) {
            mSelectIndex++;
            if (mSelectIndex >= mImageIds.length) {
                mSelectIndex = 0;
            }

            setSelectIndex(mSelectIndex, true);
        }

        return handled;
    }

	public int getSelectIndex() {
		return mSelectIndex;
	}
	
	/**
	 * 改变按钮图片
	 */
	public void setSelectIndex(int index) {
		setSelectIndex(index, false);
	}

	private void setSelectIndex(int index, boolean byUser) {
		
		// An out-of-range index falls back to the first image instead of failing; e.g. 5 with
		// three images shows image 0.
		if (index < 0 || index >= mImageIds.length) {
			index = 0;
		}
		
		int resId = mImageIds[index];
        setImageResource(resId);
		mSelectIndex = index;
		
		if (mSelectedChangeListener != null) {
			mSelectedChangeListener.onSelectedChange(mSelectIndex, byUser);
		}
	}

	private int[] getIds(Resources resources, int typedArrayResourceId) {
		TypedArray ta;

		if (typedArrayResourceId == 0) {
			return null;
		} else {
			int[] ids;
			ta = resources.obtainTypedArray(typedArrayResourceId);

			int typedArrayLength = ta.length();

			ids = new int[typedArrayLength];
			for (int i = 0; i < typedArrayLength; i++) {
				// An entry that is not a resource gives 0.
				int id = ta.getResourceId(i, 0);

				ids[i] = id;
			}
			ta.recycle();
			return ids;
		}
	}

	/**
	 * Receives the new index and whether a click caused it.
	 */
	public interface OnSelectedChangeListener {
		public void onSelectedChange(int nowSelected, boolean byUser);
	}
}
