/*
 * Keeps the user's settings for a camera preview filter chain and builds GL filter chains from
 * them: six seek bars (contrast, gamma, brightness, saturation, sharpen, dehaze), two blend
 * colours and a vignetting colour. createInstance makes the single shared instance.
 * initFilterSetting must run before getTestFilter, drawFilterInfo or any getter that reads a seek
 * bar, because those bars are only looked up there. getTestColorFilter and getTestFilter create
 * new filter objects and keep them in fields, so later bar moves and colour picks change the most
 * recently built chain in place. User changes report the selected filter id to the
 * OnFilterChangedListener, and drawFilterInfo paints the current values onto a bitmap.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milevex.jimage.gl.GLFilterBase;
import com.milevex.jimage.gl.GLFilterBilateralBlur;
import com.milevex.jimage.gl.GLFilterBrightness;
import com.milevex.jimage.gl.GLFilterColorGrayScale;
import com.milevex.jimage.gl.GLFilterColorLinear;
import com.milevex.jimage.gl.GLFilterColorOverlay;
import com.milevex.jimage.gl.GLFilterColorScreen;
import com.milevex.jimage.gl.GLFilterColorSoftLight;
import com.milevex.jimage.gl.GLFilterContrast;
import com.milevex.jimage.gl.GLFilterDehaze;
import com.milevex.jimage.gl.GLFilterGamma;
import com.milevex.jimage.gl.GLFilterGroup;
import com.milevex.jimage.gl.GLFilterSaturation;
import com.milevex.jimage.gl.GLFilterSharpen;
import com.milevex.jimage.gl.GLFilterSkinSmoothing;
import com.milevex.jimage.gl.GLFilterTwoColor;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.macaron.submenu.ImageMenuItem;
import com.android.jcam.ui.MyColorPicker;
import com.milevex.macaron.R;

/**
 * Serves as the change listener for all six seek bars, telling them apart by view id in
 * onProgressChanged.
 */
public class FilterSetting implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "FilterSetting";

    public static boolean FILTER_SETTING_ENABLED = false;

    /**
     * Each bar runs from 0 to twice its origin (gamma's fixed max of 200 is also twice 100), and
     * the value reported is progress minus origin, so the midpoint means zero. For example, the
     * contrast bar runs 0..254 and gives -127..127.
     */
    private static final int CONTRAST_ORIGIN = 127;
    private static final int GAMMA_ORIGIN = 100;
    private static final int BRIGHTNESS_ORIGIN = 150;
    private static final int SATURATION_ORIGIN = 100;
    private static final int SHARPEN_ORIGIN = 100;
    private static final int HUE_ORIGIN = 180;

    /**
     * Top-left background box that drawFilterInfo fills before writing its text lines.
     */
    private static final Rect FILTER_INFO_RECT = new Rect(0, 0, 400, 350);

    /**
     * Replaced by every createInstance call; getInstance returns null until the first one.
     */
    private static FilterSetting mSingleInstance;
    private Activity mActivity;
    private SubMenuListener.OnFilterChangedListener mListener;
    private PreviewController mPreviewController;
    private FilterController mFilterController;

    /**
     * Zero is shown as "None" in drawFilterInfo; any other value is printed as hex.
     */
    private int mVignettingColor = 0;
    /**
     * ARGB colours with full alpha. While mUseColor2 is false, both blend inputs use mColor1, as
     * getColor2 and getTestColorFilter show.
     */
    public int mColor1 = 0xffd3ac8d;
    public int mColor2 = 0xff32127a;
    public boolean mUseColor1 = true;
    public boolean mUseColor2 = false;

    private SeekBar mSeekContrast;
    private SeekBar mSeekGamma;    
    private SeekBar mSeekBrightness;
    private SeekBar mSeekSaturation;
    private SeekBar mSeekSharpen;
    private SeekBar mSeekDehaze;

    /**
     * Blend filter last built by getTestColorFilter; null until then, which is why the colour
     * handlers check it before updating.
     */
    private GLFilterTwoColor mColorBlendFilter;
    /**
     * Filters last built by getTestFilter; null until then, so onProgressChanged only pushes
     * values into them once a chain exists.
     */
    private GLFilterContrast mContrastFilter;
    private GLFilterGamma mGammaFilter;
    private GLFilterBrightness mBrightnessFilter;
    private GLFilterSaturation mSaturationFilter;
    private GLFilterSharpen mSharpenFilter;
    private GLFilterDehaze mDehazeFilter;
    private GLFilterBilateralBlur mBilateralFilter;
    private GLFilterSkinSmoothing mSkinSmoothingFilter;



    private FilterSetting(Activity activity, PreviewController controller, FilterController filterController) {
        mActivity = activity;
        mPreviewController = controller;
        mFilterController = filterController;
    }

    /**
     * Returns null if createInstance has not been called yet.
     */
    public static FilterSetting getInstance() {
        return mSingleInstance;
    }

    /**
     * Each call discards the previous instance and its filters; callers holding the old one keep a
     * detached object.
     */
    public static FilterSetting createInstance(Activity activity, PreviewController controller, FilterController filterController) {
        mSingleInstance = new FilterSetting(activity, controller, filterController);
        return mSingleInstance;
    }

    /**
     * Builds one of five colour-blend filters for the given id from the current colours and wraps
     * it in the full adjustment chain via getTestFilter.
     */
    public GLFilterBase getTestColorFilter(int id) {
        int color1 = mColor1;
        // With the second colour off, both inputs are colour 1, so the blend uses a single colour.
        int color2 = mUseColor2 ? mColor2 : mColor1;

        // An id outside the five cases leaves mColorBlendFilter as it was, possibly null or a
        // blend from an earlier call, and that is what gets wrapped.
        switch (id) {
            case GLFilterType.ID_TEST_COLORGRAYSCALE:
                mColorBlendFilter = new GLFilterColorGrayScale(color1, color2);
                break;
            case GLFilterType.ID_TEST_SOFTLIGHT:
                mColorBlendFilter = new GLFilterColorSoftLight(color1, color2);
                break;                         
            case GLFilterType.ID_TEST_LINEAR:
                mColorBlendFilter = new GLFilterColorLinear(color1, color2);
                break;               
            case GLFilterType.ID_TEST_OVERLAY:
                mColorBlendFilter = new GLFilterColorOverlay(color1, color2);
                break;             
            case GLFilterType.ID_TEST_SCREEN:
                mColorBlendFilter = new GLFilterColorScreen(color1, color2);
                break; 
        }

        return getTestFilter(mColorBlendFilter);
    }


    /**
     * Creates a new adjustment filter for each bar, seeded with the bar's current value, and
     * stores it in its field so later bar moves update it live.
     */
    public GLFilterBase getTestFilter(GLFilterBase testFilter) {
        // Every getter used here reads a seek bar, so initFilterSetting must have run first.
        mDehazeFilter = new GLFilterDehaze(mActivity);
        mDehazeFilter.setAmount(getDehaze());
        mGammaFilter = new GLFilterGamma(getBrightnessGamma());
        mContrastFilter = new GLFilterContrast(getContrast2());
        mSaturationFilter = new GLFilterSaturation(getSaturation());
        mBrightnessFilter = new GLFilterBrightness(getBrightness());
        mSharpenFilter = new GLFilterSharpen(getSharpen());

        GLFilterBase menuFilter = testFilter;
        // The caller's filter is added after saturation and before contrast, so contrast is added
        // last.
        GLFilterGroup group = new GLFilterGroup();
        group.addFilter(mDehazeFilter)
            .addFilter(mSharpenFilter)
            .addFilter(mGammaFilter)
            .addFilter(mBrightnessFilter)
            .addFilter(mSaturationFilter)
            .addFilter(menuFilter)
            .addFilter(mContrastFilter);

        return group;
    }

    public void setListener(SubMenuListener.OnFilterChangedListener listener) {
        mListener = listener;
    }

    public void setVignettingColor(int color) {
        mVignettingColor = color;
    }

    /**
     * Besides showing the hex values, these views act as run-once markers: the click and
     * long-click listeners for the two colour fields are attached only when the view is first
     * looked up.
     */
    TextView mColorText1, mColorText2;
    TextView mVignettingColorText;

    /**
     * Binds the panel's views to this object and resets every control to its default; calling it
     * again puts the bars back to their origins and turns colour 2 off.
     */
    public void initFilterSetting() {
        if (mColorText1 == null) {
            mColorText1 = (TextView) mActivity.findViewById(R.id.color1);
            mColorText1.setOnClickListener(new View.OnClickListener() {            
                @Override
                public void onClick(View v) {
                    // Opens the picker on the current colour; the callback updates the label, the
                    // swatch, the field and any live blend filter.
                    MyColorPicker colorpickerDialog = new MyColorPicker(mActivity);
                    colorpickerDialog.show("Color1", mColor1, new MyColorPicker.MyColorPickerListener() {
                        public void onColorSelected(int dialogId, int color) {
                            mColorText1.setText(colorToHexString(color));
                            mActivity.findViewById(R.id.btn_color_picker1).setBackgroundColor(color);

                            // The field is set before notifying, so a listener that calls
                            // getColor1 or getColor2 sees the new colour.
                            mColor1 = color;
                            if (mListener != null)
                                mListener.onFilterChanged(mFilterController.getSelectedId(), null);

                            // Until getTestColorFilter has built a blend there is none to update.
                            if (mColorBlendFilter != null) {
                                mColorBlendFilter.setColor(mColor1);
                                // When colour 2 is off, both blend inputs follow colour 1, as
                                // getColor2 does.
                                if (!mUseColor2)
                                    mColorBlendFilter.setColor2(mColor1);
                            }
                        }
                    });
                }
            });

            mColorText1.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // Long-press lets the user type a hex colour instead of using the picker.
                    final EditText edit = new EditText(mActivity);

                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                    alert.setTitle("Input Color").setView(edit).setNegativeButton("Cancel", null)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The text is parsed as a long and then cast, so all eight hex
                                    // digits, with alpha, fit even when the top bit is set. For
                                    // example "FF00FF00" becomes 0xFF00FF00. Six digits such as
                                    // "D3AC8D" give 0x00D3AC8D, whose alpha is zero. The text
                                    // takes no '#' prefix. Text that is not hex changes nothing.
                                    int color;
                                    try {
                                        color = (int)Long.parseLong(edit.getText().toString(), 16);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    mColorText1.setText(colorToHexString(color));
                                    mActivity.findViewById(R.id.btn_color_picker1).setBackgroundColor(color);

                                    mColor1 = color;
                                    if (mListener != null)
                                        mListener.onFilterChanged(mFilterController.getSelectedId(), null);

                                    if (mColorBlendFilter != null) {
                                        mColorBlendFilter.setColor(mColor1);
                                        if (!mUseColor2)
                                            mColorBlendFilter.setColor2(mColor1);
                                    }
                                }
                            }).show();


                    // Returning true consumes the long press, so the short-click picker does not
                    // open as well.
                    return true;
                }
            });
        }

        // Unlike the colour-field listeners, this one is attached again on every initFilterSetting
        // call.
        CheckBox btnColorPicker1 = (CheckBox) mActivity.findViewById(R.id.btn_color_picker1);
        btnColorPicker1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox btn2 = (CheckBox) mActivity.findViewById(R.id.btn_color_picker2);

                if (isChecked) {
                    mColorText1.setVisibility(View.VISIBLE);                    
                    btn2.setVisibility(View.VISIBLE);
                } else {
                    mColorText1.setVisibility(View.INVISIBLE);
                    // Unchecking colour 2 here fires its own listener, which hides its text and
                    // sets mUseColor2 to false.
                    btn2.setChecked(false);
                    btn2.setVisibility(View.INVISIBLE);
                }
                mUseColor1 = isChecked;

                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
            }
        });

        mColorText1.setText(colorToHexString(mColor1));
        btnColorPicker1.setBackgroundColor(mColor1);
        // The checked-change listener above fires only if the state actually changes; disabling
        // the box afterwards keeps colour 1 always on for the user.
        btnColorPicker1.setChecked(true);
        btnColorPicker1.setEnabled(false);


        if (mColorText2 == null) {
            mColorText2 = (TextView) mActivity.findViewById(R.id.color2);
            mColorText2.setOnClickListener(new View.OnClickListener() {            
                @Override
                public void onClick(View v) {
                    MyColorPicker colorpickerDialog = new MyColorPicker(mActivity);
                    colorpickerDialog.show("Color2", mColor2, new MyColorPicker.MyColorPickerListener() {
                        public void onColorSelected(int dialogId, int color) {
                            mColorText2.setText(colorToHexString(color));
                            mActivity.findViewById(R.id.btn_color_picker2).setBackgroundColor(color);

                            mColor2 = color;
                            if (mListener != null)
                                mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                            // Colour 2 is pushed into the blend immediately, even while the
                            // second-colour box is unchecked; the checkbox handler restores the
                            // right input when it is toggled.
                            if (mColorBlendFilter != null)
                                mColorBlendFilter.setColor2(mColor2);
                        }
                    });
                }
            });

            mColorText2.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    final EditText edit = new EditText(mActivity);

                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                    alert.setTitle("Input Color").setView(edit).setNegativeButton("Cancel", null)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int color;
                                    try {
                                        // Parsed the same way as the colour-1 input: long hex cast
                                        // to int, and non-hex text leaves everything unchanged.
                                        color = (int)Long.parseLong(edit.getText().toString(), 16);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }

                                    mColorText2.setText(colorToHexString(color));
                                    mActivity.findViewById(R.id.btn_color_picker2).setBackgroundColor(color);

                                    mColor2 = color;
                                    if (mListener != null)
                                        mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                                    if (mColorBlendFilter != null)
                                        mColorBlendFilter.setColor2(mColor2);
                                }
                            }).show();

                    return true;
                }
            });
        }

        CheckBox btnColorPicker2 = (CheckBox) mActivity.findViewById(R.id.btn_color_picker2);                
        btnColorPicker2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mColorText2.setVisibility(View.VISIBLE);
                } else {
                    mColorText2.setVisibility(View.INVISIBLE);
                }
                mUseColor2 = isChecked;

                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                // Turning colour 2 off makes the blend's second input fall back to colour 1.
                if (mColorBlendFilter != null)
                    mColorBlendFilter.setColor2(mUseColor2 ? mColor2 : mColor1);
            }
        });

        mColorText2.setText(colorToHexString(mColor2));
        // Hidden explicitly because setChecked(false) below does not fire the listener when the
        // box is already unchecked.
        mColorText2.setVisibility(View.INVISIBLE);
        btnColorPicker2.setBackgroundColor(mColor2);
        btnColorPicker2.setChecked(false);

        // The view is looked up once, but its click and long-click listeners are attached again on
        // each call.
        if (mVignettingColorText == null) {
            mVignettingColorText = (TextView) mActivity.findViewById(R.id.vignetting_color);
        }
        mVignettingColorText.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                MyColorPicker colorpickerDialog = new MyColorPicker(mActivity);

                // The picker opens on the current vignetting colour, which starts at zero.
                colorpickerDialog.show("Lomo", mVignettingColor, new MyColorPicker.MyColorPickerListener() {
                    public void onColorSelected(int dialogId, int color) {
                        mVignettingColorText.setText(colorToHexString(color));
                        mActivity.findViewById(R.id.btn_vignetting_color_picker).setBackgroundColor(color);

                        mVignettingColor = color;
                        if (mListener != null)
                            mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                    }
                });
            }
        });


        mVignettingColorText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final EditText edit = new EditText(mActivity);

                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle("Input Color").setView(edit).setNegativeButton("Cancel", null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int color;
                                try {
                                    // Same hex parsing as the colour fields; an input of "0" makes
                                    // drawFilterInfo show "None".
                                    color = (int) Long.parseLong(edit.getText().toString(), 16);
                                } catch (NumberFormatException e) {
                                    return;
                                }

                                mVignettingColorText.setText(colorToHexString(color));
                                mActivity.findViewById(R.id.btn_vignetting_color_picker).setBackgroundColor(color);

                                mVignettingColor = color;
                                if (mListener != null)
                                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                            }
                        }).show();


                return true;
            }
        });

        View btnVignettingPicker = mActivity.findViewById(R.id.btn_vignetting_color_picker);
        // The swatch and text show the stored vignetting colour, which this method does not reset.
        btnVignettingPicker.setBackgroundColor(mVignettingColor);

        mVignettingColorText.setText(colorToHexString(mVignettingColor));



        // The listener is attached before setMax and setProgress, so their progress changes pass
        // through onProgressChanged and fill in the value label.
        mSeekContrast = (SeekBar) mActivity.findViewById(R.id.seek_contrast2);
        mSeekContrast.setOnSeekBarChangeListener(this);
        // The max is set before the progress, so the origin is not clamped by a smaller max left
        // from the layout.
        mSeekContrast.setMax(CONTRAST_ORIGIN * 2);
        mSeekContrast.setProgress(CONTRAST_ORIGIN);

        mSeekGamma = (SeekBar) mActivity.findViewById(R.id.seek_brightness_g);
        mSeekGamma.setOnSeekBarChangeListener(this);
        // Gamma runs 0..200, so getBrightnessGamma gives -100..100.
        mSeekGamma.setMax(200);
        mSeekGamma.setProgress(GAMMA_ORIGIN);

        mSeekBrightness = (SeekBar) mActivity.findViewById(R.id.seek_brightness);
        mSeekBrightness.setOnSeekBarChangeListener(this);
        mSeekBrightness.setMax(BRIGHTNESS_ORIGIN * 2);
        mSeekBrightness.setProgress(BRIGHTNESS_ORIGIN);

        mSeekSaturation = (SeekBar) mActivity.findViewById(R.id.seek_saturation);
        mSeekSaturation.setOnSeekBarChangeListener(this);
        mSeekSaturation.setMax(SATURATION_ORIGIN * 2);
        mSeekSaturation.setProgress(SATURATION_ORIGIN);


        mSeekSharpen = (SeekBar) mActivity.findViewById(R.id.seek_sharpen);
        mSeekSharpen.setOnSeekBarChangeListener(this);
        mSeekSharpen.setMax(SHARPEN_ORIGIN * 2);
        mSeekSharpen.setProgress(SHARPEN_ORIGIN);

        mSeekDehaze = (SeekBar) mActivity.findViewById(R.id.seek_dehaze);
        mSeekDehaze.setOnSeekBarChangeListener(this);
        // Dehaze has no negative side: 0..100 progress becomes 0.0..1.0 in getDehaze.
        mSeekDehaze.setMax(100);
        mSeekDehaze.setProgress(0);


        View resetButton = mActivity.findViewById(R.id.reset_contrast2);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setProgress already updates the live filter through onProgressChanged when it
                // changes, and the setter call below applies the same value again. That setter has
                // no null check, so the reset buttons rely on getTestFilter having built the
                // filters.
                mSeekContrast.setProgress(CONTRAST_ORIGIN);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mContrastFilter.setContrast(getContrast2());
            }
        });

        resetButton = mActivity.findViewById(R.id.reset_brightness_g);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSeekGamma.setProgress(GAMMA_ORIGIN);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mGammaFilter.setGamma(getBrightnessGamma());
            }
        });

        resetButton = mActivity.findViewById(R.id.reset_brightness);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSeekBrightness.setProgress(BRIGHTNESS_ORIGIN);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mBrightnessFilter.setBrightness(getBrightness());
            }
        });

        resetButton = mActivity.findViewById(R.id.reset_saturation);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSeekSaturation.setProgress(SATURATION_ORIGIN);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mSaturationFilter.setSaturation(getSaturation());
            }
        });

        resetButton = mActivity.findViewById(R.id.reset_sharpen);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSeekSharpen.setProgress(SHARPEN_ORIGIN);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mSharpenFilter.setSharpness(getSharpen());
            }
        });


        resetButton = mActivity.findViewById(R.id.reset_dehaze);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dehaze resets to zero rather than to a midpoint, since its bar has no origin
                // offset.
                mSeekDehaze.setProgress(0);
                if (mListener != null)
                    mListener.onFilterChanged(mFilterController.getSelectedId(), null);
                mDehazeFilter.setAmount(getDehaze());
            }
        });

    }

    /**
     * Fires for both user drags and programmatic setProgress calls. It only refreshes the label
     * and the live filter; the listener is notified once the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_contrast2:
                // For example, progress 200 on the contrast bar shows 73 and sets contrast 73.
                int value = (progress - CONTRAST_ORIGIN);
                TextView view = (TextView) mActivity.findViewById(R.id.contrast2_value);
                view.setText(Integer.toString(value));
                if (mContrastFilter != null)
                    mContrastFilter.setContrast(getContrast2());
                break;
            case R.id.seek_brightness_g:
                value = (progress - GAMMA_ORIGIN);
                view = (TextView) mActivity.findViewById(R.id.brightness_g_value);
                view.setText(Integer.toString(value));
                if (mGammaFilter != null)
                    mGammaFilter.setGamma(getBrightnessGamma());
                break;
            case R.id.seek_brightness:
                value = (progress - BRIGHTNESS_ORIGIN);
                view = (TextView) mActivity.findViewById(R.id.brightness_value);
                view.setText(Integer.toString(value));
                if (mBrightnessFilter != null)
                    mBrightnessFilter.setBrightness(getBrightness());
                break;
            case R.id.seek_saturation:
                value = (progress - SATURATION_ORIGIN);
                view = (TextView) mActivity.findViewById(R.id.saturation_value);
                view.setText(Integer.toString(value));
                if (mSaturationFilter != null)
                    mSaturationFilter.setSaturation(getSaturation());
                break;

            case R.id.seek_sharpen:
                value = (progress - SHARPEN_ORIGIN);
                view = (TextView) mActivity.findViewById(R.id.sharpen_value);
                view.setText(Integer.toString(value));
                if (mSharpenFilter != null)
                    mSharpenFilter.setSharpness(getSharpen());
                break;

            case R.id.seek_dehaze:
                // The label shows the raw progress while the filter gets it divided by 100:
                // progress 35 shows "35" and sets amount 0.35.
                value = progress;
                view = (TextView) mActivity.findViewById(R.id.dehaze_value);
                view.setText(Integer.toString(value));
                if (mDehazeFilter != null)
                    mDehazeFilter.setAmount(getDehaze());
                break;
        }
    }

    public int getColor1() {
        return mColor1;
    }

    /**
     * Falls back to colour 1 when colour 2 is off, matching what the blend filters receive.
     */
    public int getColor2() {
        return mUseColor2 ? mColor2 : mColor1;
    }

    /**
     * Progress 130 on the 0..200 bar gives 30; progress 0 gives -100.
     */
    public int getBrightnessGamma() {
        return mSeekGamma.getProgress() - GAMMA_ORIGIN;
    }

    public int getBrightness() {
        return mSeekBrightness.getProgress() - BRIGHTNESS_ORIGIN;
    }

    public int getSharpen() {
        return mSeekSharpen.getProgress() - SHARPEN_ORIGIN;
    }

    /**
     * Returns 0 whatever the bars show; the contrast bar's value comes from getContrast2.
     */
    public int getContrast() {
        return 0;
    }

    /**
     * Range -127..127; progress 127 is neutral.
     */
    public int getContrast2() {
        return mSeekContrast.getProgress() - CONTRAST_ORIGIN;
    }

    public int getSaturation() {
        return mSeekSaturation.getProgress() - SATURATION_ORIGIN;
    }

    /**
     * Progress 0..100 maps to 0.0..1.0; for example, 50 gives 0.5.
     */
    public float getDehaze() {
        return mSeekDehaze.getProgress() / 100.0f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The listener is told about a bar change only when the drag ends, not on every intermediate
     * step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null)
            mListener.onFilterChanged(mFilterController.getSelectedId(), null);
    }


    /**
     * The mask leaves the int unchanged, and %06X prints it as unsigned hex padded to at least six
     * digits. So 0xffd3ac8d gives "#FFD3AC8D", 0x00D3AC8D gives "#D3AC8D" and 0 gives "#000000".
     */
    private String colorToHexString(int color) {
        return String.format("#%06X", (0xFFFFFFFF & color));
    }


    /**
     * Paints a text summary of the current settings onto the top-left corner of the given bitmap;
     * the Canvas needs a mutable bitmap. Reads the seek bars, so initFilterSetting must have run
     * first.
     */
    public void drawFilterInfo(Bitmap bitmap, boolean lightStyle) {
        Paint paint = new Paint();
        Canvas backBuffCanvas = new Canvas(bitmap);

        // The light style paints an opaque white box; otherwise it is white at alpha 0x55, letting
        // the image show through.
        if (lightStyle)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(0x55ffffff);

        backBuffCanvas.drawRect(FILTER_INFO_RECT, paint);

        // Baselines start at y=30 and step 30 pixels, with an extra 10 after the vignetting and
        // colour-2 lines. With a filter item present, the lines land at 30 through 210, then 250,
        // 280, 310 and 350.
        int dx = 10;
        int dy = 30;
        int skip = 30;
        paint.setTextSize(30.f);
        paint.setColor(Color.BLACK);


        String value = "Contrast2 : " + getContrast2();
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Gamma : " + getBrightnessGamma();
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Brightness : " + getBrightness();                
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Saturation : " + getSaturation();
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Sharpen : " + getSharpen();
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Dehaze : " + getDehaze();
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        // A vignetting colour of zero is shown as "None", so a fully transparent black cannot be
        // told apart from no colour.
        value = "Lomo Color : " + (mVignettingColor != 0 ? colorToHexString(mVignettingColor) : "None");
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip + 10;

        // The item is looked up by the selected id's index; if none is found, the filter-name line
        // is skipped and the lines below move up by 30.
        int index = mFilterController.getItemIndexById(mFilterController.getSelectedId());
        ImageMenuItem item = mFilterController.getItem(index);
        if(item != null) {
            value = "Filter Name : " + mFilterController.getItem(index).mName;
            backBuffCanvas.drawText(value, dx, dy, paint);
            
            dy += skip;
        }

        // Colour 1 shows "None" only while mUseColor1 is false, which happens when its checkbox is
        // unchecked.
        value = "Color1 : " + (mUseColor1 ?  colorToHexString(mColor1) : "None");
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip;

        value = "Color2 : " + (mUseColor2 ? colorToHexString(mColor2) : "None");
        backBuffCanvas.drawText(value, dx, dy, paint);
        dy += skip + 10;

        // The text comes from the filter controller, whatever filter is currently selected.
        value = "Filter Value : " + mFilterController.getFilterValueText();
        backBuffCanvas.drawText(value, dx, dy, paint);
    }

}
