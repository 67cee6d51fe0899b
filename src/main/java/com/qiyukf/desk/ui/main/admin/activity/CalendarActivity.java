/*
 * Lets the user pick a single date or a date range on a calendar and returns it to the launching
 * fragment as two Serializable Calendar extras. The calendar view reports the first tap through
 * onSingleDateSelected and the second through onRangeDateSelected. Both set rangeStart and
 * rangeEnd, with start never after end, then refresh the range text. A span of more than 89 days
 * disables confirm. The last selectable date is yesterday by default, and flags from the launching
 * intent shift it forward.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.calendar.CalendarViewX;

import java.util.Calendar;

import calendar.CalendarSelectListener;

public class CalendarActivity extends BaseActivity implements CalendarSelectListener {
    private TextView rangeText;
    private Button confirmButton;
    private Calendar selectedDate;
    private Calendar secondSelectedDate;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    /**
     * Read from the STARTDAY_TAG extra in onCreate; when true, the upper bound of the calendar
     * moves one day later.
     */
    private boolean includeStartDay = false;

    /**
     * Sends no ENDDAY_TAG extra, so onCreate reads the default false for it.
     */
    public static void start(Fragment fragment, int code) {
        startWithStartDay(fragment, code, false);
    }

    public static void startWithStartDay(Fragment fragment, int code, boolean startDay) {
        Intent intent = new Intent(fragment.getActivity(), CalendarActivity.class);
        intent.putExtra("STARTDAY_TAG", startDay);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * Both flags are only read in onCreate to shape the calendar's upper bound.
     */
    public static void startWithRange(Fragment fragment, int code, boolean startDay, boolean endDay) {
        Intent intent = new Intent(fragment.getActivity(), CalendarActivity.class);
        intent.putExtra("STARTDAY_TAG", startDay);
        intent.putExtra("ENDDAY_TAG", endDay);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * Compares millisecond distance against 89 days (7,689,600,000 ms). A range of 90 calendar
     * days inclusive, such as day 1 to day 90, is exactly 89 days apart and passes; one more day
     * fails. Years appear only when the two years differ. For example, March 5 to April 2 of the
     * same year renders as 3, separator, 5, the "to" string, 4, separator, 2.
     */
    private void updateRangeText() {
        long space = rangeEnd.getTimeInMillis() - rangeStart.getTimeInMillis();
        if (space > 89 * 86400000L) {
            // Confirm stays disabled until a later selection brings the span back within the
            // limit.
            confirmButton.setEnabled(false);
            rangeText.setText("时间跨度不能超过 90 天");
            rangeText.setTextColor(getResources().getColor(R.color.color_C40D05));
        } else {
            rangeText.setTextColor(getResources().getColor(R.color.color_333333));
            int startYear = rangeStart.get(Calendar.YEAR);
            int endYear = rangeEnd.get(Calendar.YEAR);
            StringBuilder text = new StringBuilder();
            if (startYear != endYear) {
                text.append(rangeStart.get(Calendar.YEAR));
                text.append(getResources().getString(R.string.date_range_date_separator));
            }
            // Calendar.MONTH is zero-based, hence the +1 for display.
            text.append(rangeStart.get(Calendar.MONTH) + 1);
            text.append(getResources().getString(R.string.date_range_date_separator));
            text.append(rangeStart.get(Calendar.DAY_OF_MONTH));
            text.append(getResources().getString(R.string.date_range_to));
            if (startYear != endYear) {
                text.append(rangeEnd.get(Calendar.YEAR));
                text.append(getResources().getString(R.string.date_range_date_separator));
            }
            text.append(rangeEnd.get(Calendar.MONTH) + 1);
            text.append(getResources().getString(R.string.date_range_date_separator));
            text.append(rangeEnd.get(Calendar.DAY_OF_MONTH));
            rangeText.setText(text);
            confirmButton.setEnabled(true);
        }
    }

    public void confirmSelection() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Both extras are Calendar objects stored as Serializable, under the keys callers read
        // back.
        bundle.putSerializable("calendar_customize_start_day", rangeStart);
        bundle.putSerializable("calendar_customize_end_day", rangeEnd);
        // The result reuses the launching intent, so its STARTDAY_TAG and ENDDAY_TAG extras travel
        // back with the range.
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSingleDateSelected(Calendar date) {
        // A single date makes start and end the same object, so the span is 0 and confirm is
        // enabled.
        selectedDate = date;
        rangeStart = selectedDate;
        rangeEnd = selectedDate;
        updateRangeText();
    }

    @Override
    public void onRangeDateSelected(Calendar date) {
        secondSelectedDate = date;
        // When both dates are equal, the else branch sets start and end to the same day, which is
        // the same result either way.
        if (selectedDate.before(date)) {
            rangeStart = selectedDate;
            rangeEnd = date;
        } else {
            rangeStart = date;
            rangeEnd = selectedDate;
        }
        updateRangeText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        includeStartDay = getIntent().getBooleanExtra("STARTDAY_TAG", false);
        boolean includeEndDay = getIntent().getBooleanExtra("ENDDAY_TAG", false);

        CalendarViewX calendarView = findViewById(R.id.calendar_view);
        confirmButton = findViewById(R.id.btn_confirm);
        rangeText = findViewById(R.id.calendar_customize_range);
        calendarView.setCalendarListener(this);
        Calendar today = Calendar.getInstance();
        //截止日期调至昨日
        today.add(Calendar.DAY_OF_MONTH, -1);
        // tempDay is yesterday's day of month, or one more when includeStartDay is set. With that
        // flag, the upper bound reaches today.
        int tempDay=  includeStartDay ? today.get(Calendar.DAY_OF_MONTH) + 1 : today.get(Calendar.DAY_OF_MONTH);
        // includeEndDay pushes the upper bound's year forward by one. The month is passed in
        // Calendar's zero-based form.
        calendarView.setDateRange(2015, 8, 1,
                includeEndDay ? today.get(Calendar.YEAR) + 1 : today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                tempDay);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

    }
}
