package com.galdetor.core.network;

import android.content.Context;

import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.core.callback.ResultCallback;
import com.galdetor.core.util.TimeTracer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One network job at a time: execute (or start, or runTask) runs the work on a worker thread
 * unless a run is still going, and returns whether it started one. The work is doWork, which a
 * subclass overrides under that name or as execute(Context, T).
 */
public abstract class BackgroundTask<T> {
    protected final String TAG;
    protected final String tag;
    protected final String logTag;
    protected final TimeTracer timer = new TimeTracer();
    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    protected BackgroundTask() {
        this(null);
    }

    /**
     * logTag names the task in the log; null names it by its class.
     */
    protected BackgroundTask(String logTag) {
        TAG = tag = this.logTag = logTag != null ? logTag : getClass().getSimpleName();
    }

    protected boolean doWork(Context context, T data) {
        return false;
    }

    public boolean execute(Context context, T data) {
        return doWork(context, data);
    }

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
                boolean result = execute(context, data);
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

    public boolean runTask(Context context, T data) {
        return execute(context, data, null);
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

    protected ApiResponse sendRequest(HttpRequest request) {
        return sendRequest(request, 0);
    }
}
