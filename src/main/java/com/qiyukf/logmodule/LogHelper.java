package com.qiyukf.logmodule;

/**
 * Another name some screens give Logger.
 */
public final class LogHelper extends Logger {

    private LogHelper() {
    }
}
