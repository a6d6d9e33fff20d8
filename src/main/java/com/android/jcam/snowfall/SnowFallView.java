/*
 * Animates falling sprites over the view. The constructor prepares six sized, partly transparent
 * sprites. Each size change, or each orientation change that setDeviceOrientation accepts, runs
 * resetSnowFall, which rebuilds an offscreen bitmap, the flake list and coords, with one looping
 * TranslateAnimation per flake. onDraw then redraws every flake into that bitmap and copies it to
 * the view, so it relies on resetSnowFall having run first. The orientation in degrees picks the
 * screen edge the flakes travel toward.
 */
package com.android.jcam.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.milevex.macaron.R;
import com.milevex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowFallView extends View {
    private static final String TAG = SnowFallView.class.getSimpleName();

    public enum SnowFallState {
        STOP,        //동작 중지
        PAUSE,       //일시 정지
        PLAY         //동작 중
    }
    private SnowFallState mState = SnowFallState.STOP;

    private static final int DURATION = 3;
    /**
     * resetSnowFall replaces this with max(width, height) / 40, so 10 holds only until the first
     * reset; onDraw uses it to bound its loop over drawables and coords.
     */
    private int snow_flake_count = 10;
    private final List<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Six shared sprite templates that flakes reuse round-robin, so several flakes draw the same
     * Drawable instance with the same bounds.
     */
    private final Drawable[] snow_flake = new Drawable[6];

    private Bitmap mBitmap;

    /**
     * coords[i] is the {x, y} canvas translation applied before drawing flake i; it is set once
     * per reset and not changed per frame.
     */
    private int[][] coords;

    private Canvas mCanvas;

    private int mDeviceOrientation = 0;

    private long mOrientationSkipTimeStamp;
    private static final int ORIENTATION_SKIP_DURATION = 1000;      // 1000ms

    // snow 크기는 dp단위
    private static final int SNOW_SIZE_DP = 15;
    private static final int SNOW_SIZE_UP_DP = 1;

    public SnowFallView(final Context context, final AttributeSet attr) {
        super(context, attr);

        setFocusable(true);
        setFocusableInTouchMode(true);

        final int min = DisplayUtil.dpToPixel(SNOW_SIZE_DP);
        final int up_size = DisplayUtil.dpToPixel(SNOW_SIZE_UP_DP);

        // 여러비트맵 활용시
        final int[] alpha_list = {0xffffffff, 0xccffffff, 0x55ffffff};
        final int[] drawable_list = {R.drawable.home_macroncolor1, R.drawable.home_macroncolor2, R.drawable.home_macroncolor3
                                    , R.drawable.home_macroncolor4, R.drawable.home_macroncolor5, R.drawable.home_macroncolor6};
        for (int i=0; i < snow_flake.length;i++) {
            // Sprite i gets a side of 15 dp plus i dp, so sizes run from 15 dp to 20 dp; alpha 150
            // of 255 makes each one partly transparent.
            int size = min + (up_size * i);
            final Drawable drawable = context.getResources().getDrawable(drawable_list[i]);
            drawable.setBounds(0, 0, size, size);
            drawable.setAlpha(150);
            snow_flake[i] = drawable;
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        resetSnowFall();
    }

    public void setSnowFallState(final SnowFallState snowfallState) {
        mState = snowfallState;
    }

    /**
     * A differing orientation is applied only if one is still being reported more than 1000 ms
     * after the first differing report, and a report equal to the current orientation cancels the
     * pending change. The timer is not tied to one value, so 90 at t=0 followed by 180 at t=1200
     * ms applies 180.
     */
    public void setDeviceOrientation(final int orientation) {
        if (orientation != mDeviceOrientation) {
            if (mOrientationSkipTimeStamp == 0) {
                mOrientationSkipTimeStamp = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - mOrientationSkipTimeStamp > ORIENTATION_SKIP_DURATION) {
                mDeviceOrientation = orientation;
                resetSnowFall();
                mOrientationSkipTimeStamp = 0;
            }
        } else {
            mOrientationSkipTimeStamp = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBitmap.eraseColor(Color.TRANSPARENT);
        for (int i = 0; i < snow_flake_count; i++) {
            // get the Drawable
            final Drawable d = drawables.get(i);

            // draw the Drawable to the canvas
            mCanvas.save();
            mCanvas.translate(coords[i][0], coords[i][1]);
            d.draw(mCanvas);
            mCanvas.restore();
        }

        canvas.drawBitmap(mBitmap, 0, 0, null);
        // Invalidating from inside onDraw schedules the next frame, so the view keeps redrawing
        // while it is shown.
        invalidate();
    }

    private void resetSnowFall() {
        final int orientation = mDeviceOrientation;

        final int w = getWidth();
        final int h = getHeight();

        // The old bitmap is recycled before one matching the new view size is made; createBitmap
        // rejects a zero width or height, so this needs a laid-out view.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        final Random rand = new Random();
        final LinearInterpolator interpolator = new LinearInterpolator();

        // One flake per 40 px of the longer side, so a 1080 x 1920 view gets 1920 / 40 = 48
        // flakes.
        snow_flake_count = Math.max(w, h) / 40;

        coords = new int[snow_flake_count][];

        drawables.clear();

        for (int i = 0; i < snow_flake_count; ++i) {
            final Drawable drawable  = snow_flake[i % snow_flake.length];
            final int drawable_size = drawable.getBounds().width();
            // The cycle length in ms grows with height: for h = 1920 it is 5760 plus up to 9599.
            // startOffset delays the flake's first run by up to 20 * h ms, so flakes don't start
            // together.
            final int duration = (h * DURATION) + (rand.nextInt(h * 5));

            final int startOffset = rand.nextInt(h * 20);

            int start_x, start_y, end_x, end_y;

            // orientation / 90 sends 0 to the default case, 90 to 1, 180 to 2 and 270 to 3,
            // rounding down, so 45 also uses the default. The default case moves down from above
            // the top with a sideways drift of h/10 minus up to h/5, which is -191 to 192 px at h
            // = 1920. Case 2 moves up from the bottom. Cases 1 and 3 start left of the screen at a
            // random y and cross the width rightward or leftward.
            switch (orientation / 90) {
                case 1:
                    coords[i] = new int[] { -drawable_size, rand.nextInt(h - drawable_size) };
                    start_x = 0;
                    end_x = w + drawable_size;
                    start_y = 0;
                    end_y = (w / 10) - rand.nextInt(w / 5);
                    break;
                case 2:
                    coords[i] = new int[] { rand.nextInt(w - drawable_size), -drawable_size };
                    start_x = (h / 10) - rand.nextInt(h / 5);
                    end_x = 0;
                    start_y = h + drawable_size;
                    end_y = 0;
                    break;
                case 3:
                    coords[i] = new int[] { -drawable_size, rand.nextInt(h - drawable_size) };
                    start_x = w + drawable_size;
                    end_x = 0;
                    start_y = (w / 10) - rand.nextInt(w / 5);
                    end_y = 0;
                    break;
                default:
                    coords[i] = new int[] { rand.nextInt(w - drawable_size), -drawable_size };
                    start_x = 0;
                    end_x = (h / 10) - rand.nextInt(h / 5);
                    start_y = 0;
                    end_y = h + drawable_size;
                    break;
            }


            final Animation anim = new TranslateAnimation(start_x, end_x, start_y, end_y);
            anim.setDuration(duration); // in ms
            anim.setRepeatCount(Animation.INFINITE); // repeat forever
            anim.initialize(10, 10, 10, 10);
            anim.setInterpolator(interpolator);
            drawables.add(new AnimateDrawable(drawable, anim));
            anim.setStartOffset(startOffset);
            anim.startNow();
        }

    }

}
