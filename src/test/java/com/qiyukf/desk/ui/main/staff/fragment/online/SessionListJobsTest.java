package com.qiyukf.desk.ui.main.staff.fragment.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.listWith;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.actions.ChatAction;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.staff.activity.LeaveMessageFormDetailActivity;
import com.qiyukf.desk.ui.main.staff.activity.LeaveMessageMoreDetailActivity;
import com.qiyukf.desk.ui.main.staff.activity.LeaveMessageOtherInfoActivity;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.session.SessionManager2;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The session jobs of the online desk from the program's start against the stand-ins: clearing an
 * offline session and the offline and ended tabs' next pages, the records' filters, a leave
 * message's detail and status, read receipts, and the IM's notices on the in-session list
 * (cmds 71, 5, 11, 123, @-mentions, unread).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListJobsTest {

    static ImStandIn im;
    static ApiStandIn api;
    static JsonObject corp;

    @BeforeClass
    public static void startStandIns() throws Exception {
        im = ImStandIn.use();
        api = ApiStandIn.use();
        corp = api.corps.get("demo");
    }

    /** A customer of the test's own, with the name given. */
    static long customer(String name) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ApiStandIn.nextId(corp));
        c.addProperty("foreignId", "u-" + c.get("id"));
        c.addProperty("name", name);
        ApiStandIn.rows(corp, "customers").add(c);
        return c.get("id").getAsLong();
    }

    /** A session row of the agent's in the HTTP data, with the status given. */
    static JsonObject session(long userId, int status) {
        JsonObject s = new JsonObject();
        s.addProperty("id", ApiStandIn.nextId(corp));
        s.addProperty("userId", userId);
        s.addProperty("staffId", 2001);
        s.addProperty("status", status);
        s.addProperty("startTime", System.currentTimeMillis());
        s.addProperty("category", 0);
        s.addProperty("description", "");
        s.addProperty("fromType", "web");
        ApiStandIn.rows(corp, "sessions").add(s);
        return s;
    }

    @Test
    public void aClearedOfflineSessionStaysGoneWhenTheTabReloads() throws Exception {
        JsonObject cleared = session(customer("离线甲"), 4);
        JsonObject rated = session(customer("离线乙"), 4);
        JsonObject rating = new JsonObject(); // the visitor's rating (cmd 55) with its invite button
        rating.addProperty("id", ApiStandIn.nextId(corp));
        rating.add("sessionId", rated.get("id"));
        rating.add("time", rated.get("startTime"));
        rating.addProperty("fromUser", 1);
        rating.addProperty("type", "custom");
        rating.addProperty("content", "{\"cmd\": 55, \"sessionid\": " + rated.get("id") + ", \"satisfactionName\": \"满意\", \"enableInvitation\": 1}");
        ApiStandIn.rows(corp, "messages").add(rating);
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        ViewPager pager = desk.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> { layout(desk); return listWith(desk, "离线甲") != null && listWith(desk, "离线乙") != null; });

        // long press, 清除会话 -> cmd 6 for a session the HTTP data alone holds; the row goes
        ListView list = listWith(desk, "离线甲");
        int row = rowWith(list, "离线甲");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        ListView menu = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitFor(() -> { layout(desk); return rowWith(list, "离线甲") < 0 && cleared.has("cleared"); }); // the stand-in acks before it handles
        assertEquals(4, cleared.get("status").getAsInt());

        // the tab reloads (GET chat/api/session/online/new) with one gone offline since: the cleared one stays gone
        session(customer("离线丙"), 4);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        waitFor(() -> { layout(desk); return listWith(desk, "离线丙") != null; });
        assertTrue(rowWith(listWith(desk, "离线丙"), "离线乙") >= 0);
        assertEquals(-1, rowWith(listWith(desk, "离线丙"), "离线甲"));

        // it opens; its chat's picture action offers the sources, though no live session holds it
        ListView reloaded = listWith(desk, "离线乙");
        row = rowWith(reloaded, "离线乙");
        reloaded.performItemClick(reloaded.getChildAt(row), reloaded.getFirstVisiblePosition() + row, 0);
        VisitorMessageActivity chat = open(desk, VisitorMessageActivity.class);
        // its rating card's invite is refused as for an ended session, though no live session holds it
        waitFor(() -> { layout(chat); View card = withText(chat.getWindow().getDecorView(), "用户提交的服务评价为：满意");
            return card != null && card.getWidth() > 0 && chat.findViewById(R.id.qiyu_invite_btn).getWidth() > 0; });
        chat.findViewById(R.id.qiyu_invite_btn).performClick();
        waitFor(() -> "会话已结束，不能发送评价".equals(ShadowToast.getTextOfLatestToast())); // posted to the main thread
        chat.findViewById(R.id.msg_send_more_switch).performClick();
        layout(chat);
        GridView actions = (GridView) ((ViewGroup) chat.findViewById(R.id.action_vp)).getChildAt(0);
        int picture = 0;
        while (((ChatAction) actions.getAdapter().getItem(picture)).getTitleId() != R.string.input_panel_pic) {
            picture++;
        }
        actions.performItemClick(null, picture, picture);
        ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("拍照", sources.getAdapter().getItem(0));
    }

    /** Pulls the list down at its top as a finger does, past the pull layout's threshold. */
    static void pullDown(DeskActivity desk, ListView list) {
        list.setSelection(0);
        layout(desk);
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 900, 0));
    }

    /** Pulls the list up at its end as a finger does, past the pull layout's threshold. */
    static void pullUp(DeskActivity desk, ListView list) {
        list.setSelection(list.getCount() - 2); // the last row; its foot follows
        layout(desk);
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
        for (int y = 880; y >= 100; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 100, 0));
    }

    @Test
    public void theOfflineAndEndedTabsLoadTheirNextPageWhenPulledUp() throws Exception {
        long userId = customer("翻页甲");
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < 55; i++) {
            added.add(session(userId, 4));
            added.add(session(userId, 3));
        }
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            ViewPager pager = desk.findViewById(R.id.pager);
            for (int tab = 1; tab <= 2; tab++) {
                pager.setCurrentItem(tab);
                ListView list = desk.findViewById(tab == 1 ? R.id.sessionListView : R.id.closedListView);
                // a page of 50 (GET chat/api/session/online/new, offset 0) and the list's foot
                waitFor(() -> { layout(desk); return list.getCount() == 51; });
                // pulled up at its end, the next page (offset 50) joins it and the list comes back to its place
                pullUp(desk, list);
                waitFor(() -> { layout(desk); return list.getCount() > 56 && list.getTranslationY() == 0; });
            }
        } finally {
            added.forEach(s -> s.addProperty("cleared", true));
        }
    }

    @Test
    public void theRecordsOwnerAndTypeFiltersChooseTheSessions() throws Exception {
        session(customer("记录甲"), 3);
        session(customer("记录乙"), 3).addProperty("staffId", 2002);
        JsonObject robot = session(customer("记录丙"), 3);
        robot.addProperty("staffId", 0);
        robot.addProperty("type", 1);
        JsonObject authority = ApiStandIn.byId(ApiStandIn.rows(corp, "staff"), 2001).getAsJsonObject("authority");
        authority.addProperty("SESSION_ALL", 1); // the role that offers 所有记录
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
            ListView records = desk.findViewById(R.id.list_view);
            // my staff sessions of today (owner 1, type 0)
            waitFor(() -> { layout(desk); return rowWith(records, "记录甲") >= 0; });
            assertEquals(-1, rowWith(records, "记录乙"));
            assertEquals(-1, rowWith(records, "记录丙"));

            choose(desk, R.id.tv_owner_selector, "所有记录"); // owner 2
            waitFor(() -> { layout(desk); return rowWith(records, "记录乙") >= 0; });
            assertTrue(rowWith(records, "记录甲") >= 0);
            assertEquals(-1, rowWith(records, "记录丙"));

            choose(desk, R.id.tv_session_type_selector, "机器人会话"); // type 1
            waitFor(() -> { layout(desk); return rowWith(records, "记录丙") >= 0; });
            assertEquals(-1, rowWith(records, "记录甲"));
            assertEquals(-1, rowWith(records, "记录乙"));
        } finally {
            authority.remove("SESSION_ALL");
        }
    }

    @Test
    public void theSearchScopeFindsARecordByItsSessionId() throws Exception {
        JsonObject wanted = session(customer("范围乙"), 3);
        session(customer("范围甲"), 3);
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        waitFor(() -> { layout(desk); return rowWith(records, "范围甲") >= 0 && rowWith(records, "范围乙") >= 0; });

        // the scope (全部) opens the sheet of fields; its close key's word 关闭 shows whole and closes it; 会话ID is chosen
        android.app.Dialog[] sheet = {null};
        for (int opened = 0; opened < 2; opened++) {
            desk.findViewById(R.id.scope_text).performClick();
            waitFor(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing() && sheet[0].findViewById(R.id.lvFields) != null);
            layout(sheet[0].getWindow().getDecorView());
            TextView close = (TextView) withText(sheet[0].getWindow().getDecorView(), "关闭");
            assertTrue(close.isShown() && close.getWidth() > 0 && close.getLineCount() == 1 && close.getLayout().getEllipsisCount(0) == 0);
            if (opened == 0) {
                CallTabTest.tap(close);
                waitFor(() -> !sheet[0].isShowing());
            }
        }
        ListView fields = sheet[0].findViewById(R.id.lvFields);
        OnlineSessionsTest.shows(fields.getChildAt(rowWith(fields, "会话ID")), null);
        int row = rowWith(fields, "会话ID");
        fields.performItemClick(fields.getChildAt(row), row, row);
        OnlineSessionsTest.shows(desk.findViewById(R.id.scope_text), "会话ID");

        // a name is no session id: refused, the list stays; the id finds its record alone
        EditText input = desk.findViewById(R.id.edit_text);
        input.setText("范围乙");
        desk.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
        layout(desk);
        assertTrue(rowWith(records, "范围甲") >= 0);
        input.setText(wanted.get("id").getAsString());
        desk.findViewById(R.id.btn_search).performClick();
        waitFor(() -> { layout(desk); return rowWith(records, "范围甲") < 0 && rowWith(records, "范围乙") >= 0; });
        // the last page's foot tells that the list ends there
        OnlineSessionsTest.shows(withText(records, "没有更多了"), "没有更多了");
    }

    @Test
    public void theLeaveFiltersChooseTheStatusAndTheOwner() throws Exception {
        leave(customer("筛选甲"), "筛选甲未处理");
        leave(customer("筛选乙"), "筛选乙已处理").addProperty("status", 1);
        leave(customer("筛选丙"), "筛选丙同事的").addProperty("staffId", 2002);
        JsonObject colleagues = leave(customer("筛选丁"), "筛选丁同事已处理");
        colleagues.addProperty("staffId", 2002);
        colleagues.addProperty("status", 1);
        JsonObject authority = ApiStandIn.byId(ApiStandIn.rows(corp, "staff"), 2001).getAsJsonObject("authority");
        authority.addProperty("KEFU_LEAVE_ALL", 1); // the role that offers 所有记录
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(2);
            // my waiting leaves (status 0, owner 1)
            waitFor(() -> { layout(desk); return listWith(desk, "筛选甲未处理") != null; });
            ListView list = listWith(desk, "筛选甲未处理");
            assertEquals(-1, rowWith(list, "筛选乙已处理"));
            assertEquals(-1, rowWith(list, "筛选丙同事的"));

            choose(desk, R.id.tvStatusFilter, "已处理"); // status 1
            waitFor(() -> { layout(desk); return rowWith(list, "筛选乙已处理") >= 0 && rowWith(list, "筛选甲未处理") < 0; });
            OnlineSessionsTest.shows(desk.findViewById(R.id.tvStatusFilter), "已处理");
            choose(desk, R.id.tvTypeFilter, "所有记录"); // owner 2: a colleague's treated leaves too
            waitFor(() -> { layout(desk); return ((TextView) desk.findViewById(R.id.tvTypeFilter)).getText().toString().equals("所有")
                    && rowWith(list, "筛选丁同事已处理") >= 0; });
            assertEquals(-1, rowWith(list, "筛选丙同事的"));
            choose(desk, R.id.tvStatusFilter, "全部状态"); // status empty: every leave of every staff
            waitFor(() -> { layout(desk); return rowWith(list, "筛选丙同事的") >= 0 && rowWith(list, "筛选甲未处理") >= 0 && rowWith(list, "筛选乙已处理") >= 0; });
            // pulled down, the list loads its first page again: a leave left since shows, and the list comes back to its place
            leave(customer("筛选戊"), "筛选戊新留言");
            pullDown(desk, list);
            waitFor(() -> { layout(desk); return rowWith(list, "筛选戊新留言") >= 0 && list.getTranslationY() == 0; });
        } finally {
            authority.remove("KEFU_LEAVE_ALL");
        }
    }

    /** Opens the selector's popup (built once the roles are in) and picks the row with the words. */
    static void choose(DeskActivity desk, int selector, String words) throws Exception {
        PopupWindow[] popup = {null};
        waitFor(() -> {
            desk.findViewById(selector).performClick();
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing() && withText(popup[0].getContentView(), words) != null;
        });
        View row = withText(popup[0].getContentView(), words);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** A leave message of the customer's, waiting (status 0), with the words given. */
    static JsonObject leave(long userId, String content) {
        JsonObject l = session(userId, 0);
        ApiStandIn.rows(corp, "sessions").remove(l);
        l.addProperty("content", content);
        ApiStandIn.rows(corp, "leaves").add(l);
        return l;
    }

    /** Opens the leave tab's row with the words: the detail screen it starts. */
    static Activity openLeave(DeskActivity desk, String words) throws Exception {
        waitFor(() -> { layout(desk); return listWith(desk, words) != null; });
        ListView list = listWith(desk, words);
        clickable(list.getChildAt(rowWith(list, words))).performClick();
        Activity detail = open(desk, LeaveMessageFormDetailActivity.class);
        layout(detail);
        return detail;
    }

    /** Taps the item of the screen's title-bar menu. */
    static void menu(Activity screen, int item) {
        ((ViewGroup) screen.findViewById(screen.getResources().getIdentifier("action_bar_right_clickable_zone", "id", screen.getPackageName()))).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallTabTest.tap(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item)); // as a finger: a row turned off does nothing
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLeaveMessageShowsItsFormAndItsStatusIsChanged() throws Exception {
        long userId = customer("留言甲");
        ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), userId).addProperty("address", "[中国, 江苏, 南京] ");
        JsonObject withForm = leave(userId, "留言甲请回电");
        withForm.add("customFields", JsonParser.parseString("[{\"id\": 1, \"name\": \"联系电话\", \"value\": \"13900000011\", \"type\": 0}, "
                + "{\"id\": 2, \"name\": \"方便时间\", \"value\": \"工作日下午\", \"type\": 0}]"));
        leave(customer("留言乙"), "留言乙没有表单");
        JsonObject earlierSession = session(userId, 3); // an earlier record of the customer's, with its words
        earlierSession.addProperty("description", "留言甲上次的会话");
        JsonObject earlierLeave = leave(userId, "留言甲上次的留言"); // and an earlier leave, treated
        earlierLeave.addProperty("status", 1);
        earlierLeave.addProperty("treatedName", "坐席一");
        earlierLeave.addProperty("description", "留言甲上次已回电");
        ApiStandIn.rows(corp, "messages").add(JsonParser.parseString("{\"id\": " + ApiStandIn.nextId(corp) + ", \"sessionId\": "
                + earlierSession.get("id") + ", \"fromUser\": 1, \"type\": \"text\", \"content\": \"留言甲上次问的发票\", \"time\": 1}"));
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(2);
        // the list's filters show the choices they start with
        waitFor(() -> { layout(desk); return listWith(desk, "留言甲请回电") != null; });
        OnlineSessionsTest.shows(desk.findViewById(R.id.tvStatusFilter), "未处理");
        OnlineSessionsTest.shows(desk.findViewById(R.id.tvTypeFilter), "我的");

        // a leave without form fields still shows its last message
        assertTrue(text(openLeave(desk, "留言乙没有表单").getWindow().getDecorView()).contains("留言乙没有表单"));
        // one with them shows each field, its name and its value, under each other
        Activity detail = openLeave(desk, "留言甲请回电");
        for (String words : new String[]{"联系电话", "13900000011", "方便时间", "工作日下午", "留言甲请回电"}) {
            OnlineSessionsTest.shows(withText(detail.getWindow().getDecorView(), words), words);
        }
        OnlineSessionsTest.shows(detail.findViewById(R.id.leave_message_form_detail_close_time_view), "今天"); // closed as it was left

        // 更多信息: GET chat/api/session/get finds the leave, with its customer's address; 修改状态 sets it treated
        menu(detail, 1);
        Activity more = open(detail, LeaveMessageMoreDetailActivity.class);
        waitFor(() -> { layout(more); return withText(more.getWindow().getDecorView(), "留言甲") != null; });
        OnlineSessionsTest.shows(more.findViewById(R.id.leave_message_more_detail_id_text), withForm.get("id").getAsString());
        OnlineSessionsTest.shows(more.findViewById(R.id.leave_message_more_detail_status_text), "未处理");
        OnlineSessionsTest.shows(more.findViewById(R.id.leave_message_more_detail_realname_text), "留言甲");
        OnlineSessionsTest.shows(more.findViewById(R.id.leave_message_more_detail_address_text), "江苏 南京");
        OnlineSessionsTest.shows(withText(more.getWindow().getDecorView(), "会话ID"), "会话ID");
        OnlineSessionsTest.shows(more.findViewById(R.id.leave_message_more_detail_valid_text), "有效留言");
        // 历史会话: the customer's earlier record is a row, with its words, that opens
        waitFor(() -> { layout(more); return withText(more.findViewById(R.id.leave_message_more_detail_history_container), "留言甲上次的会话") != null; });
        View earlier = withText(more.findViewById(R.id.leave_message_more_detail_history_container), "留言甲上次的会话");
        OnlineSessionsTest.shows(earlier, "留言甲上次的会话");
        assertTrue(text((View) earlier.getParent()).contains("未解决")); // its service note's status: none set
        clickable((View) earlier.getParent()).performClick();
        // a plain session opens its messages, not a leave's form
        MessageHistoryActivity history = open(more, MessageHistoryActivity.class);
        ListView messages = history.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> { layout(history); return rowWith(messages, "留言甲上次问的发票") >= 0; });
        assertTrue(messages.getChildAt(rowWith(messages, "留言甲上次问的发票")).getHeight() > 0);
        // the earlier leave is a row too: it opens its form, whose 更多 shows the leave's other info
        View leaveRow = withText(more.findViewById(R.id.leave_message_more_detail_history_container), "留言甲上次已回电");
        clickable((View) leaveRow.getParent()).performClick();
        Activity form = open(more, LeaveMessageFormDetailActivity.class);
        layout(form);
        ((ViewGroup) form.findViewById(form.getResources().getIdentifier("action_bar_right_clickable_zone", "id", form.getPackageName()))).getChildAt(0).performClick();
        Activity other = open(form, LeaveMessageOtherInfoActivity.class);
        layout(other);
        OnlineSessionsTest.shows(other.findViewById(R.id.tv_call_session_id_call_support), earlierLeave.get("id").getAsString());
        OnlineSessionsTest.shows(other.findViewById(R.id.leave_message_more_detail_status_text), "已处理");
        OnlineSessionsTest.shows(other.findViewById(R.id.tv_call_users_call_support), "坐席一");
        OnlineSessionsTest.shows(other.findViewById(R.id.tv_call_people_call_support), "江苏 南京");
        menu(more, 1);
        waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, withForm.get("status").getAsInt());
        assertEquals(2001, withForm.get("staffId").getAsInt());
    }

    @Test
    public void anEndedTrialTakesNoVisitor() throws Exception {
        JsonObject waiting = OnlineSessionsTest.queued(customer("排队甲"));
        leave(customer("留言丙"), "留言丙试用已到期");
        long trialEnd = corp.get("trialEnd").getAsLong();
        corp.addProperty("trialEnd", System.currentTimeMillis() - 1);
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            // the expiry notice shows in place of the list
            TextView expired = desk.findViewById(R.id.session_time_expired_view);
            waitFor(() -> { layout(desk); return expired.isShown(); });
            assertTrue(expired.getText().toString().contains("免费试用已到期"));
            // the queue's 接入 is refused (cmd 54, 403): the visitor stays queued
            OnlineSessionsTest.takeButton(OnlineSessionsTest.openQueue(desk), "排队甲").performClick();
            waitFor(() -> "免费试用已到期，提前进线失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, waiting.get("status").getAsInt());
            // and so is 发起会话 from a leave message
            ((ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(2);
            Activity detail = openLeave(desk, "留言丙试用已到期");
            menu(detail, 0);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> "发起会话失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(started(detail, VisitorMessageActivity.class));
        } finally {
            corp.addProperty("trialEnd", trialEnd);
        }
    }

    @Test
    public void openingASessionSendsTheReadReceipt() throws Exception {
        JsonObject permissions = corp.getAsJsonObject("permissions");
        permissions.addProperty("START_OFFLINE_SESSION", "0"); // marking read allowed, starting offline sessions not
        corp.getAsJsonObject("corpSetting").addProperty("staff_read_switch", 1); // the corp turns read receipts on
        try {
            DeskActivity desk = OnlineSessionsTest.loginToDesk();
            // the trial banner tells that the corp's permissions are in
            waitFor(() -> ((TextView) desk.findViewById(R.id.deadline_view)).getText().toString().contains("30"));
            ImStandIn.Session session = im.startSession("kefu_2001", customer("已读甲"));
            im.visitorSays(session.id, "看到了吗");
            ListView list = desk.findViewById(R.id.listView);
            waitFor(() -> { layout(desk); return rowWith(list, "看到了吗") >= 0; });

            // the new-session notice (cmd 3) turned reading on; opening the chat sends cmd 131
            int row = rowWith(list, "看到了吗");
            list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
            VisitorMessageActivity chat = open(desk, VisitorMessageActivity.class);
            waitFor(() -> { layout(chat); return text(chat.getWindow().getDecorView()).contains("看到了吗"); }); // the chat shows the message read
            waitFor(() -> im.commands.stream().anyMatch(c -> c.get("cmd").getAsInt() == 131 && c.get("sessionid").getAsLong() == session.id));
            com.google.gson.JsonArray messages = ApiStandIn.rows(corp, "messages");
            waitFor(() -> { // the stand-in marks them once it handles the cmd, after taking it
                synchronized (messages) {
                    return messages.asList().stream().map(m -> m.getAsJsonObject()).allMatch(m -> m.get("sessionId").getAsLong() != session.id
                            || m.get("fromUser").getAsInt() != 1 || m.has("read") && m.get("read").getAsInt() == 1);
                }
            });
        } finally {
            permissions.addProperty("START_OFFLINE_SESSION", "1");
            corp.getAsJsonObject("corpSetting").addProperty("staff_read_switch", 0);
        }
    }

    @Test
    public void sessionsTheServerClosesLeaveTheListForTheirTabs() throws Exception {
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        ImStandIn.Session ended = im.startSession("kefu_2001", customer("关闭甲"));
        im.visitorSays(ended.id, "甲说完了");
        ImStandIn.Session offline = im.startSession("kefu_2001", customer("关闭乙"));
        im.visitorSays(offline.id, "乙掉线了");
        ImStandIn.Session hinted = im.startSession("kefu_2001", customer("关闭丙"));
        im.visitorSays(hinted.id, "丙的状态变了");
        ListView list = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(list, "甲说完了") >= 0 && rowWith(list, "乙掉线了") >= 0 && rowWith(list, "丙的状态变了") >= 0; });

        // cmd 71: the server closed it (ended); cmd 5: the visitor went offline; cmd 7: its status changed
        im.serverCloses(ended.id, 71);
        im.serverCloses(offline.id, 5);
        im.serverCloses(hinted.id, 7);
        waitFor(() -> { layout(desk); return rowWith(list, "甲说完了") < 0 && rowWith(list, "乙掉线了") < 0 && rowWith(list, "丙的状态变了") < 0; });
        // the in-session count is the sessions the desk still holds
        assertTrue(text(desk.getWindow().getDecorView()).contains("会话中(" + SessionManager2.getInstance().getSessionList().size() + ")"));
        assertEquals(3, ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), ended.id).get("status").getAsInt());
        assertEquals(4, ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), offline.id).get("status").getAsInt());
        ViewPager pager = desk.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> { layout(desk); return listWith(desk, "关闭乙") != null; });
        pager.setCurrentItem(2);
        waitFor(() -> { layout(desk); return listWith(desk, "关闭甲") != null && listWith(desk, "关闭丙") != null; });
        // both served and ended by the server: the rows say so, not that the visitor queues
        String rows = text(listWith(desk, "关闭甲"));
        assertTrue(rows, rows.matches(".*关闭甲[^关]*会话已结束.*") && rows.matches(".*关闭丙[^关]*会话已结束.*"));
    }

    @Test
    public void theListFollowsTheVisitorsNoticesAndCountsUnread() throws Exception {
        corp.getAsJsonObject("corpSetting").addProperty("staff_read_switch", 1); // read receipts on
        try {
            listFollowsNoticesAndCountsUnread();
        } finally {
            corp.getAsJsonObject("corpSetting").addProperty("staff_read_switch", 0);
        }
    }

    private void listFollowsNoticesAndCountsUnread() throws Exception {
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        waitFor(() -> ((TextView) desk.findViewById(R.id.deadline_view)).getText().toString().contains("30")); // permissions in
        ImStandIn.Session session = im.startSession("kefu_2001", customer("通知甲"));
        im.visitorSays(session.id, "第一句");
        ListView list = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(list, "第一句") >= 0; });
        assertTrue(text(list.getChildAt(rowWith(list, "第一句"))).contains("通知甲"));

        // cmd 11: the visitor's new name shows on the row
        im.visitorRenamed(session.id, "通知乙");
        waitFor(() -> { layout(desk); return rowWith(list, "通知乙") >= 0; });
        assertEquals("通知乙", ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), session.userId).get("name").getAsString());
        // cmd 123: a forwarded chat record is the row's last message
        im.visitorForwards(session.id, "与客服的聊天记录", "张三: 你好");
        waitFor(() -> { layout(desk); return rowWith(list, "[聊天记录]") >= 0; });

        // unread: once the chat has been opened, the row counts the visitor's new messages
        int row = rowWith(list, "通知乙");
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        ActivityController<VisitorMessageActivity> chat = Robolectric.buildActivity(VisitorMessageActivity.class, next(desk, VisitorMessageActivity.class)).setup();
        // opening it sends cmd 131: the stand-in marks the visitor's messages read
        waitFor(() -> ApiStandIn.rows(corp, "messages").asList().stream().map(m -> m.getAsJsonObject()).noneMatch(m ->
                m.get("sessionId").getAsLong() == session.id && m.get("fromUser").getAsInt() == 1 && !m.has("read")));
        TextView[] badge = {null};
        waitFor(() -> { layout(desk); badge[0] = list.getChildAt(rowWith(list, "通知乙")).findViewById(R.id.session_item_unread_view); return !badge[0].isShown(); });
        chat.pause().stop().destroy();
        im.visitorSays(session.id, "第二句");
        im.visitorSays(session.id, "第三句");
        waitFor(() -> { layout(desk); return rowWith(list, "第三句") >= 0
                && (badge[0] = list.getChildAt(rowWith(list, "第三句")).findViewById(R.id.session_item_unread_view)).isShown(); });
        // two or more: a reload of the list can count a message that also arrives live
        assertTrue(Integer.parseInt(badge[0].getText().toString()) >= 2);
    }

    @Test
    public void aGroupChatMessageMentionsAPickedMember() throws Exception {
        long userId = customer("企微客户");
        ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), userId).addProperty("fromType", "13"); // WX_WORK
        DeskActivity desk = OnlineSessionsTest.loginToDesk();
        ImStandIn.Session session = im.startSession("kefu_2001", userId);
        JsonObject row = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), session.id);
        row.addProperty("chatGroupId", session.id);
        row.add("chatGroup", JsonParser.parseString("{\"groupName\": \"售后群\", \"owner\": 91, \"createtime\": 1700000000000, \"members\": [{\"userId\": 91, "
                + "\"userGroupName\": \"王经理\"}, {\"userId\": 92, \"wxNickName\": \"小李\", \"crmId\": \"u-5001\", \"friendFlag\": true}]}"));
        im.visitorSays(session.id, "群里有人吗");
        ListView list = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(list, "群里有人吗") >= 0; });
        int at = rowWith(list, "群里有人吗");
        list.performItemClick(list.getChildAt(at), list.getFirstVisiblePosition() + at, 0);
        Activity chat = open(desk, VisitorMessageActivity.class);

        // once the group's members are in (GET chat/api/group/info), typing @ asks whom to mention
        android.widget.EditText input = chat.findViewById(R.id.msg_send_input_edit_text);
        waitFor(() -> {
            if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
                input.setText("请 @");
            }
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("小李");
        });
        ListView members = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        assertEquals("请 @王经理", input.getText().toString().trim());
        chat.findViewById(R.id.msg_send_send_button).performClick();
        // the message goes out with the member it mentions
        waitFor(() -> session.messages.stream().anyMatch(m -> "请 @王经理".equals(m.get(9)) && m.toString().contains("\"atId\":\"91\"")));
        // an @ of no picked member (a mail address) stays when the word after it is deleted
        input.setText("写信到 a@b.cn 吧");
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("写信到 a@b.cn ", input.getText().toString());
        // a picked mention deleted by its trailing space leaves the text, and is not sent
        input.setText("再问 @");
        ListView picker = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, 0);
        input.getText().delete(input.length() - 1, input.length());
        assertEquals("再问  ", input.getText().toString());
        input.append("a@b.cn");
        chat.findViewById(R.id.msg_send_send_button).performClick();
        waitFor(() -> session.messages.stream().anyMatch(m -> "再问  a@b.cn".equals(m.get(9))));
        assertTrue(session.messages.stream().noneMatch(m -> "再问  a@b.cn".equals(m.get(9)) && m.toString().contains("atId")));
        // the session's more info shows the group (GET crm/api/group/info)
        com.qiyukf.desk.ui.chat.activity.info.ChatSessionActionsTest.menu(chat, 4);
        Activity more = open(chat, com.qiyukf.desk.ui.main.staff.activity.SessionMoreInfoActivity.class);
        waitFor(() -> { layout(more); View group = more.findViewById(R.id.ly_wecom_group_info_view); return group != null && group.isShown() && text(group).contains("售后群"); });
        assertEquals("王经理", ((TextView) more.findViewById(R.id.row_group_owner).findViewById(R.id.tv_copy_value)).getText().toString());
        // 查看更多 lists the group's members by section
        more.findViewById(R.id.ly_wecom_group_info_view).findViewById(R.id.tv_customer_detail_more).performClick();
        Activity memberList = open(more, com.qiyukf.desk.ui.main.staff.activity.WecomGroupMemberActivity.class);
        waitFor(() -> { layout(memberList); View member = withText(memberList.getWindow().getDecorView(), "小李"); return member != null && member.isShown(); });
        assertTrue(withText(memberList.getWindow().getDecorView(), "外部成员").getHeight() > 0);
        // an outside member's profile, from the customer the CRM id names (张三): each row's title beside its value
        View tapped = withText(memberList.getWindow().getDecorView(), "小李");
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Activity profile = open(memberList, com.qiyukf.desk.ui.main.staff.activity.WecomGroupMemberInfoActivity.class);
        ViewGroup rows = profile.findViewById(R.id.ll_basic_info);
        ViewGroup tags = profile.findViewById(R.id.tags_layout);
        waitFor(() -> tags.getChildCount() == 2); // 重要客户, 老客户
        layout(profile);
        assertEquals(tags.getChildAt(0).getTop(), tags.getChildAt(1).getTop()); // side by side
        assertTrue(((TextView) ((View) withText(rows, "手机").getParent()).findViewById(R.id.info)).getText().toString().startsWith("139"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.title), value = rows.getChildAt(i).findViewById(R.id.info);
            assertTrue(title.getWidth() > 0 && value.getWidth() > 0 && value.getLeft() >= title.getRight() && value.getTop() == title.getTop());
        }
    }
}
