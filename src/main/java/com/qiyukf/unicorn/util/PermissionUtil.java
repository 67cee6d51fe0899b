package com.qiyukf.unicorn.util;

/**
 * The name some callers give PermissionUtils.
 */
public final class PermissionUtil extends PermissionUtils {
}
