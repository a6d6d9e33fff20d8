package com.galdetor.core.adid;

import com.galdetor.core.util.Logger;

/**
 * A task whose failure is logged instead of ending its thread. runFinally runs after it either way.
 */
public abstract class SafeRunnable implements Runnable {
    public abstract void runSafely();

    public void runFinally() {
    }

    @Override
    public final void run() {
        try {
            runSafely();
        } catch (Throwable e) {
            Logger.exception(e);
        } finally {
            runFinally();
        }
    }
}
