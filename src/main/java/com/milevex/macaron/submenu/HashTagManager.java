package com.milevex.macaron.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.milevex.macaron.ui.R;
import com.milevex.macaron.utils.ShapeUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hashtag stickers: the stored tag with its box style and its position around the face.
 */
public class HashTagManager {

    /**
     * Ids below this belong to masks; hashtag ids start here.
     */
    private static final int HASHTAG_START_ID = 10000;

    /**
     * The width of the stickers makeBitmapWithFixedWidth makes, in pixels.
     */
    public static final int LAYOUT_FIXED_WIDTH = 512;

    private static final int TEXT_SIZE = 64;

    /**
     * Side of the face a sticker stands on, as MaskMenu reads it from the eye anchors.
     */
    public enum Position {
        NONE, LEFT, RIGHT, UP, DOWN
    }

    /**
     * One stored hashtag. Passed whole to HashTagInputActivity, so it is Serializable.
     */
    public static class HashTag implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mId;
        public String mText;
        public HashtagStyle mStyle;
        public HashTagPosition mPosition;

        public HashTag(int id, String text, HashtagStyle style, HashTagPosition position) {
            mId = id;
            mText = text;
            mStyle = style;
            mPosition = position;
        }

        /**
         * Gives a tag stored without a style or position the default ones.
         */
        public void checkValid() {
            if (mStyle == null) {
                mStyle = HashtagStyle.getDefault();
            }
            if (mPosition == null) {
                mPosition = HashTagPosition.getDefault();
            }
        }
    }

    /**
     * Box drawn behind the text: none, a colour, or a colour with a pattern image over it, tiled
     * when the pattern repeats, else stretched once over the box.
     */
    public enum HashtagStyle {
        Style_None(0),
        Style_1(0xFFFFFFFF),
        Style_2(0xFF3F3F3F),
        Style_3(0xFFFF7FA8),
        Style_4(0xFF4FA8FF),
        Style_5(0xFFFFC83F, R.drawable.hashtag_pattern_dot, true),
        Style_6(0xFF7FD06F, R.drawable.hashtag_pattern_diamond, false);

        private final int mColor;
        private final int mPatternId;
        private final boolean mPatternRepeat;

        HashtagStyle(int color) {
            this(color, 0, false);
        }

        HashtagStyle(int color, int patternId, boolean patternRepeat) {
            mColor = color;
            mPatternId = patternId;
            mPatternRepeat = patternRepeat;
        }

        public static HashtagStyle getDefault() {
            return Style_1;
        }

        public int getColor() {
            return mColor;
        }

        public boolean isPattern() {
            return mPatternId != 0;
        }

        public int getPatternId() {
            return mPatternId;
        }

        public boolean isPatternRepeat() {
            return mPatternRepeat;
        }
    }

    /**
     * Side of the face the sticker sits on, with where the eyes fall as fractions of the sticker:
     * beside it for the sides, above or below it for top and bottom.
     */
    public enum HashTagPosition {
        OutsideLeft(-0.15f, 0.15f, 0.5f),
        OutsideTop(0.35f, 0.65f, 1.2f),
        OutsideRight(0.85f, 1.15f, 0.5f),
        OutsideBottom(0.35f, 0.65f, -1.2f);

        public final float mLeftEyeX;
        public final float mRightEyeX;
        public final float mEyeY;

        HashTagPosition(float leftEyeX, float rightEyeX, float eyeY) {
            mLeftEyeX = leftEyeX;
            mRightEyeX = rightEyeX;
            mEyeY = eyeY;
        }

        public static HashTagPosition getDefault() {
            return OutsideTop;
        }
    }

    /**
     * An id above every id in the list, and never below HASHTAG_START_ID.
     */
    public static int generateHashTagId(ArrayList<HashTag> list) {
        int id = HASHTAG_START_ID;
        for (HashTag tag : list) {
            if (tag.mId >= id) {
                id = tag.mId + 1;
            }
        }
        return id;
    }

    /**
     * The sticker: the text in a rounded box of the style, with a point on the side that faces
     * the face, and a shadow when shadow is set.
     */
    public static Bitmap makeBitmap(Context context, String text, HashtagStyle style, Position position, boolean shadow) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        int padding = TEXT_SIZE / 2;
        boolean side = position == Position.LEFT || position == Position.RIGHT;
        boolean vertical = position == Position.UP || position == Position.DOWN;
        Rect box = new Rect(0, 0, (int) paint.measureText(text) + padding * 2, TEXT_SIZE + padding * 2);
        int width = box.width() + (side ? padding : 0);
        int height = box.height() + (vertical ? padding : 0);
        box.offset(position == Position.RIGHT ? padding : 0, position == Position.DOWN ? padding : 0);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(style.getColor());
        canvas.drawRoundRect(new RectF(box), padding, padding, paint);
        Path point = new Path();
        int half = padding / 2;
        if (side) {
            int edge = position == Position.LEFT ? box.right : box.left;
            point.moveTo(edge, box.centerY() - half);
            point.lineTo(position == Position.LEFT ? width : 0, box.centerY());
            point.lineTo(edge, box.centerY() + half);
        } else if (vertical) {
            int edge = position == Position.UP ? box.bottom : box.top;
            point.moveTo(box.centerX() - half, edge);
            point.lineTo(box.centerX(), position == Position.UP ? height : 0);
            point.lineTo(box.centerX() + half, edge);
        }
        canvas.drawPath(point, paint);
        if (style.isPattern()) {
            ShapeUtil.drawPattern(context, bitmap, style.getPatternId(), style.isPatternRepeat());
        }

        // Dark text on light boxes, white text on dark or no box.
        int color = style.getColor();
        int light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114;
        paint.setColor(Color.alpha(color) > 0 && light > 160000 ? Color.BLACK : Color.WHITE);
        canvas.drawText(text, box.left + padding, box.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        return shadow ? ShapeUtil.drawShadow(bitmap, 3, 3, 0x8F9F9F9F) : bitmap;
    }

    /**
     * The sticker scaled to LAYOUT_FIXED_WIDTH wide.
     */
    public static Bitmap makeBitmapWithFixedWidth(Context context, String text, HashtagStyle style, Position position, boolean shadow) {
        Bitmap bitmap = makeBitmap(context, text, style, position, shadow);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, LAYOUT_FIXED_WIDTH,
                bitmap.getHeight() * LAYOUT_FIXED_WIDTH / bitmap.getWidth(), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
