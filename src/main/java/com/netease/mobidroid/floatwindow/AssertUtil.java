/*
 * Throws the given exception instance when data is null, else returns.
 */
package com.netease.mobidroid.floatwindow;

public class AssertUtil {
    public static <T extends Exception> void throwIfNull(Object data, T exceptionFactory) throws T {
        if (data == null) {
            throw exceptionFactory;
        }
    }
}
