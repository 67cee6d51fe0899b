package com.qiyukf.desk.ui.worksheet.activity;

import static com.qiyukf.desk.ui.worksheet.activity.WorksheetTestSupport.detailIntent;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

/**
 * Worksheet detail, its customer tab with its SMS and reply as the program opens them, against the stand-ins:
 * the detail tab shows the sheet and its flow history, the customer tab the customer, and a reply sent from the reply screen
 * lands in that history.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetDetailTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
    }

    @Test
    public void detailShowsTheSheetAndAReplyLandsInItsHistory() throws Exception {
        logIn();
        Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8001)).setup().get();
        // the "详情" tab draws the sheet once /worksheet/api/sheet/get answers.
        waitFor(() -> {
            TextView title = detail.findViewById(R.id.work_sheet_info_title);
            return title != null && "退货申请".contentEquals(title.getText());
        });
        assertEquals("工单详情", ((TextView) detail.findViewById(R.id.action_bar_title)).getText().toString());
        // the "基本信息" tab's customer field names the sheet's customer
        waitFor(() -> start.DeskTestSupport.withText(detail.findViewById(R.id.vp_container), "关联客户") != null);
        assertEquals("张三", ((TextView) ((android.view.ViewGroup) start.DeskTestSupport.withText(detail.findViewById(R.id.vp_container), "关联客户").getParent()).getChildAt(1)).getText().toString());
        // a tap on the "客户资料" tab's word shows the customer tab, with the sheet's customer
        start.DeskTestSupport.layout(detail);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(detail.findViewById(R.id.pager_tab_view), "客户资料"));
        View info = detail.findViewById(R.id.ll_work_sheet_userinfo_container);
        waitFor(() -> { ((ViewPager) detail.findViewById(R.id.vp_container)).computeScroll(); start.DeskTestSupport.layout(detail);
            return info.getGlobalVisibleRect(new android.graphics.Rect()) && start.DeskTestSupport.withText(info, "张三") != null; });
        // the customer's tags stand apart, their words readable on each tag's own colour
        waitFor(() -> start.DeskTestSupport.withText(detail.findViewById(R.id.ll_work_sheet_userinfo_container), "老客户") != null);
        for (String tag : new String[]{"重要客户", "老客户"}) {
            TextView label = (TextView) start.DeskTestSupport.withText(detail.findViewById(R.id.ll_work_sheet_userinfo_container), tag);
            int under = ((android.graphics.drawable.GradientDrawable) label.getBackground()).getColor().getDefaultColor();
            assertTrue(tag, WorkSheetFieldsTest.contrast(label.getCurrentTextColor(), under) >= 4.5 && ((View) label.getParent()).getPaddingStart() > 0);
        }
        // the customer's first session is the earliest of theirs in the data
        waitFor(() -> start.DeskTestSupport.text(detail.findViewById(R.id.ll_work_sheet_userinfo_container)).contains("首次会话时间|" + util2.TimeUtil.formatShortTime(1700000000000L)));
        // the phone row (the corp's short-message service, the customer authority) sends a template SMS; other rows have no icons
        android.widget.LinearLayout rows = detail.findViewById(R.id.ll_work_sheet_userinfo_container);
        assertFalse(rows.getChildAt(2).findViewById(R.id.iv_history_layout_message).isShown()); // 邮箱
        start.DeskTestSupport.layout(detail);
        assertEquals(0, start.DeskTestSupport.withText(rows.getChildAt(2), "短信").getWidth()); // no word without its key
        int[] keys = new int[2]; // the SMS and call keys show apart, each with its word whole beside its mark
        for (int i = 0; i < 2; i++) {
            android.widget.ImageView key = rows.getChildAt(1).findViewById(i == 0 ? R.id.iv_history_layout_message : R.id.iv_history_layout_call);
            keys[i] = ((android.graphics.drawable.GradientDrawable) key.getDrawable()).getColor().getDefaultColor();
            TextView word = (TextView) start.DeskTestSupport.withText(rows.getChildAt(1), i == 0 ? "短信" : "呼叫");
            assertTrue(word.isShown() && word.getWidth() > 0 && word.getLineCount() == 1 && word.getLayout().getEllipsisCount(0) == 0);
        }
        assertTrue(keys[0] != keys[1]);
        // a tap on 呼叫 offers to call the customer; a tap on 短信 (电话) opens the SMS
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(rows.getChildAt(1), "呼叫"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && ((TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("是否呼叫"));
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("13900000001", next(detail, com.qiyukf.desk.ui.main.staff.activity.CallingActivity.class).getStringExtra("CALL_NUMBER_TAG"));
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(start.DeskTestSupport.withText(rows.getChildAt(1), "短信"));
        WorkSheetSendMsgActivity sms = Robolectric.buildActivity(WorkSheetSendMsgActivity.class, next(detail, WorkSheetSendMsgActivity.class)).setup().get();
        assertEquals("工单模版消息", title(sms));
        com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.shows(sms.findViewById(R.id.template_text), "请选择模板"); // the picker's control
        sms.findViewById(R.id.layout_template_button).performClick();
        Intent toTemplates = next(sms, WorkSheetSendMsgTemplateActivity.class);
        WorkSheetSendMsgTemplateActivity templates = Robolectric.buildActivity(WorkSheetSendMsgTemplateActivity.class, toTemplates).setup().get();
        assertEquals("选择模版", title(templates));
        ListView templateList = templates.findViewById(R.id.plv_search_work_sheet_list_template);
        waitFor(() -> templateList.getAdapter().getCount() > 0);
        templateList.performItemClick(null, 0, 0);
        shadowOf(sms).receiveResult(toTemplates, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        ArrayList<View> send = new ArrayList<>();
        sms.getWindow().getDecorView().findViewsWithText(send, "提交", View.FIND_VIEWS_WITH_TEXT);
        send.get(0).performClick();
        waitFor(sms::isFinishing);
        JsonArray sent = ApiStandIn.use().corps.get("demo").getAsJsonArray("smsSent");
        assertEquals(81, sent.remove(sent.size() - 1).getAsJsonObject().get("templateId").getAsLong());

        // the reply screen uploads its pictures, posts /worksheet/api/sheet/reply with them and closes with OK.
        Intent replyIntent = new Intent().putExtra("worksheetId", 8001L);
        String image = new java.io.File("src/main/res/drawable-xhdpi/action_bar_more_icon.png").getAbsolutePath();
        android.os.Bundle state = new android.os.Bundle();
        state.putStringArrayList("editor_images", new ArrayList<>(java.util.Arrays.asList(image, new java.io.File("src/main/res/drawable-xhdpi/admin_page_main.png").getAbsolutePath())));
        WorkSheetReplyActivity reply = Robolectric.buildActivity(WorkSheetReplyActivity.class, replyIntent).setup(state).get();
        start.DeskTestSupport.layout(reply);
        android.widget.GridView pictures = reply.findViewById(R.id.worksheet_base_image_grid);
        // a picture opens the preview, whose key 删除 (a tap on the word) takes it off the reply
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        Intent toPreview = next(reply, WorkSheetImagePreviewActivity.class);
        WorkSheetImagePreviewActivity preview = Robolectric.buildActivity(WorkSheetImagePreviewActivity.class, toPreview).setup().get();
        start.DeskTestSupport.layout(preview);
        View delete = start.DeskTestSupport.withText(preview.findViewById(R.id.worksheet_image_toolbar), "删除");
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(delete);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        shadowOf(reply).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // the picture left and the add tile stand side by side in the grid's row
        start.DeskTestSupport.layout(reply);
        assertTrue(pictures.getChildCount() == 2 && pictures.getChildAt(1).getLeft() > pictures.getChildAt(0).getLeft());
        ((EditText) reply.findViewById(R.id.worksheet_base_edit)).setText("已联系客户处理");
        reply.findViewById(R.id.worksheet_base_submit).performClick();
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        JsonArray records = ApiStandIn.byId(ApiStandIn.rows(ApiStandIn.use().corps.get("demo"), "worksheets"), 8001).getAsJsonArray("history");
        assertEquals("action_bar_more_icon.png", records.get(records.size() - 1).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());

        // a new detail shows the reply in the flow history, with what kind of reply it was.
        Activity again = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8001)).setup().get();
        waitFor(() -> {
            ListView history = again.findViewById(R.id.work_sheet_info_list);
            if (history != null) {
                history.setSelection(history.getCount() - 1); // scrolls past the sheet's fields
            }
            TextView comment = again.findViewById(R.id.ftvComment);
            return comment != null && comment.isShown() && comment.getText().toString().contains("已联系客户处理");
        });
        assertEquals("坐席一 补充了信息 （立即回复）：已联系客户处理", ((TextView) again.findViewById(R.id.ftvComment)).getText().toString());
        View row = again.findViewById(R.id.ftvComment); // the reply's row shows its file
        while (row.getParent() != again.findViewById(R.id.work_sheet_info_list)) {
            row = (View) row.getParent();
        }
        assertTrue(start.DeskTestSupport.withText(row, "附件（1）").isShown());
        // its tile is the picture, which opens as a picture in the preview
        ((ViewGroup) ((ViewGroup) start.DeskTestSupport.withText(row, "附件（1）").getParent()).getChildAt(0)).getChildAt(0).performClick();
        WorkSheetImagePreviewActivity shown = Robolectric.buildActivity(WorkSheetImagePreviewActivity.class, next(again, WorkSheetImagePreviewActivity.class)).setup().get();
        start.DeskTestSupport.layout(shown);
        assertTrue(shown.findViewById(R.id.worksheet_image_view).isShown());

        // a sheet made in a session (8002, in 李四's 7002) shows that session's messages under 咨询记录
        Activity fromSession = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8002)).setup().get();
        waitFor(() -> fromSession.findViewById(R.id.ysf_message_list_view) != null);
        ((ViewPager) fromSession.findViewById(R.id.vp_container)).setCurrentItem(3, false);
        waitFor(() -> {
            start.DeskTestSupport.layout(fromSession);
            View said = start.DeskTestSupport.withText(fromSession.findViewById(R.id.ysf_message_list_view), "谢谢，问题解决了");
            return said != null && said.isShown() && said.getWidth() > 0;
        });

        // opened from the list (8002, then 8001), the next-sheet key shows; a tap on it shows 8001, made in no session: no chat under 咨询记录
        Intent fromList = detailIntent(8002);
        app.worksheet.model.WorkSheetItemPage page = (app.worksheet.model.WorkSheetItemPage) fromList.getSerializableExtra("EXTRA_LOAD_MORD_DATA");
        page.getItems().add(new com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem());
        page.getItems().get(1).setId(8001);
        page.setNeedNextBtn(true);
        Activity listed = Robolectric.buildActivity(WorkSheetDetailActivity.class, fromList).setup().get();
        waitFor(() -> listed.findViewById(R.id.ysf_message_list_view) != null);
        start.DeskTestSupport.layout(listed);
        assertTrue(listed.findViewById(R.id.dcv_next_worksheet).isShown());
        listed.findViewById(R.id.dcv_next_worksheet).performClick();
        waitFor(() -> { ((ViewPager) listed.findViewById(R.id.vp_container)).setCurrentItem(3, false); start.DeskTestSupport.layout(listed);
            return start.DeskTestSupport.withText(listed.findViewById(R.id.vp_container), "退货申请") != null
                    && start.DeskTestSupport.withText(listed.findViewById(R.id.vp_container), "暂无咨询记录") != null; });
        assertEquals(null, listed.findViewById(R.id.ysf_message_list_view));
    }

    @Test
    public void aLinkInTheSheetOrItsHistoryOpens() throws Exception {
        // the sheet's content and a history comment are rich text (HTML) from the web console, each ending in a link
        com.google.gson.JsonObject sheet = com.google.gson.JsonParser.parseString("{\"id\": 8950, \"title\": \"链接工单\","
                + " \"content\": \"<p>详见<a href='https://help.invalid/ws'>帮助中心</a></p>\", \"status\": 0, \"priority\": 5,"
                + " \"userId\": 5001, \"staffId\": 2001, \"groupId\": 301, \"createTime\": 1700000300000, \"history\": [{\"createTime\":"
                + " 1700000400000, \"staff\": \"坐席一\", \"action\": 5, \"notation\": \"立即回复\", \"comment\": \"请看<a href='https://help.invalid/c'>处理指南</a>\"}]}").getAsJsonObject();
        ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").add(sheet);
        try {
            logIn();
            Activity detail = Robolectric.buildActivity(WorkSheetDetailActivity.class, detailIntent(8950)).setup().get();
            waitFor(() -> {
                start.DeskTestSupport.layout(detail);
                TextView comment = detail.findViewById(R.id.ftvComment);
                return comment != null && comment.isShown() && comment.getText().toString().endsWith("请看处理指南");
            });
            // a tap on the link (the end of its line) opens it
            TextView content = detail.findViewById(R.id.work_sheet_info_content);
            assertEquals("详见帮助中心", content.getText().toString());
            com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(content);
            assertEquals("https://help.invalid/ws", next(detail, com.qiyukf.desk.ui.main.BrowserActivity.class).getStringExtra("url"));
            com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(detail.findViewById(R.id.ftvComment));
            assertEquals("https://help.invalid/c", next(detail, com.qiyukf.desk.ui.main.BrowserActivity.class).getStringExtra("url"));
        } finally {
            ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").remove(sheet);
        }
    }
}
