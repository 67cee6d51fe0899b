/*
 * Marker subtype of Callable for cache tasks; it adds no methods.
 */
package com.netease.mobidroid.cache;

import java.util.concurrent.Callable;

public interface CacheCallable<T> extends Callable<T> {
}
