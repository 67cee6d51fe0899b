package util;

import android.content.Context;

import java.util.Calendar;

/**
 * Builds date-range labels from string resources and Calendar fields.
 */
public class DateTextFormatter {

    public static String formatRange(Context context, Calendar startDate, Calendar endDate) {
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(2131624029));
        // If either date is null, only the leading label is returned.
        if ((startDate != null) && (endDate != null)) {
            // Years are printed only when at least one date falls outside the current year.
            if ((startDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
                    && (endDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
                sbStr.append(context.getString(2131624060));
                // Calendar.MONTH is zero-based, so +1 gives 1 to 12; March 5 gives month 3 and day
                // 5.
                sbStr.append((startDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(2131624059));
                sbStr.append(startDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(2131624061));
                sbStr.append((endDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(2131624059));
                sbStr.append(endDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(2131624062));
            } else {
                sbStr.append(context.getString(2131624060));
                sbStr.append(startDate.get(Calendar.YEAR));
                sbStr.append(context.getString(2131624059));
                sbStr.append((startDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(2131624059));
                sbStr.append(startDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(2131624061));
                sbStr.append(endDate.get(Calendar.YEAR));
                sbStr.append(context.getString(2131624059));
                sbStr.append((endDate.get(Calendar.MONTH) + 1));
                sbStr.append(context.getString(2131624059));
                sbStr.append(endDate.get(Calendar.DAY_OF_MONTH));
                sbStr.append(context.getString(2131624062));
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
        sbStr.append(context.getString(2131624030));
        sbStr.append(context.getString(2131624060));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(2131624061));
        sbStr.append((dEnd.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dEnd.get(Calendar.DAY_OF_MONTH));
        sbStr.append(context.getString(2131624062));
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
        sbStr.append(context.getString(2131624031));
        sbStr.append(context.getString(2131624060));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(2131624061));
        sbStr.append((dEnd.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dEnd.get(Calendar.DAY_OF_MONTH));
        sbStr.append(context.getString(2131624062));
        return sbStr.toString();
    }

    public static String getTodayRange(final Context context){
        Calendar dStart = Calendar.getInstance();
        // Adding 0 leaves the date unchanged, so this is today.
        dStart.add(Calendar.DAY_OF_MONTH,0);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(2131624032));
        sbStr.append(context.getString(2131624060));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(2131624062));
        return sbStr.toString();
    }

    public static String getYesterdayRange(final Context context) {
        Calendar dStart = Calendar.getInstance();
        dStart.add(Calendar.DAY_OF_MONTH,-1);
        StringBuilder sbStr = new StringBuilder();
        sbStr.append(context.getString(2131624033));
        sbStr.append(context.getString(2131624060));
        sbStr.append((dStart.get(Calendar.MONTH) + 1));
        sbStr.append(context.getString(2131624059));
        sbStr.append(dStart.get(Calendar.DAY_OF_MONTH));

        sbStr.append(context.getString(2131624062));
        return sbStr.toString();
    }
}
