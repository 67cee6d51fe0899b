package com.qiyukf.logmodule;

/**
 * Another name some screens give Logger.
 */
public final class LogUtil extends Logger {

    private LogUtil() {
    }
}
