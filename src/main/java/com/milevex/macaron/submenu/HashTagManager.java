package com.milevex.macaron.submenu;

import com.milevex.macaron.ui.R;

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
     * Side of the face the sticker sits on.
     */
    public enum HashTagPosition {
        OutsideLeft,
        OutsideTop,
        OutsideRight,
        OutsideBottom;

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
}
