package com.qiyukf.common.utils;

import app.util.DrawableUtil;

/**
 * Another name some screens give DrawableUtil.
 */
public final class DrawableUtils extends DrawableUtil {

    private DrawableUtils() {
    }
}
