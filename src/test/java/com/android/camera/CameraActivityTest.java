/*
 * Every test calls start(), which launches the activity through the launcher intent and hands the
 * preview renderer its surface callbacks. Helpers then read private state by reflection through
 * mPreviewController, and read filter ids off the strip's ImageMenuView children. restart()
 * relaunches the activity to check what was stored, so start must run before any helper.
 */
package com.android.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.jcam.AppSettings;
import com.android.jcam.PhotoActivity;
import com.android.jcam.gl.GLPreviewRenderer;
import com.android.jcam.submenu.SnsManager;
import com.android.jcam.ui.ImageMenuView;
import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.jimage.gl.GLFilterSkinSmoothing;
import com.milevex.jimage.gl.GLFilterType;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera screen's jobs, each from the app's start: the launcher with a back camera turned 90
 * degrees (Robolectric's camera, 640x480 its largest preview) and GLES 2. GL draws nothing here, so the test
 * drives the preview renderer's surface callbacks and checks what reaches the filter renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * The application context, where stored settings live, so values read after a restart come
     * from where the activity wrote them.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and replaced by each restart, so fields must be read again after a restart.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    /** A camera whose pictures are a 40x30 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The real Camera this shadow wraps, handed back to the JPEG callback as the camera that
         * took the picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 40x30 bitmap at quality 90; the review test later expects the saved picture
            // as 30x40, turned a quarter.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Before
    public void setUp() {
        deviceWithGlesAndABackCamera();
    }

    /** GLES 2, the camera permission granted and camera 0 a back camera turned 90 degrees. */
    static void deviceWithGlesAndABackCamera() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16,
        // so 0x20000 reads as 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Index 0 is the only camera; a test that adds info at 0 again replaces it before a
        // restart.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the launcher and hands it the preview's SurfaceTexture, as the GL thread would. */
    private void start() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails here if the manifest's launcher entry is not CameraActivity, before any test logic
        // runs.
        assertEquals(CameraActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraActivity.class, launcher).setup();
        activity = controller.get();
        GLPreviewRenderer renderer = renderer();
        // Null GL and config are enough because nothing is drawn; 480x640 is a portrait surface,
        // the same shape as the turned 640x480 frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 640);
    }

    private void restart() throws Exception {
        // A full teardown, so the next start reads everything back from storage rather than from
        // the old activity.
        controller.pause().stop().destroy();
        start();
    }

    static void idle() throws InterruptedException {
        // A fixed 20 rounds of a 20 ms sleep and a main-looper drain, about 400 ms, give
        // background work time to post its results; it waits on no condition.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GLPreviewRenderer renderer() throws Exception {
        // Reflection by field name: renaming mPreviewController or its mRenderer breaks every
        // test.
        return (GLPreviewRenderer) getField(getField(activity, "mPreviewController"), "mRenderer");
    }

    private GLFilterRenderer filters() throws Exception {
        return (GLFilterRenderer) getField(getField(activity, "mPreviewController"), "mFilterRenderer");
    }

    private int previewFilter() throws Exception {
        return (Integer) getField(getField(activity, "mPreviewController"), "mCurrentFilter");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ViewGroup strip() {
        return (ViewGroup) ((ViewGroup) view(R.id.filter_container)).getChildAt(0);
    }

    /** The ids of the filter strip's entries, from the first up to count. */
    private int[] stripIds(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ((ImageMenuView) strip().getChildAt(i)).getItem().mId;
        }
        return ids;
    }

    /** The entry of the filter with this id in the list after the favorites. */
    private ImageMenuView entry(int id) {
        // Scans from the end and returns the last view with this id whose left neighbour holds a
        // different id; of two adjacent views with the same id, the earlier one is returned.
        // Throws AssertionError when no view qualifies.
        for (int i = strip().getChildCount() - 1; i >= 0; i--) {
            ImageMenuView view = (ImageMenuView) strip().getChildAt(i);
            if (view.getItem().mId == id && (i == 0 || ((ImageMenuView) strip().getChildAt(i - 1)).getItem().mId != id)) {
                return view;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    private int selectedId() {
        for (int i = 0; i < strip().getChildCount(); i++) {
            if (strip().getChildAt(i).isSelected()) {
                return ((ImageMenuView) strip().getChildAt(i)).getItem().mId;
            }
        }
        return -1;
    }

    /** Drags the bar to progress and lets go, as a finger does. */
    private void drag(int id, int progress) {
        SeekBar bar = (SeekBar) view(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop calls bracket setProgress as a real drag does, so code that runs only
        // on release sees the new progress.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void touch(int action, float x, long time) {
        view(R.id.camera_preview).dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 300, 0));
    }

    @Test
    public void startOpensTheCameraOnTheFilteredPreviewWithTheFilterMenu() throws Exception {
        start();
        Camera camera = (Camera) getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        // 640x480 frames turned 90 degrees stand upright on the screen
        assertEquals(480, renderer().getFrameWidth());
        assertEquals(640, renderer().getFrameHeight());

        assertEquals(View.VISIBLE, view(R.id.submenu_filter).getVisibility());
        // Favorites 130, 201 and 209 come first, then filter 0 opens the rest; 0 is selected in
        // both the strip and the preview.
        assertArrayEquals(new int[] {130, 201, 209, 0}, stripIds(4));
        assertEquals(0, selectedId());
        assertEquals(0, previewFilter());
    }

    @Test
    public void theCameraTurnsThePreviewUprightAFrontOneMirrored() throws Exception {
        start();
        // A back camera at 90 with no display rotation gives a display orientation of 90.
        assertEquals(90, shadowOf((Camera) getField(activity, "mCamera")).getDisplayOrientation());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Replaces camera 0 with a front camera before the restart reopens it.
        ShadowCamera.addCameraInfo(0, front);
        restart();
        // Mirrored for the front camera: (360 − 270) % 360 = 90, the same value as the back
        // camera.
        assertEquals(90, shadowOf((Camera) getField(activity, "mCamera")).getDisplayOrientation());
    }

    @Test
    public void withoutThePermissionItAsksAndOpensTheCameraOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        // With the permission denied, no camera is opened and CAMERA is requested.
        assertNull(getField(activity, "mCamera"));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granted on the shadow before the callback runs, so a permission check inside it passes;
        // request code 1 is passed in directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf((Camera) getField(activity, "mCamera")).isPreviewing());
    }

    @Test
    public void aPickedFilterRunsOnThePreviewAndComesBackOnTheNextStart() throws Exception {
        start();
        entry(GLFilterType.ID_LISBON).performClick();
        assertEquals(GLFilterType.ID_LISBON, previewFilter());
        // The first filter in the renderer's queue has the class of the LISBON filter set.
        List<?> chain = (List<?>) getField(filters(), "mFilterQueue");
        assertSame(GLFilterType.getFilterSet(context, GLFilterType.ID_LISBON).getClass(), chain.get(0).getClass());
        assertEquals(View.VISIBLE, view(R.id.seekbar_filter).getVisibility());

        // The picked filter was stored, so the restarted activity selects it in the strip and runs
        // it on the preview.
        restart();
        assertEquals(GLFilterType.ID_LISBON, selectedId());
        assertEquals(GLFilterType.ID_LISBON, previewFilter());
    }

    @Test
    public void theStrengthBarSetsTheFilterValueAndStoresItPerFilterOnRelease() throws Exception {
        start();
        entry(GLFilterType.ID_LISBON).performClick();
        // A filter with no stored value starts at full strength, 100.
        assertEquals(100, ((SeekBar) view(R.id.seekbar_filter)).getProgress());
        drag(R.id.seekbar_filter, 40);
        // Progress 40 of 100 becomes 0.4 on the preview and shows as 40%.
        assertEquals(0.4f, (Float) getField(getField(activity, "mPreviewController"), "mCurrentValue"), 0.001f);
        assertEquals("40%", ((TextView) view(R.id.filter_value_text)).getText().toString());
        // Read back under LISBON's id, so the value is kept per filter.
        assertEquals(0.4f, CameraPreferences.readFilterValue(context, GLFilterType.ID_LISBON), 0.001f);

        // CREAM has no stored value and shows 100; going back to LISBON shows its 40.
        entry(GLFilterType.ID_CREAM).performClick();
        assertEquals(100, ((SeekBar) view(R.id.seekbar_filter)).getProgress());
        entry(GLFilterType.ID_LISBON).performClick();
        assertEquals(40, ((SeekBar) view(R.id.seekbar_filter)).getProgress());
    }

    @Test
    public void aLongPressAddsOrRemovesAFavoriteAndTheAreaIsStored() throws Exception {
        start();
        entry(GLFilterType.ID_LISBON).performLongClick();
        // LISBON (203) now sits among the favorites, between 201 and 209.
        assertArrayEquals(new int[] {130, 201, 203, 209, 0}, stripIds(5));
        // Long-pressing favorite 201 removes it.
        strip().getChildAt(1).performLongClick();
        // Two more long-presses on LISBON remove it and add it again, so it ends as a favorite.
        entry(GLFilterType.ID_LISBON).performLongClick();
        entry(GLFilterType.ID_LISBON).performLongClick();
        assertArrayEquals(new int[] {130, 203, 209, 0}, stripIds(4));
        // The stored favorites match the area, without the trailing 0.
        assertEquals(Arrays.asList(130, 203, 209), AppSettings.readFavorites(context));

        // a favorite picked in the area is selected there on the next start
        strip().getChildAt(1).performClick();
        restart();
        assertArrayEquals(new int[] {130, 203, 209, 0}, stripIds(4));
        // The favorite at index 1 (203) is selected, not a later entry with the same id.
        assertTrue(strip().getChildAt(1).isSelected());
    }

    @Test
    public void aFlingOnThePreviewPicksTheNextOrPreviousFilter() throws Exception {
        start();
        long t = SystemClock.uptimeMillis();
        // Right to left, 200 px over 20 ms, moves from filter 0 to 130.
        touch(MotionEvent.ACTION_DOWN, 300, t);
        touch(MotionEvent.ACTION_MOVE, 200, t + 10);
        touch(MotionEvent.ACTION_UP, 100, t + 20);
        assertEquals(130, selectedId());
        assertEquals(130, previewFilter());

        // A separate left-to-right gesture 100 ms later returns to filter 0.
        touch(MotionEvent.ACTION_DOWN, 100, t + 100);
        touch(MotionEvent.ACTION_MOVE, 200, t + 110);
        touch(MotionEvent.ACTION_UP, 300, t + 120);
        assertEquals(0, previewFilter());
    }

    @Test
    public void skinSmoothingTurnsOnAndOffWithItsStoredAmount() throws Exception {
        start();
        // The check after the restart fetches this filter again from the new activity.
        GLFilterSkinSmoothing smoothing = (GLFilterSkinSmoothing) getField(filters(), "mSkinSmoothingFilter");
        view(R.id.btn_beauty).performClick();
        assertEquals(View.VISIBLE, view(R.id.container_skinsmoothing).getVisibility());
        // With nothing stored, turning it on gives 0.4.
        assertEquals(0.4f, smoothing.getAmount(), 0.001f);
        drag(R.id.seekbar_skinsmoothing, 70);
        assertEquals(0.7f, smoothing.getAmount(), 0.001f);

        view(R.id.btn_beauty).performClick();
        assertEquals(View.GONE, view(R.id.container_skinsmoothing).getVisibility());
        // Turning it off sets the amount to 0 and hides the panel.
        assertEquals(0f, smoothing.getAmount(), 0.001f);

        restart();
        assertEquals(View.GONE, view(R.id.container_skinsmoothing).getVisibility());
        view(R.id.btn_beauty).performClick();
        // Turned on, then restarted: the panel, the bar at 70 and the 0.7 amount all come back.
        restart();
        assertEquals(View.VISIBLE, view(R.id.container_skinsmoothing).getVisibility());
        assertEquals(70, ((SeekBar) view(R.id.seekbar_skinsmoothing)).getProgress());
        assertEquals(0.7f, ((GLFilterSkinSmoothing) getField(filters(), "mSkinSmoothingFilter")).getAmount(), 0.001f);
    }

    @Test
    public void lomoCyclesAndIsStoredAndFocusBlurFollowsATap() throws Exception {
        start();
        view(R.id.btn_lomo).performClick();
        // One click turns lomo on, and the vignette filter is the lomo filter object itself.
        assertTrue((Boolean) getField(filters(), "mIsLomoEnable"));
        assertSame(getField(filters(), "mVignetteFilter"), getField(filters(), "mLomoFilter"));
        restart();
        // The label and the enabled state come back after the restart.
        assertEquals("Lomo 1", ((TextView) view(R.id.btn_lomo)).getText().toString());
        assertTrue((Boolean) getField(filters(), "mIsLomoEnable"));

        view(R.id.btn_blur).performClick();
        assertTrue((Boolean) getField(filters(), "mIsBlurEnable"));
        long t = SystemClock.uptimeMillis();
        // A tap at x 80, with y 300 from touch, and no movement.
        touch(MotionEvent.ACTION_DOWN, 80, t);
        touch(MotionEvent.ACTION_UP, 80, t + 10);
        PointF center = (PointF) getField(filters(), "mBlurCenter");
        // The blur centre is the tap position as a fraction of camera_root's width and height.
        assertEquals(80f / view(R.id.camera_root).getWidth(), center.x, 0.001f);
        assertEquals(300f / view(R.id.camera_root).getHeight(), center.y, 0.001f);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void retappingTheFilterCapturesAndOpensThePictureForReview() throws Exception {
        start();
        // The first click selects LISBON; a second click on the selected entry takes the picture.
        entry(GLFilterType.ID_LISBON).performClick();
        entry(GLFilterType.ID_LISBON).performClick();
        // Lets the capture and the save finish before looking for the review screen.
        idle();

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getBooleanExtra(PhotoActivity.KEY_AUTO_SAVE, false));
        try (InputStream in = context.getContentResolver().openInputStream(review.getData())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // The 40x30 JPEG comes back as 30x40, turned a quarter for the back camera at 90.
            assertEquals(30, saved.getWidth());
            assertEquals(40, saved.getHeight());
        }

        // the review screen shows it as saved and shares the saved copy
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        // Registers a share target for the share intent with id 3, so that intent resolves; the
        // names are arbitrary.
        target.activityInfo.packageName = "app3";
        target.activityInfo.name = "Share";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(SnsManager.getIntentById(context, 3, null), target);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, review).setup().get();
        idle();
        // The delete icon rather than save, and the hidden loading view, show the picture is
        // already saved.
        assertEquals(com.android.camera2.R.drawable.ic_delete,
                shadowOf(((ImageView) photo.findViewById(R.id.btn_delete_or_save)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, photo.findViewById(R.id.loading).getVisibility());
        photo.findViewById(R.id.btn_share1).performClick();
        Intent sent = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith(review.getData().toString()));
    }

    @Test
    public void aPictureThatCannotBeSavedShowsTheAlert() throws Exception {
        start();
        // With the default camera shadow the save fails: no review screen starts, and the alert
        // shows save_failed formatted with 1000.
        view(R.id.btn_shutter).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.save_failed, 1000),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The taking-picture flag is cleared, so another shot is allowed.
        assertFalse((Boolean) getField(activity, "mTakingPicture"));
    }
}
