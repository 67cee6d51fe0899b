package com.qiyukf.common.util;

import app.thread.HandlerFactory;

/**
 * Another name some screens give HandlerFactory.
 */
public final class ThreadUtils extends HandlerFactory {

    private ThreadUtils() {
    }
}
