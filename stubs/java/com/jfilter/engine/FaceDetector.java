package com.jfilter.engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

/**
 * Stand-in for the face-detection engine (not served by any registry). It hands the camera's
 * preview frames to the platform's android.media.FaceDetector on its own thread, one frame at a
 * time (frames that come while one is being searched are dropped), and reports the eyes found, in
 * pixels of the preview as it stands on the screen, to the callback on that thread.
 */
public class FaceDetector {
    public interface Callback {
        void onFaceDetected(J_FaceDetectorInfo faceInfo);
    }

    private static final int MAX_FACES = 4;
    /** Frames are searched scaled down to about this width. */
    private static final int SEARCH_WIDTH = 320;

    private final Callback mCallback;
    private final Handler mHandler;
    private int mWidth;
    private int mHeight;
    private int mOrientation;
    private boolean mFlipHorizontal;
    private volatile boolean mBusy;

    public FaceDetector(Callback callback) {
        mCallback = callback;
        HandlerThread thread = new HandlerThread("FaceDetector");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * The size of the NV21 frames, how far they are turned clockwise to stand upright on the
     * screen, and whether they are then mirrored (a front camera).
     */
    public synchronized void setPreviewSize(int width, int height, int orientation, boolean flipHorizontal) {
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
        mFlipHorizontal = flipHorizontal;
    }

    public void onPreviewFrame(final byte[] nv21) {
        if (mBusy || nv21 == null) {
            return;
        }
        mBusy = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mCallback.onFaceDetected(detect(nv21));
                } finally {
                    mBusy = false;
                }
            }
        });
    }

    public void release() {
        mHandler.getLooper().quitSafely();
    }

    private synchronized J_FaceDetectorInfo detect(byte[] nv21) {
        J_FaceDetectorInfo info = new J_FaceDetectorInfo();
        if (mWidth <= 0 || mHeight <= 0 || nv21.length < mWidth * mHeight) {
            return info;
        }
        // The luma plane, scaled down, as grey pixels
        int step = Math.max(1, mWidth / SEARCH_WIDTH);
        int width = mWidth / step;
        int height = mHeight / step;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * step * mWidth + x * step] & 0xff;
                pixels[y * width + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mOrientation);
        if (mFlipHorizontal) {
            matrix.postScale(-1, 1);
        }
        Bitmap frame = Bitmap.createBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888),
                0, 0, width, height, matrix, false);
        // android.media.FaceDetector takes RGB 565 bitmaps of an even width
        Bitmap upright = Bitmap.createBitmap(frame.getWidth() & ~1, frame.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(upright).drawBitmap(frame, 0, 0, null);

        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(upright.getWidth(), upright.getHeight(), MAX_FACES)
                .findFaces(upright, faces);
        info.numDetectedFaces = count;
        info.previewWidth = frame.getWidth() * step;
        info.previewHeight = frame.getHeight() * step;
        info.eyeLeft = new Point[count];
        info.eyeRight = new Point[count];
        PointF middle = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(middle);
            float half = faces[i].eyesDistance() / 2;
            info.eyeLeft[i] = new Point(Math.round((middle.x - half) * step), Math.round(middle.y * step));
            info.eyeRight[i] = new Point(Math.round((middle.x + half) * step), Math.round(middle.y * step));
        }
        return info;
    }
}
