package com.galdetor.core.network;

import android.content.Context;

import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.core.callback.ResultCallback;
import com.galdetor.core.util.TimeTracer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One network job at a time: execute (or start) runs doWork on a worker thread unless a run is
 * still going, and returns whether it started one.
 */
public abstract class BackgroundTask<T> {
    protected final String TAG = getClass().getSimpleName();
    protected final String tag = TAG;
    protected final TimeTracer timer = new TimeTracer();
    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    protected abstract boolean doWork(Context context, T data);

    public boolean isRunning() {
        return mRunning.get();
    }

    public boolean execute(final Context context, final T data, final ResultCallback<Boolean> callback) {
        if (!mRunning.compareAndSet(false, true)) {
            return false;
        }
        TaskScheduler.execute(new SafeRunnable() {
            @Override
            public void runSafely() {
                timer.start();
                boolean result = doWork(context, data);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void runFinally() {
                mRunning.set(false);
            }
        });
        return true;
    }

    public boolean start(Context context, T data, ResultCallback<Boolean> callback) {
        return execute(context, data, callback);
    }

    /**
     * Sends once, and again up to retryCount times while it fails.
     */
    protected ApiResponse sendRequest(HttpRequest request, int retryCount) {
        ApiResponse response = request.send();
        for (int i = 0; i < retryCount && (response == null || !response.isSuccess()); i++) {
            response = request.send();
        }
        return response;
    }
}
