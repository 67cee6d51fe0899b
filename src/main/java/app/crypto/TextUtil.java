/*
 * Static string helpers: digit masking, HTML entity unescaping, random UUID strings, file name,
 * extension and MIME lookups, percent text and a blank test. The only shared state is the entity
 * map and its pattern, which unescapeHtml builds through initHtmlEntities before it matches
 * anything.
 */
package app.crypto;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具方法
 */
public class TextUtil {
    /**
     * Strings longer than 11 come back unchanged. Otherwise the first length-8 digits stay, four
     * are starred and the last four stay; for lengths 5 to 8, everything but the last four is
     * starred. For example, "13812345678" becomes "138****5678" and "123456" becomes "**3456".
     * Shorter input is left as it is, because the pattern then needs 8 digits.
     */
    public static String maskMiddle(String content) {
        if (content.length() > 11) {
            return content;
        }
        String replacement = "$1****$2";
        int headerNumber = content.length() < 9 ? 0 : content.length() - 8;
        int centerNumber = 4;

        if (content.length() >= 5 && content.length() <= 8) {
            centerNumber = content.length() - 4;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < centerNumber; i++) {
                buffer.append("*");
            }
            replacement = "$1" + buffer.toString() + "$2";
        }

        content = content.replaceAll("(\\d{" + headerNumber + "})\\d{" + centerNumber + "}(\\d{4})", replacement);
        return content;
    }

    /**
     * 对一个字符串,中间四位隐藏
     */
    public static final String maskNumber(String content) {
        // Masks in the same way as maskMiddle but has no length cap, so "123456789012" keeps a
        // 4-digit head and becomes "1234****9012".
        String aa = "$1****$2";
        //headerNumber 显示的头部数字个数
        int headerNumber = content.length() < 9 ? 0 : content.length() - 8;
        int centerNumber = 4;

        if (content.length() >= 5 && content.length() <= 8) {
            centerNumber = content.length() - 4;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < centerNumber; i++) {
                buffer.append("*");
            }
            aa = "$1" + buffer.toString() + "$2";
        }

        content = content.replaceAll("(\\d{" + headerNumber + "})\\d{" + centerNumber + "}(\\d{4})", aa);
        return content;
    }

    /**
     * 长度是否在5到12之间
     */
    public static boolean isLengthInRange(String content) {
        if (content.length() >= 5 && content.length() <= 12) {
            return true;
        }

        return false;
    }

    /**
     * 特殊转义符逆转义
     */
    private static Map<String, Character> htmlEntities;

    private static Pattern htmlEntityPattern;

    /**
     * The pattern alternatives must stay in step with the map keys. &nbsp; maps to a plain space.
     */
    private static void initHtmlEntities() {
        // Both fields are checked again under the class lock, so a thread that waited while
        // another one built them skips rebuilding them.
        if (htmlEntities == null || htmlEntityPattern == null) {
            synchronized (TextUtil.class) {
                if (htmlEntities == null || htmlEntityPattern == null) {
                    htmlEntities = new HashMap<>(8);
                    htmlEntities.put("&quot;", '\"');
                    htmlEntities.put("&amp;", '&');
                    htmlEntities.put("&lt;", '<');
                    htmlEntities.put("&gt;", '>');
                    htmlEntities.put("&#39;", '\'');
                    htmlEntities.put("&nbsp;", ' ');
                    htmlEntityPattern = Pattern.compile("&quot;|&amp;|&lt;|&gt;|&#39;|&nbsp;");
                }
            }
        }
    }

    public static String randomUuidNoDash() {
        // UUID text is 36 characters with four dashes, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取扩展名(不含点)
     */
    public static String getFileExtension(String fileName) {
        // Only the text after the last dot counts, and all of it must be ASCII letters or digits:
        // "photo.JPG" gives "JPG" and "a.tar.gz" gives "gz", while "v1.2/readme", "file." and a
        // name with no dot all give "".
        int position = fileName.lastIndexOf('.');
        if (position != -1) {
            for (int i = position + 1; i < fileName.length(); i++) {
                char c = fileName.charAt(i);
                if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                    return "";
                }
            }
            return fileName.substring(position + 1, fileName.length());
        }
        return "";
    }

    /**
     * 根据文件路径获取文件的mime类型，路径或扩展名为空则返回空字符串
     */
    public static String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Lower-casing first means "IMG.PNG" is looked up as "png". The platform map returns null
        // for an unknown extension, so a non-empty path can still yield null.
        String extension = getFileExtension(filePath.toLowerCase());
        if (TextUtils.isEmpty(extension)) {
            return "";
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String formatPercent(float percent) {
        // The value is multiplied by 100 and truncated: 0.456f gives "45%".
        return String.format(Locale.US, "%d%%", (int)(percent * 100));
    }

    public static boolean isBlank(CharSequence str) {
        int strLen;
        // Apart from null or empty, only space, newline, tab and carriage return count as blank,
        // so a non-breaking space makes the string non-blank.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            char c = str.charAt(i);
            if (!(c == ' ' || c == '\n' || c == '\t' || c == '\r')) {
                return false;
            }
        }
        return true;
    }

    public static String getFileName(String path) {
        // Splits only on the last forward slash: "dir/a.txt" gives "a.txt", "dir/" gives "", and a
        // path with no slash comes back whole.
        int index = path.lastIndexOf('/');
        if (index != -1) {
            return path.substring(index + 1, path.length());
        }
        return path;
    }

    /**
     * html字符串进行unescaped
     */
    public static String unescapeHtml(String string) {
        // Single pass, so "&amp;lt;" becomes "&lt;", not "<".
        initHtmlEntities();

        Matcher matcher = htmlEntityPattern.matcher(string);

        int previousMatchEndIndex = 0;
        StringBuilder strBuilder = new StringBuilder();
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();

            strBuilder.append(string, previousMatchEndIndex, matchStart);

            String entityStr = string.substring(matchStart, matchEnd);
            Character unescapedValue = htmlEntities.get(entityStr);
            // The pattern's alternatives are the map keys, so the lookup finds every match; this
            // branch would copy the entity text as written.
            if (unescapedValue == null) {
                strBuilder.append(string, matchStart, matchEnd);
            } else {
                strBuilder.append(unescapedValue);
            }
            previousMatchEndIndex = matchEnd;
        }
        // Every match ends past index 0, so zero here means nothing matched and the input is
        // returned without copying.
        if (previousMatchEndIndex == 0) {
            return string;
        }

        if (previousMatchEndIndex < string.length()) {
            strBuilder.append(string, previousMatchEndIndex, string.length());
        }

        return strBuilder.toString();
    }
}
