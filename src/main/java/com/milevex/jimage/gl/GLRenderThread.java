/*
 * Runs a dedicated thread that owns an OpenGL ES 2 context and executes queued work in order on
 * it. The constructor starts the thread; run makes an EGL display, context and 1x1 pbuffer
 * current, then takes FutureTasks from an unbounded queue until it meets the mQuit sentinel, and
 * releases EGL in all cases. queueEvent blocks the caller until its task has run and rethrows the
 * task's failure, while finish queues the sentinel behind pending work and joins. mResult lets a
 * task hand a Bitmap back to the calling thread.
 */
package com.milevex.jimage.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An offscreen GL thread: it owns an EGL context on a 1x1 pbuffer and runs the queued work there,
 * one event at a time. queueEvent returns once the event has run; finish() ends the thread.
 */
public class GLRenderThread extends Thread {
    private static final String TAG = "GLRenderThread";

    private final LinkedBlockingQueue<FutureTask<Void>> mQueue = new LinkedBlockingQueue<>();
    /**
     * Sentinel recognised by identity in run and never executed.
     */
    private final FutureTask<Void> mQuit = new FutureTask<>(new Runnable() {
        @Override
        public void run() {
        }
    }, null);
    /**
     * Volatile so a Bitmap set by a task on this thread is visible to the caller that reads it
     * afterwards.
     */
    private volatile Bitmap mResult;

    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLSurface mSurface;

    public GLRenderThread() {
        super(TAG);
        start();
    }

    @Override
    public void run() {
        makeContext();
        try {
            while (true) {
                FutureTask<Void> task = mQueue.take();
                // Tasks queued after the sentinel are never run, so queueEvent must not be called
                // once finish has been called, or its caller stays blocked in get.
                if (task == mQuit) {
                    break;
                }
                // FutureTask.run captures the task's exception for get, so one failing event does
                // not end the loop.
                task.run();
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted");
        } finally {
            // Runs after the sentinel, on interrupt, or after an exception escapes take.
            releaseContext();
        }
    }

    private void makeContext() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to index 0 and the minor to index 1.
        if (mDisplay == null || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            Log.e(TAG, "no EGL display");
            return;
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Log.e(TAG, "no EGL config");
            return;
        }
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The 1x1 pbuffer is only the draw surface eglMakeCurrent needs; rendering at other sizes
        // goes through frame buffer objects such as GLFrameBuffer.
        mSurface = EGL14.eglCreatePbufferSurface(mDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    private void releaseContext() {
        // mContext stays null when setup stopped before eglCreateContext.
        if (mDisplay == null || mContext == null) {
            return;
        }
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mDisplay, mSurface);
        EGL14.eglDestroyContext(mDisplay, mContext);
        EGL14.eglTerminate(mDisplay);
    }

    /** Runs the event on this thread and waits for it; an error it throws comes back here. */
    public void queueEvent(Runnable runnable) {
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        mQueue.add(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            // On interrupt the caller returns without waiting, and the event may still run later;
            // the flag is restored for the caller to see.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Errors and RuntimeExceptions are rethrown unchanged; a checked exception, which a
            // Runnable can only raise indirectly, is wrapped.
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }

    public void finish() {
        // The sentinel goes behind every queued event, so all of them run before the loop exits.
        mQueue.add(mQuit);
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setResult(Bitmap bitmap) {
        mResult = bitmap;
    }

    public Bitmap getResult() {
        return mResult;
    }
}
