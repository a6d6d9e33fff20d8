/*
 * Holds a fixed catalog of face overlays and turns each into two bitmaps: a small menu icon and a
 * full overlay. Each overlay also carries eye anchor coordinates that place it on a face. Catalog
 * entries are MaskItem objects kept in the shared static MASK_ITEMS array, while hashtag entries
 * are built on each call from a HashTagManager list as HashTagItem objects, which render text
 * instead of decoding a drawable. All MaskItem constructors funnel into the nine-argument one, and
 * bitmaps are decoded only when getMenuBitmap or getBitmap is called.
 */
package com.milevex.macaron.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.milevex.macaron.ui.R;
import com.milevex.macaron.utils.ShapeUtil;

import java.util.ArrayList;

public class MaskMenu {
    /**
     * Placeholder item with id 0, the same value as MASK_NONE. Through the two-int constructor it
     * gets zero eye anchors, no frame and a 1x1 sprite grid.
     */
    private static final MaskItem mMaskNone = new MaskItem(0, R.drawable.ic_overlay_none);

    /**
     * Marks an unset mask or frame drawable; isMaskReady and isFrameReady compare against it.
     */
    public final static int NO_RESOURCE_ID = -1;
    public final static int MASK_NONE = 0;
    public final static int MASK_NEW_01 = 100;
    public final static int MASK_OLD_01 = 300;
    public final static int MASK_FRAME_01 = 500;

    public static final int MASK_SUNGLASS_DREAMLOVER = 506;
    public static final int MASK_SUNGLASS_MISSKITTEN = 507;


    public final static int HASHTAG_START_INDEX = 10000;


    /**
     * Only item whose menu icon gets the black shadow color in getMenuBitmap.
     */
    public static final int MASK_ANIMAL_CAT_03 = 106;

    /**
     * Entries with eight arguments are (id, drawable, left eye x, right eye x, eye y, columns,
     * rows, frame count) and describe a sprite sheet; for example, 133 is a 4x4 grid holding 14
     * frames. Entries with six arguments (500 to 507) are (id, frame drawable, mask drawable, eye
     * anchors) and get a 1x1 grid.
     */
    public final static ImageMenuItem[] MASK_ITEMS = {
            new MaskItem(133, R.drawable.mask_new_mouse, 0.35f, 0.65f, 0.7f, 4, 4,14),
            new MaskItem(134, R.drawable.mask_new_rabit, 0.36f, 0.64f, 0.85f, 4, 4,13),
            new MaskItem(135, R.drawable.mask_new_cow, 0.35f, 0.65f, 0.5f, 5, 4,18),
            new MaskItem(136, R.drawable.mask_new_cat, 0.32f, 0.68f, 0.65f, 5, 5,25),

            //multiple
            new MaskItem(125, R.drawable.mask_animal_rabbit_04, 0.34f, 0.66f, 1.f, 3, 3, 9),
            new MaskItem(126, R.drawable.mask_animal_mouse, 0.36f, 0.64f, 0.55f, 3, 3, 9),
            new MaskItem(127, R.drawable.mask_animal_pig, 0.36f, 0.64f, 0.55f, 3, 3, 9),
            new MaskItem(128, R.drawable.mask_cheek, 0.38f, 0.62f, 0.4f, 3, 3, 9),
            new MaskItem(118, R.drawable.mask_animal_cat_04, 0.36f, 0.64f, 0.60f, 3, 3, 9),
            new MaskItem(119, R.drawable.mask_animal_cat_05, 0.32f, 0.68f, 0.88f, 3, 3, 9),
            new MaskItem(120, R.drawable.mask_animal_cat_06, 0.32f, 0.68f, 0.88f, 3, 3, 9),

            new MaskItem(100, R.drawable.mask_animal_cat_01, 0.37f, 0.63f, 0.6f, 3, 3, 9),
            new MaskItem(101, R.drawable.mask_animal_cat_02, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(102, R.drawable.mask_animal_dog_03, 0.37f, 0.63f, 0.60f, 3, 3, 9),
            new MaskItem(103, R.drawable.mask_animal_heart_04, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(104, R.drawable.mask_animal_rabbit_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(105, R.drawable.mask_animal_rabbit_02, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(106, R.drawable.mask_animal_cat_03, 0.39f, 0.61f, 0.5f, 3, 3, 9),

            new MaskItem(107, R.drawable.mask_cat_nose_01, 0.35f, 0.65f, 0.52f, 3, 3, 9),
            new MaskItem(108, R.drawable.mask_cat_nose_02, 0.35f, 0.65f, 0.3f, 3, 3, 9),
            new MaskItem(109, R.drawable.mask_cat_nose_03, 0.35f, 0.65f, 0.3f, 3, 3, 9),

            new MaskItem(121, R.drawable.mask_fruit_strawberry, 0.36f, 0.64f, 0.55f, 3, 3, 9),
            new MaskItem(122, R.drawable.mask_fruit_peach, 0.36f, 0.64f, 0.55f, 3, 3, 9),
            new MaskItem(123, R.drawable.mask_fruit_lemon, 0.36f, 0.64f, 0.55f, 3, 3, 9),
            new MaskItem(124, R.drawable.mask_fruit_apple, 0.36f, 0.64f, 0.55f, 3, 3, 9),

            new MaskItem(129, R.drawable.mask_crown1, 0.3f, 0.7f, 1.4f, 3, 3, 9),
            new MaskItem(130, R.drawable.mask_crown2, 0.36f, 0.64f, 1.7f, 3, 3, 9),
            new MaskItem(131, R.drawable.mask_crown3, 0.33f, 0.67f, 1.65f, 3, 3, 9),
            new MaskItem(132, R.drawable.mask_crown4, 0.3f, 0.7f, 1.5f, 3, 3, 9),

            new MaskItem(110, R.drawable.mask_eye_mozaic, 0.35f, 0.65f, 0.45f, 3, 3, 9),
            new MaskItem(111, R.drawable.mask_animal_bear_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(112, R.drawable.mask_ribbon_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(113, R.drawable.mask_animal_fox_01, 0.39f, 0.61f, 0.6f, 3, 3, 9),

            new MaskItem(114, R.drawable.mask_black_ear_01, 0.39f, 0.61f, 0.55f, 3, 3, 9),
            new MaskItem(115, R.drawable.mask_animal_rabbit_03, 0.37f, 0.63f, 1.f, 3, 3, 9),
            new MaskItem(116, R.drawable.mask_sunflower_01, 0.37f, 0.63f, 0.63f, 3, 3, 9),
            new MaskItem(117, R.drawable.mask_pinocchio_01, 0.4f, 0.6f, 0.6f, 3, 3, 9),

            //old
            new MaskItem(300, R.drawable.mask_animal_01, 0.4f, 0.6f, 0.5f, 3, 1, 3),
            new MaskItem(301, R.drawable.mask_animal_02, 0.4f, 0.6f, 0.5f, 3, 1, 3),
            new MaskItem(302, R.drawable.mask_animal_03, 0.4f, 0.6f, 0.5f, 3, 1, 3),
            new MaskItem(303, R.drawable.mask_animal_05, 0.41f, 0.59f, 0.57f, 3, 1, 3),
            new MaskItem(304, R.drawable.mask_animal_06, 0.39f, 0.61f, 0.57f, 3, 1, 3),
            new MaskItem(305, R.drawable.mask_macaron_02, 0.4f, 0.6f, 0.5f, 3, 1, 3),
            new MaskItem(306, R.drawable.mask_macaron_03, 0.415f, 0.585f, 0.49f, 3, 1, 3),

            new MaskItem(500, R.drawable.mask_frame_crowes, R.drawable.mask_sunglass_crowes, 0.385f, 0.615f, 0.46f),
            new MaskItem(501, R.drawable.mask_frame_jezebel, R.drawable.mask_sunglass_jezebel, 0.385f, 0.615f, 0.46f),
            new MaskItem(502, R.drawable.mask_frame_trex, R.drawable.mask_sunglass_trex, 0.385f, 0.615f, 0.46f),
            new MaskItem(503, R.drawable.mask_frame_zephyr, R.drawable.mask_sunglass_zephyr, 0.385f, 0.615f, 0.46f),
            new MaskItem(504, R.drawable.mask_frame_stones, R.drawable.mask_sunglass_stones, 0.385f, 0.615f, 0.46f),
            new MaskItem(505, R.drawable.mask_frame_jimmy, R.drawable.mask_sunglass_jimmy, 0.385f, 0.615f, 0.46f),
            new MaskItem(506, R.drawable.mask_frame_dreamlover, R.drawable.mask_sunglass_dreamlover, 0.385f, 0.615f, 0.46f),
            new MaskItem(507, R.drawable.mask_frame_misskitten, R.drawable.mask_sunglass_misskitten, 0.385f, 0.615f, 0.46f),


            new MaskItem(307, R.drawable.mask_sunglass_01, 0.33f, 0.67f, 0.5f, 3, 1, 3),
            new MaskItem(308, R.drawable.mask_sunglass_02, 0.33f, 0.67f, 0.5f, 3, 1, 3),
            new MaskItem(309, R.drawable.mask_sunglass_03, 0.33f, 0.67f, 0.5f, 3, 1, 3),
            new MaskItem(310, R.drawable.mask_sunglass_04, 0.33f, 0.67f, 0.5f, 3, 1, 3),

            new MaskItem(311, R.drawable.mask_macaron_04, 0.41f, 0.59f, 0.7f, 3, 1, 3),
            new MaskItem(312, R.drawable.mask_macaron_05, 0.415f, 0.585f, 0.72f, 3, 1, 3),
            new MaskItem(313, R.drawable.mask_macaron_06, 0.415f, 0.585f, 0.66f, 3, 1, 3),
    };

    public static MaskItem getMaskNoneItem() {
        return mMaskNone;
    }

    /**
     * The context is not used, and the same static array is returned each time rather than a copy,
     * so any change to it or its items is seen by every caller.
     */
    public static ImageMenuItem[] getMaskItems(Context base) {
        return MASK_ITEMS;
    }

    /**
     * Builds one HashTagItem per list entry in list order, calling checkValid on each hashtag
     * before wrapping it; an empty list gives an empty array. The array's runtime type is
     * HashTagItem[], so only HashTagItem objects can be stored in it.
     */
    public static ImageMenuItem[] getHashtagItem(Context base, ArrayList<HashTagManager.HashTag> hashTagList){
        ImageMenuItem[] items = new HashTagItem[hashTagList.size()];

        for(int i=0; i<items.length; i++) {
            HashTagManager.HashTag hashtag = hashTagList.get(i);
            hashtag.checkValid();
            items[i] = new HashTagItem(hashtag);
        }

        return items;
    }


    /**
     * mMaskResId is the drawable drawn on the face and mFrameResId is an optional frame drawable.
     * The eye fields are anchor coordinates, and the Ani fields describe how the mask drawable is
     * split into a sprite grid.
     */
    public static class MaskItem extends ImageMenuItem {
        public int mMaskResId = NO_RESOURCE_ID;
        public int mFrameResId = NO_RESOURCE_ID;

        public float mMaskLeftEyeX;
        public float mMaskRightEyeX;
        public float mMaskEyeY;
        public int mMaskAniRow;
        public int mMaskAniCol;
        public int mMaskAniCount;
        /**
         * Optional crop for the menu icon, given as fractions of the icon's width and height; null
         * means no crop.
         */
        public RectF mMaskMenuRect;

        /**
         * Every other constructor ends here. The inherited icon resource is the mask drawable when
         * set, otherwise the frame drawable, otherwise NO_RESOURCE_ID.
         */
        public MaskItem(int id, int frameResId, int resId, float leftEyeX, float rightEyeX, float eyeY, int aniCol, int aniRow, int count) {
            super(id, resId != NO_RESOURCE_ID ? resId : frameResId != NO_RESOURCE_ID ? frameResId : NO_RESOURCE_ID);
            mMaskResId = resId;
            mMaskLeftEyeX = leftEyeX;
            mMaskRightEyeX = rightEyeX;
            mMaskEyeY = eyeY;
            mMaskAniCol = aniCol;
            mMaskAniRow = aniRow;
            mMaskAniCount = count;

            mFrameResId = frameResId;
        }

        /**
         * Unlike the other paths, this one forces the menu icon to the frame drawable even when a
         * mask drawable is given. It also leaves the eye anchors at zero and the grid at 1x1.
         */
        public MaskItem(int id, int frameResId, int resId) {
            this(id, resId);
            mFrameResId = frameResId;
            mResId = frameResId;
        }

        public MaskItem(int id, int resId){
            this(id, resId, 0.0f, 0.0f, 0.0f);
        }

        public MaskItem(int id, int resId, float leftEyeX, float rightEyeX, float eyeY){
            this(id, NO_RESOURCE_ID, resId, leftEyeX, rightEyeX, eyeY);
        }

        public MaskItem(int id, int frameResId, int resId, float leftEyeX, float rightEyeX, float eyeY){
            this(id, frameResId, resId, leftEyeX, rightEyeX, eyeY, 1, 1, 1);
        }
        public MaskItem(int id, int resId, float leftEyeX, float rightEyeX, float eyeY, int aniCol, int aniRow, int aniCount){
            this(id, NO_RESOURCE_ID, resId, leftEyeX, rightEyeX, eyeY, aniCol, aniRow, aniCount);
        }

        @Override
        public Bitmap getBitmap(Context base) {
            // Decodes the whole mask drawable, so a sprite sheet comes back with every frame;
            // unlike getMenuBitmap, no cell is cut out here.
            return BitmapFactory.decodeResource(base.getResources(), mMaskResId);
        }

        @Override
        public Bitmap getMenuBitmap(Context base) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(base.getResources(), mResId, options);
            // The sample size depends on the width of one grid column. A 2048-pixel sheet with 4
            // columns has 512-pixel cells and gets 4; 300-pixel cells get 2, and narrower cells
            // get 1.
            options.inSampleSize = options.outWidth / mMaskAniCol >= 512 ? 4 : options.outWidth / mMaskAniCol >= 256 ? 2 : 1;
            options.inJustDecodeBounds = false;
            options.inMutable = true;

            Bitmap bitmap = BitmapFactory.decodeResource(base.getResources(), mResId, options);
            int cellWidth;
            int cellHeight;
            if ( bitmap != null) {
                // Animated sprite sheets: use only the first cell as the menu icon
                if (mFrameResId == NO_RESOURCE_ID && mMaskAniCol * mMaskAniRow > 1) {
                    // Integer division drops remainders, so a 1000-pixel sheet with 3 columns
                    // yields a 333-pixel cell taken from the top-left corner. Frame items skip
                    // this step and keep the full image.
                    cellWidth = (bitmap.getWidth() / mMaskAniCol);
                    cellHeight = (bitmap.getHeight() / mMaskAniRow);
                    Bitmap subBitmap = Bitmap.createBitmap(bitmap, 0, 0, cellWidth, cellHeight);
                    // The full sheet is recycled once the cell has been copied out, so only the
                    // cell stays in memory.
                    bitmap.recycle();
                    bitmap = subBitmap;
                }
                if (mMaskMenuRect != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // The fractions apply to the current bitmap, after any cell cut. For a 400x400
                    // cell and a rect of 0.25 to 0.75 on both axes, the crop starts at (100,100)
                    // and is 200x200.
                    Bitmap subBitmap = Bitmap.createBitmap(bitmap, (int) (mMaskMenuRect.left * width), (int) (mMaskMenuRect.top * height), (int) (mMaskMenuRect.width() * width), (int) (mMaskMenuRect.height() * height));
                    bitmap.recycle();
                    bitmap = subBitmap;
                }
                // Cat 03 gets a black shadow color with arguments 5,5; every other item gets the
                // gray color with 3,3.
                if(mId==MASK_ANIMAL_CAT_03) {
                    bitmap = ShapeUtil.drawShadow(bitmap, 5, 5, 0x8F000000);
                } else {
                    bitmap = ShapeUtil.drawShadow(bitmap, 3, 3, 0x8F9F9F9F);
                }
            }
            return bitmap;
        }

        /**
         * Paints a translucent rounded rectangle, with a corner radius of a quarter of the width,
         * into a new bitmap of the same size and config, then draws the input on top. The input is
         * recycled, so callers must use only the returned bitmap; a null input returns null.
         */
        protected Bitmap drawBackground(Bitmap bitmap) {

            if(bitmap == null){
                return null;
            }

            Drawable drawable = ShapeUtil.getRoundedRectDrawable(0x203F3F3F, bitmap.getWidth() / 4.0f);
            Bitmap background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(background);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            return background;
        }

        /**
         * The base item ignores videoWidth and returns the stored anchor; HashTagItem overrides
         * these getters to rescale by it.
         */
        public float getLeftEyeX(int videoWidth){
            return mMaskLeftEyeX;
        }

        public float getRightEyeX(int videoWidth){
            return mMaskRightEyeX;
        }

        public float getEyeY(int videoWidth){
            return mMaskEyeY;
        }

        public boolean isMaskReady() {
            return mMaskResId != MaskMenu.NO_RESOURCE_ID;
        }

        public boolean isFrameReady() {
            return mFrameResId != MaskMenu.NO_RESOURCE_ID;
        }
    }

    /**
     * Renders a hashtag's text through HashTagManager instead of decoding a drawable, so it has no
     * mask resource of its own. Its anchors are copied from the hashtag's position.
     */
    public static class HashTagItem extends MaskItem {
        private HashTagManager.HashTag mHashTag;
        final private static float SCALE_FACTOR = 0.7f;

        public HashTagItem(HashTagManager.HashTag hashTag){
            // Passing NO_RESOURCE_ID leaves both the mask and icon resources unset; the bitmap
            // overrides below never read them.
            super(hashTag.mId, MaskMenu.NO_RESOURCE_ID);
            mHashTag = hashTag;

            mMaskLeftEyeX = hashTag.mPosition.mLeftEyeX;
            mMaskRightEyeX = hashTag.mPosition.mRightEyeX;
            mMaskEyeY = hashTag.mPosition.mEyeY;
        }

        public String getText(Context base){
            return mHashTag.mText;
        }

        /**
         * Horizontal checks come first: a right eye x of 0.1 gives LEFT, and a left eye x of 0.9
         * gives RIGHT. Only when neither applies is eye y compared, with values above 1.0 giving
         * UP and below -1.0 giving DOWN; anything else is NONE.
         */
        public HashTagManager.Position getPosition(){
            HashTagManager.Position position = HashTagManager.Position.NONE;

            if(mMaskRightEyeX < BOUNDARY_LEFT){
                position = HashTagManager.Position.LEFT;
            } else if(mMaskLeftEyeX > BOUNDARY_RIGHT){
                position = HashTagManager.Position.RIGHT;
            } else if(mMaskEyeY > BOUNDARY_TOP){
                position = HashTagManager.Position.UP;
            } else if(mMaskEyeY < BOUNDARY_BOTTOM){
                position = HashTagManager.Position.DOWN;
            }

            return position;
        }

        @Override
        public Bitmap getMenuBitmap(Context base) {
            String text = getText(base);
            // The position is recomputed from the anchors on every call, so changing the eye
            // fields changes the layout of the next bitmap.
            HashTagManager.Position position = getPosition();
            Bitmap bitmap = HashTagManager.makeBitmapWithFixedWidth(base, text, mHashTag.mStyle, position, true);
            return bitmap;
        }

        @Override
        public Bitmap getBitmap(Context base){
            String text = getText(base);
            HashTagManager.Position position = getPosition();
            Bitmap bitmap = HashTagManager.makeBitmap(base, text, mHashTag.mStyle, position, false);
            return bitmap;
        }

        /**
         * Scales the offset from the center by the fixed layout width over the video width. When
         * the video is twice the fixed width, x = 0.9 becomes 0.4 × 0.5 + 0.5 = 0.7, while 0.5
         * stays 0.5. videoWidth must not be zero.
         */
        private float getNormalizedPosition(float x, int videoWidth){
            return (x - 0.5f) *HashTagManager.LAYOUT_FIXED_WIDTH/videoWidth + 0.5f;
        }

        /**
         * getNormalizedPosition later multiplies this shift by the fixed width over the video
         * width, so after normalization the shift is always SCALE_FACTOR (0.7) for any nonzero
         * videoWidth. For example, a video twice the fixed width gives 1.4 here and 0.7 after
         * normalization.
         */
        private float getWeightedX(int videoWidth) {
             return (float) videoWidth / HashTagManager.LAYOUT_FIXED_WIDTH * SCALE_FACTOR;
        }

        @Override
        public float getLeftEyeX(int videoWidth){
            float x = mMaskLeftEyeX;
            // Both x getters test the same conditions, so a left- or right-placed tag shifts both
            // eyes equally and keeps their gap apart from the normalization scale.
            if(mMaskRightEyeX < BOUNDARY_LEFT) {
                x -= getWeightedX(videoWidth);
            } else if(mMaskLeftEyeX > BOUNDARY_RIGHT) {
                x += getWeightedX(videoWidth);
            }
            return getNormalizedPosition(x,  videoWidth);
        }

        @Override
        public float getRightEyeX(int videoWidth){
            float x = mMaskRightEyeX;
            if(mMaskRightEyeX < BOUNDARY_LEFT) {
                x -= getWeightedX(videoWidth);
            } else if(mMaskLeftEyeX > BOUNDARY_RIGHT) {
                x += getWeightedX(videoWidth);
            }

            return getNormalizedPosition(x,  videoWidth);
        }

        @Override
        public float getEyeY(int videoWidth){
            // The vertical anchor gets no side shift but is scaled by videoWidth, just like the x
            // anchors.
            float y = mMaskEyeY;

            return  getNormalizedPosition(y, videoWidth);
        }


        /**
         * Shared by getPosition and the eye getters, so changing one moves both the chosen layout
         * and the point where the side shift applies.
         */
        private static float BOUNDARY_LEFT = 0.2f;
        private static float BOUNDARY_RIGHT = 0.8f;
        private static float BOUNDARY_TOP = 1.0f;
        private static float BOUNDARY_BOTTOM = -1.0f;

        @Override
        public boolean isMaskReady() {
            // Ready only when the hashtag has non-empty text; a null text gives false rather than
            // an exception.
            return mHashTag.mText != null && mHashTag.mText.length() > 0;
        }

    }
}
