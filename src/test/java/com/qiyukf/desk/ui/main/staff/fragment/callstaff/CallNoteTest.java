package com.qiyukf.desk.ui.main.staff.fragment.callstaff;

import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.loginToCallTab;
import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.started;
import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordDetail;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordDetailStarterKt;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordServerNoteTemplateEditActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import http.ApiStandIn;
import im.ImStandIn;

/** E10: a call record's service note, edited in its template from the record's detail and saved. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallNoteTest {

    private static JsonObject record;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        record = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("callRecords"), 10001);
    }

    @Before
    public void noNoteYet() {
        record.addProperty("description", "");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theRemarkIsWrittenInTheTemplateAndSaved() throws Exception {
        DeskActivity desk = loginToCallTab();
        CallRecordDetailStarterKt.startCallRecordDetail(desk, 10001, false);
        CallRecordDetail detail = Robolectric.buildActivity(CallRecordDetail.class, started(desk, CallRecordDetail.class)).setup().get();
        TextView template = detail.findViewById(R.id.tv_server_note_template_select_scope);
        waitFor(() -> "通用小记".contentEquals(template.getText()));

        detail.findViewById(R.id.tv_server_note_template_edit).performClick();
        Intent toEdit = started(detail, CallRecordServerNoteTemplateEditActivity.class);
        CallRecordServerNoteTemplateEditActivity edit = Robolectric.buildActivity(CallRecordServerNoteTemplateEditActivity.class, toEdit).setup().get();
        RecyclerView fields = edit.findViewById(R.id.rv_server_note_list);
        waitFor(() -> fields.getAdapter().getItemCount() == 4);
        fields.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fields.layout(0, 0, 1080, 1920);
        // the remark (-2, the third field) is written in the text editor
        View row = find(fields, "备注");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent toText = started(edit, WorkSheetCustomTextEditActivity.class);
        WorkSheetCustomTextEditActivity text = Robolectric.buildActivity(WorkSheetCustomTextEditActivity.class, toText).setup().get();
        ((EditText) text.findViewById(R.id.edit_text)).setText("客户要求周五回电");
        find(text.getWindow().getDecorView(), text.getString(R.string.complete)).performClick();
        shadowOf(edit).receiveResult(toText, Activity.RESULT_OK, shadowOf(text).getResultIntent());

        edit.findViewById(R.id.btn_save_and_apply).performClick();
        waitFor(edit::isFinishing);
        assertEquals("客户要求周五回电", record.get("description").getAsString());
        // back on the detail, the note is loaded again with the remark
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> find(detail.findViewById(R.id.crmcustom_call_record_edit), "客户要求周五回电") != null);
    }
}
