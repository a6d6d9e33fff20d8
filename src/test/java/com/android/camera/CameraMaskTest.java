/*
 * Robolectric tests that drive CameraActivity's mask submenu by clicks. They read the results from
 * private fields through reflection: the preview controller's GL renderer and the overlay mask
 * filter held by its filter renderer. Every test calls start() before mask() or renderer() can be
 * used, because start() builds the activity and feeds the renderer its surface callbacks. Picks
 * that must survive a restart are kept in CameraPreferences, which the tests write through
 * storeHashtag and read through readMaskId. The DarkEyesDetector shadow lets a preview frame
 * produce a face, and the last test checks where the mask is then drawn.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.android.camera.CameraActivityTest.idle;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jcam.PhotoActivity;
import com.android.jcam.gl.GLPreviewRenderer;
import com.android.jcam.ui.ImageMenuView;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;
import com.milevex.jimage.gl.GLFilterOverlayMask;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.HashTagInputActivity;
import com.milevex.macaron.HashTagListActivity;
import com.milevex.macaron.R;
import com.milevex.macaron.submenu.HashTagManager;
import com.milevex.macaron.submenu.HashTagManager.HashTag;
import com.milevex.macaron.submenu.MaskMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The mask menu's jobs, each from the app's start (the launcher, a back camera turned 90 degrees,
 * GLES 2), checked where the masks reach the preview's filter renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are replaced on each start(), so a test that tears down and starts again works
     * on a fresh activity.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    /**
     * The platform detector's native search, which Robolectric leaves out: a frame's dark pixels
     * are a face's two eyes.
     */
    @Implements(FaceDetector.class)
    public static class DarkEyesDetector {
        /**
         * Holds the last fft_detect result as midpoint x, midpoint y and eye distance, in that
         * order. fft_get_face copies these by index, so the order must match its names array.
         */
        private float[] mFace;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // The sentinels make the first dark pixel set the box. If no pixel passes, right stays
            // -1.
            int left = Integer.MAX_VALUE, right = -1, top = Integer.MAX_VALUE, bottom = -1;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Only the red channel is tested. A pixel below 64 counts as dark.
                    if (Color.red(bitmap.getPixel(x, y)) < 64) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            // The box's centre and width. For example, dark pixels spanning x 116..203 and y
            // 196..203 give (159.5, 199.5) and an eye distance of 87.
            mFace = new float[] {(left + right) / 2f, (top + bottom) / 2f, right - left};
            // The face count: 0 when no dark pixel was seen (right is still -1), otherwise 1.
            return right < 0 ? 0 : 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) throws Exception {
            // The index i is not used, so every face asked for gets the one box from fft_detect.
            // The Face fields are private, so each is opened by reflection.
            String[] names = {"mMidPointX", "mMidPointY", "mEyesDist"};
            for (int n = 0; n < names.length; n++) {
                Field field = FaceDetector.Face.class.getDeclaredField(names[n]);
                field.setAccessible(true);
                field.setFloat(face, mFace[n]);
            }
        }
    }

    @Before
    public void setUp() {
        // Runs before each test, so every start() finds the GLES device and back camera in place.
        CameraActivityTest.deviceWithGlesAndABackCamera();
    }

    private void start() throws Exception {
        // The same intent the launcher would send for this package.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(CameraActivity.class, launcher).setup();
        activity = controller.get();
        // No GL surface exists here, so the surface callbacks are called by hand with null GL
        // objects. This sets a 480x640 portrait surface, which onDrawFrame in the tests then
        // relies on.
        renderer().onSurfaceCreated(null, null);
        renderer().onSurfaceChanged(null, 480, 640);
    }

    private GLPreviewRenderer renderer() throws Exception {
        // Fields are found by name at run time, so renaming them in the activity breaks these
        // helpers only when the tests run.
        return (GLPreviewRenderer) getField(getField(activity, "mPreviewController"), "mRenderer");
    }

    private GLFilterOverlayMask mask() throws Exception {
        // Null while no mask is picked, which the first test checks both before a pick and after
        // "none".
        return (GLFilterOverlayMask) getField(getField(getField(activity, "mPreviewController"), "mFilterRenderer"), "mOverlayMaskFilter");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ImageMenuView entry(int containerId, int index) {
        // The container's first child holds the entries. getChildAt gives null past the last
        // entry, which the hashtag test relies on when no tag is stored.
        return (ImageMenuView) ((ViewGroup) ((ViewGroup) view(containerId)).getChildAt(0)).getChildAt(index);
    }

    private int maskButtonIcon() {
        // The resource id the button's drawable was made from, which the tests compare with
        // ic_mask_on and ic_mask_default.
        return shadowOf(((ImageView) view(R.id.btn_mask)).getDrawable()).getCreatedFromResId();
    }

    private void storeHashtag(String text) {
        ArrayList<HashTag> tags = new ArrayList<>();
        // readMaskId reports id 10000 once this sticker is picked. Style_2 is also the style the
        // hashtag test draws its expected bitmap with.
        tags.add(new HashTag(10000, text, HashTagManager.HashtagStyle.Style_2, HashTagManager.HashTagPosition.OutsideTop));
        // Must be written before start() for the new activity to list the tag.
        CameraPreferences.writeHashTagList(context, tags);
    }

    @Test
    public void aPickedMaskIsOnThePreviewAndTheButtonAndComesBackOnTheNextStartUntilNone() throws Exception {
        start();
        // No overlay filter exists until a mask is picked.
        assertNull(mask());
        view(R.id.btn_mask).performClick();
        assertEquals(View.VISIBLE, view(R.id.submenu_mask).getVisibility());
        assertTrue(view(R.id.tab_mask).isSelected());
        assertTrue(view(R.id.btn_mask_none).isSelected());
        // Entry 1 is the mask whose id is stored as 134 and whose sheet has 4 frames per row and
        // 13 frames.
        entry(R.id.mask_container, 1).performClick();

        assertTrue(mask().isEnabled());
        assertEquals(4, (int) getField(mask(), "mAniFramePerRow"));
        assertEquals(13, (int) getField(mask(), "mAniFrameCount"));
        assertEquals(com.android.camera2.R.drawable.ic_mask_on, maskButtonIcon());
        assertEquals(134, CameraPreferences.readMaskId(context));

        // Back closes the submenu but keeps the mask applied.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, view(R.id.submenu_mask).getVisibility());
        // A full teardown, so the new activity can only learn the pick from the stored id.
        controller.pause().stop().destroy();
        start();
        assertTrue(entry(R.id.mask_container, 1).isSelected());
        assertEquals(13, (int) getField(mask(), "mAniFrameCount"));
        assertEquals(com.android.camera2.R.drawable.ic_mask_on, maskButtonIcon());

        // "None" undoes all three effects: no filter, the default icon, and stored id 0.
        view(R.id.btn_mask_none).performClick();
        assertNull(mask());
        assertFalse(entry(R.id.mask_container, 1).isSelected());
        assertEquals(com.android.camera2.R.drawable.ic_mask_default, maskButtonIcon());
        assertEquals(0, CameraPreferences.readMaskId(context));
    }

    @Test
    public void aSavedHashtagIsAStickerAndPickingItPutsItsBitmapOnThePreview() throws Exception {
        storeHashtag("#sea");
        start();
        view(R.id.btn_mask).performClick();
        // Switching tabs swaps which container is visible and shows the add button.
        view(R.id.tab_hashtag).performClick();
        assertEquals(View.VISIBLE, view(R.id.hashtag_container).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.mask_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_add_hashtag).getVisibility());
        ImageMenuView sticker = entry(R.id.hashtag_container, 0);
        assertEquals("#sea", ((MaskMenu.HashTagItem) sticker.getItem()).getText(context));

        sticker.performClick();
        // The expected bitmap is drawn with the same text and style, and sameAs compares pixel by
        // pixel.
        Bitmap expected = HashTagManager.makeBitmap(context, "#sea", HashTagManager.HashtagStyle.Style_2,
                HashTagManager.Position.UP, false);
        assertTrue(expected.sameAs((Bitmap) getField(mask(), "mOverlayImage")));
        assertEquals(10000, CameraPreferences.readMaskId(context));
        // Picking a sticker leaves the mask entries unselected.
        assertFalse(entry(R.id.mask_container, 0).isSelected());
    }

    @Test
    public void theAddButtonOpensTheHashtagListAndATagAddedThereShowsOnReturn() throws Exception {
        start();
        view(R.id.btn_mask).performClick();
        view(R.id.tab_hashtag).performClick();
        // No tag is stored, so the hashtag container has no first entry.
        assertNull(entry(R.id.hashtag_container, 0));
        view(R.id.btn_add_hashtag).performClick();
        // getNextStartedActivity consumes the recorded intent, so the list screen's own start is
        // read from its own shadow below.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(HashTagListActivity.class.getName(), list.getComponent().getClassName());
        // Pauses the camera screen as it would be behind the list, so the resume below runs its
        // on-return path.
        controller.pause();

        HashTagListActivity listScreen = Robolectric.buildActivity(HashTagListActivity.class, list).setup().get();
        listScreen.findViewById(R.id.btn_ok).performClick();
        Intent input = shadowOf(listScreen).getNextStartedActivity();
        HashTagInputActivity inputScreen = Robolectric.buildActivity(HashTagInputActivity.class, input).setup().get();
        idle();
        ((EditText) inputScreen.findViewById(R.id.hashtagInputText)).setText("#new");
        // The input screen's OK ends the edit; the new tag is expected in storage when the camera
        // screen returns.
        inputScreen.findViewById(R.id.btn_ok).performClick();

        // Resuming is what makes the hashtag container show the tag added on the other screens.
        controller.resume();
        ImageMenuView added = entry(R.id.hashtag_container, 0);
        assertEquals("#new", ((MaskMenu.HashTagItem) added.getItem()).getText(context));
        // The added tag is marked new, and the submenu's new-item indicator shows.
        assertTrue(added.isNewItem());
        assertEquals(View.VISIBLE, view(R.id.new_mask_button_indicator).getVisibility());
        assertTrue(view(R.id.tab_hashtag).isSelected());
    }

    @Test
    @Config(shadows = CameraActivityTest.JpegCamera.class)
    public void retappingTheSelectedMaskCapturesAndTheHintShowsAsItsCountdownsSay() throws Exception {
        start();
        view(R.id.btn_mask).performClick();
        entry(R.id.mask_container, 0).performClick();
        // The first tap selects entry 0. A second tap on the selected entry takes a picture, with
        // the JpegCamera shadow supplying the data.
        entry(R.id.mask_container, 0).performClick();
        idle();
        assertEquals(PhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // while the add button is new, opening the hashtag tab shows the hint, three times in all
        assertEquals(View.VISIBLE, view(R.id.hashtag_setting_new_indicator).getVisibility());
        TextView box = (TextView) view(R.id.message_box);
        view(R.id.tab_hashtag).performClick();
        assertEquals(activity.getString(R.string.message_box_add_hashtag), box.getText().toString());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Closing the submenu hides the hint. Reopening it below is the hint's second showing.
        view(R.id.submenu_mask).findViewById(R.id.btn_submenu_close).performClick();
        assertEquals(View.GONE, box.getVisibility());
        view(R.id.btn_mask).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        // A tap on the box hides it. The next tab opening is the third showing.
        box.performClick();
        assertEquals(View.GONE, box.getVisibility());
        view(R.id.tab_hashtag).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        activity.onBackPressed();
        // This is a fourth opening, and with the count used up the hint stays hidden.
        view(R.id.btn_mask).performClick();
        assertEquals(View.GONE, box.getVisibility());

        // a tap on the add button uses up the new mark for the next start
        view(R.id.btn_add_hashtag).performClick();
        // Restarts to check that the add button's new mark stayed cleared in storage.
        controller.pause().stop().destroy();
        start();
        assertEquals(View.GONE, view(R.id.hashtag_setting_new_indicator).getVisibility());
    }

    @Test
    @Config(shadows = DarkEyesDetector.class)
    public void aFaceInThePreviewFramesMovesTheMaskToIt() throws Exception {
        start();
        view(R.id.btn_mask).performClick();
        // Entry 0 is picked and one frame is drawn before any preview frame arrives.
        entry(R.id.mask_container, 0).performClick();
        renderer().onDrawFrame(null);

        // a bright 640x480 frame with two dark eyes; turned upright (480x640) they stand at
        // (120, 200) and (200, 200)
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A YUV 4:2:0 frame is 640*480 = 307200 luma bytes plus 153600 chroma bytes, all set to
        // 200 here.
        Arrays.fill(frame, (byte) 200);
        // Each eye is an 8x8 square of zero luma around (x, y), written row by row in the luma
        // plane. The noted upright points fit upright x = 479 - y and upright y = x: 479 - 359 =
        // 120 and 479 - 279 = 200.
        for (int[] eye : new int[][] {{200, 359}, {200, 279}}) {
            for (int y = eye[1] - 4; y < eye[1] + 4; y++) {
                Arrays.fill(frame, y * 640 + eye[0] - 4, y * 640 + eye[0] + 4, (byte) 0);
            }
        }
        Camera camera = (Camera) getField(activity, "mCamera");
        // the first sighting after none is skipped, so a stray one does not flash the mask
        for (int i = 0; i < 2; i++) {
            // Each pass hands the frame to the preview callback. The wait polls mBusy every 20 ms
            // for up to 100 polls (2 s), so the second frame arrives only after the first is done.
            shadowOf(camera).invokePreviewCallback(frame);
            for (int wait = 0; wait < 100 && (Boolean) getField(getField(activity, "mFaceDetector"), "mBusy"); wait++) {
                Thread.sleep(20);
            }
        }
        J_FaceDetectorInfo face = (J_FaceDetectorInfo) getField(mask(), "mFaceInfo");
        assertEquals(1, face.numDetectedFaces);
        // The face info is in upright coordinates, with width and height swapped from the 640x480
        // frame.
        assertEquals(480, face.previewWidth);
        assertEquals(640, face.previewHeight);
        assertNear(new Point(120, 200), face.eyeLeft[0]);
        assertNear(new Point(200, 200), face.eyeRight[0]);

        // drawn in the upper left quarter, a third of the way from the centre to the left edge
        renderer().onDrawFrame(null);
        // The matrix is column-major, so entries 12 and 13 are the x and y translation. The eye
        // midpoint x of 160 on a width of 480 gives 160/480*2-1 = -1/3, and y 200 of 640 from the
        // top gives a positive y.
        float[] model = (float[]) getField(mask(), "mModelMatrix");
        assertEquals(-1 / 3f, model[12], 0.02f);
        assertTrue(model[13] > 0);
    }

    private static void assertNear(Point expected, Point actual) {
        // Both coordinates must be within 4 pixels. The message shows the actual point.
        assertTrue(actual.toString(), Math.abs(expected.x - actual.x) <= 4 && Math.abs(expected.y - actual.y) <= 4);
    }
}
