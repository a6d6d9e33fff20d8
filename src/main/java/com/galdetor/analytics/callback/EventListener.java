package com.galdetor.analytics.callback;

/**
 * Told of each event the recorder accepted.
 */
public interface EventListener {
    void onEventLogged(String eventName, long timestamp);
}
