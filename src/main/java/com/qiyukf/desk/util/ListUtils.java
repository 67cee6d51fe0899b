package com.qiyukf.desk.util;

import java.util.Collection;

/**
 * Null-safe emptiness of lists.
 */
public final class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
