/*
 * Draws an input frame and then composites an animated sprite-sheet mask over each detected face.
 * setOverlayMask stores the bitmap and sheet layout, and onPreDraw uploads it as a texture.
 * setFaceInfo supplies eye positions, and draw turns them into one model matrix per face. The
 * projection built in setOutputSize, the view matrix and each model matrix are combined into an
 * MVP for the child mMaskFilter. updateTextureMatrix picks the current sheet cell by wall-clock
 * time. A texture id of 0 means the bitmap still has to be uploaded.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

public class GLFilterOverlayMask extends GLFilterGroup
{
	private static final String TAG = "GLFilterOverlayMask";
	private static boolean DEBUG_LOG_ENABLED = true;

	protected Context mContext;

	/**
	 * Texture id of mOverlayImage, 0 until onPreDraw creates it from the bitmap.
	 */
	protected int mBitmapTexture;
	protected Bitmap mOverlayImage;

	private GLSingleFrame mMaskFilter;
	private float[] mModelMatrix = new float[16];
	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];

	/**
	 * Eye positions on the mask, on the same scale as the 0.5 centre point used in
	 * updateFaceModelMatrix.
	 */
	private float mMaskLeftEyeX;
	private float mMaskRightEyeX;
	private float mMaskEyeY;

	private int mMaskWidth;
	private int mMaskHeight;

	/**
	 * Sprite-sheet layout: mAniFramePerCol sets the horizontal cell count, mAniFramePerRow the
	 * vertical one, and mAniFrameCount how many cells are played in order.
	 */
	private int mAniFramePerRow;
	private int mAniFramePerCol;
	private int mAniFrameCount;

	private int mAniFrameIndex;
	private long mAniTimeStamp;
	private boolean mAnimationPaused = false;

	/**
	 * Time for one full pass through all animation cells, split evenly between them in
	 * updateTextureMatrix.
	 */
	private static final long MASK_FRAME_INTERVAL = 1000L;

	@Override
	protected boolean isDebugLogEnabled()
	{
		return DEBUG_LOG_ENABLED;
	}

	public GLFilterOverlayMask(Context context)
	{
		super();

		mContext = context;

		makeIdentityMatrix();

		// The mask pass samples with vertically flipped texture coordinates; it is fed the bitmap
		// texture, not a rendered framebuffer.
		mMaskFilter = new GLSingleFrame();
		mMaskFilter.setTexCoordArray(getTexFlipVerticalCoordArray());
		addFilter(mMaskFilter);
	}

	@Override
	public void setOutputFilter(GLFilterBase outputFilter)
	{
		// this filter can't use output filter.
	}

	public synchronized void setOverlayMask(Bitmap overlayBitmap, int aniFramePerRow, int aniFramePerCol, int aniFrameCount, float leftEyeX, float rightEyeX, float eyeY)
	{
		if (overlayBitmap == null)
		{
			return;
		}

		// The old id is captured before mBitmapTexture is reset to 0. Deletion runs later through
		// addGLRunnable, while the zeroed field already tells onPreDraw to upload the new bitmap.
		final int deleteTexture = mBitmapTexture;
		if (mBitmapTexture != 0)
		{
			addGLRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					GlUtil.deleteTexture(deleteTexture);
					debugLog(TAG, "GlUtil.deleteTexture(deleteTexture) = " + deleteTexture);
				}
			});
			mBitmapTexture = 0;
		}

		// Mask dimensions below are read from the returned bitmap, so the cell aspect in
		// updateFaceModelMatrix matches what is uploaded.
		mOverlayImage = GlUtil.resizeBitmapIfNeeded(overlayBitmap, true);

		mMaskLeftEyeX = leftEyeX;
		mMaskRightEyeX = rightEyeX;
		mMaskEyeY = eyeY;

		mAniFramePerRow = aniFramePerRow;
		mAniFramePerCol = aniFramePerCol;
		mAniFrameCount = aniFrameCount;
		// Restarting at cell 0 with timestamp 0 makes the next updateTextureMatrix call switch
		// cells immediately.
		mAniFrameIndex = 0;
		mAniTimeStamp = 0;

		mMaskWidth = mOverlayImage.getWidth();
		mMaskHeight = mOverlayImage.getHeight();
	}

	public synchronized boolean isEnabled()
	{
		return (mOverlayImage != null);
	}

	public void setAnimationPause(boolean pause)
	{
		mAnimationPaused = pause;
	}

	public synchronized void clearResource()
	{
		if (mOverlayImage != null)
		{
			if (!mOverlayImage.isRecycled())
			{
				mOverlayImage.recycle();
			}

			mOverlayImage = null;
		}
	}

	private J_FaceDetectorInfo mFaceInfo = new J_FaceDetectorInfo();
	private int mSkipCount = 0;
	/**
	 * A change from no faces to some faces is accepted only on every second such call, so one
	 * isolated detection is ignored. Other updates, including losing all faces, are copied at
	 * once. mSkipCount is not reset when faces disappear, so the count carries over between
	 * appearances.
	 */
	public synchronized void setFaceInfo(J_FaceDetectorInfo faceInfo)
	{
		if (mFaceInfo.numDetectedFaces == 0 && faceInfo.numDetectedFaces > 0)
		{
			mSkipCount++;

			if (mSkipCount > 1)
			{
				mFaceInfo.copyFrom(faceInfo);
				mSkipCount = 0;
			}
		}
		else
		{
			mFaceInfo.copyFrom(faceInfo);
		}
	}

	@Override
	public synchronized void init()
	{
		super.init();

		// Forces onPreDraw to upload the bitmap again and hides faces until the next setFaceInfo.
		mBitmapTexture = 0;
		mFaceInfo.numDetectedFaces = 0;
	}

	@Override
	public synchronized void destroy()
	{
		debugLog(TAG, "destroy");

		clearResource();

		if (mBitmapTexture != 0)
		{
			GlUtil.deleteTexture(mBitmapTexture);
			mBitmapTexture = 0;

			debugLog(TAG, "GlUtil.deleteTexture(mBitmapTexture) = " + mBitmapTexture);
		}

		super.destroy();
	}

	@Override
	public void setOutputSize(int width, int height)
	{
		// The projection is rebuilt before super updates mWidth and mHeight, because the
		// comparison needs the old size. X spans -1..1 and y spans plus or minus height/width; for
		// example, 1080x1920 gives about ±1.778. The view looks from z=+1 at the origin with y up.
		if (width > 0 && height > 0 && (width != mWidth || height != mHeight))
		{
			float orthoRatio = (float) height / (float) width;

			Matrix.orthoM(mProjectionMatrix, 0, -1.0f, 1.0f, -orthoRatio, orthoRatio, -2.0f, 2.0f);
			Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, +1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		}

		super.setOutputSize(width, height);
	}

	@Override
	protected void onInit()
	{
		super.onInit();
	}

	@Override
	protected synchronized void onPreDraw()
	{
		// A recycled bitmap is skipped, leaving the id at 0 and the mask undrawn.
		if (mBitmapTexture == 0 && mOverlayImage != null)
		{
			if (!mOverlayImage.isRecycled())
			{
				mBitmapTexture = GlUtil.createBitmapTexture(mOverlayImage);

				Log.d(TAG, "GlUtil.createBitmapTexture = " + mBitmapTexture);
			}
		}

		super.onPreDraw();
	}

	@Override
	public synchronized void draw()
	{
		bindOutputFrameBuffer();

		// Copies the input frame into the bound output first; masks are then blended on top.
		drawSelf();

		if (mFaceInfo != null)
		{
			if (mFaceInfo.numDetectedFaces > 0)
			{
				// mask texture matrix update
				updateTextureMatrix();

				// One sheet cell is shared by all faces in a frame. ONE / ONE_MINUS_SRC_ALPHA is
				// premultiplied-alpha blending.
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				for (int index = 0; index < mFaceInfo.numDetectedFaces; index++)
				{
					// face model matrix update
					updateFaceModelMatrix(index);

					// MVP = projection * view * model; the multiplication order matters. The
					// result of multiplyMM must not share an array with either operand.
					float[] viewModelMatrix = new float[16];
					Matrix.multiplyMM(viewModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
					Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, viewModelMatrix, 0);

					mMaskFilter.setTransformMatrix(mMVPMatrix);

					// Without an uploaded texture the matrices are still updated but nothing is
					// drawn.
					if (mBitmapTexture != 0)
					{
						mMaskFilter.setInputFrameBuffer(mBitmapTexture, 0);
						mMaskFilter.drawSelf();
					}
				}

				GLES20.glDisable(GLES20.GL_BLEND);
			}
		}
	}

	public void updateTextureMatrix()
	{
		// A zero in the layout would divide by zero below, so the cell is left unchanged.
		if (mAniFramePerCol == 0 || mAniFramePerRow == 0 || mAniFrameCount == 0)
		{
			Log.e(TAG, "updateTextureMatrix, col or row is 0");
			return;
		}

		if (mAnimationPaused)
		{
			return;
		}

		// Example: 8 cells give 1000 / 8 = 125 ms per cell, so the sheet plays once per second.
		// The cell advances only after more than that time has passed.
		final long frameInterval = MASK_FRAME_INTERVAL / mAniFrameCount;
		final long curTimeStamp = System.currentTimeMillis();

		if (curTimeStamp - mAniTimeStamp > frameInterval)
		{
			float[] newMatrix = new float[16];
			Matrix.setIdentityM(newMatrix, 0);

			// Each cell is a 1/cols by 1/rows window of the texture. With 4 columns, 2 rows and
			// index 5: x=0.25, y=0.5, tx=(5%4)*0.25=0.25 and ty=(5/4)*0.5=0.5, so the window
			// starts at (0.25, 0.5).
			final float x = 1.0f / mAniFramePerCol;
			final float y = 1.0f / mAniFramePerRow;
			final float tx = (mAniFrameIndex % mAniFramePerCol) * x;
			final float ty = (mAniFrameIndex / mAniFramePerCol) * y;

			Matrix.translateM(newMatrix, 0, tx, ty, 0.0f);
			Matrix.scaleM(newMatrix, 0, x, y, 1.0f);

			mMaskFilter.setTextureMatrix(newMatrix);

			// The index wraps after mAniFrameCount cells, so grid cells past that count are never
			// shown.
			mAniFrameIndex++;
			if (mAniFrameIndex >= mAniFrameCount)
			{
				mAniFrameIndex = 0;
			}

			mAniTimeStamp = System.currentTimeMillis();
		}
	}

	public void updateFaceModelMatrix(int faceIndex)
	{
		if (mOverlayImage == null)
		{
			Log.e(TAG, "mask bitmap is null");
			return;
		}

		// Both early returns leave mModelMatrix as it was, so draw uses the previous placement.
		if (mFaceInfo.previewWidth == 0 || mFaceInfo.previewHeight == 0)
		{
			Log.e(TAG, "faceInfo preview width or height is zero");
			return;
		}

		PointF basePoint = new PointF(0.5f, 0.5f);
		// Eye coordinates are divided by the preview size. The midpoint is then mapped as
		// x=(m-0.5)*2 and y=(m-0.5)*-2, flipping y. Example: eyes at (0.4,0.3) and (0.6,0.3) give
		// centre (0, 0.4).
		PointF leftEye = new PointF(
				(float) mFaceInfo.eyeLeft[faceIndex].x / (float) mFaceInfo.previewWidth,
				(float) mFaceInfo.eyeLeft[faceIndex].y / (float) mFaceInfo.previewHeight);
		PointF rightEye = new PointF(
				(float) mFaceInfo.eyeRight[faceIndex].x / (float) mFaceInfo.previewWidth,
				(float) mFaceInfo.eyeRight[faceIndex].y / (float) mFaceInfo.previewHeight);

		PointF centerFace = new PointF((leftEye.x + rightEye.x) / 2.0f, (leftEye.y + rightEye.y) / 2.0f);
		centerFace.x = (centerFace.x - basePoint.x) * 2.0f;
		centerFace.y = (centerFace.y - basePoint.y) * -2.0f;

		// Y is scaled by height/width to match the ±height/width range of the ortho projection.
		float faceYRatio = (float) mHeight / (float) mWidth;
		centerFace.y *= faceYRatio;

		// Offset of the mask's eye midpoint from its 0.5 centre, applied to the mask before
		// rotation and scaling.
		float headTranslateX = ((mMaskLeftEyeX + mMaskRightEyeX) / 2.0f) - basePoint.x;
		float headTranslateY = mMaskEyeY - basePoint.y;

		float[] headPositionModelMatrix = new float[16];
		Matrix.setIdentityM(headPositionModelMatrix, 0);
		Matrix.translateM(headPositionModelMatrix, 0, headTranslateX, headTranslateY, 0.0f);

		float[] headRotateModelMatrix = new float[16];
		Matrix.setIdentityM(headRotateModelMatrix, 0);
		Matrix.rotateM(headRotateModelMatrix, 0, getFaceAngle(leftEye, rightEye), 0.0f, 0.0f, 1.0f);

		double pow = 2.0;
		// Eye distance on the face, with y converted to x units by height/width, divided by the
		// mask's eye distance gives the scale. Example: face eyes 0.2 apart and mask eyes 0.4
		// apart give 0.5.
		float pixelWidthLen = leftEye.x - rightEye.x;
		float pixelHeightLen = (leftEye.y - rightEye.y) * mHeight / mWidth;
		float pixelLength = (float) Math.sqrt(Math.pow(pixelWidthLen, pow) + Math.pow(pixelHeightLen, pow));

		float headRatioX = (mMaskRightEyeX - mMaskLeftEyeX);
		float headRatioY = (mMaskRightEyeX - mMaskLeftEyeX);

		float scaleX = pixelLength / headRatioX;
		float scaleY = pixelLength / headRatioY;

		// scaleY is divided by the cell's width/height so the quad keeps the cell's shape. A
		// 512x256 sheet with 4 columns and 2 rows has 128x128 cells, ratio 1, leaving scaleY
		// unchanged.
		if (mAniFramePerCol > 0 && mAniFramePerRow > 0)
		{
			float maskRatio = ((float) mMaskWidth / (float) mAniFramePerCol) / ((float) mMaskHeight / (float) mAniFramePerRow);
			scaleY /= maskRatio;
		}

		// A z scale of 0 flattens the quad onto the z=0 plane.
		Matrix.scaleM(headRotateModelMatrix, 0, scaleX, scaleY, 0.0f);

		float[] faceTranslateModelMatrix = new float[16];
		Matrix.setIdentityM(faceTranslateModelMatrix, 0);
		Matrix.translateM(faceTranslateModelMatrix, 0, centerFace.x, centerFace.y, 0.0f);

		Matrix.setIdentityM(mModelMatrix, 0);
		float[] faceModelMatrix = new float[16];
		// The product is faceTranslate * rotateScale * headPosition. A vertex is first offset by
		// the mask eye midpoint, then rotated and scaled, then moved to the face centre. Separate
		// output arrays are needed because multiplyMM must not write into an operand.
		Matrix.multiplyMM(faceModelMatrix, 0, faceTranslateModelMatrix, 0, headRotateModelMatrix, 0);
		Matrix.multiplyMM(mModelMatrix, 0, faceModelMatrix, 0, headPositionModelMatrix, 0);
	}

	private void makeIdentityMatrix()
	{
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.setIdentityM(mViewMatrix, 0);
		Matrix.setIdentityM(mProjectionMatrix, 0);
		Matrix.setIdentityM(mMVPMatrix, 0);
	}

	private float getFaceAngle(PointF leftEye, PointF rightEye)
	{
		// atan alone covers only -90..90 degrees; adding 180 handles a left eye lying right of the
		// right eye. The result is negated to match the y flip. Example: left (0.4,0.5), right
		// (0.6,0.6): atan(0.1/0.2)=26.57 degrees, returned as -26.57.
		double dy = rightEye.y - leftEye.y;
		double dx = rightEye.x - leftEye.x;
		double angle = radianToDegree(Math.atan(dy / dx));

		if (leftEye.x > rightEye.x)
		{
			angle += 180;
		}

		return -(float) (angle);
	}

	private double radianToDegree(double angle)
	{
		return angle * 180.0 / Math.PI;
	}
}
