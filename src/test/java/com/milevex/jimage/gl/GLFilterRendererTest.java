/*
 * Each test builds a fresh GLFilterRenderer and a 90 by 160 frame in setUp. It adds chains or sets
 * parameters, then compares the buffer that processFilters returns, by identity, with the output
 * frame of the stage that should have run last. Private stages such as mMixFilter, mVignetteFilter
 * or mBlurFilter, and their fields, are read through Robolectric's ReflectionHelpers.getField. A
 * test that changes those field names fails with a reflection error, not an assertion.
 */
package com.milevex.jimage.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.graphics.PointF;

import org.robolectric.RuntimeEnvironment;

import com.milevex.macaron.submenu.FilterMenu;
import com.milevex.macaron.submenu.ImageMenuItem;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter chains and the stages GLFilterRenderer runs on a frame. GL calls do nothing under
 * Robolectric, so these check which stages run, in what order and with what parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class GLFilterRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GLFilterRenderer renderer;
    private GLFrameBuffer frame;

    @Before
    public void setUp() {
        renderer = new GLFilterRenderer(context);
        frame = new GLFrameBuffer();
        // The frame is 90 wide and 160 high, so a stage that reshapes it shows in the sizes: with
        // aspect ratio 1.0 the vignette's output is 90 high.
        frame.prepareFrameBuffer(90, 160);
    }

    @Test
    public void everyMenuIdBuildsItsChainAndTheRendererRunsItOnAFrame() {
        for (ImageMenuItem item : FilterMenu.ITEMS) {
            GLFilterBase chain = GLFilterType.getFilterSet(context, item.mId);
            // Only id 0 may give a plain GLFilterBase; every other id must give a subclass.
            // Passing item.mName as the message names the menu item that failed.
            assertEquals(item.mName, item.mId == 0, chain.getClass() == GLFilterBase.class);
            // Clearing the chains first means each pass runs only the chain of the current item,
            // not those added in earlier passes.
            renderer.resetFilters();
            renderer.addFilter(chain);
            GLFrameBuffer output = renderer.processFilters(frame);
            // assertSame checks identity, so processFilters must hand back the chain's own output
            // buffer, not a copy.
            assertSame(item.mName, chain.getOutputFrame(), output);
            assertTrue(item.mName, output.isValid());
            assertEquals(90, output.getWidth());
            assertEquals(160, output.getHeight());
        }
    }

    @Test
    public void strengthGoesToRangeStagesOrBecomesTheDissolveAmount() throws Exception {
        GLFilterBase beige = GLFilterType.getFilterSet(context, GLFilterType.ID_BEIGE);
        renderer.addFilter(beige);
        renderer.setFilterValue(0.4f);
        // The third stage of the beige group is the one expected to receive the strength, here
        // 0.4.
        GLFilterBase gamma = ((GLFilterGroup) beige).mFilters.get(2);
        assertEquals(0.4f, gamma.getValue(), 0);
        assertSame(beige.getOutputFrame(), renderer.processFilters(frame));

        renderer.resetFilters();
        GLFilterBase john = GLFilterType.getFilterSet(context, GLFilterType.ID_JOHN);
        renderer.addFilter(john);
        renderer.setFilterValue(0.4f);
        // For john, the strength goes to the renderer's own dissolve stage as its amount, and at
        // 0.4 that stage runs last.
        GLFilterBlendDissolve mix = (GLFilterBlendDissolve) getField(renderer, "mMixFilter");
        assertEquals(0.4f, mix.getAmount(), 0);
        assertSame(mix.getOutputFrame(), renderer.processFilters(frame));
        // At full strength, 1.0, the dissolve is skipped and the chain's output is returned
        // directly.
        renderer.setFilterValue(1.0f);
        assertSame(john.getOutputFrame(), renderer.processFilters(frame));
    }

    @Test
    public void skinSmoothingRunsFirstOnlyWhileItHasAnAmount() throws Exception {
        GLFilterSkinSmoothingPlus skin = (GLFilterSkinSmoothingPlus) getField(renderer, "mSkinSmoothingFilter");
        // With no chain and no skin amount, nothing runs, and the input frame itself comes back.
        assertSame(frame, renderer.processFilters(frame));
        renderer.setSkinSmoothingAmount(0.6f);
        assertSame(skin.getOutputFrame(), renderer.processFilters(frame));
        // Setting the amount back to 0 removes the stage again.
        renderer.setSkinSmoothingAmount(0f);
        assertSame(frame, renderer.processFilters(frame));
    }

    @Test
    public void lomoIsAVignetteOrAGlowAppliedLast() throws Exception {
        GLFilterVignette vignette = (GLFilterVignette) getField(renderer, "mVignetteFilter");
        GLFilterGlow glow = (GLFilterGlow) getField(renderer, "mGlowFilter");
        // For CIRCLE the int is an ARGB colour stored as the vignette's mColor; for RECTANGLE the
        // same argument, 30, becomes the glow's mRadius of 0.3.
        renderer.setPostLomo(GLFilterRenderer.LomoType.CIRCLE, 0xff382006);
        renderer.setAspectRatio(1.0f);
        assertSame(vignette.getOutputFrame(), renderer.processFilters(frame));
        assertEquals(0xff382006, (int) getField(vignette, "mColor"));
        assertEquals(90, vignette.getOutputFrame().getHeight());

        renderer.setPostLomo(GLFilterRenderer.LomoType.RECTANGLE, 30);
        assertSame(glow.getOutputFrame(), renderer.processFilters(frame));
        assertEquals(0.3f, (float) getField(glow, "mRadius"), 1e-6f);

        renderer.setPostLomo(GLFilterRenderer.LomoType.NONE, 0);
        renderer.setAspectRatio(0f);
        assertSame(frame, renderer.processFilters(frame));
    }

    @Test
    public void focusBlurCentresOnThePointWithYFlippedUnlessBlocked() throws Exception {
        GLFilterGaussianSelectiveBlur blur = (GLFilterGaussianSelectiveBlur) getField(renderer, "mBlurFilter");
        // The point's y of 0.2 is stored as 1 - 0.2 = 0.8, while x and the radius, 0.3, are kept
        // as given.
        renderer.setBlurCenter(0.25f, 0.2f, 0.3f);
        renderer.enablePostBlur(true);
        assertSame(blur.getOutputFrame(), renderer.processFilters(frame));
        PointF point = (PointF) getField(blur, "mCirclePoint");
        assertEquals(0.25f, point.x, 0);
        assertEquals(0.8f, point.y, 1e-6f);
        assertEquals(0.3f, (float) getField(blur, "mCircleRadius"), 0);

        // Blocking wins over enabling: the blur stays enabled, yet the input frame comes back.
        renderer.blockPostBlur(true);
        assertSame(frame, renderer.processFilters(frame));
    }
}
