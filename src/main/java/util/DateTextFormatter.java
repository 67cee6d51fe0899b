package util;

import android.content.Context;

import com.qiyukf.desk.R;
import java.util.Calendar;

/**
 * Builds date-range labels from string resources and Calendar fields.
 */
public class DateTextFormatter {

    public static String formatRange(Context context, Calendar startDate, Calendar endDate) {
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(R.string.date_range_custom));
        // If either date is null, only the leading label is returned.
        if ((startDate != null) && (endDate != null)) {
            // Years are printed only when at least one date falls outside the current year.
            if ((startDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
                    && (endDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
                sbStr.append(context.getString(R.string.date_range_open));
                // Calendar.MONTH is zero-based, so +1 gives 1 to 12; March 5 gives month 3 and day
                // 5.
                sbStr.append((startDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append(startDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(R.string.date_range_to));
                sbStr.append((endDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append(endDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(R.string.date_range_close));
            } else {
                sbStr.append(context.getString(R.string.date_range_open));
                sbStr.append(startDate.get(Calendar.YEAR));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append((startDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append(startDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(R.string.date_range_to));
                sbStr.append(endDate.get(Calendar.YEAR));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append((endDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(R.string.date_range_date_separator));
                sbStr.append(endDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(R.string.date_range_close));
            }
            return sbStr.toString();
        }
        return sbStr.toString();
    }

    /**
     * Covers the seven days before today, excluding today. Run on the 10th, it spans the 3rd to
     * the 9th. No year is printed.
     */
    public static String getLastWeekRange(final Context context){
        Calendar dEnd = Calendar.getInstance();
        // add() rolls over month and year. Run on March 2, the end is March 1 and the start is
        // February 23, or February 24 in a leap year.
        dEnd.add(Calendar.DAY_OF_MONTH,-1);
        Calendar dStart = Calendar.getInstance();
        dStart.add(Calendar.DAY_OF_MONTH,-7);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(R.string.date_range_last_7_days));
        sbStr.append(context.getString(R.string.date_range_open));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(R.string.date_range_to));
        sbStr.append((dEnd.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dEnd.get(Calendar.DAY_OF_MONTH));
        sbStr.append(context.getString(R.string.date_range_close));
        return sbStr.toString();
    }
    /**
     * Covers thirty days back to yesterday, not a calendar month. Run on March 31, it spans March
     * 1 to March 30.
     */
    public static String getLastMonthRange(final Context context){
        Calendar dEnd = Calendar.getInstance();
        dEnd.add(Calendar.DAY_OF_MONTH,-1);
        Calendar dStart = Calendar.getInstance();
        dStart.add(Calendar.DAY_OF_MONTH,-30);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(R.string.date_range_last_30_days));
        sbStr.append(context.getString(R.string.date_range_open));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(R.string.date_range_to));
        sbStr.append((dEnd.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dEnd.get(Calendar.DAY_OF_MONTH));
        sbStr.append(context.getString(R.string.date_range_close));
        return sbStr.toString();
    }

    public static String getTodayRange(final Context context){
        Calendar dStart = Calendar.getInstance();
        // Adding 0 leaves the date unchanged, so this is today.
        dStart.add(Calendar.DAY_OF_MONTH,0);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(R.string.date_range_today));
        sbStr.append(context.getString(R.string.date_range_open));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(R.string.date_range_close));
        return sbStr.toString();
    }

    public static String getYesterdayRange(final Context context) {
        Calendar dStart = Calendar.getInstance();
        dStart.add(Calendar.DAY_OF_MONTH,-1);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(R.string.date_range_yesterday));
        sbStr.append(context.getString(R.string.date_range_open));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(R.string.date_range_date_separator));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(R.string.date_range_close));
        return sbStr.toString();
    }
}
