package com.qiyukf.common.util.helper;

import util2.ScreenUtil;

/**
 * Another name some screens give ScreenUtil.
 */
public final class DisplayUtils extends ScreenUtil {

    private DisplayUtils() {
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }
}
