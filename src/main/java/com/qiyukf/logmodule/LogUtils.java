package com.qiyukf.logmodule;

/**
 * Another name some screens give Logger.
 */
public final class LogUtils extends Logger {

    private LogUtils() {
    }
}
