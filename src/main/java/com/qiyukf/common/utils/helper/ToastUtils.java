package com.qiyukf.common.utils.helper;

import util2.ToastUtil;

/**
 * Another name some screens give ToastUtil; show, showWarning, showError and showSuccess show a
 * short toast.
 */
public final class ToastUtils extends ToastUtil {

    private ToastUtils() {
    }

    public static void show(int resId) {
        showShortRes(resId);
    }

    public static void showWarning(String message) {
        showShort(message);
    }

    public static void showError(int resId) {
        showShortRes(resId);
    }

    public static void showSuccess(int resId) {
        showShortRes(resId);
    }
}
