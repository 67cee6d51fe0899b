package com.qiyukf.desk.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;

import java.util.Calendar;
import java.util.Locale;

import calendar.CalendarSelectListener;

/**
 * One month at a time, with arrows to the month before and after, limited to a date range. The
 * first day tapped is reported as a single date, the next one as the end of a range, and a third
 * tap starts over.
 */
public class CalendarViewX extends LinearLayout {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar month = Calendar.getInstance();
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private Calendar first;
    private Calendar second;
    private CalendarSelectListener listener;
    private final TextView title;
    private final LinearLayout grid;

    public CalendarViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell("‹");
        TextView next = cell("›");
        title = cell("");
        header.addView(prev, new LayoutParams(0, dp(44), 1));
        header.addView(title, new LayoutParams(0, dp(44), 5));
        header.addView(next, new LayoutParams(0, dp(44), 1));
        prev.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        addView(header);
        LinearLayout week = new LinearLayout(context);
        for (String day : WEEK_DAYS) {
            week.addView(cell(day), new LayoutParams(0, dp(32), 1));
        }
        addView(week);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void setCalendarListener(CalendarSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Months count from 0 as in Calendar. The end month is shown first.
     */
    public void setDateRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        min.clear();
        min.set(startYear, startMonth, startDay);
        max.clear();
        max.set(endYear, endMonth, endDay);
        month.clear();
        month.set(endYear, endMonth, 1);
        first = null;
        second = null;
        render();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.ui_text_primary, null));
        return view;
    }

    private void moveMonth(int delta) {
        Calendar target = (Calendar) month.clone();
        target.add(Calendar.MONTH, delta);
        Calendar lastDay = (Calendar) target.clone();
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (lastDay.before(min) || target.after(max)) {
            return;
        }
        month.setTime(target.getTime());
        render();
    }

    private void render() {
        title.setText(String.format(Locale.CHINA, "%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        grid.removeAllViews();
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < offset + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            if (i < offset) {
                row.addView(cell(""), new LayoutParams(0, dp(40), 1));
                continue;
            }
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, i - offset + 1);
            TextView view = cell(String.valueOf(i - offset + 1));
            boolean enabled = !day.before(min) && !day.after(max);
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.3f);
            if (isSelected(day)) {
                view.setBackgroundColor(getResources().getColor(R.color.ui_accent, null));
                view.setTextColor(0xFFFFFFFF);
            }
            view.setOnClickListener(v -> onDayClick(day));
            row.addView(view, new LayoutParams(0, dp(40), 1));
        }
        // the last week's row is filled to seven cells, so its days stay under their weekdays
        for (int i = offset + days; i % 7 != 0; i++) {
            row.addView(cell(""), new LayoutParams(0, dp(40), 1));
        }
    }

    private boolean isSelected(Calendar day) {
        if (first == null) {
            return false;
        }
        if (second == null) {
            return sameDay(day, first);
        }
        Calendar from = first.before(second) ? first : second;
        Calendar to = first.before(second) ? second : first;
        return !day.before(from) && !day.after(to);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void onDayClick(Calendar day) {
        if (first == null || second != null) {
            first = day;
            second = null;
            render();
            if (listener != null) {
                listener.onSingleDateSelected(day);
            }
        } else {
            second = day;
            render();
            if (listener != null) {
                listener.onRangeDateSelected(day);
            }
        }
    }
}
