package com.galdetor.message;

/**
 * In-app messages. The handler that fetches campaigns and shows them on trigger events (package
 * trigger) is not in the build yet, so start has nothing to start.
 */
public class SphereInAppMessage {
    public static void start() {
    }
}
