package com.qiyukf.common.util;

import app.util.DrawableUtil;

/**
 * Another name some screens give DrawableUtil; pickColor is its getColor.
 */
public final class ColorUtils extends DrawableUtil {

    private ColorUtils() {
    }

    public static int pickColor(int index) {
        return getColor(index);
    }
}
