package com.qiyukf.desk.ui.main.staff.activity;

import static com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest.loginToDesk;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest;
import com.qiyukf.desk.ui.chat.activity.info.RemarkActivity;
import com.qiyukf.desk.ui.chat.activity.info.SessionOtherInfoActivity;
import com.qiyukf.desk.ui.chat.activity.info.SessionServiceAllActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.SelectModifySheetCategoryActivity;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.fragment.online.OnlineSessionsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * A past session read from the records (MessageHistoryActivity, GET /chat/api/message/list) and
 * the customer's info screen it opens (SessionUserInfoActivity), with an earlier session's other
 * info (SessionOtherInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ChatSessionActionsTest.startStandIns();
    }

    @Test
    public void aRecordOpensItsMessagesAndTheCustomersInfo() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn im = OnlineSessionsTest.im;
        im.visitorSays(im.startSession("kefu_2001", 5002).id, "上次的订单查到了吗");
        ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        waitFor(() -> { layout(desk); return rowWith(records, "李四") >= 0; });
        clickable(records.getChildAt(rowWith(records, "李四"))).performClick();

        MessageHistoryActivity history = open(desk, MessageHistoryActivity.class);
        assertEquals("历史消息", title(history));
        // the past session's messages fill the screen
        ListView messages = history.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> { layout(history); return rowWith(messages, "上次的订单查到了吗") >= 0; });
        assertTrue(messages.getHeight() > 1500);
        assertTrue(messages.getChildAt(rowWith(messages, "上次的订单查到了吗")).getHeight() > 0);
        // the record's translation marks the visitor's words
        ArrayList<View> translate = new ArrayList<>();
        history.getWindow().getDecorView().findViewsWithText(translate, "翻译", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        translate.get(0).performClick();
        waitFor(() -> { layout(history); return text(messages).contains("(zh) 上次的订单查到了吗"); });

        more(history);
        SessionUserInfoActivity info = open(history, SessionUserInfoActivity.class);
        waitFor(() -> { layout(info); return text(info.getWindow().getDecorView()).contains("13900000002"); });
        // the customer's worksheets, 8002 and 8003
        ViewGroup sheets = info.findViewById(R.id.label_work_container);
        waitFor(() -> { layout(info); return text(sheets).contains("发票补开") && text(sheets).contains("报销审批"); });
        assertTrue(withText(sheets, "8003").isShown() && withText(sheets, "报销审批").getWidth() > 0);

        // an earlier session of the customer's history, and its other info (更多)
        waitFor(() -> { layout(info); return withText(info.getWindow().getDecorView(), "已解决") != null; });
        assertTrue(statusWordsRead(info.getWindow().getDecorView()) > 0);
        clickable((View) withText(info.getWindow().getDecorView(), "已解决").getParent()).performClick();
        MessageHistoryActivity earlier = open(info, MessageHistoryActivity.class);
        more(earlier);
        SessionOtherInfoActivity other = open(earlier, SessionOtherInfoActivity.class);
        assertEquals("更多", title(other));
        layout(other);
        for (int id : new int[]{R.id.sessionId, R.id.staffName, R.id.category, R.id.startTime, R.id.endTime, R.id.status, R.id.name, R.id.address}) {
            TextView value = other.findViewById(id);
            assertTrue(value.getText().length() > 0 && value.getWidth() > 0 && value.getHeight() > 0);
        }
        TextView staff = other.findViewById(R.id.staffName);
        assertTrue(((View) staff.getParent()).performLongClick()); // a long press on the value is one on its row
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) other.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(staff.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView remark = other.findViewById(R.id.user_setting);
        assertTrue(remark.getText().length() > 0 && remark.getWidth() > 0);
        remark.performClick();
        assertTrue(started(other, RemarkActivity.class));
    }

    /** A customer with no worksheets (赵小红) is told so in the 工单 section. */
    @Test
    public void aCustomerWithoutWorksheetsSeesNone() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = OnlineSessionsTest.im.startSession("kefu_2001", 5004);
        SessionUserInfoActivity.launch(desk, session.id, "", "更多");
        SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
        ViewGroup sheets = info.findViewById(R.id.label_work_container);
        waitFor(() -> { layout(info); return withText(sheets, "暂无记录") != null; });
        assertTrue(withText(sheets, "暂无记录").isShown() && withText(sheets, "暂无记录").getWidth() > 0);
        // 终端: the channel the app names from the session's platform (24: xiaohongshu)
        OnlineSessionsTest.shows(info.findViewById(R.id.tv_terminal), "来自小红书");
    }

    /** A web visitor on a phone's browser shows the H5 mark, not the computer's. */
    @Test
    public void aPhoneBrowserShowsTheH5Mark() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = OnlineSessionsTest.im.startSession("kefu_2001", 5004);
        JsonObject stored = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), session.id);
        stored.addProperty("fromType", "web");
        stored.addProperty("userAgent", "Mozilla/5.0 (Linux; Android 10; SM-G960F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.99 Mobile Safari/537.36");
        SessionUserInfoActivity.launch(desk, session.id, "", "更多");
        SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
        waitFor(() -> String.valueOf(session.id).contentEquals(((TextView) info.findViewById(R.id.tv_session_id)).getText()));
        android.widget.ImageView mark = info.findViewById(R.id.iv_platform);
        assertEquals(R.drawable.ic_terminal_h5_icon, org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** A closed session from baidu, where no session is started again, still tells when it closed. */
    @Test
    public void aClosedBaiduSessionShowsItsCloseTime() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = OnlineSessionsTest.im.startSession("kefu_2001", 5004);
        JsonObject stored = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), session.id);
        stored.addProperty("fromType", "10"); // baidu
        stored.addProperty("closeTime", 1699990600000L);
        SessionUserInfoActivity.launch(desk, session.id, "", "更多");
        SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
        waitFor(() -> { layout(info); return String.valueOf(session.id).contentEquals(((TextView) info.findViewById(R.id.tv_session_id)).getText()); });
        OnlineSessionsTest.shows(info.findViewById(R.id.tv_close_time), util2.TimeUtil.formatShortTime(1699990600000L));
    }

    /** A customer with more earlier sessions than the info screen lists (赵小红: six more) opens them all, to the list's end. */
    @Test
    public void moreEarlierSessionsOpenTheWholeHistory() throws Exception {
        DeskActivity desk = loginToDesk();
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        for (int i = 1; i <= 6; i++) {
            ApiStandIn.rows(corp, "sessions").add(JsonParser.parseString("{\"id\": " + ApiStandIn.nextId(corp)
                    + ", \"userId\": 5004, \"staffId\": 2001, \"startTime\": 169990000000" + i + ", \"description\": \"第" + i + "次咨询\"}"));
        }
        SessionUserInfoActivity.launch(desk, OnlineSessionsTest.im.startSession("kefu_2001", 5004).id, "", "更多");
        SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
        ViewGroup history = info.findViewById(R.id.second_session_container);
        waitFor(() -> { layout(info); return withText(history, "查看更多") != null; });
        ((View) withText(history, "查看更多").getParent()).performClick();
        SessionServiceAllActivity all = open(info, SessionServiceAllActivity.class);
        assertEquals("历史会话", title(all));
        ListView list = all.findViewById(R.id.listview);
        waitFor(() -> { layout(all); return rowWith(list, "第6次咨询") >= 0; });
        OnlineSessionsTest.shows(all.findViewById(R.id.footer_layout), "没有更多了");
    }

    /** The 标签 row shows the customer's tags (张三: two) and opens them on a screen of their own. */
    @Test
    public void theTagsRowOpensTheCustomersTags() throws Exception {
        DeskActivity desk = loginToDesk();
        SessionUserInfoActivity.launch(desk, OnlineSessionsTest.im.startSession("kefu_2001", 5001).id, "", "更多");
        SessionUserInfoActivity info = open(desk, SessionUserInfoActivity.class);
        ViewGroup row = info.findViewById(R.id.label_layout);
        waitFor(() -> { layout(info); return withText(row, "老客户") != null; });
        OnlineSessionsTest.shows(withText(row, "重要客户"), "重要客户");
        int[] first = new int[2], second = new int[2];
        withText(row, "重要客户").getLocationOnScreen(first);
        withText(row, "老客户").getLocationOnScreen(second);
        assertTrue(second[0] > first[0] + withText(row, "重要客户").getWidth()); // the tags stand apart
        noBlanks(row);
        OnlineSessionsTest.shows(info.findViewById(R.id.tv_address), "浙江 杭州"); // 地区: where the customer's IP lies
        row.performClick();
        UserTagActivity tags = open(info, UserTagActivity.class);
        layout(tags);
        for (String tag : new String[]{"重要客户", "老客户"}) {
            OnlineSessionsTest.shows(withText(tags.findViewById(R.id.id_user_tag_rv), tag), tag);
        }
        noBlanks(tags.findViewById(R.id.id_user_tag_rv));
    }

    /** No shown text within the view takes room without words (a tag's row holds its tag alone). */
    private static void noBlanks(View v) {
        assertFalse(v instanceof TextView && v.isShown() && v.getWidth() > 0 && ((TextView) v).length() == 0);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            noBlanks(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Each tab of the row shows its whole title on one line, apart from the others, within the screen's width. */
    public static void tabsReadApart(ViewGroup tabs) {
        View row = (View) tabs.getParent();
        int[] rowAt = new int[2];
        row.getLocationOnScreen(rowAt);
        int right = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tab_select_title);
            int[] at = new int[2];
            title.getLocationOnScreen(at);
            int left = at[0] - rowAt[0];
            assertTrue(title.getText() + " at " + left, title.getLineCount() == 1 && left > right + 20 && left + title.getWidth() <= row.getWidth());
            right = left + title.getWidth();
        }
    }

    /** A record's history holds the agent's reply too, and it and the customer's info name the agent who served. */
    @Test
    public void aRecordKeepsTheAgentsReplyAndNamesTheAgent() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = OnlineSessionsTest.im.startSession("kefu_2001", 5003);
        OnlineSessionsTest.im.visitorSays(session.id, "发票开了吗");
        ListView online = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(online, "发票开了吗") >= 0; });
        online.performItemClick(online.getChildAt(rowWith(online, "发票开了吗")), rowWith(online, "发票开了吗"), 0);
        VisitorMessageActivity chat = open(desk, VisitorMessageActivity.class);
        ((android.widget.EditText) chat.findViewById(R.id.msg_send_input_edit_text)).setText("已经开好了");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> session.messages.stream().anyMatch(m -> "已经开好了".equals(m.get(9))));

        ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        waitFor(() -> { layout(desk); return rowWith(records, "王五") >= 0; });
        clickable(records.getChildAt(rowWith(records, "王五"))).performClick();
        MessageHistoryActivity history = open(desk, MessageHistoryActivity.class);
        ListView messages = history.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> { layout(history); return rowWith(messages, "发票开了吗") >= 0 && rowWith(messages, "已经开好了") >= 0; });
        // it opens with the visitor's entry, once, and the agent who served it: nobody transferred it
        OnlineSessionsTest.shows(withText(messages, "用户进入"), null);
        assertEquals(1, text(messages).split("用户进入", -1).length - 1);
        OnlineSessionsTest.shows(withText(messages, "由 小一 接待"), "由 小一 接待");
        assertFalse(text(messages).contains("转接"));
        more(history);
        SessionUserInfoActivity info = open(history, SessionUserInfoActivity.class);
        waitFor(() -> { layout(info); return ((TextView) info.findViewById(R.id.tv_kefu_name)).getText().length() > 0; });
        OnlineSessionsTest.shows(info.findViewById(R.id.tv_kefu_name), "坐席一");
    }

    /** Each shown status word (a history row's 已解决, a worksheet's 受理中 …) reads on what it stands on, 4.5 to 1; returns how many show. */
    private static int statusWordsRead(View v) {
        int shown = 0;
        if (v.isShown() && (v.getId() == R.id.tvServiceState || v.getId() == R.id.tvServiceStatus || v.getId() == R.id.history_session_status_text)) {
            TextView word = (TextView) v;
            assertTrue(word.getText() + " reads", com.qiyukf.desk.ui.chat.activity.message.ChatLayoutTest.contrast(word, word.getCurrentTextColor()) >= 4.5);
            shown++;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown += statusWordsRead(((ViewGroup) v).getChildAt(i));
        }
        return shown;
    }

    /** Clicks the screen's last action-bar button (更多). */
    private static void more(Activity screen) {
        ViewGroup bar = screen.findViewById(screen.getResources().getIdentifier("action_bar_right_clickable_zone", "id", screen.getPackageName()));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    @Test
    public void theCustomerTabShowsAndEditsTheServiceNote() throws Exception {
        ImStandIn.Session[] started = {null};
        // the corp's embedded pages: an entry with no tabs of its own (no tabName, no iframeIdList) adds none
        ApiStandIn.use().corps.get("demo").add("iframes", JsonParser.parseString("{\"iframes\": [{\"key\": \"crm\"}]}"));
        VisitorMessageActivity chat = ChatSessionActionsTest.openChat(started, 5002, "帮我登记一下"); // 李四: no address
        ChatSessionActionsTest.menu(chat, 4);
        SessionMoreInfoActivity more = open(chat, SessionMoreInfoActivity.class);
        assertEquals("更多信息", title(more));
        // the customer's data shows though the session has no address; the corp's first template
        waitFor(() -> { layout(more); String shown = text(more.getWindow().getDecorView());
            return shown.contains("13900000002") && shown.contains("咨询记录") && shown.contains("订单号") && shown.contains("Windows 10-Chrome 58"); });
        tabsReadApart(more.findViewById(R.id.tab_layout)); // 客户资料 更多信息
        assertTrue(statusWordsRead(more.getWindow().getDecorView()) >= 2); // its history's 未解决 and its worksheets' 受理中
        // 设置 opens 页签排序, whose move keys read their words (上移 and 下移, none without its key); a tap on 上移 moves 更多信息 first
        more(more);
        SettingIFrameOrderActivity order = open(more, SettingIFrameOrderActivity.class);
        ViewGroup rows = order.findViewById(R.id.recycler_view);
        layout(order);
        assertEquals(0, withText(rows.getChildAt(0), "上移").getWidth());
        TextView up = (TextView) withText(rows.getChildAt(1), "上移");
        assertTrue(up.isShown() && up.getWidth() > 0 && up.getLineCount() == 1 && up.getLayout().getEllipsisCount(0) == 0);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(up);
        waitFor(() -> { layout(order); return withText(rows.getChildAt(0), "更多信息") != null; });
        // each row of 客户资料 names what its value is, left of it: the category shows under 咨询分类
        for (Object[] row : new Object[][]{{R.id.tv_session_record_detail_id, "会话ID"}, {R.id.tv_session_record_detail_staff_group, "咨询分类"},
                {R.id.tv_session_record_detail_visitor_phone, "手机"}, {R.id.tv_server_note_template_select_scope, "小记模板"}}) {
            View value = more.findViewById((int) row[0]), label = withText((View) value.getParent(), (String) row[1]);
            OnlineSessionsTest.shows(label, (String) row[1]);
            assertTrue(row[1] + " beside its value", label.getRight() <= value.getLeft() && label.getTop() == value.getTop());
        }

        more.findViewById(R.id.tv_server_note_template_edit).performClick();
        ServerNoteTemplateEditActivity edit = open(more, ServerNoteTemplateEditActivity.class);
        assertEquals("服务小记", title(edit));
        waitFor(() -> { layout(edit); return text(edit.getWindow().getDecorView()).contains("未解决"); });
        // an unclassified session's category row opens the category picker
        ((View) withText(edit.getWindow().getDecorView(), "咨询分类").getParent()).performClick();
        assertTrue(started(edit, SelectModifySheetCategoryActivity.class));

        edit.findViewById(R.id.btn_save_and_apply).performClick();
        JsonObject stored = ApiStandIn.byId(ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions"), started[0].id);
        waitFor(() -> stored.has("templateId") && stored.get("templateId").getAsInt() == 41);
    }
}
