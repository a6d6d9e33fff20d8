/*
 * Runs an input frame through a fixed chain of GL passes and returns the final framebuffer. The
 * passes are skin smoothing, the queued user filters, an optional dissolve, selective blur, the
 * overlay mask, an aspect crop, and vignette or glow. Each pass feeds its output texture to the
 * next, and most are skipped when disabled or when the current buffer is invalid. Removed filters
 * move to mDeleteFilterQueue and are destroyed by the next onPreDraw. When both locks are held,
 * mFilterQueue is taken before mDeleteFilterQueue.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

import java.util.ArrayList;

public class GLFilterRenderer
{
	private static final String TAG = "GLFilterRenderer";

	/**
	 * User filters, run in list order by processFilters under this list's monitor.
	 */
	private ArrayList<GLFilterBase> mFilterQueue = new ArrayList<>();
	/**
	 * Filters waiting for destroy(); onPreDraw empties it after destroying them, and init drops
	 * them without destroy().
	 */
	private ArrayList<GLFilterBase> mDeleteFilterQueue = new ArrayList<>();

	private GLCropFrame mCropFrame;

	private GLFilterBlendDissolve mMixFilter;
	private GLFilterSkinSmoothingPlus mSkinSmoothingFilter;

	private GLFilterGaussianSelectiveBlur mBlurFilter;

	private GLFilterOverlayMask mOverlayMaskFilter;

	private PointF mBlurCenter;
	private float mBlurRadius;

	private float mAspectRatio;

	private Context mContext;

	/**
	 * Enables the final pass, with mLomoFilter pointing at mGlowFilter or mVignetteFilter.
	 */
	private boolean mIsLomoEnable;
	private GLFilterBase mLomoFilter;
	private GLFilterGlow mGlowFilter;
	private GLFilterVignette mVignetteFilter;

	private boolean mIsBlurEnable;
	private boolean mIsBlurBlocked;

	public void resetFilters()
	{
		synchronized (mFilterQueue)
		{
			if (mFilterQueue.isEmpty())
			{
				return;
			}

			synchronized (mDeleteFilterQueue)
			{
				// Filters are not destroyed here; they are handed over so onPreDraw can release
				// them later.
				mDeleteFilterQueue.addAll(mFilterQueue);
			}

			mFilterQueue.clear();
		}
	}

	public void clearFilters()
	{
		synchronized (mFilterQueue)
		{
			// destroy() is called only when the caller is off the main looper's thread. From the
			// main thread the filters are only removed from the queue.
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				for (GLFilterBase filter : mFilterQueue)
				{
					filter.destroy();
				}
			}

			mFilterQueue.clear();
		}

		if (mOverlayMaskFilter != null)
		{
			// The mask object stays installed, but with its bitmap gone isEnabled returns false
			// and processFilters skips it.
			mOverlayMaskFilter.clearResource();
		}
	}

	public void addFilters(ArrayList<GLFilterBase> filters)
	{
		if (filters == null || filters.isEmpty())
		{
			return;
		}

		synchronized (mFilterQueue)
		{
			mFilterQueue.addAll(filters);
		}
	}

	public void addFilter(GLFilterBase filter)
	{
		if (filter == null)
		{
			return;
		}

		synchronized (mFilterQueue)
		{
			mFilterQueue.add(filter);
		}
	}

	public void setFilter(int filterType)
	{
		// Holding mFilterQueue across both calls makes the swap a single step for processFilters;
		// the nested locks are reentrant.
		synchronized (mFilterQueue)
		{
			resetFilters();
			addFilter(GLFilterType.getFilterSet(mContext, filterType));
		}
	}

	public void setFilterValue(float value)
	{
		// If any queued filter supports a value range, the value goes to those filters and the
		// dissolve amount is set to 1, which skips the mix pass. Otherwise the value becomes the
		// dissolve amount; for example, 0.3 makes processFilters run the mix.
		float amount = value;

		synchronized (mFilterQueue)
		{
			boolean bCombine = false;

			for (GLFilterBase filter : mFilterQueue)
			{
				if (filter != null)
				{
					if (filter.isSupportValueRange())
					{
						filter.setValue(value);

						bCombine = true;
					}
				}
			}

			if (bCombine)
			{
				amount = 1.f;
			}

			if (mMixFilter != null)
			{
				mMixFilter.setAmount(amount);
			}
		}
	}

	public void setCaptureMode(boolean isCaptured)
	{
		if (mOverlayMaskFilter != null)
		{
			// Capture mode freezes the mask animation on its current cell.
			mOverlayMaskFilter.setAnimationPause(isCaptured);
		}
	}

	public GLFilterRenderer(Context context)
	{
		mContext = context;

		mCropFrame = new GLCropFrame();
		mMixFilter = new GLFilterBlendDissolve(1.0f);
		mSkinSmoothingFilter = new GLFilterSkinSmoothingPlus(context, 0.0f);
		mBlurFilter = new GLFilterGaussianSelectiveBlur();
		mGlowFilter = new GLFilterGlow(context);
		mVignetteFilter = new GLFilterVignette();

		mBlurCenter = new PointF(0.5f, 0.5f);
		mBlurRadius = 0.0f;
		mAspectRatio = 0.0f;
	}

	public void init()
	{
		mCropFrame.init();
		mMixFilter.init();

		mSkinSmoothingFilter.init();
		mBlurFilter.init();
		mVignetteFilter.init();
		mGlowFilter.init();

		if (mOverlayMaskFilter != null)
		{
			mOverlayMaskFilter.init();
		}

		for (GLFilterBase filter : mFilterQueue)
		{
			filter.init();
		}

		// Pending deletions are dropped without destroy().
		synchronized (mDeleteFilterQueue)
		{
			mDeleteFilterQueue.clear();
		}
	}

	public float getOutputRatio()
	{
		return mAspectRatio;
	}

	public void setAspectRatio(float ratio)
	{
		mAspectRatio = ratio;
	}

	public void enablePostBlur(boolean enable)
	{
		mIsBlurEnable = enable;
	}

	public void blockPostBlur(boolean isBlocked)
	{
		mIsBlurBlocked = isBlocked;
	}

	public void setBlurCenter(float x, float y, float radius)
	{
		mBlurCenter.x = x;
		mBlurCenter.y = y;
		mBlurRadius = radius;

		mBlurFilter.setCircleRadius(mBlurRadius);
		// The filter gets y flipped as 1 - y, so 0.2 becomes 0.8, while mBlurCenter keeps the
		// caller's value.
		mBlurFilter.setCirclePoint(new PointF(x, 1 - y));
	}

	public void setPostLomo(LomoType type, int amount)
	{
		// For CIRCLE the amount is passed unchanged as the vignette colour; for RECTANGLE it is
		// divided by 100 for the glow radius, so 50 gives 0.5.
		if (type == LomoType.CIRCLE)
		{
			mIsLomoEnable = true;
			mVignetteFilter.setVignetteColor(amount);
			mLomoFilter = mVignetteFilter;
		}
		else if (type == LomoType.RECTANGLE)
		{
			mIsLomoEnable = true;
			mGlowFilter.setRadius((float) amount / 100.f);
			mLomoFilter = mGlowFilter;
		}
		else
		{
			// NONE or null disables the pass but keeps mLomoFilter.
			mIsLomoEnable = false;
		}
	}

	public synchronized void changeMask(Bitmap bitmap, int aniFramePerRow, int aniFramePerCol, int aniFrameCount, float leftEyeX, float rightEyeX, float eyeY)
	{
		if (bitmap == null)
		{
			return;
		}

		if (mOverlayMaskFilter != null)
		{
			// The previous mask is queued for destroy() in onPreDraw before a fresh filter takes
			// its place.
			clearMask();
		}

		mOverlayMaskFilter = new GLFilterOverlayMask(mContext);
		mOverlayMaskFilter.setOverlayMask(bitmap, aniFramePerRow, aniFramePerCol, aniFrameCount, leftEyeX, rightEyeX, eyeY);
	}

	public synchronized void clearMask()
	{
		if (mOverlayMaskFilter != null)
		{
			synchronized (mDeleteFilterQueue)
			{
				mDeleteFilterQueue.add(mOverlayMaskFilter);
				mOverlayMaskFilter = null;
			}
		}
	}

	public void setFaceInfo(J_FaceDetectorInfo faceInfo)
	{
		if (mOverlayMaskFilter != null)
		{
			mOverlayMaskFilter.setFaceInfo(faceInfo);
		}
	}

	public void setSkinSmoothingAmount(float amount)
	{
		mSkinSmoothingFilter.setAmount(amount);
	}

	public void setSkinSmoothingSamplingRatio(float ratio)
	{
		mSkinSmoothingFilter.setSamplingRatio(ratio);
	}

	/**
	 * Returns null only for null input; when every stage is skipped, the input buffer itself is
	 * returned.
	 */
	public GLFrameBuffer processFilters(GLFrameBuffer inputBuffer)
	{
		if (inputBuffer == null)
		{
			return null;
		}

		// firstOutput is the input after optional skin smoothing and is the base for the dissolve
		// and for the aspect test.
		GLFrameBuffer firstOutput = inputBuffer;
		GLFrameBuffer lastOutput = null;

		// applies basic rendering - 기본 렌더링에 대한 처리를 한다
		{
			if (mSkinSmoothingFilter.getAmount() > 0.f && firstOutput.isValid())
			{
				mSkinSmoothingFilter.setOutputSize(firstOutput.getWidth(), firstOutput.getHeight());
				mSkinSmoothingFilter.setInputFrameBuffer(firstOutput.getTexture());
				mSkinSmoothingFilter.draw();

				firstOutput = mSkinSmoothingFilter.getOutputFrame();
			}

			lastOutput = firstOutput;
		}

		// applies user defined filters - 사용자가 정의한 필터들 처리한다
		synchronized (mFilterQueue)
		{
			for (GLFilterBase filter : mFilterQueue)
			{
				// On an invalid buffer the loop stops, and lastOutput keeps the buffer that failed
				// the check.
				if (!lastOutput.isValid())
				{
					// input buffer error
					break;
				}

				filter.setOutputSize(lastOutput.getWidth(), lastOutput.getHeight());
				filter.setInputFrameBuffer(lastOutput.getTexture());
				filter.draw();

				lastOutput = filter.getOutputFrame();
			}

			// The dissolve runs only when a filter produced a new buffer and the amount is below
			// 1. firstOutput goes to input 0 and the filtered result to input 1.
			if (firstOutput != lastOutput)
			{
				if (mMixFilter != null && mMixFilter.getAmount() < 1.0f)
				{
					mMixFilter.setOutputSize(lastOutput.getWidth(), lastOutput.getHeight());
					mMixFilter.setInputFrameBuffer(firstOutput.getTexture(), 0);
					mMixFilter.setInputFrameBuffer(lastOutput.getTexture(), 1);
					mMixFilter.draw();

					lastOutput = mMixFilter.getOutputFrame();
				}
			}
		}

		// applies post blur filter - 블러를 적용한다
		if (mIsBlurEnable && !mIsBlurBlocked && lastOutput.isValid())
		{
			mBlurFilter.setOutputSize(lastOutput.getWidth(), lastOutput.getHeight());
			mBlurFilter.setInputFrameBuffer(lastOutput.getTexture());
			mBlurFilter.draw();

			lastOutput = mBlurFilter.getOutputFrame();
		}

		// apply overlay mask filter - 마스크 필터를 적용한다. The field is read once, as
		// clearMask and changeMask may replace it from another thread.
		GLFilterOverlayMask overlayMaskFilter = mOverlayMaskFilter;
		if (overlayMaskFilter != null && overlayMaskFilter.isEnabled())
		{
			if (lastOutput != null && lastOutput.isValid())
			{
				lastOutput = drawFilter(overlayMaskFilter, lastOutput);
			}
		}

		// apply ratio filter - 화면비의 설정된 경우 원하는 화면비에 맞도록 처리한다.
		{
			// The ratio is taken from the smoothed input, not the current buffer. Example:
			// 1080x1920 gives 1.778, so a requested ratio of 1.0 triggers the crop; exact float
			// equality decides when it is skipped.
			float outputRatio = (float) firstOutput.getHeight() / firstOutput.getWidth();
			if (mAspectRatio != 0.0f && outputRatio != mAspectRatio)
			{
				mCropFrame.setInputFrameBuffer(lastOutput.getTexture());
				mCropFrame.setOutputSize(lastOutput.getWidth(), lastOutput.getHeight());
				mCropFrame.setAspectRatio(mAspectRatio);
				mCropFrame.draw();

				lastOutput = mCropFrame.getOutputFrame();
			}
		}

		// apply Lomo filter - 정의된 Lomo 필터를 적용한다.
		if (mIsLomoEnable && mLomoFilter != null && lastOutput != null && lastOutput.isValid())
		{
			mLomoFilter.setOutputSize(lastOutput.getWidth(), lastOutput.getHeight());
			mLomoFilter.setInputFrameBuffer(lastOutput.getTexture());
			mLomoFilter.draw();

			lastOutput = mLomoFilter.getOutputFrame();
		}

		return lastOutput;
	}

	private GLFrameBuffer drawFilter(GLFilterBase filter, GLFrameBuffer inputBuffer)
	{
		if (filter == null || inputBuffer == null)
		{
			return filter.getOutputFrame();
		}

		// The filter is sized to its input on every call, as with the other stages.
		filter.setOutputSize(inputBuffer.getWidth(), inputBuffer.getHeight());
		filter.setInputFrameBuffer(inputBuffer.getTexture());
		filter.draw();

		return filter.getOutputFrame();
	}

	public void onPreDraw()
	{
		// Runs the deferred destroy() calls queued by resetFilters and clearMask, then empties the
		// list. The lock keeps those methods from adding entries during iteration.
		synchronized (mDeleteFilterQueue)
		{
			if (mDeleteFilterQueue.isEmpty())
			{
				return;
			}

			for (GLFrameBase deleteFilter : mDeleteFilterQueue)
			{
				if (deleteFilter != null)
				{
					deleteFilter.destroy();
				}
			}

			mDeleteFilterQueue.clear();
		}
	}

	/**
	 * NONE disables the final pass, CIRCLE selects the vignette and RECTANGLE the glow.
	 */
	public enum LomoType
	{
		NONE, CIRCLE, RECTANGLE
	}
}
