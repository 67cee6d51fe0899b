package com.qiyukf.desk.ui.worksheet.activity;

import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.qiyukf.desk.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import http.ApiStandIn;
import im.ImStandIn;

/** The texts an agent sends about a sheet: an SMS from a template and a common reply picked by title. */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetMessagesTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @Test
    public void anSmsGoesOutFromAChosenTemplate() throws Exception {
        logIn();
        // as the customer tab starts it (WorkSheetSendMsgActivity.start, with the customer's id)
        Intent intent = new Intent().putExtra("work_sheet_id", 5001L);
        WorkSheetSendMsgActivity sms = Robolectric.buildActivity(WorkSheetSendMsgActivity.class, intent).setup().get();
        sms.findViewById(R.id.layout_template_button).performClick();
        Intent toTemplates = shadowOf(sms).getNextStartedActivity();
        // a template with a variable is filled in, then the plain one is chosen: that value must not go out with it
        shadowOf(sms).receiveResult(toTemplates, Activity.RESULT_OK, new Intent().putExtra("result", new com.google.gson.Gson().fromJson(
                "{'id': 82, 'content': '尊敬的%s'}", com.qiyukf.rpcinterface.response.worksheet.WorkSheetMsgTemplate.WorkSheetMsgTemplateItem.class)));
        ((EditText) sms.findViewById(R.id.et_variables_content)).setText("王先生");
        WorkSheetSendMsgTemplateActivity templates = Robolectric.buildActivity(WorkSheetSendMsgTemplateActivity.class, toTemplates).setup().get();
        ListView list = templates.findViewById(R.id.plv_search_work_sheet_list_template);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        shadowOf(sms).receiveResult(toTemplates, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        assertEquals("您的工单已受理，请耐心等待。", ((TextView) sms.findViewById(R.id.template_text)).getText().toString());

        JsonArray sent = ApiStandIn.rows(ApiStandIn.use().corps.get("demo"), "smsSent");
        int before = sent.size();
        ArrayList<View> submit = new ArrayList<>();
        sms.getWindow().getDecorView().findViewsWithText(submit, "提交", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        waitFor(sms::isFinishing);
        assertEquals(before + 1, sent.size());
        assertEquals(81, sent.get(before).getAsJsonObject().get("templateId").getAsInt());
        assertEquals(0, sent.get(before).getAsJsonObject().getAsJsonArray("variables").size());
    }

    @Test
    public void aCommonReplyIsFoundByTitleAndHandedBack() throws Exception {
        logIn();
        Intent intent = new Intent().putExtra(WorkSheetPrereplyActivity.Launcher.getExtraKey(), 8001L);
        WorkSheetPrereplyActivity prereply = Robolectric.buildActivity(WorkSheetPrereplyActivity.class, intent).setup().get();
        start.DeskTestSupport.layout(prereply); // the search box takes the row; the list of all replies has its heading
        assertTrue(prereply.findViewById(R.id.et_search_work_sheet_pre).getWidth() > 540);
        assertEquals("全部常用回复", ((TextView) prereply.findViewById(R.id.tv_prereply_tip)).getText().toString());
        EditText search = prereply.findViewById(R.id.et_search_work_sheet_pre);
        search.setText("受理");
        // beside typed words the clear key shows its word 清除, and a tap on the word empties the box
        start.DeskTestSupport.layout(prereply);
        TextView clear = (TextView) start.DeskTestSupport.withText((View) prereply.findViewById(R.id.iv_search_clear_pre).getParent(), "清除");
        assertTrue(clear.isShown() && clear.getWidth() > 0 && clear.getLineCount() == 1 && clear.getLayout().getEllipsisCount(0) == 0);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(clear);
        waitFor(() -> search.getText().length() == 0);
        search.setText("受理");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = prereply.findViewById(R.id.plv_search_work_sheet_list_pre);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        waitFor(prereply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(prereply).getResultCode());
        assertEquals("您好，您的工单已受理，我们会尽快处理。", shadowOf(prereply).getResultIntent().getStringExtra("result"));
    }
}
