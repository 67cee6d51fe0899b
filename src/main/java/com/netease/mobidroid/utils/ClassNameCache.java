/*
 * LRU cache of class canonical names; missing entries are computed on lookup.
 */
package com.netease.mobidroid.utils;

import android.util.LruCache;

public class ClassNameCache extends LruCache<Class<?>, String> {

    public ClassNameCache(int maxSize) {
        super(maxSize);
    }

    /**
     * LruCache calls this on a get miss; a null result (anonymous or local class) caches nothing
     * and get returns null.
     */
    @Override
    protected String create(Class<?> clazz) {
        return clazz.getCanonicalName();
    }
}
