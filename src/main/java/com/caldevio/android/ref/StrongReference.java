package com.caldevio.android.ref;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 强引用实现。
 * <p/>
 * Use when you need to prevent the Object being cleaned except when you need to clear the reference manually
 */
public final class StrongReference<T> {
    /**
     * Capacity-one queue, so it holds at most one value; an empty queue means no reference is
     * held.
     */
    private ArrayBlockingQueue<T> mBlockingQueue;

    public StrongReference() {
        this.mBlockingQueue = new ArrayBlockingQueue<T>(1);
    }

    public StrongReference(T object) {
        this.mBlockingQueue = new ArrayBlockingQueue<T>(1);
        // ArrayBlockingQueue rejects null with a NullPointerException, so a null start value just
        // leaves the queue empty.
        if (object == null) return;
        this.mBlockingQueue.offer(object);
    }

    public void set(T t) {
        if (!mBlockingQueue.isEmpty()) mBlockingQueue.clear();
        if (t == null) return;
        mBlockingQueue.offer(t);
    }

    public T get() {
        return mBlockingQueue.peek();
    }

    public T getAndClear() {
        return mBlockingQueue.poll();
    }

    public void clear() {
        mBlockingQueue.clear();
    }
}
