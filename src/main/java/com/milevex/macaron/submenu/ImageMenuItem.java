package com.milevex.macaron.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Plain holder of a menu entry's id, image resource and name.
 */
public class ImageMenuItem {
	public int mId;
	public int mResId;	// 图片
	public String mName;
	public int mNameResId;

	public ImageMenuItem(int id, int resId) {
		this(id, resId, null);
	}

	public ImageMenuItem(int id, int resId, int nameResId) {
		this(id, resId, null);
		mNameResId = nameResId;
	}

	public ImageMenuItem(int id, int resId, String name) {
		mId = id;
		mResId = resId;
		mName = name;
	}

	/**
	 * The given name, else the name resource; null when the item has neither.
	 */
	public String getName(Context context) {
		if (mName == null && mNameResId != 0) {
			return context.getString(mNameResId);
		}
		return mName;
	}

	/**
	 * The entry's image.
	 */
	public Bitmap getBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), mResId);
	}

	/**
	 * The image shown for this entry in a menu.
	 */
	public Bitmap getMenuBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), mResId);
	}
}
