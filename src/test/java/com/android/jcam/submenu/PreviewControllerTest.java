/*
 * Drives PreviewController the way the camera screen does, through a GLSurfaceView whose
 * queueEvent runs each event at once on the calling thread, so every renderer step has finished
 * before the next assertion. setUp builds and initialises the controller, then reads its private
 * renderer by reflection. drawPreviewFrame replays the surface lifecycle and one draw on that
 * renderer, and returns the frame a capture would read. Tests reach private fields such as the
 * filter queue and grid state by reflection, and check sizes, identities and flip modes. tearDown
 * sets the static max texture size back to 0, since one test lowers it.
 */
package com.android.jcam.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import com.android.jcam.AppContants;
import com.android.jcam.gl.GLPreviewRenderer;
import com.milevex.jimage.gl.GLCaptureFrame.FlipMode;
import com.milevex.jimage.gl.GLFilterBase;
import com.milevex.jimage.gl.GLFilterGroup;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.jimage.gl.GLFrameBuffer;
import com.milevex.jimage.gl.GLMultiFilter;
import com.milevex.jimage.gl.GLMultiFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PreviewController as the camera screen drives it: the renderer chain on a preview frame, the
 * filter grid and the captures. GL calls do nothing under Robolectric, so the pixels read back are
 * all zero; sizes, orientation and flips are what is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener in call order, so captured.get(i) and degrees.get(i) belong to the
     * same capture; the isThumb flag is not recorded.
     */
    private final List<Bitmap> captured = new ArrayList<>();
    private final List<Integer> degrees = new ArrayList<>();
    private final PreviewController.OnCaptureListener listener = new PreviewController.OnCaptureListener() {
        @Override
        public void onCapturedBitmap(Bitmap bitmap, int rotation, boolean isThumb) {
            captured.add(bitmap);
            degrees.add(rotation);
        }
    };
    private PreviewController controller;
    private GLPreviewRenderer renderer;

    @Before
    public void setUp() throws Exception {
        controller = new PreviewController(context);
        // The GL thread of the view: events run at once.
        GLSurfaceView view = new GLSurfaceView(context) {
            @Override
            public void queueEvent(Runnable r) {
                r.run();
            }
        };
        // A 45×80 view, the same size drawPreviewFrame passes to onSurfaceChanged;
        // capturePreview's 45×80 result comes from this width.
        view.layout(0, 0, 45, 80);
        controller.init(view, null);
        // Read only after init, because later tests call the renderer's GL callbacks directly.
        renderer = (GLPreviewRenderer) getField(controller, "mRenderer");
    }

    @After
    public void tearDown() {
        AppContants.setMaxTextureSize(0);
    }

    /**
     * The steps run in order: surface created, surface size, camera frame size and preview start,
     * then one draw.
     */
    private GLFrameBuffer drawPreviewFrame() {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 45, 80);
        // A 160×90 camera frame at 90 degrees swaps width and height, which is why the outputs
        // checked below are 90 wide and 160 high.
        controller.setFrameSize(160, 90, 90);
        controller.onPreviewStarted(true);
        renderer.onDrawFrame(null);
        return renderer.getCaptureFrame();
    }

    @Test
    public void theChosenFilterRunsOnEachPreviewFrame() throws Exception {
        controller.setFilterId(GLFilterType.ID_HOLY);
        GLFilterRenderer filters = (GLFilterRenderer) getField(controller, "mFilterRenderer");
        // The first queue entry is the chain the filter id built, and it is a group of stages.
        GLFilterBase chain = ((List<GLFilterBase>) getField(filters, "mFilterQueue")).get(0);
        assertTrue(chain instanceof GLFilterGroup);

        GLFrameBuffer frame = drawPreviewFrame();
        // The capture frame is the chain's own output buffer, the same object rather than a copy.
        assertSame(chain.getOutputFrame(), frame);
        assertEquals(90, frame.getWidth());
        assertEquals(160, frame.getHeight());

        // Choosing the same id again leaves the same group instance in the queue, so the chain is
        // not rebuilt.
        controller.setFilterId(GLFilterType.ID_HOLY);
        assertSame(chain, ((List<GLFilterBase>) getField(filters, "mFilterQueue")).get(0));
    }

    @Test
    public void aGridTilesOneFrameOrRunsOneFilterPerCell() throws Exception {
        // A 2×2 tile grid over one frame; the tiled output keeps the full 90 width and is still
        // the capture frame.
        controller.setMultiFrame(2, 2);
        GLFrameBuffer frame = drawPreviewFrame();
        GLMultiFrame tiles = (GLMultiFrame) getField(renderer, "mMultiFrame");
        assertTrue(tiles.isMultiFrames());
        assertEquals(90, tiles.getOutputFrame().getWidth());
        assertSame(frame, renderer.getCaptureFrame());

        // A grid of 1 row and 2 columns turns tile mode off. Each of the 2 cells gets half of 90,
        // which is 45, and the full 160 height.
        controller.setMultiFilter(1, 2, new int[]{GLFilterType.ID_JOHN, GLFilterType.ID_LISBON});
        GLMultiFilter grid = (GLMultiFilter) getField(controller, "mMultiFilter");
        assertFalse(tiles.isMultiFrames());
        assertEquals(2, (int) getField(grid, "mCol"));
        assertEquals(1, (int) getField(grid, "mRow"));
        assertSame(grid.getOutputFrame(), drawPreviewFrame());
        GLFilterBase cell = ((List<GLFilterBase>) getField(grid, "mFilters")).get(1);
        assertEquals(45, cell.getOutputFrame().getWidth());
        assertEquals(160, cell.getOutputFrame().getHeight());
    }

    @Test
    public void frontCameraCapturesAreFlippedUnlessMirrored() {
        // Front camera: 180 degrees gives a horizontal flip and 270 a vertical one. The back
        // camera at 90 gets no flip.
        assertEquals(FlipMode.FLIP_H, controller.getFlipMode(true, 180));
        assertEquals(FlipMode.FLIP_V, controller.getFlipMode(true, 270));
        assertEquals(FlipMode.FLIP_NONE, controller.getFlipMode(false, 90));
        // commit() writes synchronously, so the mirror setting is in place before the next call; a
        // mirrored front capture is not flipped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_mirror_mode", true).commit();
        assertEquals(FlipMode.FLIP_NONE, controller.getFlipMode(true, 90));
    }

    @Test
    public void captureBitmapHandsBackTheFilteredPictureAtTheRequestedSize() {
        controller.setFilterId(GLFilterType.ID_HOLY);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // With these flags the listener gets the very same Bitmap object back, along with the
        // rotation 90.
        controller.captureBitmap(picture, false, true, 90, false, listener);
        assertSame(picture, captured.get(0));
        assertEquals(90, (int) degrees.get(0));

        // A max texture size of 20 caps the longer side: 30×40 scaled by 20/40 gives 15×20.
        AppContants.setMaxTextureSize(20);
        controller.captureBitmap(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), false, true, 0, true, listener);
        assertEquals(15, captured.get(1).getWidth());
        assertEquals(20, captured.get(1).getHeight());

        // Neither this flag combination nor a null picture reaches the listener, so the count
        // stays at 2.
        controller.captureBitmap(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), true, false, 0, true, listener);
        controller.captureBitmap(null, false, false, 0, false, listener);
        assertEquals(2, captured.size());
    }

    @Test
    public void aFrameAfterTheSurfaceIsDestroyedIsSkippedUntilTheNextSurface() {
        drawPreviewFrame();
        // After surfaceDestroyed the draw below is skipped. assertSame evaluates its left argument
        // first, so the frame read after the skipped draw must be the same object the next full
        // draw returns.
        controller.surfaceDestroyed(null);
        renderer.onDrawFrame(null);
        assertSame(renderer.getCaptureFrame(), drawPreviewFrame());
    }

    @Test
    public void capturePreviewScalesTheShownFrameToTheViewWidth() {
        // Before surfaceCreated nothing reaches the listener.
        controller.capturePreview(true, 90, listener);
        assertTrue(captured.isEmpty());

        controller.surfaceCreated(null);
        drawPreviewFrame();
        // The shown 90×160 frame is scaled to the 45-wide view, giving 45×80.
        controller.capturePreview(true, 90, listener);
        assertEquals(45, captured.get(0).getWidth());
        assertEquals(80, captured.get(0).getHeight());
    }
}
