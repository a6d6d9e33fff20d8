/*
 * Robolectric tests that start PhotoActivity with an ACTION_VIEW intent for a JPEG made by jpeg(),
 * click its buttons, and check the result. They check what photoView shows, what the shadow
 * ContentResolver recorded, which intent was started and what AppSettings stored. start() passes
 * an edit mode and a column count of 2, then waits through idle() so background loading has
 * finished before any assertion. Logo tests enable the logo preference before starting, then
 * compare a pixel from the logo resource at the point LogoController computes for the photo. Share
 * tests register fake targets for SnsManager's intents. NoPathProvider serves the same JPEG under
 * a content URI that has no file path.
 */
package com.android.jcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.android.camera.CameraActivity;
import com.android.jcam.submenu.LogoController;
import com.android.jcam.submenu.LogoMenu;
import com.android.jcam.submenu.SnsManager;
import com.milevex.macaron.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The photo review screen's jobs, each started as ACTION_VIEW on a JPEG made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PhotoActivity activity;

    /** 200x100 pixels stored, left half red and right half blue, tagged to be turned 90 degrees. */
    private Uri jpeg() throws Exception {
        // 200 wide by 100 high, so the rotation tag makes the upright photo 100x200 with the red
        // half on top.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the right half makes drawColor fill only x 100..199.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        File file = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps colours close. assertColor still allows up to 39 per channel for
            // JPEG loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // A Make tag that the share test looks for in the temporary copy.
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMake");
        // Rewrites the file in place with the new tags.
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private void start(Uri data, int editMode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data, context, PhotoActivity.class)
                .putExtra(PhotoViewFragment.KEY_EDIT_MODE, editMode)
                .putExtra(PhotoActivity.KEY_CAPTURE_COL_COUNT, 2);
        activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // 25 rounds of a 20 ms sleep and a main-looper drain, about half a second, so work from
        // background threads has time to post and run. An interrupt becomes a test failure.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private Bitmap shown() {
        // Assumes photoView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view(R.id.photoView)).getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must differ by less than 40. The message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static void logoSetting(int index) {
        // commit() writes at once, so the setting is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("app_pref_settings_logo_key", true).commit();
        AppSettings.writeLogoIndex(RuntimeEnvironment.getApplication(), index);
    }

    /** The colour of a logo near its left edge, and where that point lands on a w x h photo. */
    private int[] logoPoint(int index, int w, int h) {
        // Samples the logo 1/16 of its width in from the left, at half height, and maps that point
        // into the rect LogoController gives for a w x h photo.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), LogoMenu.ITEMS[index].mResId);
        Rect r = LogoController.getLogoRect(w, h, logo.getWidth(), logo.getHeight());
        return new int[] {logo.getPixel(logo.getWidth() / 16, logo.getHeight() / 2),
                r.left + r.width() / 16, r.centerY()};
    }

    private ShadowContentResolver resolver() {
        return shadowOf(context.getContentResolver());
    }

    private void installShareTarget(int snsId) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app" + snsId;
        info.activityInfo.name = "Share";
        // The package manager now resolves SnsManager's intent for this id to a fake app, so the
        // screen treats that target as present.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                SnsManager.getIntentById(context, snsId, null), info);
    }

    @Test
    public void showsJpegUpright() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        Bitmap shown = shown();
        // The rotation tag swaps the stored 200x100 to 100x200.
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertColor(Color.RED, shown.getPixel(50, 40));
        assertColor(Color.BLUE, shown.getPixel(50, 160));
    }

    @Test
    public void uriThatCannotLoadToastsAndCloses() {
        // No file exists at this path, so loading fails.
        start(Uri.fromFile(new File("/no/such.jpg")), PhotoViewFragment.EDIT_MODE_NONE);
        assertEquals(context.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveStoresPhotoWithLogoAndTurnsToDelete() throws Exception {
        logoSetting(2);
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        ImageView button = (ImageView) view(R.id.btn_delete_or_save);
        button.performClick();

        // The first insert recorded by the shadow resolver is the saved photo.
        ShadowContentResolver.InsertStatement insert = resolver().getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // After saving, the same button deletes.
        assertEquals(R.drawable.ic_delete, shadowOf(button.getDrawable()).getCreatedFromResId());
        // the uri Robolectric gives the first insert
        Bitmap saved = BitmapFactory.decodeStream(
                context.getContentResolver().openInputStream(Uri.parse(insert.getUri() + "/1")));
        assertColor(Color.RED, saved.getPixel(50, 40));
        // The saved photo is upright, 100x200, with the chosen logo at the point computed for that
        // size.
        int[] point = logoPoint(2, 100, 200);
        assertColor(point[0], saved.getPixel(point[1], point[2]));
    }

    @Test
    public void deleteRemovesSavedCopyAndCloses() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        view(R.id.btn_delete_or_save).performClick();
        // The first click saves and the second deletes that saved copy.
        view(R.id.btn_delete_or_save).performClick();
        assertEquals(1, resolver().getDeletedUris().size());
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareUnsavedSendsTempFileWithExifAndMovesAppFirst() throws Exception {
        installShareTarget(0);
        installShareTarget(3);
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        view(R.id.btn_share2).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send goes to this package rather than to the fake "app" packages registered above.
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI for the temporary copy in the external cache, as read back below.
        assertEquals("content://com.milevex.macaron.fileprovider/share/share-temp.jpg", stream.toString());
        File temp = new File(context.getExternalCacheDir(), "share-temp.jpg");
        assertEquals("TestMake", new ExifInterface(temp.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        // The SNS list is stored as space-separated ids, and after this share it begins with 3.
        assertTrue(AppSettings.readSnsList(context, "").startsWith("3 0 1 2 "));
    }

    /** Another app's provider: like FileProvider it answers only the columns it knows, and no file path. */
    public static class NoPathProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No columns and one row, so a lookup of a file-path column finds nothing.
            MatrixCursor cursor = new MatrixCursor(new String[0]);
            cursor.addRow(new Object[0]);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the file jpeg() wrote, so jpeg() must run before this provider is used.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "photo.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareUnsavedFromAUriWithNoFileBehindItIsCancelled() throws Exception {
        installShareTarget(0);
        installShareTarget(3);
        jpeg();
        // Registered under the authority used in the URI below.
        Robolectric.setupContentProvider(NoPathProvider.class, "other.app");
        start(Uri.parse("content://other.app/photo.jpg"), PhotoViewFragment.EDIT_MODE_NONE);
        // The image still loads through openFile.
        assertNotNull(shown());
        view(R.id.btn_share2).performClick();
        // Without a file behind the URI, the share starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSavedFromMoreMenuSendsSavedCopy() throws Exception {
        for (int id : new int[] {0, 1, 2, 3, 10}) {
            installShareTarget(id);
        }
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        view(R.id.btn_delete_or_save).performClick();
        view(R.id.btn_share4).performClick();
        // The more-menu button opens the SNS submenu, and its second entry is clicked next.
        assertEquals(View.VISIBLE, view(R.id.submenu_sns).getVisibility());
        ((ViewGroup) ((ViewGroup) view(R.id.sns_container)).getChildAt(0)).getChildAt(1).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        Uri saved = resolver().getInsertStatements().get(0).getUri();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
        // The stream is a child of the inserted collection URI, so the saved copy is what gets
        // sent.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(saved.toString() + "/"));
        // Id 10 now leads the stored list.
        assertTrue(AppSettings.readSnsList(context, "").startsWith("10 0 1 2 3 "));
    }

    @Test
    public void chosenLogoIsStoredAndDrawn() throws Exception {
        // Starts with logo 0, so the stored 3 below can only come from the pick.
        logoSetting(0);
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        view(R.id.photo_logo).performClick();
        assertEquals(View.VISIBLE, view(R.id.submenu_logo).getVisibility());
        ((ViewGroup) ((ViewGroup) view(R.id.logo_container)).getChildAt(0)).getChildAt(3).performClick();
        idle();

        assertEquals(3, AppSettings.readLogoIndex(context));
        int[] point = logoPoint(3, 100, 200);
        // The shown bitmap already carries logo 3 at the point computed for a 100x200 photo.
        assertColor(point[0], shown().getPixel(point[1], point[2]));
    }

    @Test
    public void frameToggleDrawsWhiteThenBlackBorderAndGrid() throws Exception {
        // Only this edit mode shows the frame toggle.
        start(jpeg(), PhotoViewFragment.EDIT_MODE_MULTIFRAME);
        View toggle = view(R.id.btn_photo_frame);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        idle();
        assertColor(Color.WHITE, shown().getPixel(0, 100));
        // x = 50 is the middle of the 100-pixel-wide photo, between the two columns start() asks
        // for.
        assertColor(Color.WHITE, shown().getPixel(50, 100));
        // A point inside the photo keeps its red.
        assertColor(Color.RED, shown().getPixel(25, 40));
        // The second toggle switches the border and grid to black.
        toggle.performClick();
        idle();
        assertColor(Color.BLACK, shown().getPixel(0, 100));
        assertColor(Color.BLACK, shown().getPixel(50, 100));
    }

    @Test
    public void closeWithUnsavedPhotoOffersSaveAndExit() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        // Back with an unsaved photo opens a dialog instead of closing.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        // The positive button saves once, then closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, resolver().getInsertStatements().size());
        assertTrue(activity.isFinishing());
    }

    /** A fast swipe from right to left along the top bar, past its buttons, through the window. */
    private void flingAlongTopBar() {
        View bar = view(R.id.top_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Starts 5 px inside the bar's right edge, at its vertical middle, in window coordinates.
        float x = at[0] + bar.getWidth() - 5;
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // The events go through the decor view so the whole window sees the gesture. The gesture
        // covers 200 px in 20 ms, a speed of 10000 px/s.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void aSidewaysFlingAsksToSaveAnUnsavedPhotoAndClosesASavedOne() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        flingAlongTopBar();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        // Dismisses the save dialog, then saves, so the second fling meets a saved photo.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view(R.id.btn_delete_or_save).performClick();
        idle();
        flingAlongTopBar();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothScreensStayInPortraitAndTurnTheirOwnContent() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        for (Class<?> screen : new Class<?>[] {PhotoActivity.class, CameraActivity.class}) {
            // Both screens are locked to portrait in the manifest.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, screen), 0).screenOrientation);
        }
    }

    @Test
    public void aRecreatedScreenKeepsOnePhotoAndBackReachesIt() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, jpeg(), context, PhotoActivity.class);
        // recreate() destroys and rebuilds the activity, with no edit-mode extras in the intent.
        activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().recreate().get();
        idle();
        // Recreation leaves a single photo fragment, not a second one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        view(R.id.btn_delete_or_save).performClick();
        activity.onBackPressed();
        // Once saved, back closes with no dialog, even after recreation.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWithNothingUnsavedClosesAtOnce() throws Exception {
        start(jpeg(), PhotoViewFragment.EDIT_MODE_NONE);
        view(R.id.btn_delete_or_save).performClick();
        // The photo was just saved, so nothing is unsaved.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }
}
