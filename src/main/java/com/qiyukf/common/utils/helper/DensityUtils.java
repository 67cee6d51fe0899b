package com.qiyukf.common.utils.helper;

import util2.ScreenUtil;

/**
 * Another name some screens give ScreenUtil.
 */
public final class DensityUtils extends ScreenUtil {

    private DensityUtils() {
    }
}
