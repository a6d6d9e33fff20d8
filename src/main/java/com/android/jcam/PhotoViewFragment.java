/*
 * Shows one photo full-screen with save or delete, share, logo, photo-frame and filter actions,
 * and reports saving and finishing to a host that implements OnFragmentListener. A caller builds
 * it with newInstance, which packs the options into the arguments and may hand over a bitmap
 * already scaled to the screen with the logo drawn on. onCreate reads the arguments back, and
 * onCreateView wires the views and controllers, then either shows that bitmap or loads the source
 * URI in an AsyncTask. A loaded bitmap is rotated by its metadata, has frames and logo drawn into
 * it, and is displayed, and the frame layout is sized to its aspect ratio. Saving is delegated to
 * the host, which answers through setSaveUri, and every exit path ends in done(), where an unsaved
 * photo first raises a save-or-exit dialog.
 */
package com.android.jcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.camera.CameraActivity;
import com.android.camera.Storage;
import com.android.camera.exif.ExifInterface;
import com.android.camera2.R;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.filtershow.FilterShowActivity;
import com.android.jcam.submenu.FilterController;
import com.android.jcam.submenu.LogoController;
import com.milevex.macaron.submenu.ScreenLayoutController;
import com.android.jcam.submenu.SnsController;
import com.android.jcam.submenu.SubMenuListener;
import com.milevex.macaron.OnFragmentListener;
import com.milevex.ads.FixedAspectRatioFrameLayout;
import com.milevex.macaron.ui.MultiToggleButton;
import com.milevex.macaron.ui.RotateFrameLayout;
import com.milevex.macaron.ui.RotateImageView;
import com.milevex.utils.DisplayUtil;

import java.io.File;
import java.io.IOException;

public class PhotoViewFragment extends Fragment {
    public static final String TAG = "PhotoViewFragment";

    /* intent action type */
    public static final String VIEW_ACTION = "com.android.jcam.action.VIEW";

    /* bundle keys */
    public static final String KEY_SOURCE_URI = "sourceUri";
    public static final String KEY_AUTO_SAVE = "autoSaveMode";
    /**
     * Read in onCreate but never set by newInstance, so gallery mode is off unless a caller puts
     * this key into the arguments itself.
     */
    public static final String KEY_GALLERY_MODE = "galleryMode";
    public static final String KEY_EDIT_MODE = "editMode";
    public static final String KEY_CAPTURE_COL_COUNT = "colCount";
    public static final String KEY_CAPTURE_ROW_COUNT = "rowCount";
    public static final String KEY_CLEAR_DEBUG_INFO_BACKGROUND = "debugInfoBackground";

    public static final int REQ_CODE_GALLERY_PICK = 1100;

    /* edit mode */
    public static final int EDIT_MODE_NONE = 0;
    /**
     * Edit modes are matched in initPhotoFrame: each of these two shows one extra button, and any
     * other value, EDIT_MODE_NONE included, shows neither.
     */
    public static final int EDIT_MODE_MULTIFRAME = 1;
    public static final int EDIT_MODE_FILTER = 2;

    /**
     * Name of the file written into the external cache directory when a share needs an unsaved
     * image; each share preparation overwrites the same file.
     */
    private static final String sTempShareFilename =  "share-temp.jpg";
    /**
     * True only between onAttach and onDetach; the posted logo-layout runnable checks it because
     * it can run after the fragment has detached.
     */
    private boolean mIsAttached;
    private OnFragmentListener mListener;
    private TranslateAnimation mPhotoTranslateAnim;

    private Activity mActivity;
    private GestureDetector mDetector;
    private View mRootView;
    private RotateFrameLayout mPhotoContainer;
    private RotateImageView mPhotoView;
    private FixedAspectRatioFrameLayout mPhotoFrame;
    private View mPhotoLogo;

    private LogoController mLogoController;
    private SnsController mSnsController;
    private FilterController mFilterController;
    /**
     * The bitmap on screen, owned by this fragment: it is recycled when updateScreenBitmap
     * replaces it and in onDestroy, so it must never be shared with a caller.
     */
    private Bitmap mScreenBitmap;
    private int mDeviceOrientation;
    /**
     * Grid size passed to ScreenLayoutController.drawFrames; both default to 1 when the arguments
     * omit them.
     */
    private int mRow;
    private int mCol;

    private ImageView mSaveDeleteButton;
    private View mCloseButton;
    private Uri mSourceUri;
    /**
     * Gallery copy created by the host's save, delivered via setSaveUri; null means the photo has
     * not been saved yet, which also changes what sharing and deleting do.
     */
    private Uri mSaveUri;

    private Uri mShareUri;
    /**
     * True while the button saves, meaning there are unsaved changes, and false while it deletes;
     * done(true) asks for confirmation only when this is true, and it is kept across recreation in
     * onSaveInstanceState.
     */
    private boolean mIsSaveButton;
    private boolean mIsAutoSave;
    
    private boolean mIsGalleryMode;
    private int mEditMode;

    /**
     * At most one load is tracked: startLoadBitmap cancels the previous task before starting a new
     * one, and onDestroy cancels whatever is left.
     */
    private LoadBitmapTask mLoadBitmapTask;

    /**
     * Defaults only; onCreate overwrites them from the arguments, and a missing key keeps the
     * value set here.
     */
    public PhotoViewFragment() {
        mScreenBitmap = null;
        mSourceUri = null;
        mSaveUri = null;
        mShareUri = null;
        mIsSaveButton = false;
        mIsAutoSave = false;
        mIsGalleryMode = false;
        mEditMode = EDIT_MODE_NONE;
        mRow = mCol = 1;

        mLoadBitmapTask = null;

        mIsAttached = false;
    }

    @Override
    public void onAttach(Context activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            mListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        // Removes a pending logo-layout runnable so it does not run against a detached fragment.
        Log.d(TAG, "onDetach");
        mIsAttached = false;
        mListener = null;
        if (mPhotoLogo != null) {
            mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
        }
        super.onDetach();
    }

    /**
     * The bitmap is shrunk so its longest side fits the longest screen side. When
     * resizeDownBySideLength returns the same object because no shrink was needed, a mutable copy
     * is made, so drawLogo never paints on the caller's bitmap and onDestroy never recycles it.
     * The bitmap is stored on the instance rather than in the arguments, so a fragment the system
     * recreates has none and onCreateView falls back to loading sourceUri.
     */
    public static PhotoViewFragment newInstance(Activity activity, Uri sourceUri, Bitmap bitmap, boolean autoSave, int editMode, int col, int row) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SOURCE_URI, sourceUri);
        args.putBoolean(KEY_AUTO_SAVE, autoSave);
        args.putInt(KEY_EDIT_MODE, editMode);
        args.putInt(KEY_CAPTURE_COL_COUNT, col);
        args.putInt(KEY_CAPTURE_ROW_COUNT, row);
        fragment.setArguments(args);
        if (bitmap != null) {
            Bitmap resized = BitmapUtils.resizeDownBySideLength(bitmap, getScreenImageSize(activity), false);
            if (resized == bitmap) {
                resized = bitmap.copy(bitmap.getConfig(), true);
            }
            LogoController.drawLogo(activity, resized);
            fragment.mScreenBitmap = resized;
        }
        return fragment;
    }

    /**
     * Called by the host when a save ends: a null uri keeps the save button, a non-null one
     * switches it to delete. The loading bar is hidden either way.
     */
    public void setSaveUri(Uri uri) {
        mSaveUri = uri;
        showLoadingBar(false);
        initSaveButton(uri == null);
    }

    /**
     * The converted value is stored even before the view exists, so onCreateView can apply it to
     * the container later.
     */
    public void setOrientation(int orientation) {
        mDeviceOrientation = DisplayUtil.getDeviceOrientation(orientation);
        if (mPhotoContainer != null) {
            mPhotoContainer.setOrientation(mDeviceOrientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            mSourceUri = args.getParcelable(KEY_SOURCE_URI);
            mIsAutoSave = args.getBoolean(KEY_AUTO_SAVE, mIsAutoSave);
            mIsGalleryMode = args.getBoolean(KEY_GALLERY_MODE, mIsGalleryMode);
            mEditMode = args.getInt(KEY_EDIT_MODE, mEditMode);
            mCol = args.getInt(KEY_CAPTURE_COL_COUNT, mCol);
            mRow = args.getInt(KEY_CAPTURE_ROW_COUNT, mRow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(com.milevex.macaron.R.layout.fragment_photo_view, container, false);
        mRootView.setOnTouchListener(mOnTouchListener);

        mPhotoContainer = (RotateFrameLayout) mRootView.findViewById(com.milevex.macaron.R.id.photo_container);
        mPhotoView = (RotateImageView) mRootView.findViewById(com.milevex.macaron.R.id.photoView);
        mPhotoFrame= (FixedAspectRatioFrameLayout) mRootView.findViewById(com.milevex.macaron.R.id.photoFrame);
        // A tap on the photo frame goes through onBackPressed, so it first closes any open submenu
        // before it can exit.
        mPhotoFrame.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPhotoLogo = mRootView.findViewById(com.milevex.macaron.R.id.photo_logo);

        mCloseButton = mRootView.findViewById(com.milevex.macaron.R.id.btn_close);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done(true);
                }
            });
        }

        mDetector = new GestureDetector(mActivity, mGestureListener);

        // After recreation the saved button mode wins; without saved state, auto-save starts in
        // delete mode, because the host saves on its own.
        if (savedInstanceState != null) {
            initSaveButton(savedInstanceState.getBoolean("isSaveButton", !mIsAutoSave));
        } else {
            initSaveButton(!mIsAutoSave);
        }

        initGalleryMode();
        initPhotoFrame();
        initLogoController();
        initSnsController();
        showLoadingBar(mIsAutoSave && mSaveUri == null);

        // A bitmap from newInstance already carries the logo, so it is shown directly; only the
        // URI path runs drawOverlay, in updateScreenBitmap.
        if (mScreenBitmap != null) {
            mPhotoContainer.setOrientation(mDeviceOrientation);
            setPhotoImage(mScreenBitmap);
        } else if (mSourceUri != null) {
            startLoadBitmap(mSourceUri);
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSaveButton", mIsSaveButton);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy");

        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel(false);
            mLoadBitmapTask = null;
        }

        if ( mPhotoView != null) {
            mPhotoView.setImageBitmap(null);
        }

        if (mScreenBitmap != null) {
            if (!mScreenBitmap.isRecycled()) {
                mScreenBitmap.recycle();
            }
            mScreenBitmap = null;
        }
        super.onDestroy();
    }

    private void initGalleryMode() {
        if (!mIsGalleryMode) {
        }
    }

    /**
     * Callers pass a negative offset. The view's translationY is set to it at once, while the
     * animation starts at -moveOffset and ends at 0 on top of that. With -120 the photo first
     * appears at net 0 and then slides up to -120.
     */
    private void startPhotoTranslateAnim(int moveOffset) {
        if (mPhotoFrame == null) {
            return;
        }

        if (mPhotoTranslateAnim != null) {
            if (mPhotoTranslateAnim.hasStarted()) {
                mPhotoTranslateAnim.cancel();
            }
            // Rebuilt below, so each run starts from this call's offset.
            mPhotoTranslateAnim = null;
        }
        if (mPhotoTranslateAnim == null) {
            mPhotoTranslateAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.ABSOLUTE, -moveOffset,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
        }

        // The slide waits 300 ms and then runs for 100 ms.
        final int duration = 100;
        final int offset = 300;
        mPhotoTranslateAnim.setDuration(duration);
        mPhotoTranslateAnim.setStartOffset(offset);

        mPhotoFrame.setTranslationY(moveOffset);
        mPhotoFrame.startAnimation(mPhotoTranslateAnim);
    }

    /**
     * Runs only when the logo setting is on. Otherwise the logo view is hidden and mLogoController
     * stays null, which also turns off logo drawing in drawOverlay and the logo layout in
     * setPhotoImage.
     */
    private void initLogoController() {
        if (mPhotoLogo == null) {
            return;
        }

        if (!AppSettings.getBoolean(mActivity, "app_pref_settings_logo_key")) {
            mPhotoLogo.setVisibility(View.GONE);
            return;
        }

        mLogoController = new LogoController(mActivity, mRootView);
        mLogoController.initialize();
        if (mIsGalleryMode) {
            mLogoController.hideCloseButton();
        }
        mLogoController.setLogoChangedListener(new SubMenuListener.OnLogoChangedListener() {
            @Override
            public void onLogoChanged(int logoIndex) {
                // Reloading from the source gives a fresh bitmap, so the new logo is not painted
                // over the old one; the photo then counts as unsaved.
                startLoadBitmap(mSourceUri);
                initSaveButton(true);
                enableSave(true);
            }
        });
        mLogoController.setOnSubMenuListener(new SubMenuListener.OnSubMenuVisibilityChangedListener() {
            @Override
            public void OnSubMenuVisibilityChanged(View subMenu, boolean visibility) {
                if (visibility) {
                    int bottom = getScreenBitmapBottom();
                    View topMenu = mRootView.findViewById(com.milevex.macaron.R.id.top_bar);
                    int topMenuOffset = 0;
                    if (topMenu.getVisibility() == View.VISIBLE) {
                        topMenuOffset = topMenu.getHeight();
                    }
                    // Overlap between the submenu top and the photo's bottom edge below the top
                    // bar. Example: submenu y 900, photo bottom 850 and a 100-pixel top bar give
                    // -50, so the photo slides up 50; zero or more leaves it in place.
                    int offset = (int)(subMenu.getY()) - (bottom + topMenuOffset);
                    if(0 > offset) {
                        startPhotoTranslateAnim(offset);
                    }
                } else {
                    mPhotoFrame.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Assumes the photo is centred in the view at fit scale. Example: a 1600-high view and a
     * 1200-high bitmap at scale 1 give a top gap of 200 and a bottom of 1400. Returns 0 when no
     * bitmap is loaded.
     */
    private int getScreenBitmapBottom() {
        if (mScreenBitmap == null) {
            return 0;
        }

        float scale = getScreenBitmapScale();
        int top = (mPhotoView.getHeight() - (int)(mScreenBitmap.getHeight() * scale)) / 2;
        return (mPhotoView.getHeight() - top);
    }

    /**
     * Sharing asks onReadyToShare first, and getShareUri then returns the uri it prepared.
     */
    private void initSnsController() {
        mSnsController = new SnsController(mActivity, mRootView);
        mSnsController.initialize();
        if (mIsGalleryMode) {
            mSnsController.hideCloseButton();
        }
        mSnsController.setOnShareIntentListener(new SubMenuListener.OnShareIntentListener() {
            @Override
            public Uri getShareUri() {
                return mShareUri;
            }
            @Override
            public boolean onReadyToShare() {
                // A hidden button means a load or save is in progress, so sharing is refused.
                if (mSaveDeleteButton.getVisibility() != View.VISIBLE) {
                    return false;
                }

                // With unsaved changes or no saved copy, the current screen bitmap is written to
                // the temp file with the source's EXIF tags and shared through the FileProvider
                // authority built from the package name. Otherwise the saved gallery uri is shared
                // as is. Any of the caught exceptions makes the share fail.
                if ((mSaveDeleteButton.isEnabled() && mIsSaveButton) || mSaveUri == null) {
                    File file = new File(mActivity.getExternalCacheDir(), sTempShareFilename);

                    ExifInterface exif = new ExifInterface();
                    try {
                        exif.readExif(ImageUtil.getLocalFileFromUri(mActivity, mSourceUri).getAbsolutePath());
                        exif.writeExif(mScreenBitmap, file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return false;
                    }
                    mShareUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".fileprovider",
                            file);
                    return true;
                } else {
                    mShareUri = mSaveUri;
                    return true;
                }
            }
        });
    }

    /**
     * Filter mode opens FilterShowActivity on the source with read permission, mirroring the
     * window's fullscreen flag. It is started from the activity, so its result reaches the
     * activity's onActivityResult, not this fragment's.
     */
    private void initPhotoFrame() {
        if(EDIT_MODE_FILTER == mEditMode) {
            View filterImage = mRootView.findViewById(com.milevex.macaron.R.id.btn_filter);
            filterImage.setVisibility(View.VISIBLE);
            filterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setClass(mActivity, FilterShowActivity.class);
                    intent.setDataAndType(mSourceUri, "image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("launch-fullscreen", (0 != (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)));
                    intent.putExtra("edit_filter_mode", true);
                    intent.putExtra("edit_filter_default_id", 130);
                    mActivity.startActivityForResult(intent, 0);
                }
            });
        } else if(EDIT_MODE_MULTIFRAME == mEditMode) {
            MultiToggleButton photoFrameToggle = (MultiToggleButton) mRootView.findViewById(com.milevex.macaron.R.id.btn_photo_frame);
            photoFrameToggle.setVisibility(View.VISIBLE);
            photoFrameToggle.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(int index, boolean select) {
                    // Frames are drawn into the bitmap, so a new selection reloads the source
                    // instead of drawing over the old frames, and the photo becomes unsaved.
                    startLoadBitmap(mSourceUri);
                    initSaveButton(true);
                    enableSave(true);
                }
            });
        }
    }

    /**
     * photoRatio is height over width; the target is the long-to-short ratio, never below 4/3.
     * Example: 3000x4000 and 4000x3000 both give 1.333. The usable height is capped at 16:9 of the
     * width. On a 1080x2400 display with a 16:9 photo, 1920 minus 1080x1.778 leaves 0, below the
     * bottom-bar minimum, so the frame height becomes 1920 minus that minimum.
     */
    private void updatePhotoFrameLayout(float photoRatio) {
        float targetAspectRatio = (float) Math.max(photoRatio, 4.0/3.0);
        targetAspectRatio = (float) Math.max(targetAspectRatio, 1.0/photoRatio);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        int maxDisplayHeight = displayWidth * 16 / 9;
        int effectiveDisplayHeight = Math.min(displayHeight, maxDisplayHeight);
        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.photo_view_bottom_bar_min_height);

        if (effectiveDisplayHeight - (int) (displayWidth * targetAspectRatio) < bottomHeight) {
            ViewGroup.LayoutParams params = mPhotoFrame.getLayoutParams();
            params.height = effectiveDisplayHeight - bottomHeight;
            params.width = 0;
            mPhotoFrame.setLayoutParams(params);
        }

        mPhotoFrame.setAspectRatio(1.0f/targetAspectRatio);
    }

    /**
     * Does nothing before the view exists. The button is looked up again on each call, and the
     * icon and click listener are swapped together so they always match mIsSaveButton.
     */
    private void initSaveButton(boolean isSaveButton) {

        if (mRootView == null) {
            return;
        }

        mIsSaveButton = isSaveButton;

        mSaveDeleteButton = (ImageView) mRootView.findViewById(com.milevex.macaron.R.id.btn_delete_or_save);
        if (isSaveButton) {
            mSaveDeleteButton.setImageResource(com.milevex.macaron.R.drawable.btn_save);
            mSaveDeleteButton.setOnClickListener(mSaveClickListener);
        } else {
            mSaveDeleteButton.setImageResource(R.drawable.ic_delete);
            mSaveDeleteButton.setOnClickListener(mDeleteClickListener);
        }
    }

    /**
     * Needs initSaveButton to have run with a view first, because mSaveDeleteButton is only
     * assigned there.
     */
    private void enableSave(boolean isEnabled) {
        mSaveDeleteButton.setEnabled(isEnabled);
    }

    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button flips to delete as soon as the host accepts the request; setSaveUri later
            // sets the final mode from the actual result.
            if (saveToGallery()) {
                initSaveButton(false);
            }
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing has been saved yet, so there is no gallery entry to delete.
            if (mSaveUri == null) {
                return;
            }

            // After a successful delete the fragment exits through done() with no confirmation,
            // because nothing unsaved remains.
            if (Storage.deleteImageWithResult(mActivity.getContentResolver(), mSaveUri)) {
                String toast = getString(R.string.deleted);
                Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
                done();
            }
        }
    };

    /**
     * Passes the source, any existing saved uri and the metadata rotation from the last load to
     * the host. Without a listener or source it returns false, showing a save-failed alert only
     * when the host is a CameraActivity.
     */
    private boolean saveToGallery() {
        if (mListener != null && mSourceUri != null) {
            showLoadingBar(true);
            return mListener.saveToGallery(mSourceUri, mSaveUri, mRotation);
        } else {
            if(mActivity instanceof CameraActivity) {
                ((CameraActivity) mActivity).showAlertSaveFailed("Post_Gallery", 1001);
            }
        }
        return false;
    }

    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float vx, float vy) {
            // Either event can be null, and then there is nothing to measure.
            if(start==null) return false;
            if(end==null) return false;
            float xDisp = Math.abs(start.getX()-end.getX());
            float yDisp = Math.abs(start.getY()-end.getY());
            // a mostly horizontal fling closes the view
            if (Math.abs(vx) > Math.abs(vy) && xDisp > yDisp) {
                onBackPressed();
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }
    };

    /**
     * Fragments get no key events of their own, so these work only if the host forwards them. Key
     * down only consumes the camera and volume keys; the action happens on key up.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
                // Only the first release closes the view; key repeats are consumed without acting.
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                return true;
        }
        return false;
    }

    /**
     * Each controller is asked in turn and a true result means it only closed its submenu. Only
     * when none had one open does the fragment exit, with the unsaved-changes dialog.
     */
    public void onBackPressed() {
        if (mLogoController != null && mLogoController.onBackPressed()) {
            // Just close submenu
            return;
        }

        if (mSnsController != null && mSnsController.onBackPressed()) {
            // Just close submenu
            return;
        }

        if (mFilterController != null && mFilterController.onBackPressed()) {
            // Just close submenu
            return;
        }
        
        done(true);
    }

    /**
     * With a null uri only a toast is shown, and the fragment stays open.
     */
    private void startLoadBitmap(Uri uri) {
        if (uri != null) {
            showLoadingBar(true);
            if (mLoadBitmapTask != null) {
                mLoadBitmapTask.cancel(false);
            }
            mLoadBitmapTask = new LoadBitmapTask();
            mLoadBitmapTask.execute(uri);
        } else {
            cannotLoadImage();
        }
    }

    /**
     * The context and size are read in the constructor on the UI thread, and mOriginalBounds and
     * mOrientation are filled in the background and read back in onPostExecute.
     */
    private class LoadBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

        Context mContext;
        int mBitmapSize;
        Rect mOriginalBounds = new Rect();
        int mOrientation = 0;

        public LoadBitmapTask() {
            mContext = mActivity;
            mBitmapSize = getScreenImageSize(mActivity);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Uri uri = params[0];
            Bitmap bitmap = ImageLoader.loadConstrainedBitmap(uri, mContext, mBitmapSize,
                    mOriginalBounds, false);
            // Rotation comes from the image metadata; a non-zero value produces an upright copy
            // and the unrotated bitmap is recycled at once to limit peak memory.
            mOrientation = ImageLoader.getMetadataRotation(mContext, uri);
            if(bitmap != null && mOrientation!=0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(mOrientation);
                Bitmap oldBitmap = bitmap;
                bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
                oldBitmap.recycle();
            }
            // A cancel that arrives during decoding frees the result here, so nothing reaches
            // onPostExecute.
            if (isCancelled() && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }
            doneLoadBitmap(bitmap, new RectF(mOriginalBounds), mOrientation);
        }
    }

    /**
     * The bounds and rotation are stored before the result is checked, so mRotation always
     * reflects the last load. A null or empty bitmap shows a toast, sets RESULT_CANCELED and
     * finishes.
     */
    private void doneLoadBitmap(Bitmap bitmap, RectF originalBounds, int orientation) {
        showLoadingBar(false);
        mOriginalBounds = originalBounds;
        mRotation = orientation;
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            Log.w(TAG, "couldn't load");
            cannotLoadImage();
            getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            done();
        } else {
            updateScreenBitmap(bitmap);
        }
    }

    /**
     * While loading, the save/delete button is made INVISIBLE rather than GONE, so the layout
     * keeps its place; onReadyToShare relies on this visibility to refuse sharing.
     */
    private void showLoadingBar(boolean show) {
        if (mRootView == null) {
            return;
        }

        View progress = mRootView.findViewById(com.milevex.macaron.R.id.loading);
        if (show) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
            if (mSaveDeleteButton != null) {
                mSaveDeleteButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (mSaveDeleteButton != null) {
                mSaveDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The logo runnable is re-posted instead of run now, so it reads the photo view's size after
     * the new image has been laid out; any pending one is removed first so only one runs.
     */
    private void setPhotoImage(Bitmap bitmap) {
        if (mPhotoView == null) {
            return;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
        }

        mPhotoView.setImageBitmap(bitmap);

        if (mPhotoContainer != null) {
            mPhotoContainer.setDrawableSize(bitmap.getWidth(), bitmap.getHeight());
        }

        if (mLogoController != null && mPhotoLogo != null) {
            mPhotoLogo.removeCallbacks(mPhotoLogoUpdate);
            mPhotoLogo.post(mPhotoLogoUpdate);
        }

        // Height over width, as updatePhotoFrameLayout expects.
        float photoRatio = (float)bitmap.getHeight()/ bitmap.getWidth();
        updatePhotoFrameLayout(photoRatio);
    }

    /**
     * Finds the fit-centre rectangle of the photo in the view, asks LogoController where the logo
     * goes, and places the logo view through bottom and right margins. Example: a 1080x1920 view
     * and a 3000x4000 photo take the else branch, giving 1920 - 1080x4000/3000 = 480, so 240 at
     * top and bottom.
     */
    private Runnable mPhotoLogoUpdate = new Runnable() {
        @Override
        public void run() {
            if (!mIsAttached || mPhotoView == null || mPhotoLogo == null) {
                Log.e(TAG, "failed to update photo logo");
                return;
            }

            View photoLogo = mPhotoLogo;
            Drawable logo = getResources().getDrawable(com.milevex.macaron.R.drawable.macaron_logo_0);

            Drawable photo = mPhotoView.getDrawable();
            if (photo != null) {
                Rect bounds = new Rect(0, 0, mPhotoView.getWidth(), mPhotoView.getHeight());

                int marginWidth;
                int marginHeight;
                // A photo narrower than the view in aspect gets side bars; otherwise the bars are
                // at the top and bottom.
                if ((float)photo.getIntrinsicWidth() / photo.getIntrinsicHeight() < (float)bounds.width() / bounds.height()) {
                    marginWidth = (bounds.width() - bounds.height() * photo.getIntrinsicWidth() / photo.getIntrinsicHeight());
                    marginHeight = 0;
                } else {
                    marginWidth = 0;
                    marginHeight = (bounds.height() - bounds.width() * photo.getIntrinsicHeight() / photo.getIntrinsicWidth());
                }

                marginWidth /= 2;
                marginHeight /= 2;

                bounds.left += marginWidth;
                bounds.right -= marginWidth;

                bounds.top += marginHeight;
                bounds.bottom -= marginHeight;

                Rect logoBounds = LogoController.getLogoRect(bounds, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());
                int logoMarginWidth = bounds.right - logoBounds.right;
                // The right gap of the logo inside the photo is reused for the bottom gap, and the
                // outer bars are added so the margins count from the view's own edges.
                int logoMarginHeight = logoMarginWidth;

                // The cast requires the logo view's parent to be a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)photoLogo.getLayoutParams();
                lp.width = logoBounds.width();
                lp.height = logoBounds.height();
                lp.setMargins(0, 0, logoMarginHeight + marginWidth, logoMarginHeight + marginHeight);
                photoLogo.setLayoutParams(lp);
            }
        }
    };

    /**
     * The old bitmap is recycled before it is replaced, so the new bitmap must be a different
     * object. Overlays are drawn into it before it is shown.
     */
    private void updateScreenBitmap(Bitmap bitmap) {
        if (mScreenBitmap != null && !mScreenBitmap.isRecycled()) {
            mScreenBitmap.recycle();
        }
        mScreenBitmap = bitmap;

        drawOverlay(bitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), true);
        setPhotoImage(bitmap);
    }

    private Bitmap getScreenBitmap() {
        return mScreenBitmap;
    }

    /**
     * Fit scale: the side that fills the view decides. Example: a 1440x1080 bitmap in a 1080x1600
     * view has ratio 1.333 above 0.675, so the scale is 1080/1440 = 0.75.
     */
    private float getScreenBitmapScale() {
        float scaleRatio = (float)mScreenBitmap.getWidth() / mScreenBitmap.getHeight();
        float aspectRatio = (float)mPhotoView.getWidth() / mPhotoView.getHeight();
        float scale = 1.0f;

        if ( scaleRatio < aspectRatio) {
            scale = (float) mPhotoView.getHeight() / mScreenBitmap.getHeight();
        } else {
            scale = (float) mPhotoView.getWidth() / mScreenBitmap.getWidth();
        }
        return scale;
    }

    public void drawOverlay(Bitmap bitmap) {
        drawOverlay(bitmap, mPhotoView.getWidth(), mPhotoView.getHeight(), false);
    }

    /**
     * scale turns the stroke dimension from view pixels into bitmap pixels by the ratio of short
     * sides. Example: 1440 over 1080 gives 1.333, so a 4-pixel stroke becomes about 5.3. Before
     * layout, when the view has no size, 0.5 is used. The frame toggle is read even outside
     * multiframe mode, so the layout must contain it.
     */
    private void drawOverlay(Bitmap bitmap, int previewWidth, int previewHeight, boolean isOriginal) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scale;
        if(0 < previewWidth && 0 < previewHeight) {
            scale = Math.min(width, height) / (float) Math.min(previewWidth, previewHeight);
        } else {
            scale = 0.5f;
        }

        MultiToggleButton photoframeButton = (MultiToggleButton) mRootView.findViewById(com.milevex.macaron.R.id.btn_photo_frame);
        int photoframeType = photoframeButton.getSelectIndex();
        if (photoframeType != PHOTO_FRAME_NONE) {
            // Any selection other than black, including white, draws white frames.
            int frameColor = (photoframeType == PHOTO_FRAME_BLACK) ? Color.BLACK : Color.WHITE;
            float strokeSize = getResources().getDimension(com.milevex.macaron.R.dimen.photo_frame_stroke_size) * scale;
            ScreenLayoutController.drawFrames(bitmap, mCol, mRow, frameColor, strokeSize);
        }

        if (mLogoController != null) {
            LogoController.drawLogo(mActivity, bitmap);
        }
    }

    /**
     * Longest display side in pixels, the same bound for newInstance's resize and for the async
     * load.
     */
    private static int getScreenImageSize(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Math.max(dm.heightPixels, dm.widthPixels);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cannotLoadImage() {
        String msg = getString(R.string.cannot_load_image);
        Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Values of the frame toggle's selected index as read in drawOverlay.
     */
    private static final int PHOTO_FRAME_NONE = 0;
    private static final int PHOTO_FRAME_WHITE = 1;
    private static final int PHOTO_FRAME_BLACK = 2;

    /**
     * Both are set by doneLoadBitmap; mRotation is handed to the host's save and stays 0 when the
     * bitmap came from newInstance.
     */
    private RectF mOriginalBounds = null;
    private int mRotation = 0;

    /**
     * Only reports to the host; what happens to the fragment afterwards is up to the listener.
     */
    private void done() {
        if (mListener != null) {
            mListener.onFragmentFinished(this);
        }
    }

    /**
     * Confirmation is asked only while there are unsaved changes. Choosing save-and-exit requests
     * the save and reports finished right away without waiting for setSaveUri, and cancelling the
     * dialog also exits.
     */
    private void done(boolean showConfirmationDialog) {
        if (showConfirmationDialog && mIsSaveButton) {
            AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
            d.setMessage(com.milevex.macaron.R.string.unsaved).setTitle(com.milevex.macaron.R.string.save_before_exit);
            d.setPositiveButton(com.milevex.macaron.R.string.save_and_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveToGallery();
                    done();
                }
            });
            d.setNegativeButton(com.milevex.macaron.R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    done();
                }
            });
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    done();
                }
            });
            d.show();
        } else {
            done();
        }
    }
}
