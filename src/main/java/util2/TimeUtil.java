/*
 * Formats, parses and compares times for display, mostly in the device's default time zone and
 * locale. Day boundaries come from startOfToday and clearTime, which zero the hour, minute, second
 * and millisecond fields of a Calendar. The relative formatters compare a timestamp against those
 * boundaries to choose between day labels, month-day and full-date patterns. Each call builds its
 * own SimpleDateFormat, so no formatter instance is shared between calls.
 */
package util2;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.qiyukf.logmodule.Logger;

public class TimeUtil {
    public static Calendar clearTime(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. The passed calendar is
        // changed in place and also returned.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatDate(Date date, String pattern) {
        String result;
        if (date != null) {
            result = new SimpleDateFormat(pattern).format(date);
            return result;
        }
        // A null date gives an empty string rather than an exception.
        result = "";
        return result;
    }

    public static String formatCompactDate(long time) {
        return TimeUtil.formatMillis(time, "yyyyMMdd");
    }

    public static String formatMillis(long time, String pattern) {
        Date date = new Date(time);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatShortTime(long time) {
        // Zero is treated as no time and shown as "--".
        if (time == 0) {
            return "--";
        }
        try {
            // Branch order matters. A time from today onward but in another year gets the full
            // date. Tomorrow or later gets month-day, and today gets the 今天 prefix plus HH:mm.
            // Anything less than a day before today's midnight gets 昨天, older times in this year
            // get month-day, and the rest get the full date. Example: 23:30 yesterday is 30
            // minutes before the boundary and becomes "昨天 23:30".
            if (time >= TimeUtil.startOfToday() && !TimeUtil.isSameYear(time, TimeUtil.startOfToday())) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
            }
            if (time >= TimeUtil.startOfToday() + 86400000) {
                return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
            }
            if (time >= TimeUtil.startOfToday()) return "今天" + new SimpleDateFormat("HH:mm").format(new Date(time));
            if (TimeUtil.startOfToday() - time < 86400000) return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(time));
            if (TimeUtil.isSameYear(time, TimeUtil.startOfToday())) return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        }
        catch (Exception exception) {
            Logger.logError("TimeUtil", "getFormatDataString is exception", exception);
            return "--";
        }
    }

    public static String formatTimeWithSeconds(long time) {
        if (time == 0) {
            return "--";
        }
        try {
            // Same ladder as formatShortTime, with seconds added from the second branch on.
            if (time >= TimeUtil.startOfToday() && !TimeUtil.isSameYear(time, TimeUtil.startOfToday())) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
            }
            if (time >= TimeUtil.startOfToday() + 86400000) {
                return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(time));
            }
            if (time >= TimeUtil.startOfToday()) return "今天" + new SimpleDateFormat("HH:mm:ss").format(new Date(time));
            if (TimeUtil.startOfToday() - time < 86400000) return "昨天 " + new SimpleDateFormat("HH:mm:ss").format(new Date(time));
            if (TimeUtil.isSameYear(time, TimeUtil.startOfToday())) return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(time));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        }
        catch (Exception exception) {
            Logger.logError("TimeUtil", "getFormatDataString is exception", exception);
            return "--";
        }
    }

    public static long[] getRecentDayRange(int days) {
        Calendar calendar = TimeUtil.clearTime(Calendar.getInstance());
        // Covers whole days before today. For days = 7, the range starts at midnight seven days
        // back and ends one millisecond before today's midnight, so today is excluded. The long
        // literal makes days × 86400000 a long multiplication, so it cannot overflow int.
        return new long[]{calendar.getTimeInMillis() - days * 86400000L, calendar.getTimeInMillis() - 1};
    }

    public static String formatDurationMinutes(long duration) {
        // Zero gives 0 minutes, and anything under one minute, including negative values, shows as
        // 1 minute. Otherwise whole minutes are truncated and capped: 150000 ms gives 2, and 1000
        // or more minutes shows 999+.
        if (duration == 0) {
            return "0分钟";
        }
        if (duration < 60000) {
            return "1分钟";
        }
        StringBuilder stringBuilder = new StringBuilder();
        long minutes = duration / 60000;
        if (minutes == 0 || minutes >= 1000) {
            stringBuilder.append("999+");
        } else {
            stringBuilder.append(minutes);
        }
        stringBuilder.append("分钟");
        return stringBuilder.toString();
    }

    public static String nowString() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static long toSeconds(long millis) {
        // Divides as float and rounds with mode 4, ROUND_HALF_UP: 1500 ms gives 2 and 1499 ms
        // gives 1.
        return new BigDecimal((float)millis / 1000.0f).setScale(0, 4).intValue();
    }

    public static String formatRelativeDate(long time) {
        return TimeUtil.formatRelativeDateTime(time, false);
    }

    /**
     * Picks a day label by comparing with midnight today and the two midnights before it: today,
     * 昨天, then 前天. Older dates get the weekday name if they fall in the same week as now, else
     * yyyy-MM-dd, and times after now also count as today. Non-compact output appends HH:mm.
     * Compact output shows only the label, or the period-of-day text for today.
     */
    public static String formatRelativeDateTime(long time, boolean compact) {
        Date date = new Date(time);
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        Date todayStart = calendar.getTime();
        Date yesterdayStart = new Date(todayStart.getTime() - 86400000);
        Date dayBeforeStart = new Date(yesterdayStart.getTime() - 86400000);
        String dayLabel;
        if (!date.before(todayStart)) {
            dayLabel = "今天";
        } else if (!date.before(yesterdayStart)) {
            dayLabel = "昨天";
        } else if (!date.before(dayBeforeStart)) {
            dayLabel = "前天";
        } else {
            dayLabel = TimeUtil.isSameWeek(date, now) ? TimeUtil.weekdayName(date) : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (compact) {
            return !date.before(todayStart) ? TimeUtil.formatPeriodOfDay(date) : dayLabel;
        }
        return dayLabel + " " + timeText;
    }

    public static String formatTime(long time) {
        return TimeUtil.formatMillis(time, "HH:mm:ss");
    }

    /**
     * 23:59:59.999 today in the default time zone, the last millisecond before tomorrow's
     * midnight.
     */
    public static long endOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 23);
        calendar.set(12, 59);
        calendar.set(13, 59);
        calendar.set(14, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight today in the default time zone, recomputed on every call.
     */
    public static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Splits the hour into four periods, 0–4, 5–11, 12–17 and 18–23, each with its own prefix.
     * Morning periods use KK (0–11), while afternoon and evening use hh (1–12). So 00:30 shows as
     * 00:30 and 13:05 as 01:05 after their prefixes.
     */
    public static String formatPeriodOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Locale locale = Locale.getDefault();
        SimpleDateFormat morningFormat = new SimpleDateFormat("KK:mm", locale);
        Locale locale2 = Locale.getDefault();
        SimpleDateFormat afternoonFormat = new SimpleDateFormat("hh:mm", locale2);
        int hour = calendar.get(11);
        String result = "";
        if (hour >= 0 && hour < 5) {
            result = "凌晨 " + morningFormat.format(date);
            return result;
        }
        if (hour >= 5 && hour < 12) {
            result = "上午 " + morningFormat.format(date);
            return result;
        }
        if (hour >= 12 && hour < 18) {
            result = "下午 " + afternoonFormat.format(date);
            return result;
        }
        if (hour < 18) return result;
        if (hour >= 24) return result;
        result = "晚上 " + afternoonFormat.format(date);
        return result;
    }

    public static String weekdayName(Date date) {
        String[] stringArray = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK (field 7) runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // the array.
        return stringArray[calendar.get(7) - 1];
    }

    public static boolean isSameWeek(Date date, Date date2) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar.setTime(date);
        calendar2.setTime(date2);
        // Field 1 is YEAR, field 2 is MONTH (11 is December) and field 3 is WEEK_OF_YEAR. Within
        // the same year, week numbers are compared directly. Across a one-year gap, they are
        // compared only when the earlier date falls in December, whose last days can share week 1
        // with the new year.
        int yearDiff = calendar.get(1) - calendar2.get(1);
        if (0 == yearDiff) {
            if (calendar.get(3) == calendar2.get(3)) {
                return true;
            }
        } else if (1 == yearDiff && 11 == calendar2.get(2)) {
            if (calendar.get(3) == calendar2.get(3)) {
                return true;
            }
        } else if (-1 == yearDiff && 11 == calendar.get(2) && calendar.get(3) == calendar2.get(3)) {
            return true;
        }
        return false;
    }

    public static boolean isSameYear(long time, long time2) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        Date date = new Date(time);
        Date date2 = new Date(time2);
        calendar.setTime(date);
        calendar2.setTime(date2);
        // Compares the YEAR field of both instants in the default time zone.
        if (calendar.get(1) == calendar2.get(1)) return true;
        return false;
    }

    public static Date parseDate(String text, String pattern) {
        // Empty or null text, and any text the pattern cannot parse, return null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String formatSeconds(int seconds) {
        String result;
        // Zero and negative values give 00:00.
        if (seconds <= 0) {
            return "00:00";
        }
        int minutes = seconds / 60;
        // Under an hour prints MM:SS, e.g. 125 gives 02:05; otherwise HH:MM:SS, e.g. 3725 gives
        // 01:02:05.
        if (minutes < 60) {
            int remainingSeconds = seconds % 60;
            StringBuilder stringBuilder = new StringBuilder();
            result = stringBuilder.append(TimeUtil.padTwoDigits(minutes)).append(":").append(TimeUtil.padTwoDigits(remainingSeconds)).toString();
            return result;
        }
        int hours = minutes / 60;
        // From 100 hours (360000 seconds) up, the result is capped at 99:59:59.
        if (hours > 99) {
            return "99:59:59";
        }
        int remainingMinutes = minutes % 60;
        StringBuilder stringBuilder = new StringBuilder();
        result = stringBuilder.append(TimeUtil.padTwoDigits(hours)).append(":").append(TimeUtil.padTwoDigits(remainingMinutes)).append(":").append(TimeUtil.padTwoDigits(seconds - hours * 3600 - remainingMinutes * 60)).toString();
        return result;
    }

    public static String formatHms(Long seconds) {
        // Null or negative gives 00:00:00. Hours are not capped, so 360000 seconds prints
        // 100:00:00.
        if (seconds != null && seconds >= 0) {
            long hours = seconds / 3600;
            String hourPart = hours > 0 ? (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" : "00:";
            long minutes = seconds % 3600 / 60;
            String minutePart = new StringBuilder().append(hourPart).append(minutes < 10 ? "0" + minutes : String.valueOf(minutes)).append(":").toString();
            long remainingSeconds = seconds % 60;
            return new StringBuilder().append(minutePart).append(remainingSeconds < 10 ? "0" + remainingSeconds : String.valueOf(remainingSeconds)).toString();
        }
        return "00:00:00";
    }

    public static String formatMinutesSeconds(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        // The format has a leading space: 125 gives " 02:05".
        return String.format(" %02d:%02d", minutes, remainingSeconds);
    }

    public static Calendar calendarOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static String padTwoDigits(int value) {
        String text = "";
        // Negative values are returned unpadded, e.g. -3 gives "-3"; 0 to 9 get a leading zero.
        if (value < 0) return text + value;
        if (value < 10) {
            text = "0";
            return text + value;
        }
        text = text + value;
        return text;
    }

    public static Calendar toCalendar(long time) {
        return calendarOf(time);
    }

    public static long currentTimeMillis() {
        return now();
    }
}
