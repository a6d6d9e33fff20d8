/*
 * Maps an integer filter id to a ready-to-use GL filter by picking a fixed chain of adjustment,
 * blend, lookup-table or preset filters for that id. The public int constants are the only ids the
 * single static method recognises; any other value, and every declared id without a matching case,
 * gets a plain GLFilterBase. The chain is built as a list in the order the filters are added. A
 * one-element list returns that filter itself, and a longer list is wrapped in a GLFilterGroup.
 * When the FilterSetting flag is on, the result is then handed to, or replaced by, the settings
 * object before it is returned.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.android.jcam.gl.GLFilterBlendExclusion;
import com.android.jcam.submenu.FilterSetting;
import com.milevex.macaron.R;

import java.util.ArrayList;

/**
 * Holds nothing but static constants and one static factory method, so it is never instantiated
 * for its state; callers pass an id and get back a fresh filter object on each call.
 */
public class GLFilterType {
    /**
     * Zero has no case in the first switch, so it falls to the default and yields a bare
     * GLFilterBase; with FilterSetting enabled it is the one id whose built filter is thrown away
     * and replaced by getTestFilter(null).
     */
    public static final int ID_NONE = 0;
    /**
     * Values are not declared in numeric order, so check the whole list before picking a new
     * number: every constant used as a case label in one switch must be distinct, or Java rejects
     * the switch at compile time.
     */
    public static final int ID_YX = 81;
    public static final int ID_LATTE = 67;
    public static final int ID_DX = 69;
    public static final int ID_HOLY = 9;
    public static final int ID_PETE = 18;
    public static final int ID_AZURE = 5;
    public static final int ID_SAPPHIRE = 6;
    public static final int ID_RINGO = 26;
    public static final int ID_PAUL = 23;
    public static final int ID_STUART = 19;
    public static final int ID_GEORGE = 24;
    public static final int ID_JOHN = 16;
    public static final int ID_BW_BLUE = 27;
    public static final int ID_BW_GREEN = 28;
    public static final int ID_BW_RED = 29;
    public static final int ID_EMERALD = 32;
    public static final int ID_FRESH = 33;
    public static final int ID_AVOCADO = 34;
    public static final int ID_CARIBBEAN = 39;
    public static final int ID_AX = 43;
    public static final int ID_BX = 42;
    public static final int ID_CX = 44;
    public static final int ID_GX = 46;
    public static final int ID_OLIVE = 47;
    public static final int ID_DIAMOND = 54;
    public static final int ID_GLOOMY = 51;
    public static final int ID_ROSY = 52;
    public static final int ID_TEAL = 56;
    public static final int ID_BLUEBERRY = 57;
    public static final int ID_AMERICANO = 59;
    public static final int ID_CAPPUCCINO = 60;
    public static final int ID_SWEET = 62;
    public static final int ID_TOPAZ = 64;
    public static final int ID_RUBY = 70;
    public static final int ID_COFFEE = 68;
    public static final int ID_EROTIC = 76;
    public static final int ID_RASPBERRY = 75;
    public static final int ID_MOCHA = 74;
    public static final int ID_MACCHIATO = 84;
    /**
     * The seven rainbow ids run consecutively from 86 to 92, and each has its own case further
     * down.
     */
    public static final int ID_RAINBOW_R = 86; //Rainbow
    public static final int ID_RAINBOW_O = 87; //Rainbow
    public static final int ID_RAINBOW_Y = 88; //Rainbow
    public static final int ID_RAINBOW_G = 89; //Rainbow
    public static final int ID_RAINBOW_B = 90; //Rainbow
    public static final int ID_RAINBOW_N = 91; //Rainbow
    public static final int ID_RAINBOW_V = 92; //Rainbow
    /**
     * Pencil (95) and dyestuff (93) both build on GLFilterSketch; their cases differ in the
     * constructor argument and an added saturation step.
     */
    public static final int ID_PENCIL = 95;
    public static final int ID_DYESTUFF = 93;
    public static final int ID_AMETHYST = 98;
    public static final int ID_EGGPLANT = 99;
    public static final int ID_LAVENDER = 97;
    public static final int ID_ROMANTIC = 101;
    public static final int ID_NX = 102;
    public static final int ID_CAPRI = 103;
    public static final int ID_CHEERFUL = 105;
    /**
     * The thirteen city ids are 201 to 213 in sequence, and each of them has a case. Several of
     * those cases reuse a lookup image or preset that another id also uses.
     */
    public static final int ID_VENICE = 201;
	public static final int ID_ISTANBUL = 202;
	public static final int ID_LISBON = 203;
	public static final int ID_VIENNA = 204;
	public static final int ID_BUDAPEST = 205;
	public static final int ID_GRANADA = 206;
	public static final int ID_BUSAN = 207;
	public static final int ID_PARIS = 208;
	public static final int ID_HANOI = 209;
	public static final int ID_MELBOURNE = 210;
	public static final int ID_KYOTO = 211;
	public static final int ID_FIRENZE = 212;
	public static final int ID_CHICAGO = 213;
	
	/**
	 * Only ID_TEST (10000) has a case in the first switch. ID_TEST1 through ID_TEST18 fall to the
	 * default and produce a plain GLFilterBase unless FilterSetting replaces it.
	 */
	public static final int ID_TEST18 = 10018;
    public static final int ID_TEST17 = 10017;
    public static final int ID_TEST16 = 10016;
    public static final int ID_TEST15 = 10015;
    public static final int ID_TEST14 = 10014;
    public static final int ID_TEST13 = 10013;
    public static final int ID_TEST12 = 10012;
    public static final int ID_TEST11 = 10011;
    public static final int ID_TEST10 = 10010;
    public static final int ID_TEST9 = 10009;
    public static final int ID_TEST8 = 10008;
    public static final int ID_TEST7 = 10007;
    public static final int ID_TEST6 = 10006;
    public static final int ID_TEST5 = 10005;
    public static final int ID_TEST4 = 10004;
    public static final int ID_TEST3 = 10003;
    public static final int ID_TEST2 = 10002;
    public static final int ID_TEST1 = 10001;
    public static final int ID_TEST = 10000;

    /**
     * These five ids have no case in the first switch. They get a useful filter only through the
     * settings switch at the end of getFilterSet, where each is passed to getTestColorFilter; with
     * the flag off they yield a plain GLFilterBase.
     */
    public static final int ID_TEST_COLORGRAYSCALE = 11001;
    public static final int ID_TEST_SOFTLIGHT = 11002;
    public static final int ID_TEST_LINEAR = 11003;
    public static final int ID_TEST_OVERLAY = 11004;
    public static final int ID_TEST_SCREEN = 11005;
    
    /**
     * Y1 to Y4 use 116 to 119 and X1 to X4 use 120 to 123, while Y5 and X5 sit later at 138 and
     * 139. Each Y/X pair with the same digit builds the same chain and differs only in the
     * gradient direction argument.
     */
    public static final int ID_OMBRE_Y1 = 116;
    public static final int ID_OMBRE_Y2 = 117;
    public static final int ID_OMBRE_Y3 = 118;
    public static final int ID_OMBRE_Y4 = 119;
    public static final int ID_OMBRE_X1 = 120;
    public static final int ID_OMBRE_X2 = 121;
    public static final int ID_OMBRE_X3 = 122;
    public static final int ID_OMBRE_X4 = 123;
    /**
     * From 124 to 137 the ids are consecutive, and each one has its own case.
     */
    public static final int ID_LOVELY = 124;
    public static final int ID_BEIGE = 125;
    public static final int ID_CHAMPAGNE = 126;
    public static final int ID_VIRIDIAN = 127;
    public static final int ID_LIME = 128;
    public static final int ID_AQUAMARINE = 129;
    public static final int ID_CREAM = 130;
    public static final int ID_VANILLA = 131;
    public static final int ID_MILK = 132;
    public static final int ID_BUTTER = 133;
    public static final int ID_PISTACHIO = 134;
    public static final int ID_NUTCREAM = 135;
    public static final int ID_CASHEW = 136;
    public static final int ID_CARAMEL = 137;
    public static final int ID_OMBRE_Y5 = 138;
    public static final int ID_OMBRE_X5 = 139;
    /**
     * Declared last in this block but numbered below the ombre ids (115 and 114); the case labels
     * go by value, so declaration order has no effect.
     */
    public static final int ID_BANANA = 115;
    public static final int ID_PERIDOT = 114;

    /**
     * This block spans 2023 to 2076 with no constant at 2064. Many of these ids, for example
     * ID_YUMMY_2 (2024), have no case in the first switch, so they return a plain GLFilterBase.
     */
    public static final int ID_YUMMY_1 = 2023;
    public static final int ID_YUMMY_2 = 2024;
    public static final int ID_YUMMY_3 = 2025;
    public static final int ID_YUMMY_4 = 2026;
	public static final int ID_LIINH = 2027;
	public static final int ID_VINTAGE_1 = 2028;
	public static final int ID_VINTAGE_2 = 2029;
	public static final int ID_VINTAGE_3 = 2030;
	public static final int ID_VINTAGE_4 = 2031;
	public static final int ID_VINTAGE_5 = 2032;
	public static final int ID_RETRO_VINTAGE_1 = 2033;
	public static final int ID_RETRO_VINTAGE_2 = 2034;
	public static final int ID_RETRO_VINTAGE_3 = 2035;
	public static final int ID_RETRO_VINTAGE_4 = 2036;
	public static final int ID_RETRO_VINTAGE_5 = 2037;
	public static final int ID_RETRO_VINTAGE_6 = 2038;
	public static final int ID_RETRO_VINTAGE_7 = 2039;
	public static final int ID_RETRO_VINTAGE_8 = 2040;
	public static final int ID_RETRO_VINTAGE_9 = 2041;
	public static final int ID_WEDDING_2 = 2042;
	public static final int ID_TWIST_3 = 2043;
	public static final int ID_DARVIANA_2 = 2044;
	public static final int ID_DARVIANA_3 = 2045;
	public static final int ID_DARVIANA_4 = 2046;
	public static final int ID_DARVIANA_5 = 2047;
	public static final int ID_DARVIANA_7 = 2048;
	public static final int ID_DARVIANA_9 = 2049;
	public static final int ID_DARVIANA_10 = 2050;
	public static final int ID_DARVIANA_11 = 2051;
	public static final int ID_DARVIANA_12 = 2052;
	public static final int ID_SATURN_1 = 2053;
	public static final int ID_SATURN_2 = 2054;
	public static final int ID_SATURN_3 = 2055;
	public static final int ID_SATURN_4 = 2056;
	public static final int ID_SATURN_5 = 2057;
	public static final int ID_SPLIT_TONING = 2058;
	public static final int ID_EMBER_1 = 2059;
	public static final int ID_EMBER_2 = 2060;
	public static final int ID_EMBER_3 = 2061;
	public static final int ID_EMBER_5 = 2062;
	public static final int ID_EMBER_6 = 2063;
	public static final int ID_VARIETY_1 = 2065;
	public static final int ID_VARIETY_2 = 2066;
	public static final int ID_VARIETY_3 = 2067;
	public static final int ID_VARIETY_4 = 2068;
	public static final int ID_VARIETY_5 = 2069;
	public static final int ID_COLORFUL = 2070;
	public static final int ID_HARDLIGHT = 2071;
	public static final int ID_DREAMLIGHT = 2072;
	public static final int ID_SOFT = 2073;
	public static final int ID_ALLEDGES = 2074;
	public static final int ID_HIGH_KEY = 2075;
	public static final int ID_VINTAGE_FILM = 2076;
	
    /**
     * Some of these ids have cases, such as ID_SEER, ID_DAZZLE2 and ID_CROSS_8. Others have none,
     * such as ID_OLD_PHOTO, ID_ORACLE, the ID_KALIF ids and ID_CROSS_1, and they fall to the
     * default.
     */
    public static final int ID_OLD_PHOTO = 2001;
    public static final int ID_ORACLE = 2002;
    public static final int ID_SEER = 2003;
    public static final int ID_DAZZLE1 = 2004;
    public static final int ID_DAZZLE2 = 2005;
    public static final int ID_DAZZLE3 = 2006;
    public static final int ID_DAZZLE4 = 2007;
    public static final int ID_DAZZLE5 = 2008;
    public static final int ID_DAZZLE6 = 2009;
    public static final int ID_KALIF1 = 2010;
    public static final int ID_KALIF2 = 2011;
    public static final int ID_KALIF3 = 2012;
    public static final int ID_KALIF4 = 2013;
    public static final int ID_CROSS_1 = 2014;
    public static final int ID_CROSS_2 = 2015;
    public static final int ID_CROSS_3 = 2016;
    public static final int ID_CROSS_4 = 2017;
    public static final int ID_CROSS_5 = 2018;
    public static final int ID_CROSS_6 = 2019;
    public static final int ID_CROSS_7 = 2020;
    public static final int ID_CROSS_8 = 2021;
    public static final int ID_CROSS_9 = 2022;

    /**
     * Both of these ids have cases, and each loads its own lookup drawable.
     */
    public static final int ID_JJ_16 = 2200;
    public static final int ID_JJ_17 = 2201;

    /**
     * The blur, smoothing and preset ids share the 1000 range. ID_SKIN_SMOOTHING_PLUS is 1004 even
     * though it is declared second, so keep the value-uniqueness rule in mind when adding to this
     * range.
     */
    public static final int ID_SKIN_SMOOTHING = 1000;
    public static final int ID_SKIN_SMOOTHING_PLUS = 1004;
    public static final int ID_BILATERAL_BLUR = 1001;
    public static final int ID_GAUSSIAN_BLUR = 1002;
    public static final int ID_BOX_BLUR = 1003;
    public static final int ID_SOFTELEGANCE = 1008;
    public static final int ID_LOMOFI = 1010;
    public static final int ID_AMARO = 1011;
    public static final int ID_RISE = 1012;
    public static final int ID_HUDSON = 1013;
    public static final int ID_XPROII = 1014;
    public static final int ID_SIERRA = 1015;
    public static final int ID_WALDEN = 1016;
    public static final int ID_NASHVILLE = 1017;
    public static final int ID_VALENCIA = 1018;
    public static final int ID_NIGHT = 1030;
    /**
     * The numeric values of these four ids (12 to 15) are unrelated to the numbers in their names;
     * only the value is matched by the switch.
     */
    public static final int ID_1905 = 12;
    public static final int ID_1917 = 13;
    public static final int ID_1936 = 14;
    public static final int ID_1923 = 15;
    public static final int ID_MISSETIKATE = 1007;
    public static final int ID_AMATORKA = 1006;
    public static final int ID_FOOD = 220;


    /**
     * Builds a new filter for filterId on every call; it never caches or reuses a filter. The
     * context is used for decoding drawable resources and by the filter constructors that take it.
     * The return is a single filter, a GLFilterGroup of several, or whatever FilterSetting
     * supplies when its flag is on.
     */
    public static GLFilterBase getFilterSet(final Context context, final int filterId) {
        // Collects the chain in application order. The order the cases add filters here is exactly
        // the order later passed to GLFilterGroup.
        final ArrayList<GLFilterBase> filterSet = new ArrayList<>();

        // Each case appends one or more filters and breaks. None falls through into the next case,
        // so reordering cases has no effect on the result.
        switch (filterId) {
            case ID_FOOD:
                // The sharpen step goes in before the food filter, so the food filter receives the
                // already-sharpened image wherever the group runs its members in list order.
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterFood(context));
                break;

            case ID_AMATORKA:
                // BitmapFactory.decodeResource decodes the drawable into a new Bitmap on each
                // call. Every request for a lookup-based id therefore decodes its image again, and
                // the bitmap is handed to the lookup filter through the chained setBitmap call,
                // whose return is what gets added.
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_amatorka)));
                break;

            case ID_MISSETIKATE:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_miss_etikate)));
                break;

            //OMBRE
            case ID_OMBRE_Y1:
                // The four-step chain adjusts gamma, then brightness, then saturation, and only
                // then applies the two-colour soft-light gradient. The gradient therefore blends
                // over the already-adjusted image rather than the raw input.
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterBrightness(-20));
                filterSet.add(new GLFilterSaturation(-20));
                // The two-colour constructor takes a start colour, an end colour and a
                // GradationDirection; only the direction differs between each Y case and its X
                // counterpart.
                filterSet.add(new GLFilterColorSoftLight(0xFFE2D475, 0xFFD295E1, GLFilterTwoColor.GradationDirection.HORIZONTAL));
                break;
            case ID_OMBRE_Y2:
                // A one-filter case: because the list has size 1, this GLFilterColorSoftLight
                // object itself is returned, with no GLFilterGroup wrapper.
                filterSet.add(new GLFilterColorSoftLight(0xFFF67B56, 0xFF95FFD3, GLFilterTwoColor.GradationDirection.HORIZONTAL));
                break;
            case ID_OMBRE_Y3:
                // Uses the two-argument dehaze constructor with a strength of 0.5f; across this
                // switch the strength ranges from 0.2f to 1.0f.
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterColorSoftLight(0xFFDBDA4E, 0xFF3DF5F9, GLFilterTwoColor.GradationDirection.HORIZONTAL));
                break;
            case ID_OMBRE_Y4:
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(40));
                filterSet.add(new GLFilterSaturation(-10));
                filterSet.add(new GLFilterColorSoftLight(0xFF349AA7, 0xFF6E30AA, GLFilterTwoColor.GradationDirection.HORIZONTAL));
                break;

            // The X cases repeat the Y chains step for step with VERTICAL in place of HORIZONTAL.
            // A parameter change to one member of a pair leaves the other untouched unless both
            // are edited.
            case ID_OMBRE_X1:
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterBrightness(-20));
                filterSet.add(new GLFilterSaturation(-20));
                filterSet.add(new GLFilterColorSoftLight(0xFFE2D475, 0xFFD295E1, GLFilterTwoColor.GradationDirection.VERTICAL));
                break;
            case ID_OMBRE_X2:
                filterSet.add(new GLFilterColorSoftLight(0xFFF67B56, 0xFF95FFD3, GLFilterTwoColor.GradationDirection.VERTICAL));
                break;
            case ID_OMBRE_X3:
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterColorSoftLight(0xFFDBDA4E, 0xFF3DF5F9, GLFilterTwoColor.GradationDirection.VERTICAL));
                break;
            case ID_OMBRE_X4:
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(40));
                filterSet.add(new GLFilterSaturation(-10));
                filterSet.add(new GLFilterColorSoftLight(0xFF349AA7, 0xFF6E30AA, GLFilterTwoColor.GradationDirection.VERTICAL));
                break;
            case ID_OMBRE_Y5:
                // Y5 and X5 are the longest ombre chains at six filters, adding a sharpen step
                // right after dehaze.
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterGamma(40));
                filterSet.add(new GLFilterBrightness(-20));
                filterSet.add(new GLFilterSaturation(-10));
                filterSet.add(new GLFilterColorSoftLight(0xFF68769A, 0xFF9861AC, GLFilterTwoColor.GradationDirection.HORIZONTAL));
                break;
            case ID_OMBRE_X5:
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterGamma(40));
                filterSet.add(new GLFilterBrightness(-20));
                filterSet.add(new GLFilterSaturation(-10));
                filterSet.add(new GLFilterColorSoftLight(0xFF68769A, 0xFF9861AC, GLFilterTwoColor.GradationDirection.VERTICAL));
                break;

            case ID_LOVELY:
                // Uses the single-colour GLFilterColorSoftLight constructor, not the two-colour
                // gradient form used by the ombre cases.
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(50));
                filterSet.add(new GLFilterColorSoftLight(0xFFC0C0C0));
                break;
            case ID_BEIGE:
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterSaturation(-30));
                // Passes gamma as the float 1.7f and enables supportValueRange(true) in the same
                // chained expression, while most other cases pass whole numbers such as 20 or 60.
                // ID_PAUL also passes 1.7f but without this call.
                filterSet.add(new GLFilterGamma(1.7f).supportValueRange(true));
                break;
            case ID_CREAM:
                // From CREAM through CARAMEL every case follows dehaze, optional sharpen, gamma,
                // negative saturation and then a single-colour soft light. Only the strengths, the
                // colour and whether sharpen is present vary.
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterSaturation(-25));
                filterSet.add(new GLFilterColorSoftLight(0xFFC1B6AD));
                break;
            case ID_VANILLA:
                filterSet.add(new GLFilterDehaze(context, 0.7f));
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorSoftLight(0xFFDED0A0));
                break;
            case ID_MILK:
                filterSet.add(new GLFilterDehaze(context, 0.6f));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-40));
                filterSet.add(new GLFilterColorSoftLight(0xFFE5DED8));
                break;
            case ID_BUTTER:
                filterSet.add(new GLFilterDehaze(context, 0.4f));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorSoftLight(0xFFD5B981));
                break;
            case ID_PISTACHIO:
                filterSet.add(new GLFilterDehaze(context, 0.3f));
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-20));
                filterSet.add(new GLFilterColorSoftLight(0xFFADD1DE));
                break;
            case ID_NUTCREAM:
                filterSet.add(new GLFilterDehaze(context, 0.6f));
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorSoftLight(0xFFCAB76E));
                break;
            case ID_CASHEW:
                filterSet.add(new GLFilterDehaze(context, 0.2f));
                filterSet.add(new GLFilterSharpen(10));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorSoftLight(0xFFCEADAE));
                break;
            case ID_CARAMEL:
                filterSet.add(new GLFilterDehaze(context, 0.4f));
                filterSet.add(new GLFilterGamma(30));
                filterSet.add(new GLFilterSaturation(-15));
                filterSet.add(new GLFilterColorSoftLight(0xFFE7DE7D));
                break;

            case ID_VIRIDIAN:
                filterSet.add(new GLFilterDehaze(context, 0.4f));
                filterSet.add(new GLFilterGamma(50));
                filterSet.add(new GLFilterSaturation(-20));
                // Ends with a colour overlay instead of soft light; the overlay constructor takes
                // one colour.
                filterSet.add(new GLFilterColorOverlay(0xFF40826D));
                break;
            case ID_LIME:
                filterSet.add(new GLFilterDehaze(context, 0.7f));
                filterSet.add(new GLFilterGamma(40));
                filterSet.add(new GLFilterBrightness(-15));
                filterSet.add(new GLFilterSaturation(-20));
                // Uses a linear colour blend, and the contrast step comes after it, so the
                // contrast change also acts on the blended colour.
                filterSet.add(new GLFilterColorLinear(0xFFE0F69E));
                filterSet.add(new GLFilterContrast(10));
                break;
            case ID_AQUAMARINE:
                filterSet.add(new GLFilterDehaze(context, 0.3f));
                filterSet.add(new GLFilterGamma(20));
                // Saturation is +30 here, while the neighbouring cases in this group pass negative
                // amounts.
                filterSet.add(new GLFilterSaturation(30));
                filterSet.add(new GLFilterColorSoftLight(0xFF7FFFFD));
                break;

            case ID_CHAMPAGNE:
                filterSet.add(new GLFilterDehaze(context, 0.4f));
                filterSet.add(new GLFilterGamma(20));
                // A three-step chain ending in GLFilterColorLinear, the same blend type used by
                // LIME, SWEET and TOPAZ.
                filterSet.add(new GLFilterColorLinear(0xFFF7E7CE));
                break;

            case ID_PERIDOT:
                filterSet.add(new GLFilterDehaze(context, 0.8f));
                filterSet.add(new GLFilterGamma(20));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorOverlay(0xFFADA486));
                // Contrast is added last, after the overlay, in this case and in most other cases
                // that include it.
                filterSet.add(new GLFilterContrast(20));
                break;
            case ID_BANANA:
                filterSet.add(new GLFilterDehaze(context, 0.7f));
                filterSet.add(new GLFilterBrightness(20));
                filterSet.add(new GLFilterSaturation(-30));
                filterSet.add(new GLFilterColorSoftLight(0xFFCDD067));
                filterSet.add(new GLFilterContrast(-20));
                break;

            case ID_YUMMY_1:
                // A pure lookup case. The filter consists only of the lookup image, so the result
                // is the single GLFilterImageLookup with no group.
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_yummy1)));
                break;

			case ID_VARIETY_2:
			    // VARIETY_1 and VARIETY_3 have no case and fall to the default; only 2, 4 and 5
			    // load a lookup image here.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_variety2)));
			    break;
			case ID_VARIETY_4:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_variety4)));
			    break;
			case ID_VARIETY_5:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_variety5)));
			    break;

			case ID_JJ_16:
			    // Each JJ id maps to its own drawable, and both produce a single lookup filter.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_jj16)));
			    break;
			case ID_JJ_17:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_jj17)));
			    break;
			case ID_SEER:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_seer)));
			    break;
			case ID_DAZZLE2:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_dazzle2)));
			    break;
			case ID_DAZZLE4:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_dazzle4)));
			    break;
			case ID_DAZZLE5:
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_dazzle5)));
			    break;
            case ID_CROSS_2:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross2)));
                break;
            case ID_CROSS_3:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross3)));
                break;
            case ID_CROSS_5:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross5)));
                break;
            case ID_CROSS_6:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross6)));
                break;
            case ID_CROSS_8:
                // The brightness step runs before the lookup, so the lookup table maps brightened
                // colours. CROSS_9 follows the same pattern with 30 instead of 20.
                filterSet.add(new GLFilterBrightness(20));
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross8)));
                break;
            case ID_CROSS_9:
                filterSet.add(new GLFilterBrightness(30));
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_cross9)));
                break;
            case ID_RETRO_VINTAGE_1:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_retro_vintage1)));
                break;
            case ID_WEDDING_2:
                // The only lookup case that adds both dehaze and gamma first, giving a
                // three-filter group.
                filterSet.add(new GLFilterDehaze(context, 0.5f));
                filterSet.add(new GLFilterGamma(60));
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_wedding2)));
                break;
            case ID_DARVIANA_2:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_darviana2)));
                break;
            case ID_DARVIANA_7:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_darviana7)));
                break;
            case ID_DARVIANA_11:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_darviana11)));
                break;
            case ID_SATURN_1:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_saturn1)));
                break;
            case ID_SATURN_4:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_saturn4)));
                break;
            case ID_SATURN_5:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_saturn5)));
                break;
            case ID_RETRO_VINTAGE_2:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_retro_vintage2)));
                break;
            case ID_RETRO_VINTAGE_8:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_retro_vintage8)));
                break;

            case ID_RETRO_VINTAGE_9:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_retro_vintage9)));
                break;
            case ID_VINTAGE_FILM:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_vintage_film)));
                break;
            case ID_VINTAGE_1:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_vintage1)));
                break;
            case ID_DREAMLIGHT:
                filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_dreamlight)));
                break;

            case ID_NIGHT:
                // A single preset filter that takes the context in its constructor and is returned
                // ungrouped.
                filterSet.add(new GLFilterNight(context));
                break;
			case ID_1905:
			    // The four year-named cases share dehaze 0.5f, gamma 10 and contrast -20, and
			    // differ only in the colour passed to GLFilterColorGrayScale.
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(10));
			    filterSet.add(new GLFilterColorGrayScale(0xFF62574C));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_1917:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(10));
			    filterSet.add(new GLFilterColorGrayScale(0xFF6B778B));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_1936:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(10));
			    filterSet.add(new GLFilterColorGrayScale(0xFF444539));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_1923:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(10));
			    filterSet.add(new GLFilterColorGrayScale(0xFF6A7776));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_BILATERAL_BLUR:
			    // Each blur id is a single filter with one float strength: 3f for bilateral, 8f
			    // for Gaussian and 3f for box. Of the three, only the bilateral blur also needs
			    // the context.
			    filterSet.add(new GLFilterBilateralBlur(context, 3f));
			    break;
			case ID_GAUSSIAN_BLUR:
			    filterSet.add(new GLFilterGaussianBlur(8f));
			    break;
			case ID_BOX_BLUR:
			    filterSet.add(new GLFilterBoxBlur(3f));
			    break;
			case ID_SKIN_SMOOTHING:
			    // Both smoothing variants pass 1f. Only the "plus" variant also takes the context.
			    filterSet.add(new GLFilterSkinSmoothing(1f));
			    break;
			case ID_SKIN_SMOOTHING_PLUS:
			    filterSet.add(new GLFilterSkinSmoothingPlus(context, 1f));
			    break;
			case ID_SOFTELEGANCE:
			    filterSet.add(new GLFilterSoftElegance(context));
			    break;
			case ID_AMARO:
			    // Each of these ids creates one nested class of GLFilterInsta, always constructed
			    // with the context, and the other ids that reuse these presets construct fresh
			    // instances too.
			    filterSet.add(new GLFilterInsta.GLFilterAmaro(context));
			    break;
			case ID_RISE:
			    filterSet.add(new GLFilterInsta.GLFilterRise(context));
			    break;
			case ID_HUDSON:
			    filterSet.add(new GLFilterInsta.GLFilterHudson(context));
			    break;
			case ID_XPROII:
			    filterSet.add(new GLFilterInsta.GLFilterXproII(context));
			    break;
			case ID_SIERRA:
			    filterSet.add(new GLFilterInsta.GLFilterSierra(context));
			    break;
			case ID_NASHVILLE:
			    filterSet.add(new GLFilterInsta.GLFilterNashville(context));
			    break;
			case ID_WALDEN:
			    filterSet.add(new GLFilterInsta.GLFilterWalden(context));
			    break;
			case ID_VALENCIA:
			    filterSet.add(new GLFilterInsta.GLFilterValencia(context));
			    break;
			case ID_LOMOFI:
			    filterSet.add(new GLFilterInsta.GLFilterLomoFi(context));
			    break;

			case ID_AZURE:
			    // Sharpen 15 is the highest sharpen amount in the switch; the other sharpen steps
			    // use 10 or 5.
			    filterSet.add(new GLFilterSharpen(15));
			    filterSet.add(new GLFilterGamma(30));
			    filterSet.add(new GLFilterSaturation(20));
			    filterSet.add(new GLFilterColorSoftLight(0xFF86B2FF));
			    break;
			case ID_AVOCADO:
			    filterSet.add(new GLFilterDehaze(context, 0.6f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorOverlay(0xFF5D774D));
			    filterSet.add(new GLFilterContrast(-30));
			    break;
			case ID_FRESH:
			    filterSet.add(new GLFilterDehaze(context, 0.6f));
			    filterSet.add(new GLFilterSaturation(20));
			    filterSet.add(new GLFilterColorSoftLight(0xFF74F0D1));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_EMERALD:
			    filterSet.add(new GLFilterSharpen(10));
			    // Reuses the miss_etikate drawable that ID_MISSETIKATE also loads, with a sharpen
			    // step in front. The bitmap is decoded again rather than shared.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_miss_etikate)));
			    break;
			case ID_CARIBBEAN:
			    // Produces the same single lookup filter as ID_AMATORKA, from the same drawable.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_amatorka)));
			    break;
			case ID_SAPPHIRE:
			    filterSet.add(new GLFilterDehaze(context, 0.6f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(20));
			    filterSet.add(new GLFilterColorOverlay(0xFF86A1AD));
			    filterSet.add(new GLFilterContrast(-10));
			    break;
			case ID_HOLY:
			    filterSet.add(new GLFilterDehaze(context, 0.9f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(20));
			    filterSet.add(new GLFilterColorOverlay(0xFF2A6DA6));
			    filterSet.add(new GLFilterContrast(-20));
			    break;

			case ID_PETE:
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterBrightness(40));
			    // Grayscale is the last step here, so the sharpen and brightness changes made
			    // before it carry into the grey result.
			    filterSet.add(new GLFilterGrayscale());
			    break;
			case ID_PAUL:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterGrayscale());
			    // Here gamma is applied after grayscale and without supportValueRange, unlike the
			    // 1.7f gamma in BEIGE.
			    filterSet.add(new GLFilterGamma(1.7f));
			    break;
			case ID_RINGO:
			    // Loads the same drawable as ID_VARIETY_5 and so builds an equivalent single
			    // lookup filter.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_variety5)));
			    break;
			case ID_GEORGE:
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGrayscale());
			    // GEORGE and STUART share grayscale plus contrast 40; GEORGE differs only by the
			    // leading sharpen step.
			    filterSet.add(new GLFilterContrast(40));
			    break;
			case ID_STUART:
			    filterSet.add(new GLFilterGrayscale());
			    filterSet.add(new GLFilterContrast(40));
			    break;
			case ID_JOHN:
			    filterSet.add(new GLFilterGrayscale());
			    break;
			case ID_BW_BLUE:
			    // Each black-and-white selective case passes a three-float triple with exactly one
			    // 1f. The 1f sits last for BW_BLUE, in the middle for BW_GREEN and first for
			    // BW_RED.
			    filterSet.add(new GLFilterColorSelective(0f, 0f, 1f));
			    break;
			case ID_BW_GREEN:
			    filterSet.add(new GLFilterColorSelective(0f, 1f, 0f));
			    break;
			case ID_BW_RED:
			    filterSet.add(new GLFilterColorSelective(1f, 0f, 0f));
			    break;


			case ID_GX:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(40));
			    filterSet.add(new GLFilterColorOverlay(0xFF4F7A2C));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_OLIVE:
			    filterSet.add(new GLFilterDehaze(context, 0.2f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorSoftLight(0xFFA8C25B));
			    break;
			case ID_BX:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(50));
			    filterSet.add(new GLFilterColorSoftLight(0xFF01ABB7));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_CX:
			    filterSet.add(new GLFilterBrightness(20));
			    // This blend-exclusion class comes from the com.android.jcam.gl package, not from
			    // this one; it receives a single colour argument.
			    filterSet.add(new GLFilterBlendExclusion(0xFF020248));
			    break;
			case ID_AX:
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterCold());
			    filterSet.add(new GLFilterContrast(20));
			    break;
			case ID_DX:
			    // A parameterless single filter, returned directly.
			    filterSet.add(new GLFilterHolga());
			    break;

			case ID_DIAMOND:
			    filterSet.add(new GLFilterDehaze(context, 0.4f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(10));
			    filterSet.add(new GLFilterColorOverlay(0xFF465A7C));
			    filterSet.add(new GLFilterContrast(20));
			    break;
			case ID_GLOOMY:
			    filterSet.add(new GLFilterGamma(60));
			    // Saturation -100 is the most negative amount in the switch.
			    filterSet.add(new GLFilterSaturation(-100));
			    filterSet.add(new GLFilterColorOverlay(0xFF4B620A));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_ROSY:
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(35));
			    filterSet.add(new GLFilterColorOverlay(0xFFAE5A5F));
			    break;
			case ID_COFFEE:
			    // Uses the retro_vintage9 drawable, so it matches ID_RETRO_VINTAGE_9 exactly.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_retro_vintage9)));
			    break;
			case ID_RUBY:
			    // Builds the same single XproII preset as ID_XPROII.
			    filterSet.add(new GLFilterInsta.GLFilterXproII(context));
			    break;
			case ID_MOCHA:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(10));
			    filterSet.add(new GLFilterColorSoftLight(0xFFD98686));
			    filterSet.add(new GLFilterContrast(-30));
			    break;
			case ID_RASPBERRY:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorSoftLight(0xFFB38D8D));
			    filterSet.add(new GLFilterContrast(-30));
			    break;
			case ID_EROTIC:
			    filterSet.add(new GLFilterDehaze(context, 0.4f));
			    filterSet.add(new GLFilterGamma(50));
			    filterSet.add(new GLFilterSaturation(20));
			    filterSet.add(new GLFilterColorSoftLight(0xFFDD94D7));
			    filterSet.add(new GLFilterContrast(-30));
			    break;

			case ID_PENCIL:
			    // The no-argument sketch constructor is used for PENCIL. DYESTUFF below passes
			    // false and then adds saturation as a float 2.0f.
			    filterSet.add(new GLFilterSketch());
			    break;

			case ID_DYESTUFF:
			    filterSet.add(new GLFilterSketch(false));
			    filterSet.add(new GLFilterSaturation(2.0f));
			    break;

			//----------------- 컬러 -----------------
			case ID_RAINBOW_R:
			    // All seven rainbow cases share dehaze 0.8f, gamma 60, brightness -10 and
			    // saturation -10. R and O end with a colour overlay, and Y through V end with soft
			    // light, each with its own colour.
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorOverlay(0xFFBB7D72));
			    break;

			case ID_RAINBOW_O:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorOverlay(0xFFC79A6A));
			    break;
			case ID_RAINBOW_Y:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorSoftLight(0xFF929117));
			    break;
			case ID_RAINBOW_G:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorSoftLight(0xFF3D7D40));
			    break;
			case ID_RAINBOW_B:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorSoftLight(0xFF3482D6));
			    break;
			case ID_RAINBOW_N:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorSoftLight(0xFF243058));
			    break;
			case ID_RAINBOW_V:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-10));
			    filterSet.add(new GLFilterColorSoftLight(0xFF755CB6));
			    break;

			case ID_MACCHIATO:
			    // Loads the seer drawable, the same lookup as ID_SEER.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_seer)));
			    break;

			case ID_LAVENDER:
			    filterSet.add(new GLFilterDehaze(context, 0.2f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGamma(40));
			    filterSet.add(new GLFilterSaturation(-30));
			    filterSet.add(new GLFilterColorSoftLight(0xFF8C768E));
			    filterSet.add(new GLFilterContrast(20));
			    break;
			case ID_AMETHYST:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterSharpen(10));
			    // Combines the shared Nashville preset with dehaze and sharpen placed in front of
			    // it.
			    filterSet.add(new GLFilterInsta.GLFilterNashville(context));
			    break;
			case ID_EGGPLANT:
			    filterSet.add(new GLFilterDehaze(context, 0.6f));
			    filterSet.add(new GLFilterGamma(40));
			    filterSet.add(new GLFilterBrightness(-10));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorSoftLight(0xFF9276C6));
			    break;

		    case ID_ROMANTIC:
			    filterSet.add(new GLFilterGamma(40));
			    filterSet.add(new GLFilterColorSoftLight(0xFFC49ECA));
			    filterSet.add(new GLFilterContrast(40));
			    break;
			case ID_NX:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterBrightness(20));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorOverlay(0xFF36436B));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_YX:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterGamma(30));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorOverlay(0xFFAB9A6D));
			    filterSet.add(new GLFilterContrast(-40));
			    break;
			case ID_CAPRI:
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterBrightness(-20));
			    // Sharpen and a brightness drop are applied before the Hudson preset, so the
			    // preset works on the adjusted image.
			    filterSet.add(new GLFilterInsta.GLFilterHudson(context));
			    break;
			case ID_CHEERFUL:
			    //darviana7
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_darviana7)));
			    break;

		    case ID_TEAL:
			    filterSet.add(new GLFilterDehaze(context, 0.2f));
			    filterSet.add(new GLFilterGamma(70));
			    filterSet.add(new GLFilterBrightness(20));
			    filterSet.add(new GLFilterColorOverlay(0xFF34717A));
			    break;
			case ID_BLUEBERRY:
			    filterSet.add(new GLFilterDehaze(context, 0.6f));
			    filterSet.add(new GLFilterSharpen(10));
			    // Gamma 90 is the highest whole-number gamma in the switch.
			    filterSet.add(new GLFilterGamma(90));
			    filterSet.add(new GLFilterBrightness(20));
			    filterSet.add(new GLFilterSaturation(-30));
			    filterSet.add(new GLFilterColorOverlay(0xFF0C0162));
			    filterSet.add(new GLFilterContrast(-20));
			    break;
			case ID_AMERICANO:
			    filterSet.add(new GLFilterDehaze(context, 0.3f));
			    filterSet.add(new GLFilterGamma(40));
			    filterSet.add(new GLFilterColorSoftLight(0xFFD3AC8D));
			    break;
			case ID_LATTE:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterGamma(20));
			    filterSet.add(new GLFilterSaturation(-50));
			    filterSet.add(new GLFilterColorSoftLight(0xFFF0AE6C));
			    break;
			case ID_CAPPUCCINO:
			    filterSet.add(new GLFilterDehaze(context, 0.8f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterGamma(50));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorSoftLight(0xFFE7B783));
			    break;
			case ID_SWEET:
			    filterSet.add(new GLFilterDehaze(context, 0.5f));
			    filterSet.add(new GLFilterGamma(50));
			    filterSet.add(new GLFilterBrightness(20));
			    filterSet.add(new GLFilterColorLinear(0xFFCE715C));
			    break;
			case ID_TOPAZ:
			    // Dehaze 1.0f is the largest dehaze strength passed anywhere in this switch.
			    filterSet.add(new GLFilterDehaze(context, 1.0f));
			    filterSet.add(new GLFilterGamma(60));
			    filterSet.add(new GLFilterSaturation(-20));
			    filterSet.add(new GLFilterColorLinear(0xFFA05D03));
			    filterSet.add(new GLFilterContrast(20));
			    break;

			//cities
			case ID_VENICE:
			    // Gamma runs before the amatorka lookup, so this differs from ID_AMATORKA only by
			    // that first step.
			    filterSet.add(new GLFilterGamma(30));
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_amatorka)));
			    break;
			case ID_ISTANBUL:
			    // Identical to ID_MISSETIKATE, built from the same drawable.
			    filterSet.add(new GLFilterImageLookup().setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_miss_etikate)));
			    break;
			case ID_LISBON:
			    filterSet.add(new GLFilterGamma(30));
			    filterSet.add(new GLFilterInsta.GLFilterLomoFi(context));
			    break;
			case ID_VIENNA:
			    filterSet.add(new GLFilterBrightness(-20));
			    filterSet.add(new GLFilterInsta.GLFilterAmaro(context));
			    break;
			case ID_BUDAPEST:
			    //instagram
			    filterSet.add(new GLFilterInsta.GLFilterRise(context));
			    break;
			case ID_GRANADA:
			    //instagram
			    filterSet.add(new GLFilterSharpen(5));
			    filterSet.add(new GLFilterInsta.GLFilterHudson(context));
			    break;
			case ID_BUSAN:
			    filterSet.add(new GLFilterGamma(40));
			    filterSet.add(new GLFilterInsta.GLFilterXproII(context));
			    break;
			case ID_PARIS:
			    filterSet.add(new GLFilterInsta.GLFilterSierra(context));
			    break;
			case ID_HANOI:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterInsta.GLFilterSierra(context));
			    break;
			case ID_MELBOURNE:
			    filterSet.add(new GLFilterInsta.GLFilterWalden(context));
			    break;
			case ID_KYOTO:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterSharpen(10));
			    filterSet.add(new GLFilterInsta.GLFilterWalden(context));
			    break;
			case ID_FIRENZE:
			    filterSet.add(new GLFilterInsta.GLFilterNashville(context));
			    break;
			case ID_CHICAGO:
			    filterSet.add(new GLFilterDehaze(context, 0.7f));
			    filterSet.add(new GLFilterInsta.GLFilterValencia(context));
			    break;
			case ID_TEST:
			    // The three control points are listed in rising x order, with each coordinate
			    // between 0 and 1, running from (0.0, 0.07) through (0.2, 0.4) to (1.0, 1.0).
			    PointF[] centralPoints = new PointF[]{
			            new PointF(0.0f, 0.07f),
			            new PointF(0.2f, 0.4f),
			            new PointF(1.0f, 1.0f),
			    };
			    GLFilterToneCurve toneCurve = new GLFilterToneCurve();
			    // The curve is configured before the filter is added, and the list holds this same
			    // object, so any later change to toneCurve would also show up in the returned
			    // chain.
			    toneCurve.setRgbCompositeControlPoints(centralPoints);
			    filterSet.add(toneCurve);
			    filterSet.add(new GLFilterSaturation(1.3f));
			    // Uses the one-argument dehaze constructor, the only place it appears here, so the
			    // strength is whatever that constructor sets rather than an explicit value.
			    filterSet.add(new GLFilterDehaze(context));
			    break;

            default:
                // Reached by ID_NONE, the test colour ids, every declared id without a case and
                // any unknown integer. The result is a lone GLFilterBase.
                filterSet.add(new GLFilterBase());
                break;
        }

        //---다중용
        GLFilterBase group = null;
        // Every branch above, the default included, adds at least one filter, so the size is at
        // least 1 and group is always set by one of the two branches below.
        int filterSetSize = filterSet.size();
        if (filterSetSize == 1) {
            // With one filter the filter object itself is returned, with no wrapper. ID_JOHN, for
            // example, yields its GLFilterGrayscale directly, while ID_STUART yields a two-member
            // group.
            group = filterSet.get(0);
        } else if (filterSetSize > 1) {
            // Passes the whole list to GLFilterGroup in insertion order. For ID_LIME that is six
            // filters, from dehaze first to contrast last.
            group = new GLFilterGroup(filterSet);
        }

        // With the static flag off, this whole block is skipped and the filter built above is
        // returned unchanged.
        if (FilterSetting.FILTER_SETTING_ENABLED) {
            FilterSetting setting = FilterSetting.getInstance();
            switch (filterId) {
                //---------기본값 테스트 --------
                case ID_NONE:
                    // The GLFilterBase built for id 0 is discarded. The settings object is asked
                    // for its test filter with null instead of a base filter.
                    group = setting.getTestFilter(null);
                    break;

                //---------컬러값 조절 --------
                case ID_TEST_COLORGRAYSCALE:
                // For these five ids the plain GLFilterBase built above is replaced by whatever
                // getTestColorFilter returns for the same id.
                case ID_TEST_LINEAR:
                case ID_TEST_SCREEN:
                case ID_TEST_OVERLAY:
                case ID_TEST_SOFTLIGHT:
                    group = setting.getTestColorFilter(filterId);
                    break;

                default:
                    // Every other id hands the filter built above to getTestFilter and keeps
                    // whatever it returns, so with the flag on the settings object has the final
                    // say.
                    group = setting.getTestFilter(group);
                    break;
            }
        }
        // The result may be a single filter, a GLFilterGroup or a settings-provided filter.
        return group;
    }
}
