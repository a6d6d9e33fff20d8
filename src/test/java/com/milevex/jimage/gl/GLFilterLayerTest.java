/*
 * Checks GL filter classes through the state they keep on the Java side: texture and vertex
 * coordinate buffers, filter lists, output sizes and value passing, plus the render thread's
 * blocking event queue. The tests sit in the same package so they can read package-visible fields
 * such as mFilters and the grid's coordinate arrays. Draw calls run without a GL context, so only
 * their bookkeeping is checked: output sizes, the chosen output frame and the queue of filters to
 * delete.
 */
package com.milevex.jimage.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the GL classes that hold without a renderer (GL calls do nothing under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class GLFilterLayerTest {

    static float[] coords(FloatBuffer buffer) {
        // Absolute get(i) reads up to capacity without moving the buffer's position.
        float[] result = new float[buffer.capacity()];
        for (int i = 0; i < result.length; i++) {
            result[i] = buffer.get(i);
        }
        return result;
    }

    @Test
    public void captureFrameFlipsOnTopOfTheReadBackFlip() {
        // Four (s, t) corner pairs. With no flip, t is already inverted to undo the read-back
        // flip; FLIP_H swaps s on top of that, and FLIP_V turns t back.
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0},
                coords(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_NONE).getTexCoordArray()), 0);
        assertArrayEquals(new float[]{1, 1, 0, 1, 1, 0, 0, 0},
                coords(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_H).getTexCoordArray()), 0);
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                coords(new GLCaptureFrame(GLCaptureFrame.FlipMode.FLIP_V).getTexCoordArray()), 0);
    }

    @Test
    public void groupSkipsNullKeepsInitialFiltersAndHandsTheStrengthToRangeStages() {
        GLFilterGamma gamma = new GLFilterGamma(1.7f);
        gamma.supportValueRange(true);
        GLFilterBrightness brightness = new GLFilterBrightness(20);
        GLFilterThreeInput compose = new GLFilterThreeInput(GLFilterNight.COMPOSITING_FRAGMENT_SHADER);
        // The null filter is dropped, and only the three-input stage counts as an initial filter.
        GLFilterGroup group = new GLFilterGroup().addFilter(brightness).addFilter(null).addFilter(gamma).addFilter(compose);

        assertEquals(Arrays.asList(brightness, gamma, compose), group.mFilters);
        assertEquals(Arrays.asList(compose), group.mInitialFilters);
        assertTrue(group.isSupportValueRange());
        // Only gamma, whose range support was turned on, takes 0.3; brightness keeps the default.
        group.setValue(0.3f);
        assertEquals(0.3f, gamma.getValue(), 0);
        assertEquals(GLFilterBase.DEFAULT_VALUE, brightness.getValue(), 0);

        group.setOutputSize(64, 48);
        group.setInputFrameBuffer(7);
        group.draw();
        // The group's output is its last stage's output, at the size the group was given.
        assertSame(compose.getOutputFrame(), group.getOutputFrame());
        assertEquals(64, group.getOutputFrame().getWidth());
    }

    @Test
    public void toneCurvePassesThroughItsControlPoints() {
        // The control points are unsorted; the 256-entry curve is indexed by x×255, so x 0.2 falls
        // at index 51.
        float[] curve = GLFilterToneCurve.curve(new PointF[]{
                new PointF(1.0f, 1.0f), new PointF(0.0f, 0.07f), new PointF(0.2f, 0.4f)});
        assertEquals(0.07f, curve[0], 0.001f);
        assertEquals(0.4f, curve[51], 0.001f);
        assertEquals(1.0f, curve[255], 0.001f);
        // Each entry is at least the one before, so the curve never falls between points.
        for (int i = 1; i < 256; i++) {
            assertTrue(curve[i] >= curve[i - 1]);
        }
    }

    @Test
    public void cropKeepsTheCentreInTheRequestedRatio() {
        GLCropFrame crop = new GLCropFrame();
        crop.setOutputSize(90, 160);
        // 90×160 at ratio 1 gives 90×90. The (160 − 90) / 2 = 35 rows trimmed at top and bottom
        // make t run from 35/160 to 125/160.
        crop.setAspectRatio(1.0f);
        assertEquals(90, crop.getOutputFrame().getWidth());
        assertEquals(90, crop.getOutputFrame().getHeight());
        assertArrayEquals(new float[]{0, 35 / 160f, 1, 35 / 160f, 0, 125 / 160f, 1, 125 / 160f},
                coords(crop.getTexCoordArray()), 1e-6f);

        // For 160×90 the crop is still 90 wide, and the trimmed side starts at 35/160.
        crop.setOutputSize(160, 90);
        crop.setAspectRatio(1.0f);
        assertEquals(90, crop.getOutputFrame().getWidth());
        assertEquals(35 / 160f, coords(crop.getTexCoordArray())[0], 1e-6f);
    }

    @Test
    public void multiFilterGivesEachCellItsOwnFilterAndArea() {
        GLMultiFilter multi = new GLMultiFilter();
        GLFilterBase left = new GLFilterGrayscale();
        GLFilterBase right = new GLFilterSaturation(1.3f);
        // Two columns, one row. Cell 1 samples s from 0.5 to 1 and draws x from 0 to 1 in the −1
        // to 1 clip space.
        multi.setMultiFilter(2, 1, new ArrayList<>(Arrays.asList(left, right)));
        assertArrayEquals(new float[]{0.5f, 0, 1, 0, 0.5f, 1, 1, 1}, coords(multi.mMultiTexCoordArray.get(1)), 0);
        assertArrayEquals(new float[]{0, -1, 1, -1, 0, 1, 1, 1}, coords(multi.mMultiVertexArray.get(1)), 0);

        GLFilterBase lookup = new GLFilterImageLookup();
        // Replacing cell 1 sends the old right filter to the delete queue; index 2 is past the
        // grid and changes nothing.
        multi.setFilterAt(1, lookup);
        multi.setFilterAt(2, new GLFilterBase());
        assertEquals(Arrays.asList(left, lookup), multi.mFilters);
        assertEquals(Arrays.asList(right), multi.mDeleteQueue);

        // A 64-wide output splits into two 32-wide cells, and draw empties the delete queue.
        multi.setOutputSize(64, 32);
        multi.setInputFrameBuffer(5);
        multi.draw();
        assertEquals(32, left.getOutputFrame().getWidth());
        assertTrue(multi.mDeleteQueue.isEmpty());
    }

    @Test
    public void renderThreadRunsEachEventBeforeReturningAndHandsBackItsError() {
        final GLRenderThread thread = new GLRenderThread();
        final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // queueEvent returns only after the runnable has run on the render thread, so the result
        // is already set.
        thread.queueEvent(new Runnable() {
            @Override
            public void run() {
                thread.setResult(bitmap);
            }
        });
        assertSame(bitmap, thread.getResult());
        try {
            // An exception thrown on the render thread is rethrown in the caller of queueEvent.
            thread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("no texture");
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        thread.finish();
        // The thread is no longer alive right after finish returns, so finish waits for it to end.
        assertTrue(!thread.isAlive());
    }
}
