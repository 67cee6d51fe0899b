package fileutil;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File sizes as text (1536 gives "1.5KB", 3145728 gives "3.0MB"), and a file name's extension
 * and MIME type.
 */
public final class FileSizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }

    public static String formatSize(long size) {
        return format(size);
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The MIME type of the name's extension, or any type when the extension is unknown.
     */
    public static String getMimeType(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }
}
