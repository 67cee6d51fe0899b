package com.qiyukf.logmodule;

/**
 * Another name some screens give Logger.
 */
public final class Logger2 extends Logger {

    private Logger2() {
    }
}
