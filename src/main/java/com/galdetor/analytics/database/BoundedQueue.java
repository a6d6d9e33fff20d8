package com.galdetor.analytics.database;

import java.util.LinkedList;

/**
 * A memory queue of at most `capacity` items backed by a store: when it is full, the oldest item
 * moves to the store, so the store always holds the older items. Callers hold its lock.
 */
public class BoundedQueue<T> {
    public interface Store<T> {
        boolean add(T item);
    }

    private final LinkedList<T> mItems = new LinkedList<>();
    private final Store<T> mStore;
    private final int mCapacity;

    public BoundedQueue(Store<T> store, int capacity) {
        mStore = store;
        mCapacity = capacity;
    }

    /**
     * False when the queue is full and the store refuses its oldest item.
     */
    public boolean add(T item) {
        if (mItems.size() >= mCapacity) {
            if (!mStore.add(mItems.getFirst())) {
                return false;
            }
            mItems.removeFirst();
        }
        return mItems.add(item);
    }

    public int size() {
        return mItems.size();
    }

    public T get(int index) {
        return mItems.get(index);
    }

    public T peek() {
        return mItems.peekFirst();
    }

    public void removeFirst() {
        mItems.pollFirst();
    }

    public void clear() {
        mItems.clear();
    }
}
