package com.qiyukf.desk.ui.main.staff.fragment.callstaff;

import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.loginToCallTab;
import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.pickToday;
import static com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordDetail;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordServiceNoteActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordServerNoteTemplateEditActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetCustomTextEditActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.crypto.TextUtil;
import http.ApiStandIn;
import http.CallRoutes;
import im.ImStandIn;

/** A call record's worksheets and calls (each call's figures under their labels), and its service note, edited in its template from the record's detail (reached from the call records page) and saved. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallNoteTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        api = ApiStandIn.use();
    }

    @Test
    public void theRemarkIsWrittenInTheTemplateAndSaved() throws Exception {
        DeskActivity desk = loginToCallTab();
        // 李四 carries the tag 重要客户
        JsonArray tagIds = new JsonArray();
        tagIds.add(21);
        ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("customers"), 5002).add("tagIds", tagIds);
        // a call of its own, reached from the call records page: its detail shows the service note
        CallRoutes.callIn(api, "demo", "agent", "13900000002"); // 李四
        CallRoutes.hangUp(api, "demo", "agent", 0);
        tab(desk, "通话记录");
        pickToday(desk, CallRecordFragment.class, R.id.emptyText, TextUtil.maskMiddle("13900000002")).findViewById(R.id.iv_call_record_detail).performClick();
        Intent toDetail = next(desk, CallRecordDetail.class);
        JsonObject record = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callRecords"), toDetail.getLongExtra("CALL_RECORD_DETAIL_ID_TAG", 0));
        record.addProperty("description", "");
        CallRecordDetail detail = Robolectric.buildActivity(CallRecordDetail.class, toDetail).setup().get();
        assertEquals("通话记录详情", title(detail));
        TextView template = detail.findViewById(R.id.tv_server_note_template_select_scope);
        waitFor(() -> "通用小记".contentEquals(template.getText()));
        // the customer's worksheets, 8002 and 8003, under 工单记录
        View sheets = detail.findViewById(R.id.ll_call_record_detail_worksheet_parent);
        waitFor(() -> { layout(detail); return withText(sheets, "发票补开") != null && withText(sheets, "报销审批") != null; });
        assertTrue(withText(sheets, "8003").isShown() && withText(sheets, "报销审批").getWidth() > 0);
        // the customer's name opens its edit, whose input takes the screen's width
        detail.findViewById(R.id.cl_call_reord_visitor).performClick();
        Activity name = Robolectric.buildActivity(com.qiyukf.desk.ui.main.staff.activity.UpdateUseActivity.class, next(detail, com.qiyukf.desk.ui.main.staff.activity.UpdateUseActivity.class)).setup().get();
        layout(name);
        assertEquals(1080, name.findViewById(R.id.id_user_info_et).getWidth());
        // a row under 呼叫记录 opens that call's service note: each figure under its label
        ViewGroup calls = detail.findViewById(R.id.ll_call_record_detail_call_parent);
        waitFor(() -> calls.getChildCount() > 0 && calls.getChildAt(0).hasOnClickListeners());
        calls.getChildAt(0).performClick();
        Intent toNote = next(detail, CallRecordServiceNoteActivity.class);
        // a remark of many lines, a line a follow-up, makes the note longer than the screen
        StringBuilder remark = new StringBuilder("回访记录");
        for (int visit = 1; visit <= 15; visit++) {
            remark.append("\n第").append(visit).append("次：未接通");
        }
        ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callRecords"), toNote.getLongExtra("CALL_RECORD_ITEM_DATA", 0)).addProperty("description", remark.toString());
        CallRecordServiceNoteActivity note = Robolectric.buildActivity(CallRecordServiceNoteActivity.class, toNote).setup().get();
        View callId = note.findViewById(R.id.cl_call_service_id);
        waitFor(() -> text(callId).endsWith(String.valueOf(toNote.getLongExtra("CALL_RECORD_ITEM_DATA", 0))));
        layout(note);
        assertTrue(text(callId), text(callId).startsWith("|通话ID|") && withText(callId, "通话ID").getWidth() > 0);
        assertTrue(text(note.findViewById(R.id.cl_call_service_staff)).startsWith("|服务客服|坐席一"));
        // the note's last field, 回访结果, lies whole on the screen once scrolled to
        ViewGroup noteFields = note.findViewById(R.id.call_record_detail_custom_fields_view);
        waitFor(() -> withText(noteFields, "回访结果") != null);
        layout(note);
        TextView last = noteFields.getChildAt(noteFields.getChildCount() - 1).findViewById(R.id.tv_copy_value);
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        assertTrue("回访结果 value " + last.getHeight() + " px of " + last.getLayout().getHeight() + " at y " + at[1], last.getHeight() >= last.getLayout().getHeight() && at[1] >= 0 && at[1] + last.getHeight() <= 1920);

        detail.findViewById(R.id.tv_server_note_template_edit).performClick();
        Intent toEdit = next(detail, CallRecordServerNoteTemplateEditActivity.class);
        CallRecordServerNoteTemplateEditActivity edit = Robolectric.buildActivity(CallRecordServerNoteTemplateEditActivity.class, toEdit).setup().get();
        assertEquals("服务小记", title(edit));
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
        // the customer's tag shows once, not again for the reload
        ViewGroup tags = detail.findViewById(R.id.ll_call_record_detail_tagParent);
        int shown = 0;
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown += withText(tags.getChildAt(i), "重要客户") != null ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
