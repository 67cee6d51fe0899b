package com.qiyukf.desk.widget.timepicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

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
}
