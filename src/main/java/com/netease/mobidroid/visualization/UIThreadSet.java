package com.netease.mobidroid.visualization;

import android.os.Looper;

import java.util.LinkedHashSet;

/**
 * A set that only the main thread touches (the live activities being edited), in the order added.
 */
public class UIThreadSet<T> {

    private final LinkedHashSet<T> mSet = new LinkedHashSet<>();

    public java.util.LinkedList<T> getAll() {
        checkThread();
        return new java.util.LinkedList<>(mSet);
    }

    public boolean isEmpty() {
        checkThread();
        return mSet.isEmpty();
    }

    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("UIThreadSet used off the main thread");
        }
    }
}
