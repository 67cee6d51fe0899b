/*
 * Checks date and time strings against the fixed pattern for a field type. patternFor picks the
 * pattern, parseInput trims the text and parses it strictly, and reformat writes the parsed Date
 * back with the same pattern. Unknown field types, blank input and text that does not round-trip
 * all give null.
 */
package a2ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.qiyukf.logmodule.Logger;

public final class DateTimeFormats {

    /**
     * Each call gets a fresh formatter, so no SimpleDateFormat, which is not thread-safe, is
     * shared. Non-lenient parsing rejects out-of-range fields such as hour 25.
     */
    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
        out.setLenient(false);
        return out;
    }

    /**
     * Parse and format use the same pattern and must round-trip, so the result equals the trimmed
     * input. For example, " 09:30:00 " becomes "09:30:00".
     */
    public static String reformat(String fieldType, String raw) {
        Date date = parseInput(fieldType, raw);
        String pattern = patternFor(fieldType);
        if (date == null || pattern == null) return null;
        return newFormat(pattern).format(date);
    }

    private static Date parseInput(String fieldType, String raw) {
        if (raw == null) return null;
        String value = raw.trim();
        if (value.length() == 0) return null;
        return parseStrict(patternFor(fieldType), value);
    }

    private static Date parseStrict(String pattern, String value) {
        if (pattern == null) return null;
        DateFormat format = newFormat(pattern);
        try {
            // For example, "9:30:00" parses but formats back as "09:30:00", so it is rejected.
            Date parsed = format.parse(value);
            // Round-trip check rejects values that don't match the pattern exactly.
            return parsed != null && format.format(parsed).equals(value) ? parsed : null;
        } catch (Exception e) {
            Logger.warn("A2uiDateTime", "date parse failed", e);
            return null;
        }
    }

    public static String patternFor(String fieldType) {
        if ("time".equals(fieldType)) return "HH:mm:ss";
        if ("date".equals(fieldType) || "dateRange".equals(fieldType)) return "yyyy-MM-dd";
        if ("datetime".equals(fieldType) || "datetimeRange".equals(fieldType)) return "yyyy-MM-dd HH:mm:ss";
        return null;
    }
}
