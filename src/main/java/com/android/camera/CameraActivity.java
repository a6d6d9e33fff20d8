/*
 * Runs the camera screen. onCreate builds PreviewController, FilterController, TimeStampController
 * and MaskController around one root view and wires the buttons and gestures to them. The camera
 * opens in startCamera only once a SurfaceTexture and the camera permission are both present, and
 * it closes in stopCamera on pause. Preview frames reach FaceDetector only while a mask is on. A
 * shutter press runs through onTakePicture, the camera's JPEG callback and
 * PreviewController.captureBitmap to onCapturedBitmap, which saves through Storage and opens
 * PhotoActivity; mTakingPicture blocks a second capture until that chain ends or the camera stops.
 */
package com.android.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.jcam.PhotoActivity;
import com.android.jcam.submenu.FilterController;
import com.android.jcam.submenu.MaskController;
import com.android.jcam.submenu.PreviewController;
import com.android.jcam.submenu.SubMenuListener;
import com.android.jcam.submenu.TimeStampController;
import com.android.jcam.ui.TimeStampRenderer;
import com.android.jcam.util.TimeTickHelper;
import com.jfilter.engine.FaceDetector;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.R;

import java.io.IOException;

/**
 * The camera screen, the app's start: the camera's frames shown through PreviewController's
 * filters, the filter menu, the mask menu (its masks follow the faces that FaceDetector finds in
 * the preview frames), skin smoothing, lomo and focus blur, and the shutter. A picture is
 * filtered, saved to the gallery and opened in PhotoActivity.
 */
public class CameraActivity extends FragmentActivity implements TextureView.SurfaceTextureListener,
        SubMenuListener.OnFilterChangedListener, SubMenuListener.OnTakePictureListener,
        PreviewController.OnCaptureListener, Camera.PreviewCallback, SubMenuListener.OnShowMessageBoxListener {
    private static final String TAG = "CameraActivity";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /** The focus blur's sharp circle, as a fraction of the frame. */
    private static final float BLUR_RADIUS = 0.25f;
    /** The number of lomo effects FilterController offers, none included. */
    private static final int LOMO_COUNT = 5;

    /**
     * Only the camera with id 0 is used, and the same id names the per-camera preferences file
     * through ComboPreferences.
     */
    private final int mCameraId = 0;
    /**
     * Filled in onCreate only when a camera with that id exists; otherwise it keeps its defaults,
     * whose facing is 0, the back camera's value.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * Non-null only between a successful open in startCamera and stopCamera; startCamera returns
     * early while it is set.
     */
    private Camera mCamera;
    /**
     * The texture the camera draws into; startCamera waits for it, and onPause drops it.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * How far the camera frames are turned from the screen, in degrees from 0 to 359, set in
     * startCamera and reused for each capture.
     */
    private int mDegrees;
    /**
     * True from a shutter press until the picture comes back, fails to decode, or the camera
     * stops; while it is true, onTakePicture does nothing.
     */
    private boolean mTakingPicture;

    private ComboPreferences mPreferences;
    private View mRootView;
    private PreviewController mPreviewController;
    private FilterController mFilterController;
    private TimeStampRenderer mTimeStampRenderer;
    private TimeStampController mTimeStampController;
    private MaskController mMaskController;
    private FaceDetector mFaceDetector;
    private Button mLomoButton;
    /**
     * The current lomo index, kept in step with FilterController and the button text by setLomo.
     */
    private int mLomo;
    /**
     * Mirrors the blur toggle, so a tap moves the blur circle only while blur is on.
     */
    private boolean mBlurEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mRootView = findViewById(R.id.camera_root);
        // Preferences are per camera, and FilterController.initialize and the beauty and lomo
        // settings below read from them, so this comes first.
        mPreferences = new ComboPreferences(this, mCameraId);
        if (Camera.getNumberOfCameras() > mCameraId) {
            Camera.getCameraInfo(mCameraId, mCameraInfo);
        }

        GLSurfaceView preview = (GLSurfaceView) findViewById(R.id.camera_preview);
        mPreviewController = new PreviewController(this);
        mPreviewController.init(preview, this);

        // FilterController takes the PreviewController, so it is built after it; MaskController
        // takes both and is built later still.
        mFilterController = new FilterController(this, mRootView, mPreviewController);
        mFilterController.setFilterChangedListener(this);
        mFilterController.setOnTakePictureListener(this);
        mFilterController.initialize(mPreferences);

        // The time stamp sits at the bottom right of the preview's part above the bottom bar and
        // is drawn anew, with the time then, at each time tick.
        mTimeStampRenderer = (TimeStampRenderer) findViewById(R.id.time_stamp_renderer);
        // Each layout of the bar resets the time stamp's area to run from the top-left corner to
        // the bar's right edge and top.
        findViewById(R.id.bottom_bar).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mTimeStampRenderer.updateDrawRect(new Rect(0, 0, right, top));
            }
        });
        TimeTickHelper timeTickHelper = new TimeTickHelper(this);
        // As an observer, the helper receives the activity's lifecycle events.
        getLifecycle().addObserver(timeTickHelper);
        timeTickHelper.register(new Runnable() {
            @Override
            public void run() {
                mTimeStampRenderer.invalidate();
            }
        });
        mTimeStampController = new TimeStampController(this, (ViewGroup) mRootView, mTimeStampRenderer, timeTickHelper);
        mTimeStampController.initialize();

        // MaskController needs FilterController, so it comes after it; FaceDetector, built next,
        // reports its faces to MaskController.
        mMaskController = new MaskController(this, mRootView, mPreviewController, mFilterController);
        mMaskController.setOnTakePictureListener(this);
        mMaskController.setOnShowMessageBoxListener(this);
        mMaskController.setOnSubMenuListener(new SubMenuListener.OnSubMenuVisibilityChangedListener() {
            @Override
            public void OnSubMenuVisibilityChanged(View subMenu, boolean visibility) {
                if (!visibility) {
                    // The hint box belongs to the mask menu, so it goes away when that menu
                    // closes.
                    hideMessageBox();
                }
            }
        });
        mMaskController.initialize();
        mFaceDetector = new FaceDetector(mMaskController);
        findViewById(R.id.message_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the hint dismisses it.
                hideMessageBox();
            }
        });

        // Skin smoothing is on by default for a front camera; off, the bar goes to 0 and the
        // stored amount stays for the next time it is turned on.
        final boolean isFront = mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        CompoundButton beautyButton = (CompoundButton) findViewById(R.id.btn_beauty);
        beautyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                CameraPreferences.writeBeautyEnabled(mPreferences, on);
                mFilterController.showBeautySeekBar(on);
                // Turning smoothing on restores the stored amount, by default 0.5 on a front
                // camera and 0.4 on a back one; turning it off sends 0.
                mFilterController.setBeautyValue(on ? CameraPreferences.readBeautyValue(mPreferences, isFront ? 0.5f : 0.4f) : 0);
            }
        });
        beautyButton.setChecked(CameraPreferences.readBeautyEnabled(mPreferences, isFront));

        mLomoButton = (Button) findViewById(R.id.btn_lomo);
        mLomoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the indices 0 to 4: from 4, (4 + 1) % 5 gives 0.
                setLomo((mLomo + 1) % LOMO_COUNT);
            }
        });
        // mLomoButton is found above because setLomo sets its text.
        setLomo(CameraSettings.readLomo(mPreferences));

        ((CompoundButton) findViewById(R.id.btn_blur)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                mBlurEnabled = on;
                mPreviewController.enablePostBlur(on);
                if (on) {
                    // Turning blur on centres the sharp circle in the root view, as if a touch had
                    // ended there; a 1080 by 1920 view puts it at 540, 960.
                    mFilterController.setBlurPosition(0, MotionEvent.ACTION_UP,
                            mRootView.getWidth() / 2, mRootView.getHeight() / 2, BLUR_RADIUS);
                }
            }
        });

        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePicture();
            }
        });

        // A fling on the preview picks the next or previous filter; with focus blur on, a tap
        // moves the sharp circle there.
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector may pass a null first event; such a fling is not handled.
                return e1 != null && mFilterController.onFling(mRootView, e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mBlurEnabled) {
                    mFilterController.setBlurPosition(0, e.getAction(), (int) e.getX(), (int) e.getY(), BLUR_RADIUS);
                }
                // The tap counts as used only while blur is on.
                return mBlurEnabled;
            }
        });
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestures.onTouchEvent(event);
                // Consuming every event, the down included, keeps the whole gesture flowing to the
                // detector.
                return true;
            }
        });

        // Without the permission, the result comes back through onRequestPermissionsResult; with
        // it, the camera still waits for the SurfaceTexture.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Keeps mLomo, FilterController and the button label, which shows the index through
     * R.string.lomo, in step.
     */
    private void setLomo(int lomo) {
        mLomo = lomo;
        mFilterController.setLomo(lomo);
        mLomoButton.setText(getString(R.string.lomo, lomo));
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // startCamera checks the permission and the texture itself, so a denial or a missing
        // texture just leaves the camera closed.
        startCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GLSurfaceView) findViewById(R.id.camera_preview)).onResume();
        mMaskController.updateIfNeeded();
    }

    @Override
    protected void onPause() {
        // The camera closes before the GL view pauses, so nothing is still drawing into the
        // texture when its context goes.
        stopCamera();
        // The GL context goes with the pause; a new SurfaceTexture comes with the next one.
        mSurfaceTexture = null;
        ((GLSurfaceView) findViewById(R.id.camera_preview)).onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the preview's and the face detector's resources when the screen goes away.
        mPreviewController.destroy();
        mFaceDetector.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each controller may take the back press to close its own menu, asked in the order mask,
        // time stamp, filter; only when none takes it does the activity handle it.
        if (!mMaskController.onBackPressed() && !mTimeStampController.onBackPressed()
                && !mFilterController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the camera onto the preview's SurfaceTexture once both the texture and the permission
     * are there, with its largest preview size, and tells the camera and PreviewController the frame
     * size and how far the frames are turned from the screen.
     */
    private void startCamera() {
        // Returns at once when the camera is already open, when the texture or the permission is
        // missing, or when the device has no camera of that id, so each of those events can call
        // it.
        if (mCamera != null || mSurfaceTexture == null || !hasCameraPermission()
                || Camera.getNumberOfCameras() <= mCameraId) {
            return;
        }
        // The display's rotation constants run from 0 to 3, so times 90 they become degrees:
        // ROTATION_90, which is 1, gives 90.
        int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A back camera mounted at 90 with the screen turned 90 gives (90 - 90 + 360) % 360 = 0; a
        // front camera at 270 with the screen at 0 gives 270.
        mDegrees = front ? (mCameraInfo.orientation + rotation) % 360
                : (mCameraInfo.orientation - rotation + 360) % 360;
        Camera.Size size;
        try {
            // mCamera is set only if open succeeds, so a failure here leaves it null.
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            // Starts from the current preview size and takes any supported size with more pixels:
            // 1920 by 1080 (2,073,600) replaces 1280 by 720 (921,600), and a tie keeps the earlier
            // size.
            size = parameters.getPreviewSize();
            for (Camera.Size supported : parameters.getSupportedPreviewSizes()) {
                if (supported.width * supported.height > size.width * size.height) {
                    size = supported;
                }
            }
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            // The preview is drawn through the SurfaceTexture's transform, which carries this turn;
            // a front camera's is mirrored back.
            mCamera.setDisplayOrientation(front ? (360 - mDegrees) % 360 : mDegrees);
            mCamera.setPreviewTexture(mSurfaceTexture);
            // The callback is set before the preview starts, so the first frames already reach
            // onPreviewFrame.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open the camera", e);
            // Releases a camera that opened but failed later, so a later startCamera can try
            // again.
            stopCamera();
            return;
        }
        // Reached only after the preview started, so size holds the size set inside the try.
        mPreviewController.setFrameSize(size.width, size.height, mDegrees);
        mFaceDetector.setPreviewSize(size.width, size.height, mDegrees, front);
        mPreviewController.onPreviewStarted(true);
    }

    private void stopCamera() {
        if (mCamera != null) {
            // PreviewController hears that the preview stopped before the camera is released.
            mPreviewController.onPreviewStarted(false);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even with no camera open, so a capture cut short by a pause does not block the
        // shutter later.
        mTakingPicture = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        // Tries to open the camera now that the texture exists; it still waits for the permission.
        startCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the caller release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Keeps the latest texture reported.
        mSurfaceTexture = surface;
    }

    /**
     * While a mask is on, the preview frames go to the face detector, which tells MaskController.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mMaskController.isMaskOn()) {
            mFaceDetector.onPreviewFrame(data);
        }
    }

    @Override
    public void showMessageBox(int msgRes, int height) {
        TextView box = (TextView) findViewById(R.id.message_box);
        box.setText(msgRes);
        ((FrameLayout.LayoutParams) box.getLayoutParams()).bottomMargin = height;
        box.setVisibility(View.VISIBLE);
        // The margin was changed in place, so a new layout pass is needed before it shows; height
        // lifts the box above whatever the caller must keep clear.
        box.requestLayout();
    }

    @Override
    public void hideMessageBox() {
        findViewById(R.id.message_box).setVisibility(View.GONE);
    }

    @Override
    public void onFilterChanged(int filterId, String filterName, int value) {
        // Only filters with a name get a toast; value is not used here.
        if (filterName != null) {
            Toast.makeText(this, filterName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a picture; PreviewController runs it through the filters and hands it to
     * onCapturedBitmap.
     */
    @Override
    public void onTakePicture() {
        // Ignored while the camera is closed or a capture is still under way.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Taking a picture stops the preview, so it restarts here before the decode and
                // filtering.
                camera.startPreview();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // A JPEG that cannot be decoded ends the capture here, frees the shutter and
                // reports error 1000.
                if (bitmap == null) {
                    mTakingPicture = false;
                    showAlertSaveFailed("Capture", 1000);
                    return;
                }
                mPreviewController.captureBitmap(bitmap, false,
                        mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, mDegrees, false, CameraActivity.this);
            }
        });
    }

    /**
     * Saves the filtered picture upright in the gallery and opens it in the photo review screen.
     */
    @Override
    public void onCapturedBitmap(Bitmap bitmap, int degrees, boolean isThumb) {
        // The flag is cleared first, so a failed save does not lock the shutter.
        mTakingPicture = false;
        // Any turn other than 0 costs one more bitmap; a turn of 0 keeps the one given.
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Filtering smooths the turned pixels; for 90 or 270 the width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Storage returns null when the insert or the write fails, having removed any entry it had
        // made.
        Uri uri = Storage.addImage(getContentResolver(), bitmap);
        if (uri == null) {
            showAlertSaveFailed("Capture", 1000);
            return;
        }
        // The review screen gets the saved picture's uri, with auto-save on and one column and one
        // row.
        startActivity(new Intent(this, PhotoActivity.class).setData(uri)
                .putExtra(PhotoActivity.KEY_AUTO_SAVE, true)
                .putExtra(PhotoActivity.KEY_CAPTURE_COL_COUNT, 1)
                .putExtra(PhotoActivity.KEY_CAPTURE_ROW_COUNT, 1));
    }

    /**
     * Tells the user that the picture could not be saved; where names the step that failed.
     */
    public void showAlertSaveFailed(String where, int errorCode) {
        // Only the log records where it failed; the dialog shows the error code.
        Log.e(TAG, "save failed at " + where + ": " + errorCode);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.save_failed, errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
