package com.qiyukf.common.utils.helper;

import util2.TimeUtil;

/**
 * Another name some screens give TimeUtil: format with seconds, formatShort without.
 */
public final class TimeUtils extends TimeUtil {

    private TimeUtils() {
    }

    public static String format(long time) {
        return formatTimeWithSeconds(time);
    }

    public static String formatShort(long time) {
        return formatShortTime(time);
    }
}
