/*
 * Contract for objects that supply their own copy text, with a Context for resource lookups.
 */
package com.qiyukf.desk.protocol;

import android.content.Context;

public interface CopyTextProvider {

    /**
     * 获取用于复制的文本
     */
    String getCopyText(Context context);
}
