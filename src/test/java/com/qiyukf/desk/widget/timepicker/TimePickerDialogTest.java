package com.qiyukf.desk.widget.timepicker;

import static org.junit.Assert.assertEquals;
import static start.DeskTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.qiyukf.desk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String pickedText;
    private Date pickedDate;

    private TimePickerDialog open(boolean showTime) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new TimePickerDialog(activity, (text, date) -> {
            pickedText = text;
            pickedDate = date;
        }, "2000-01-01 00:00:00", "2050-12-31 00:00:00", true, true, true, showTime, showTime,
                showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", "选择日期");
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.time_picker_ok).performClick();
    }

    @Test
    public void confirmingHandsBackThePreselectedTimeToTheMinute() throws Exception {
        TimePickerDialog picker = open(true);
        picker.setSelectedDate(format.parse("2024-02-29 13:45:30"));
        picker.show();
        confirm();

        assertEquals("2024-02-29 13:45", pickedText);
        assertEquals(format.parse("2024-02-29 13:45:00"), pickedDate);
    }

    @Test
    public void aDateOnlyPickerGivesMidnightAndATimeOutsideTheRangeIsClamped() throws Exception {
        TimePickerDialog picker = open(false);
        picker.setSelectedDate(format.parse("2060-06-01 08:30:00"));
        picker.showPicker();
        confirm();

        assertEquals("2050-12-31", pickedText);
        assertEquals(format.parse("2050-12-31 00:00:00"), pickedDate);
    }

    /** The item the wheel draws in its middle at full size, once it stands still there; null while it moves. */
    private static String settled(PickerView wheel) {
        String[] middle = new String[1];
        wheel.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (middle[0] == null && Math.abs(paint.getTextSize() - wheel.getHeight() / 9f) < 0.001f) {
                    middle[0] = text;
                }
            }
        });
        return middle[0];
    }

    @Test
    public void draggingTheMonthWheelKeepsTheChosenDay() throws Exception {
        TimePickerDialog picker = open(false);
        picker.setSelectedDate(format.parse("2024-01-20 00:00:00"));
        picker.show();
        PickerView month = ShadowDialog.getLatestDialog().findViewById(R.id.time_picker_month);
        waitFor(() -> "01".equals(settled(month)));
        // a finger drags the month wheel up by more than half a row: February settles in the middle
        float y = month.getHeight() / 2f;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - month.getHeight() / 7f, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - month.getHeight() / 7f, 0));
        waitFor(() -> "02".equals(settled(month)));
        confirm();

        assertEquals("2024-02-20", pickedText);
    }
}
