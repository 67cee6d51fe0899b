package com.qiyukf.desk.widget.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qiyukf.desk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A bottom dialog of wheels (year, month, day, hour, minute; each can be left out) for a time
 * between a start and an end ("yyyy-MM-dd HH:mm:ss"). Confirming hands the chosen time, and its
 * text in the given format, to the listener.
 */
public class TimePickerDialog {

    public interface OnTimeSelectListener {
        void onTimeSelect(String text, Date date);
    }

    private static final String RANGE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Dialog dialog;
    private final OnTimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final SimpleDateFormat format;
    private final PickerView[] wheels = new PickerView[5];
    private final int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public TimePickerDialog(Context context, OnTimeSelectListener listener, String startTime, String endTime,
                            boolean showYear, boolean showMonth, boolean showDay, boolean showHour, boolean showMinute,
                            String format, String title) {
        this.listener = listener;
        this.format = new SimpleDateFormat(format, Locale.getDefault());
        start.setTime(parse(startTime, new Date(0)));
        end.setTime(parse(endTime, new Date()));
        clampSelected();

        dialog = new Dialog(context, R.style.NoTitleDialog);
        dialog.setContentView(R.layout.dialog_time_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) dialog.findViewById(R.id.time_picker_title)).setText(title);
        dialog.findViewById(R.id.time_picker_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.time_picker_ok).setOnClickListener(v -> confirm());

        int[] ids = {R.id.time_picker_year, R.id.time_picker_month, R.id.time_picker_day,
                R.id.time_picker_hour, R.id.time_picker_minute};
        boolean[] shown = {showYear, showMonth, showDay, showHour, showMinute};
        for (int i = 0; i < wheels.length; i++) {
            final int index = i;
            wheels[i] = dialog.findViewById(ids[i]);
            wheels[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnSelectListener(text -> onWheelSelected(index, text));
        }
        refreshWheels();
    }

    private static Date parse(String text, Date fallback) {
        try {
            return new SimpleDateFormat(RANGE_FORMAT, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    private void clampSelected() {
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    private void onWheelSelected(int index, String text) {
        int value = Integer.parseInt(text);
        if (fields[index] == Calendar.MONTH) {
            value -= 1;
        }
        if (fields[index] == Calendar.YEAR || fields[index] == Calendar.MONTH) {
            // Keep the day inside the new month: 31 March to February gives 28 or 29 February.
            int chosenDay = Integer.parseInt(wheelValue(Calendar.DAY_OF_MONTH));
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(fields[index], value);
            int day = Math.min(chosenDay, selected.getActualMaximum(Calendar.DAY_OF_MONTH));
            selected.set(Calendar.DAY_OF_MONTH, day);
        } else {
            selected.set(fields[index], value);
        }
        clampSelected();
        refreshWheels();
    }

    private String wheelValue(int field) {
        return String.valueOf(selected.get(field));
    }

    private void refreshWheels() {
        int[][] ranges = {
                {start.get(Calendar.YEAR), end.get(Calendar.YEAR)},
                {1, 12},
                {1, selected.getActualMaximum(Calendar.DAY_OF_MONTH)},
                {0, 23},
                {0, 59}};
        for (int i = 0; i < wheels.length; i++) {
            List<String> values = new ArrayList<>();
            for (int v = ranges[i][0]; v <= ranges[i][1]; v++) {
                values.add(i == 0 ? String.valueOf(v) : String.format(Locale.US, "%02d", v));
            }
            int current = selected.get(fields[i]) + (fields[i] == Calendar.MONTH ? 1 : 0);
            wheels[i].setData(values);
            wheels[i].setSelected(current - ranges[i][0]);
        }
    }

    private void confirm() {
        // Fields whose wheel is left out count from zero: a date-only picker gives midnight.
        Calendar result = (Calendar) selected.clone();
        for (int i = 3; i < wheels.length; i++) {
            if (wheels[i].getVisibility() != View.VISIBLE) {
                result.set(fields[i], 0);
            }
        }
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        dialog.dismiss();
        if (listener != null) {
            listener.onTimeSelect(format.format(result.getTime()), result.getTime());
        }
    }

    public void setSelectedDate(Date date) {
        if (date != null) {
            selected.setTime(date);
            clampSelected();
            refreshWheels();
        }
    }

    public void setSelectedTime(Date date) {
        setSelectedDate(date);
    }

    public void setDefaultDate(Date date) {
        setSelectedDate(date);
    }

    public void setLoop(boolean loop) {
        for (PickerView wheel : wheels) {
            wheel.setIsLoop(loop);
        }
        refreshWheels();
    }

    public void setScrollLoop(boolean loop) {
        setLoop(loop);
    }

    public void setCancelShown(boolean shown) {
        dialog.findViewById(R.id.time_picker_cancel).setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOutsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void showPicker() {
        show();
    }
}
