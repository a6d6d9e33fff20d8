package com.milevex.jimage.media.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Owns one render thread. mSync guards every request field, and setEglContext and release block
 * the caller until the render thread answers.
 */
public final class RenderHandler implements Runnable {

	private static final boolean DEBUG = false;
	private static final String TAG = "RenderHandler";

	private final Object mSync = new Object();
	private EGLContext mShard_context;
	private boolean mIsRecordable;
	private Object mSurface;
	private int mTexId = -1;
	/**
	 * Two 4x4 matrices: offset 0 holds the model/view/projection matrix and offset 16 holds the
	 * texture matrix.
	 */
	private float[] mMatrix = new float[32];

	/**
	 * shortcut to create instance
	 */
	public static final RenderHandler createHandler(final String name) {
		final RenderHandler handler = new RenderHandler();
		synchronized (handler.mSync) {
			// The thread is started while mSync is held, so run() cannot send its first notify
			// before this wait begins.
			new Thread(handler, !TextUtils.isEmpty(name) ? name : TAG).start();
			try {
				handler.mSync.wait();
			} catch (final InterruptedException e) {
			}
		}
		return handler;
	}

	/**
	 * request to render, this method comes from outside of this class
	 * if you do not need to share EGL context with other thread, just set null as parameter shared_context.
	 * @param surface may be an instance of Surface, SurfaceTexture or SurfaceHolder
	 */
	public final void setEglContext(final EGLContext shared_context,
		final Object surface, final boolean isRecordable) {
		setEglContext(shared_context, -1, surface, isRecordable);
	}

	/**
	 * request to render, this method comes from outside of this class
	 * if you do not need to share EGL context with other thread, just set null as parameter shared_context.
	 * @param tex_id external texture id to make Surface
	 * @param surface may be an instance of Surface, SurfaceTexture or SurfaceHolder
	 */
	public final void setEglContext(final EGLContext shared_context, final int tex_id,
		final Object surface, final boolean isRecordable) {

		if (!((surface instanceof Surface) || (surface instanceof SurfaceTexture) || (surface instanceof SurfaceHolder)))
			throw new RuntimeException("unsupported window type:" + surface);
		synchronized (mSync) {
			// After release, all further requests are ignored.
			if (mRequestRelease) return;
			// A tex_id of -1 means no external (OES) texture.
			mUseOesTexture = (tex_id != -1);
			mShard_context = shared_context;
			mTexId = tex_id;
			mSurface = surface;
			mIsRecordable = isRecordable;
			mRequestSetEglContext = true;
			Matrix.setIdentityM(mMatrix, 0);
			Matrix.setIdentityM(mMatrix, 16);
			mSync.notifyAll();
			try {
				// Blocks until the render thread has built the EGL surface in internalPrepare.
				mSync.wait();
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 */
	public final void draw() {
		draw(mTexId, mMatrix, null);
	}
	private long mPresentationTimeUs;
	public final void draw(int texId, long presentationTimeUs) {
		mPresentationTimeUs = presentationTimeUs;
		draw(texId, mMatrix);
	}

	private final Object mDrawSync = new Object();
	/**
	 * Queues one draw, then waits at most 1000 ms for the render thread to report idle.
	 */
	public final void drawSync(int texId, long presentationTimeUs){
		mPresentationTimeUs = presentationTimeUs;
		draw(texId, mMatrix);
		synchronized (mDrawSync){
			try {
				mDrawSync.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 * @param tex_id texture ID
	 */
	public final void draw(final int tex_id) {
		draw(tex_id, mMatrix, null);
	}
	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 * @param tex_matrix texture matrix
	 */
	public final void draw(final float[] tex_matrix) {
		draw(mTexId, tex_matrix, null);
	}
	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 * @param mvp_matrix model/view/projection matrix
	 * @param tex_matrix texture matrix
	 */
	public final void draw(final float[] mvp_matrix, final float[] tex_matrix) {
		draw(mTexId, mvp_matrix, tex_matrix);
	}
	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 */
	public final void draw(final int tex_id, final float[] tex_matrix) {
		draw(tex_id, tex_matrix, null);
	}
	/**
	 * request draw to draw the texture to Surface, this method come from outside of this class
	 */
	public final void draw(final int tex_id, final float[] mvp_matrix, final float[] tex_matrix) {
		synchronized (mSync) {
			if (mRequestRelease) return;
			mIsDrawing = true;
			mTexId = tex_id;
			if (mvp_matrix != null && mvp_matrix.length >= 16)
				System.arraycopy(mvp_matrix, 0, mMatrix, 0, 16);
			else
				Matrix.setIdentityM(mMatrix, 0);
			if (tex_matrix != null && tex_matrix.length >= 16)
				System.arraycopy(tex_matrix, 0, mMatrix, 16, 16);
			else
				Matrix.setIdentityM(mMatrix, 16);
			// Counts pending draws and each loop pass consumes one. Repeated calls queue several
			// frames, but they all use the latest texture and matrices.
			mRequestDraw++;
			mSync.notifyAll();
		}
	}

	public boolean isReady() {
		synchronized (mSync){
			// True only when no draw is pending and the render thread has gone idle.
			return (mRequestDraw <= 0 && !mIsDrawing);
		}
	}

	public boolean isValid(){
		synchronized (mSync){
			// SurfaceTexture, SurfaceHolder and null (set after internalPrepare) always count as
			// valid.
			return !(mSurface instanceof Surface) || ((Surface) mSurface).isValid();
		}
	}
	/**
	 * request terminating this thread
	 */
	public final void release() {
		synchronized (mSync) {
			if (mRequestRelease) return;
			mRequestRelease = true;
			mSync.notifyAll();
			try {
				mSync.wait();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private EGLBase mEgl;
	private EGLBase.EglSurface mInputSurface;
	private GLDrawer2D mDrawer;
	private boolean mRequestSetEglContext;
	private boolean mRequestRelease;
	private int mRequestDraw;
	private boolean mIsDrawing;
	private boolean mUseOesTexture;

	@Override
	public final void run() {
		synchronized (mSync) {
			mIsDrawing = false;
			mRequestRelease = false;
			mRequestSetEglContext = false;
			mRequestDraw = 0;
			mSync.notifyAll();
		}
		for ( ; ; ) {
			long presentationTimeNs = 0;
			boolean shouldDraw = false;
			synchronized (mSync) {
				if (mRequestRelease) break;
				if (mRequestSetEglContext) {
					mRequestSetEglContext = false;
					internalPrepare();
				}
				// Microseconds to nanoseconds; for example, 33,333 µs becomes 33,333,000 ns.
				presentationTimeNs = mPresentationTimeUs * 1000;
				shouldDraw = mRequestDraw > 0;
				if (shouldDraw) mRequestDraw--;
			}
			if (shouldDraw) {
				// Nothing is drawn until internalPrepare has run and a non-negative texture id is
				// set.
				if ((mEgl != null) && (mTexId >= 0)) {
					mInputSurface.makeCurrent();
					GLES20.glViewport(0, 0, mInputSurface.getWidth(), mInputSurface.getHeight());
					GLES20.glClearColor(1, 1, 0, 1);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					// Offset 16 is the texture-matrix half of mMatrix.
					mDrawer.setMatrix(mMatrix, 16);
					mDrawer.draw(mTexId, mMatrix);
					mInputSurface.setPresentationTime(presentationTimeNs);
					mInputSurface.swap();
				}
			} else {
				synchronized (mSync) {
					// When idle, mark drawing done and wake any drawSync caller before sleeping.
					mIsDrawing = false;
					synchronized (mDrawSync){
						mDrawSync.notify();
					}
					try {
						mSync.wait();
					} catch (final InterruptedException e) {
						e.printStackTrace();
						break;
					}

				}
			}
		} // end of for ( ; ; )
		// Marks the handler released so late requests are dropped, frees GL objects, then wakes
		// the release() caller.
		synchronized (mSync) {
			mRequestRelease = true;
			internalRelease();
			mSync.notifyAll();
		}
	}

	private final void internalPrepare() {
		// Frees any earlier EGL objects first, so calling setEglContext again rebuilds everything.
		internalRelease();
		// With no shared context given, the context current on this render thread is used.
		if (mShard_context == null){
			mShard_context = EGL14.eglGetCurrentContext();
		}
		mEgl = new EGLBase(mShard_context, false, mIsRecordable);
		mInputSurface = mEgl.createFromSurface(mSurface);
		mInputSurface.makeCurrent();
		mDrawer = new GLDrawer2D(mUseOesTexture);
		// The surface reference is dropped once wrapped, so another setEglContext must pass it
		// again.
		mSurface = null;
		mSync.notifyAll();
	}

	private final void internalRelease() {
		if (mDrawer != null) {
			mDrawer.release();
			mDrawer = null;
		}
		if (mInputSurface != null) {
			mInputSurface.release();
			mInputSurface = null;
		}
		if (mEgl != null) {
			mEgl.release();
			mEgl = null;
		}
	}

}
