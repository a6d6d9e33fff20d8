/*
 * Keeps the list of time stamps and renders any of them to a bitmap. The list is six fixed
 * date/time formats followed by D-day entries persisted through AppSettings, and only D-day
 * entries are stored back. To render, makeLayout turns a stamp into text lines: a formatted date,
 * or a title, a day count and an optional target date. Each line becomes a StaticLayout sized per
 * line. makeFrameBitmap then stacks these layouts in a bitmap at least LAYOUT_WIDTH wide, with
 * padding above and below. The fixed entries are shared static objects, so state set while
 * rendering one, such as its font colour, is seen by every list holding it.
 */
package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.android.jcam.AppSettings;
import com.milevex.macaron.utils.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStampManager {
    private static final String TAG = "TimeStampManager";

    /**
     * Both the minimum bitmap width and the wrap width of each line's layout, in pixels.
     */
    public static final int LAYOUT_WIDTH = 360;
    public static final int LAYOUT_PADDING_V = 15;

    /**
     * Per-line sizes are multiplied by this: L gives 17 * 3 = 51 px and S gives 10 * 3 = 30 px.
     */
    public static final float FONT_SCALE = 3f;
    public static final float TIME_FONT_SIZE_L = 17;
    public static final float TIME_FONT_SIZE_S = 10;

    /**
     * DATE_TIME stamps formatted in Locale.US and upper-cased, so "a hh:mm" at 14:05 renders as
     * "PM 02:05". The last entry uses the small size on all three lines.
     */
    private static TimeStamp[] mTimeStampDefault = new TimeStamp[]{
            new TimeStamp("a hh:mm", new float[] {TIME_FONT_SIZE_L}),
            new TimeStamp("hh:mm a\nEEEE", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("a hh:mm\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("EEEE\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("MMM dd, yyyy\nEEEE", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("a hh:mm\nEEEE\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_S, TIME_FONT_SIZE_S, TIME_FONT_SIZE_S}),
    };

    /**
     * Saved D-day entries start at this index (6) in the list from loadTimeStampList.
     */
    public static int getDefaultCount() {
        return mTimeStampDefault.length;
    }

    /**
     * Returns a new list on each call, but the default entries are the same objects every time.
     * Saved entries pass through the private TimeStampBase constructor, which makes each one
     * D_DAY.
     */
    public static ArrayList<TimeStamp> loadTimeStampList(Context context) {
        ArrayList<TimeStamp> timeStamps = new ArrayList<TimeStamp>();

        // default items
        for (TimeStamp timeStamp : mTimeStampDefault) {
            timeStamps.add(timeStamp);
        }

        ArrayList<TimeStampBase> timeStampBases = AppSettings.readTimeStampList(context);
        for (TimeStampBase saved : timeStampBases) {
            timeStamps.add(new TimeStamp(saved));
        }

        return timeStamps;
    }

    /**
     * Drops null and DATE_TIME entries, so the fixed formats are never stored. The remaining D-day
     * entries keep their order.
     */
    public static void storeTimeStampList(Context context, ArrayList<TimeStamp> timeStamps) {
        ArrayList<TimeStampBase> timeStampBases = new ArrayList<TimeStampBase>();

        for (TimeStamp timeStamp : timeStamps) {
            if (timeStamp != null && timeStamp.isEditable()) {
                timeStampBases.add(timeStamp);
            }
        }

        AppSettings.writeTimeStampList(context, timeStampBases);
    }

    /**
     * Under the Korean check, adds two titles without a date, so both need a date before showing a
     * count. Otherwise it adds "My birthday" without a date, plus a new-year entry targeting the
     * coming January 1.
     */
    public static void addDefaultTimeStamps(Context context) {
        ArrayList<TimeStamp> timeStamps = new ArrayList<TimeStamp>();
        if (AppUtil.isKorean(context)) {
            // d-day
            timeStamps.add(new TimeStamp("우리 사랑한 지~"));
            timeStamps.add(new TimeStamp("우리아이 처음 만난 날!"));

        } else {
            timeStamps.add(new TimeStamp("My birthday"));

            int year = Calendar.getInstance().get(Calendar.YEAR);
            // The string is built to match DATE_FORMAT so that getDate can parse it later.
            String dateString = String.format("%4d-01-01", year + 1);
            timeStamps.add(new TimeStamp("Happy new year!", dateString));
        }

        storeTimeStampList(context, timeStamps);
    }

    public enum TimeStampType {
        DATE_TIME,
        D_DAY
    }

    /**
     * The fields that are persisted: mPattern is the title for a D-day, and mDate is a yyyy-MM-dd
     * string or null.
     */
    public static class TimeStampBase {
        protected String mPattern;
        protected String mDate;
        protected boolean mShowTargetDate;
        protected boolean mStartFromToday = false;
    }

    public static class TimeStamp extends TimeStampBase {
        /**
         * DATE_FORMAT is the storage form of mDate. DDAY_TARGET_DATE is the form printed on the
         * third line of a D-day.
         */
        protected static final String DATE_FORMAT = "yyyy-MM-dd";
        protected static final String DDAY_TARGET_DATE = "MMM dd, yyyy";

        private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        /**
         * Only the four-argument string constructor, reached from every constructor except the
         * first, switches this to D_DAY.
         */
        protected TimeStampType mType = TimeStampType.DATE_TIME;

        /**
         * Unscaled size for each text line by index. Lines beyond the array's length fall back to
         * 51 px in makeLayout.
         */
        private float[] mFontSizesByLine;
        /**
         * Colour of the last render, or 0 after resetFontColor.
         */
        private int mFontColor;

        public TimeStamp(String pattern, float[] fontSizes) {
            mPattern = pattern;
            mFontSizesByLine = fontSizes;
        }

        public TimeStamp(String pattern, Date targetDate, boolean showTargetDate, boolean startFromToday) {
            this(pattern, dateFormat.format(targetDate), showTargetDate, startFromToday);
        }

        public void logDate(String tag, Date date) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Log.d(TAG, tag + sdf.format(date));
        }

        /**
         * Passes through the D-day constructor and then clears the date, so needInputDate is true
         * and rendering shows "Date" as the second line.
         */
        public TimeStamp(String pattern) {
            this(pattern, "");
            mDate = null;
        }

        public TimeStamp(String pattern, String targetDate) {
            this(pattern, targetDate, true, false);
        }

        /**
         * Rebuilds a stored entry, so loaded entries always count as editable.
         */
        private TimeStamp(TimeStampBase saved) {
            this(saved.mPattern, saved.mDate, saved.mShowTargetDate, saved.mStartFromToday);
        }

        public TimeStamp(String pattern, String targetDate, boolean showTargetDate, boolean startFromToday) {
            mType = TimeStampType.D_DAY;
            mPattern = pattern;
            // Small title, large day count, small target date.
            mFontSizesByLine = new float[] { TIME_FONT_SIZE_S, TIME_FONT_SIZE_L, TIME_FONT_SIZE_S} ;

            mDate = targetDate;
            mShowTargetDate = showTargetDate;
            mStartFromToday = startFromToday;
        }

        /**
         * Leaves mType and the font sizes as they were, and stores the date in DATE_FORMAT form.
         */
        public void update(String pattern, Date targetDate, boolean showTargetDate, boolean startFromToday) {
            mPattern = pattern;

            mDate = dateFormat.format(targetDate);
            mShowTargetDate = showTargetDate;
            mStartFromToday = startFromToday;
        }

        public boolean isEditable() {
            // editable if D-Day type
            return mType != TimeStampType.DATE_TIME;
        }

        /**
         * True only for a D-day that has no target date yet.
         */
        public boolean needInputDate() {
            return isEditable() && mDate == null;
        }

        public String getTitle() {
            return mPattern;
        }

        /**
         * Gives null when no date is set, and also when the stored string fails to parse, after
         * printing the stack trace.
         */
        public Date getDate() {
            Date date = null;

            if (mDate == null) {
                return null;
            }

            try {
                date = dateFormat.parse(mDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return date;
        }

        public boolean isShowTargetDate() {
            return mShowTargetDate;
        }

        public boolean isStartFromToday() {
            return mStartFromToday;
        }

        public Bitmap getTimeStampBitmap(Context context, Date date) {
            return getTimeStampBitmap(context, date, Color.WHITE);
        }

        /**
         * fontColor becomes the paint colour. The colour is also kept for isEqualFontColor.
         */
        public Bitmap getTimeStampBitmap(Context context, Date date, int fontColor) {
            Bitmap bitmap = null;
            StaticLayout[] layouts = makeLayout(context, date, fontColor);
            if (layouts != null) {
                bitmap = makeFrameBitmap(layouts);
            }

            return bitmap;
        }

        /**
         * Compares against the colour passed to the last getTimeStampBitmap call, or against 0
         * after resetFontColor.
         */
        public boolean isEqualFontColor(int fontColor) {
            return fontColor == mFontColor;
        }

        public void resetFontColor() {
            mFontColor = 0;
        }

        /**
         * Every line gets a 1 px light-grey shadow and fake bold. The sans-serif typeface is
         * applied only when a context is given.
         */
        private TextPaint getPaint(Context context, float textSize, int fontColor) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(fontColor);
            paint.setTextSize(textSize);
            paint.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffcfcfcf);
            paint.setFakeBoldText(true);
            if (context != null) {
                paint.setTypeface(Typeface.SANS_SERIF);
            }

            return paint;
        }

        private StaticLayout[] makeLayout(Context context, Date date, int fontColor) {
            StaticLayout[] layouts = null;

            // Recorded before any text is built, so isEqualFontColor reflects this call even if
            // rendering produces no layouts.
            mFontColor = fontColor;

            String text = null;
            if (mType == TimeStampType.DATE_TIME) {
                // Locale.US keeps AM/PM and day and month names in English before upper-casing.
                SimpleDateFormat sdf = new SimpleDateFormat(mPattern, Locale.US);
                text = sdf.format(date).toUpperCase(Locale.US);

            } else {
                String pattern = "";
                String dday = "";

                pattern = mPattern;

                Date targetDate = getDate();
                if (targetDate != null) {
                    long startDayTarget = getStartDay(targetDate);
                    long startDay = getStartDay(date);

                    // Both sides are local-day indexes. For example, a target three days after the
                    // rendered date gives -3, which is shown as "- 3 Days".
                    long diffDay = startDay - startDayTarget;
                    if (mStartFromToday) {
                        // Counts the target day itself as day one: rendering on the target day
                        // gives 1 ("+ 1 Day") instead of "D-Day". Days before the target are
                        // unchanged.
                        if (diffDay >= 0) {
                            diffDay += 1;
                        }
                    }

                    String symbol = "";

                    long absDiffDay = Math.abs(diffDay);
                    if (diffDay == 0) {
                        dday = "D-Day";

                    } else {
                        if (diffDay > 0) {
                            symbol = "+";
                        } else if (diffDay < 0) {
                            symbol = "-";
                        }

                        String dayString = "%s %d Day";
                        // The singular "Day" is used only for a distance of exactly one; any
                        // larger distance gets "Days".
                        if (absDiffDay > 1) {
                            dayString += "s";
                        }
                        dday = String.format(dayString, symbol, absDiffDay);
                    }
                    pattern += "\n" + dday;

                    if (mShowTargetDate) {
                        SimpleDateFormat sdf = new SimpleDateFormat(DDAY_TARGET_DATE, Locale.US);
                        String targetDateString = sdf.format(targetDate).toUpperCase(Locale.US);
                        pattern += "\n" + targetDateString;
                    }

                } else {
                    // With no target date, the second line is the literal word "Date" and no
                    // target-date line follows.
                    pattern += "\nDate";
                }

                text = pattern;
            }

            if (text != null) {
                String[] lines = text.split("\n");

                if (lines != null) {
                    layouts = new StaticLayout[lines.length];

                    for (int i = 0; i < lines.length; i++) {
                        // 51 equals TIME_FONT_SIZE_L * FONT_SCALE, so extra lines get the large
                        // size.
                        float fontSize =  51f;
                        if (mFontSizesByLine != null && i < mFontSizesByLine.length) {
                            fontSize = mFontSizesByLine[i] * FONT_SCALE;
                        }

                        // Each line wraps at LAYOUT_WIDTH within its own layout.
                        layouts[i] = new StaticLayout(lines[i], getPaint(context, fontSize, fontColor),
                                LAYOUT_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                    }
                }
            }

            return layouts;
        }

        /**
         * Local-day index of the date, taken from its local midnight.
         */
        private long getStartDay(Date date) {
            long day = 0;

            long startTime = getStartTimeOfDay(date);
            day = getStartDay(startTime);

            return day;
        }

        private long getStartDay(long startTime) {
            // Whole days since the epoch, counted on the local clock so that every local midnight
            // falls on a whole day. Only the difference between two such values is used.
            return (startTime + TimeZone.getDefault().getOffset(startTime)) / 1000 / 60 / 60 / 24;
        }

        /**
         * Uses a Calendar in the default time zone, so the result is local midnight of the date's
         * own day.
         */
        private long getStartTimeOfDay(Date date) {
            long startTime = 0;

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            startTime = cal.getTimeInMillis();
            return startTime;
        }

        /**
         * The width is the widest first line among the layouts, and the height is the sum of all
         * layout heights.
         */
        private Bitmap makeFrameBitmap(StaticLayout[] layouts) {
            Bitmap bitmap = null;

            if ((layouts != null)) {
                float width = 0;
                float height = 0;

                for (int i = 0; i < layouts.length; i++) {
                    StaticLayout layout = layouts[i];
                    if (layout != null) {
                        width = Math.max(layout.getLineWidth(0), width);
                        height += layout.getHeight();
                    }
                }

                // width, height
                int imageWidth = (int) Math.ceil(width);
                int imageHeight = (int) Math.ceil(height);

                // Centres the text horizontally, using integer division. For example, a widest
                // line of 201 px gives (360 - 201) / 2 = 79.
                float startX = LAYOUT_WIDTH > imageWidth ? (LAYOUT_WIDTH - imageWidth) / 2 : 0;

                imageWidth = Math.max(imageWidth, LAYOUT_WIDTH);
                // Adds LAYOUT_PADDING_V above and below, 30 px in total.
                imageHeight = imageHeight + LAYOUT_PADDING_V * 2;

                bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                canvas.save();
                canvas.translate(startX, LAYOUT_PADDING_V);

                // draw composite layout
                for (StaticLayout layout : layouts) {
                    if (layout != null) {
                        layout.draw(canvas);

                        // Moves down by the drawn layout's height, so the next line starts
                        // directly below it. The restore afterwards undoes all the translations.
                        canvas.translate(0, layout.getHeight());
                    }
                }

                canvas.restore();
            }

            return bitmap;
        }
    }

}
