/*
 * Shows a color picker dialog fragment from the given activity and relays the chosen color to a
 * caller-supplied listener. Each show call stores its listener in a field and registers this
 * object as the dialog's listener, so onColorSelected forwards to whichever listener the latest
 * show supplied.
 */
package com.android.jcam.ui;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.app.Activity;
import android.graphics.Color;

/**
 * 将colorpicker包装得更适合我使用的接口
 * 除帮助设置base类参数外，额外持有一个返回监听器，返回监听器
 */
public class MyColorPicker implements ColorPickerDialogFragment.ColorPickerDialogListener {

    private static final int DIALOG_ID = 0;

    private MyColorPickerListener mListener;
    private Activity mActivity;

    public MyColorPicker(Activity activity) {
        this.mActivity = activity;
    }

    public void show(MyColorPickerListener listener) {
        // The one-argument form shows an untitled picker starting at black.
        show(null, Color.BLACK, listener);
    }

    public void show(String dialogTitle, int initColor, MyColorPickerListener listener) {
        mListener = listener;

        ColorPickerDialogFragment d = ColorPickerDialogFragment.newInstance(
                DIALOG_ID,
                dialogTitle,  // dialog title
                null,   // color presets, custom resId
                initColor,  // 初始颜色
                false,  // 不需要transparency slider
                this);

        d.show(mActivity.getFragmentManager(), "d");
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        mListener.onColorSelected(dialogId, color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    public static interface MyColorPickerListener {
        void onColorSelected(int dialogId, int color);
    }
}
