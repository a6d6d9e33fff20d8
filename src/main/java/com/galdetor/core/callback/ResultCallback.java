/*
 * Receives the result of a piece of background work when it finishes.
 */
package com.galdetor.core.callback;

public interface ResultCallback<T> {
    void onComplete(T result);
}
