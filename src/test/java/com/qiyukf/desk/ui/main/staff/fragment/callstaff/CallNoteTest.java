package com.qiyukf.desk.ui.main.staff.fragment.callstaff;

import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.loginToCallTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

    @Test
    public void theRemarkIsWrittenInTheTemplateAndSaved() throws Exception {
        DeskActivity desk = loginToCallTab();
        CallRecordDetailStarterKt.startCallRecordDetail(desk, 10001, false);
        CallRecordDetail detail = open(desk, CallRecordDetail.class);
        TextView template = detail.findViewById(R.id.tv_server_note_template_select_scope);
        waitFor(() -> "通用小记".contentEquals(template.getText()));

        detail.findViewById(R.id.tv_server_note_template_edit).performClick();
        Intent toEdit = next(detail, CallRecordServerNoteTemplateEditActivity.class);
        CallRecordServerNoteTemplateEditActivity edit = Robolectric.buildActivity(CallRecordServerNoteTemplateEditActivity.class, toEdit).setup().get();
        RecyclerView fields = edit.findViewById(R.id.rv_server_note_list);
        waitFor(() -> fields.getAdapter().getItemCount() == 4);
        layout(fields);
        // the remark (-2, the third field) is written in the text editor
        View row = withText(fields, "备注");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent toText = next(edit, WorkSheetCustomTextEditActivity.class);
        WorkSheetCustomTextEditActivity text = Robolectric.buildActivity(WorkSheetCustomTextEditActivity.class, toText).setup().get();
        ((EditText) text.findViewById(R.id.edit_text)).setText("客户要求周五回电");
        withText(text.getWindow().getDecorView(), text.getString(R.string.complete)).performClick();
        shadowOf(edit).receiveResult(toText, Activity.RESULT_OK, shadowOf(text).getResultIntent());

        edit.findViewById(R.id.btn_save_and_apply).performClick();
        waitFor(edit::isFinishing);
        assertEquals("客户要求周五回电", record.get("description").getAsString());
        // back on the detail, the note is loaded again with the remark
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> withText(detail.findViewById(R.id.crmcustom_call_record_edit), "客户要求周五回电") != null);
    }
}
