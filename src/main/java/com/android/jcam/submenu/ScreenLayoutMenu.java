/*
 * Defines the selectable screen layouts as static menu items: three multi-capture tables, one per
 * aspect ratio, and one multi-filter table covering 4:3 and 1:1 grids. Each multi-capture table
 * holds a single frame plus six column-by-row grids. Each entry pairs a numeric id with an icon, a
 * ratio, a column count, a row count and a multi-filter flag. getDefaultMultiFilterSet switches on
 * an entry's id to return preset filter ids, one per grid cell, so ids across all tables must stay
 * distinct and match the switch cases.
 */
package com.android.jcam.submenu;

import android.util.Log;

import com.android.camera2.R;
import com.android.jcam.util.ScreenLayoutUtil.ScreenLayout;
import com.milevex.macaron.submenu.ImageMenuItem;

public class ScreenLayoutMenu {
    /**
     * Tag for the error logged when getDefaultMultiFilterSet receives an id that has no presets.
     */
    private static final String TAG = "ScreenLayoutMenu";
    /**
     * The 16:9 block uses 30 to 36, the 4:3 block 0 to 6 and the 1:1 block 10 to 16. Within each
     * block the last digit runs in the same order: single frame, 2by1, 3by1, 1by2, 1by3, 2by2,
     * 3by3.
     */
    static final int LAYOUT_16to9 = 30;
    static final int LAYOUT_16to9_2by1 = 31;
    static final int LAYOUT_16to9_3by1 = 32;
    static final int LAYOUT_16to9_1by2 = 33;
    static final int LAYOUT_16to9_1by3 = 34;
    static final int LAYOUT_16to9_2by2 = 35;
    static final int LAYOUT_16to9_3by3 = 36;

    static final int LAYOUT_4to3 = 0;
    static final int LAYOUT_4to3_2by1 = 1;
    static final int LAYOUT_4to3_3by1 = 2;
    static final int LAYOUT_4to3_1by2 = 3;
    static final int LAYOUT_4to3_1by3 = 4;
    static final int LAYOUT_4to3_2by2 = 5;
    static final int LAYOUT_4to3_3by3 = 6;

    static final int LAYOUT_1to1 = 10;
    static final int LAYOUT_1to1_2by1 = 11;
    static final int LAYOUT_1to1_3by1 = 12;
    static final int LAYOUT_1to1_1by2 = 13;
    static final int LAYOUT_1to1_1by3 = 14;
    static final int LAYOUT_1to1_2by2 = 15;
    static final int LAYOUT_1to1_3by3 = 16;

    /**
     * The two numbers after the ratio are columns then rows, so the 2by1 entry is two columns wide
     * and one row high. Every 16:9 split entry reuses a 4:3 icon; only the single-frame entry has
     * its own 16:9 icon. All entries here pass false for the multi-filter flag.
     */
    public static final ScreenLayoutItem[] MULTICAPTURE_16to9_ITEMS = {
        new ScreenLayoutItem(LAYOUT_16to9, R.drawable.ic_screenlayout_16to9, ScreenLayout.Ratio_16to9, 1, 1, false),
        new ScreenLayoutItem(LAYOUT_16to9_2by1, R.drawable.ic_screenlayout_4to3_2by1, ScreenLayout.Ratio_16to9, 2, 1, false),
        new ScreenLayoutItem(LAYOUT_16to9_3by1, R.drawable.ic_screenlayout_4to3_3by1, ScreenLayout.Ratio_16to9, 3, 1, false),
        new ScreenLayoutItem(LAYOUT_16to9_1by2, R.drawable.ic_screenlayout_4to3_1by2, ScreenLayout.Ratio_16to9, 1, 2, false),
        new ScreenLayoutItem(LAYOUT_16to9_1by3, R.drawable.ic_screenlayout_4to3_1by3, ScreenLayout.Ratio_16to9, 1, 3, false),
        new ScreenLayoutItem(LAYOUT_16to9_2by2, R.drawable.ic_screenlayout_4to3_2by2, ScreenLayout.Ratio_16to9, 2, 2, false),
        new ScreenLayoutItem(LAYOUT_16to9_3by3, R.drawable.ic_screenlayout_4to3_3by3, ScreenLayout.Ratio_16to9, 3, 3, false),
    };
    /**
     * The 4:3 entries follow the same order as the 16:9 table: single frame, then horizontal
     * splits, vertical splits and square grids.
     */
    public static final ScreenLayoutItem[] MULTICAPTURE_4to3_ITEMS = {
        new ScreenLayoutItem(LAYOUT_4to3, R.drawable.ic_screenlayout_4to3, ScreenLayout.Ratio_4to3, 1, 1, false),
        new ScreenLayoutItem(LAYOUT_4to3_2by1, R.drawable.ic_screenlayout_4to3_2by1, ScreenLayout.Ratio_4to3, 2, 1, false),
        new ScreenLayoutItem(LAYOUT_4to3_3by1, R.drawable.ic_screenlayout_4to3_3by1, ScreenLayout.Ratio_4to3, 3, 1, false),
        new ScreenLayoutItem(LAYOUT_4to3_1by2, R.drawable.ic_screenlayout_4to3_1by2, ScreenLayout.Ratio_4to3, 1, 2, false),
        new ScreenLayoutItem(LAYOUT_4to3_1by3, R.drawable.ic_screenlayout_4to3_1by3, ScreenLayout.Ratio_4to3, 1, 3, false),
        new ScreenLayoutItem(LAYOUT_4to3_2by2, R.drawable.ic_screenlayout_4to3_2by2, ScreenLayout.Ratio_4to3, 2, 2, false),
        new ScreenLayoutItem(LAYOUT_4to3_3by3, R.drawable.ic_screenlayout_4to3_3by3, ScreenLayout.Ratio_4to3, 3, 3, false),
    };
    /**
     * The 1:1 entries have their own square icons. Position k here has the same grid shape as
     * position k in the other two tables.
     */
    public static final ScreenLayoutItem[] MULTICAPTURE_1to1_ITEMS = {
        new ScreenLayoutItem(LAYOUT_1to1, R.drawable.ic_screenlayout_1to1, ScreenLayout.Ratio_1to1, 1, 1, false),
        new ScreenLayoutItem(LAYOUT_1to1_2by1, R.drawable.ic_screenlayout_1to1_2by1, ScreenLayout.Ratio_1to1, 2, 1, false),
        new ScreenLayoutItem(LAYOUT_1to1_3by1, R.drawable.ic_screenlayout_1to1_3by1, ScreenLayout.Ratio_1to1, 3, 1, false),
        new ScreenLayoutItem(LAYOUT_1to1_1by2, R.drawable.ic_screenlayout_1to1_1by2, ScreenLayout.Ratio_1to1, 1, 2, false),
        new ScreenLayoutItem(LAYOUT_1to1_1by3, R.drawable.ic_screenlayout_1to1_1by3, ScreenLayout.Ratio_1to1, 1, 3, false),
        new ScreenLayoutItem(LAYOUT_1to1_2by2, R.drawable.ic_screenlayout_1to1_2by2, ScreenLayout.Ratio_1to1, 2, 2, false),
        new ScreenLayoutItem(LAYOUT_1to1_3by3, R.drawable.ic_screenlayout_1to1_3by3, ScreenLayout.Ratio_1to1, 3, 3, false),
    };
    /**
     * Evaluates to 7, the number of 16:9 entries, and changes if that table grows or shrinks. It
     * must stay below the array declarations, because Java rejects a static initializer that reads
     * a field declared further down.
     */
    public static final int SCREENLAYOUT_DEFAULT_INDEX = MULTICAPTURE_16to9_ITEMS.length;

    /**
     * Adds the grid shape and ratio to the id and icon that ImageMenuItem holds. Its fields are
     * public and are read directly by other code.
     */
    public static class ScreenLayoutItem extends ImageMenuItem {
        public ScreenLayout mRatio;
        public int mRow;
        public int mCol;
        /**
         * True only for entries in MULTIFILTER_ITEMS, which are the entries
         * getDefaultMultiFilterSet has presets for.
         */
        public boolean mIsMultiFilter;
        /**
         * Watch the parameter order: col comes before row, though the fields are assigned row
         * first. Swapping the two arguments at a call site transposes the grid.
         */
        public ScreenLayoutItem(int id, int iconResId, ScreenLayout ratio, int col, int row, boolean isMultiFilter) {
            super(id, iconResId);
            mRatio = ratio;
            mRow = row;
            mCol = col;
            mIsMultiFilter = isMultiFilter;
        }
    }

    /**
     * Multi-filter ids use 101 to 112 for 4:3 and 211 to 222 for 1:1, clear of the multi-capture
     * range. The 4:3 1by2 id is 106 and does not follow 101 in sequence, so refer to these values
     * by name rather than assuming they are consecutive.
     */
    static final int LAYOUT_4to3_1by2_F = 106;
    static final int LAYOUT_4to3_2by1_F = 101;
    static final int LAYOUT_4to3_3by1_F = 102;
    static final int LAYOUT_4to3_4by1_F = 103;
    static final int LAYOUT_4to3_5by1_F = 104;
    static final int LAYOUT_4to3_6by1_F = 105;
    static final int LAYOUT_4to3_1by3_F = 107;
    static final int LAYOUT_4to3_1by4_F = 108;
    static final int LAYOUT_4to3_1by5_F = 109;
    static final int LAYOUT_4to3_1by6_F = 110;
    static final int LAYOUT_4to3_2by2_F = 111;
    static final int LAYOUT_4to3_3by3_F = 112;
    static final int LAYOUT_1to1_2by1_F = 211;
    static final int LAYOUT_1to1_3by1_F = 212;
    static final int LAYOUT_1to1_4by1_F = 213;
    static final int LAYOUT_1to1_5by1_F = 214;
    static final int LAYOUT_1to1_6by1_F = 215;
    static final int LAYOUT_1to1_1by2_F = 216;
    static final int LAYOUT_1to1_1by3_F = 217;
    static final int LAYOUT_1to1_1by4_F = 218;
    static final int LAYOUT_1to1_1by5_F = 219;
    static final int LAYOUT_1to1_1by6_F = 220;
    static final int LAYOUT_1to1_2by2_F = 221;
    static final int LAYOUT_1to1_3by3_F = 222;

    /**
     * Fourteen entries, seven per ratio, listed as mirrored pairs (2x1 then 1x2, 3x1 then 1x3, 4x1
     * then 1x4) followed by 2x2. Each entry has a matching case in getDefaultMultiFilterSet, so
     * none of them yields null there.
     */
    public static final ScreenLayoutItem[] MULTIFILTER_ITEMS = {
        new ScreenLayoutItem(LAYOUT_4to3_2by1_F, R.drawable.ic_screenlayout_f_4to3_2by1, ScreenLayout.Ratio_4to3, 2, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by2_F, R.drawable.ic_screenlayout_f_4to3_1by2, ScreenLayout.Ratio_4to3, 1, 2, true),
        new ScreenLayoutItem(LAYOUT_4to3_3by1_F, R.drawable.ic_screenlayout_f_4to3_3by1, ScreenLayout.Ratio_4to3, 3, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by3_F, R.drawable.ic_screenlayout_f_4to3_1by3, ScreenLayout.Ratio_4to3, 1, 3, true),
        new ScreenLayoutItem(LAYOUT_4to3_4by1_F, R.drawable.ic_screenlayout_f_4to3_4by1, ScreenLayout.Ratio_4to3, 4, 1, true),
        new ScreenLayoutItem(LAYOUT_4to3_1by4_F, R.drawable.ic_screenlayout_f_4to3_1by4, ScreenLayout.Ratio_4to3, 1, 4, true),
        new ScreenLayoutItem(LAYOUT_4to3_2by2_F, R.drawable.ic_screenlayout_f_4to3_2by2, ScreenLayout.Ratio_4to3, 2, 2, true),
        new ScreenLayoutItem(LAYOUT_1to1_2by1_F, R.drawable.ic_screenlayout_f_1to1_2by1, ScreenLayout.Ratio_1to1, 2, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by2_F, R.drawable.ic_screenlayout_f_1to1_1by2, ScreenLayout.Ratio_1to1, 1, 2, true),
        new ScreenLayoutItem(LAYOUT_1to1_3by1_F, R.drawable.ic_screenlayout_f_1to1_3by1, ScreenLayout.Ratio_1to1, 3, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by3_F, R.drawable.ic_screenlayout_f_1to1_1by3, ScreenLayout.Ratio_1to1, 1, 3, true),
        new ScreenLayoutItem(LAYOUT_1to1_4by1_F, R.drawable.ic_screenlayout_f_1to1_4by1, ScreenLayout.Ratio_1to1, 4, 1, true),
        new ScreenLayoutItem(LAYOUT_1to1_1by4_F, R.drawable.ic_screenlayout_f_1to1_1by4, ScreenLayout.Ratio_1to1, 1, 4, true),
        new ScreenLayoutItem(LAYOUT_1to1_2by2_F, R.drawable.ic_screenlayout_f_1to1_2by2, ScreenLayout.Ratio_1to1, 2, 2, true),
    };

    // Returns the filter ids preset for each multi-filter layout, or null if none is defined.
    public static final int[] getDefaultMultiFilterSet (ScreenLayoutItem item) {
        // Each preset array holds exactly mCol times mRow ids, one per cell. For example,
        // LAYOUT_4to3_1by3_F (col 1, row 3) gets three ids and each 2x2 layout gets four. A new
        // array is built on every call, so the caller may modify it without affecting later calls.
        int[] filters = null;
        // Dispatches on the id alone, so the ratio and flag fields are not consulted. A null item
        // throws NullPointerException here.
        switch(item.mId) {
            case LAYOUT_4to3_1by2_F:
                filters = new int[] {
                    305,
                    225,
                };
                break;
            case LAYOUT_4to3_1by3_F:
                filters = new int[] {
                    2021,
                    132,
                    201,
                };
                break;
            // One column of four rows, so four ids.
            case LAYOUT_4to3_1by4_F:
                filters = new int[] {
                    60,
                    59,
                    128,
                    99,
                };
                break;
            case LAYOUT_4to3_2by1_F:
                filters = new int[] {
                    203,
                    24,
                };
                break;
            case LAYOUT_4to3_3by1_F:
                filters = new int[] {
                    54,
                    2201,
                    303,
                };
                break;
            // Four columns in one row: the same count as the 1by4 case but a different preset.
            case LAYOUT_4to3_4by1_F:
                filters = new int[] {
                    2018,
                    2019,
                    224,
                    2053,
                };
                break;
            // This 2x2 preset uses the same four ids as the 1:1 2x2 case below.
            case LAYOUT_4to3_2by2_F:
                filters = new int[] {
                    54,
                    132,
                    56,
                    206,
                };
                break;
            // The 1:1 presets start here, and their sizes again equal columns times rows.
            case LAYOUT_1to1_1by2_F:
                filters = new int[] {
                    132,
                    211,
                };
                break;
            case LAYOUT_1to1_1by3_F:
                filters = new int[] {
                    19,
                    86,
                    88,
                };
                break;
            case LAYOUT_1to1_1by4_F:
                filters = new int[] {
                    24,
                    23,
                    19,
                    26,
                };
                break;
            case LAYOUT_1to1_2by1_F:
                filters = new int[] {
                    19,
                    221,
                };
                break;
            case LAYOUT_1to1_2by2_F:
                filters = new int[] {
                    54,
                    132,
                    56,
                    206,
                };
                break;
            case LAYOUT_1to1_3by1_F:
                filters = new int[] {
                    90,
                    132,
                    86,
                };
                break;
            case LAYOUT_1to1_4by1_F:
                filters = new int[] {
                    102,
                    101,
                    2201,
                    44,
                };
                break;
            // Reached by every multi-capture id (0 to 36) and by any other id without presets. The
            // method then returns null, so callers must check the result before indexing it.
            default:
                Log.e(TAG, "default multi filters are null");
                break;
        }
        return filters;
    }
}
