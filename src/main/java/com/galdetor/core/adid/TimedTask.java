package com.galdetor.core.adid;

/**
 * Work handed to TaskScheduler.schedule; run receives the time it runs at.
 */
public abstract class TimedTask {
    public abstract void run(long timestamp);
}
