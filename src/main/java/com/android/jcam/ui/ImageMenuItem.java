package com.android.jcam.ui;

/**
 * Plain holder of a menu entry's id, image resource and name.
 */
public class ImageMenuItem {
	public int mId;
	public int mResId;	// 图片
	public String mName;

	public ImageMenuItem(int id, int resId, String name) {
		mId = id;
		mResId = resId;
		mName = name;
	}
}
