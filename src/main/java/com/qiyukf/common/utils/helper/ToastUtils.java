package com.qiyukf.common.utils.helper;

import util2.ToastUtil;

/**
 * Another name some screens give ToastUtil; show, showToast and the rest show a short toast.
 */
public final class ToastUtils extends ToastUtil {

    private ToastUtils() {
    }

    public static void show(String message) {
        showShort(message);
    }

    public static void show(int resId) {
        showShortRes(resId);
    }

    public static void showToast(String message) {
        showShort(message);
    }

    public static void showToast(int resId) {
        showShortRes(resId);
    }

    public static void showMessage(String message) {
        showShort(message);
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
