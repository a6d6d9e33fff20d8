/*
 * Logs labelled marks at debug level with the milliseconds since the tracer was built or last
 * restarted; lap and end log exactly as mark does.
 */
package com.galdetor.core.util;

/**
 * Measures the time since start() and logs marks along the way.
 */
public class TimeTracer {
    /**
     * Counting starts at construction, so start() is needed only to reset it.
     */
    private long mStart = System.currentTimeMillis();

    public TimeTracer start() {
        mStart = System.currentTimeMillis();
        return this;
    }

    public long elapsed() {
        return System.currentTimeMillis() - mStart;
    }

    public void mark(String label) {
        Logger.debug("TimeTracer", label + " (" + elapsed() + " ms)");
    }

    public void lap(String label) {
        mark(label);
    }

    public void end(String label) {
        mark(label);
    }
}
