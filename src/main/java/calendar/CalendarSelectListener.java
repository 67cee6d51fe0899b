package calendar;

import java.util.Calendar;

/**
 * Told of the first day picked on a calendar, then of the second day that closes the range.
 */
public interface CalendarSelectListener {

    void onSingleDateSelected(Calendar date);

    void onRangeDateSelected(Calendar date);
}
