package com.qiyukf.desk.utils.string;

import android.webkit.MimeTypeMap;

import java.util.UUID;

/**
 * 字符串小工具：随机 id、按扩展名的 MIME 类型、去掉 HTML 标签
 */
public class StringUtil {

    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * From the file's extension; "application/octet-stream" when unknown.
     */
    public static String getMimeType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    public static String replaceHtmlTags(String text) {
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }
}
