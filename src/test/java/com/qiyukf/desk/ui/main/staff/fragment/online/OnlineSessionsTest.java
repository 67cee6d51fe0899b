package com.qiyukf.desk.ui.main.staff.fragment.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.acceptAgreement;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.fragment;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.listWith;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.logOut;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.text;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.video.MainMeetingActivity;
import com.qiyukf.desk.video.MeetingInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model3.ChatSession;
import app.session.SessionManager;
import app.session.SessionManager2;
import http.ApiStandIn;
import im.ImStandIn;

/**
 * The online desk's session jobs from the program's start (splash, agreement, login, desk) against
 * the stand-ins: the in-session list and its tabs, ending a session from it, the trial
 * banner, taking a visitor from the queue, the records and their search, a leave
 * message and the session started from it, and a transfer to me with its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSessionsTest {

    public static ImStandIn im;
    public static ApiStandIn api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        im = ImStandIn.use();
        api = ApiStandIn.use();
    }

    /** Splash, the agreement, login as agent, the desk; returns once the IM link is up and the sessions are loaded. */
    public static DeskActivity loginToDesk() throws Exception {
        logOut(); // whatever an earlier test left: its IM link, sessions and loads
        int sent = ImStandIn.use().commands.size();
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn(acceptAgreement(), "agent", "agent123")).setup().get();
        synced(sent);
        sessionsLoaded();
        return desk;
    }

    /**
     * Waits until this login's own link (not one an earlier test left open) is synced and the sync handled:
     * the desk restores its status (cmd 12, after the IM stand-in took sent commands) as it starts the sync's
     * session load, which a load answered before does not stand for.
     */
    public static void synced(int sent) throws Exception {
        ImStandIn im = ImStandIn.use();
        waitFor(() -> NIMClient.getStatus() == StatusCode.SYNC_DONE
                && im.commands.subList(sent, im.commands.size()).stream().anyMatch(c -> c.get("cmd").getAsInt() == 12));
    }

    /**
     * Waits until the desk's sessions are loaded and no load of them is out: a load still out (the login's, at
     * LOGINED or SYNC_DONE) answers from before what the test then has the stand-in push, and its list, coming
     * after it, replaces it: a session started leaves the desk, a transfer asked loses its dialog.
     */
    public static void sessionsLoaded() throws Exception {
        Field loading = SessionManager.class.getDeclaredField("sessionsLoading"); // the manager keeps it to itself
        loading.setAccessible(true);
        AtomicBoolean out = (AtomicBoolean) loading.get(SessionManager2.getSessionManager());
        waitFor(() -> SessionManager2.getSessionManager().isSessionsLoaded() && !out.get());
    }

    /** The view shows with room, with its words (a text's, or an empty input's hint) unless null. */
    public static void shows(View view, String words) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        if (words != null) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            assertTrue(words + " in " + shown, shown != null && shown.toString().contains(words));
        }
    }

    @Test
    public void aVisitorsSessionIsListedAndEndingItMovesItToEnded() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = im.startSession("kefu_2001", 5002);
        im.visitorSays(session.id, "我的快递到哪了");
        ListView list = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(list, "我的快递到哪了") >= 0; });
        // the row tells how long the visitor has waited (showUnresponseTime, POST jingwei/setting/data)
        waitFor(() -> { layout(desk); return list.getChildAt(rowWith(list, "我的快递到哪了")).findViewById(R.id.session_item_wait_time_view).isShown(); });
        // the three session tabs (361 px each) overrun the 1080 px row by 3 px: no scroll bar runs under them
        assertFalse(desk.findViewById(R.id.tab_scroll_view).isHorizontalScrollBarEnabled());
        // the corp is on trial, so the banner tells the days left
        assertTrue(((TextView) desk.findViewById(R.id.deadline_view)).getText().toString().contains("30"));

        // long press, "结束服务" -> cmd 6; the session leaves the list
        int row = rowWith(list, "我的快递到哪了");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        ListView menu = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // while the menu is open a newer session comes in above the row: the pick still ends the pressed one
        im.startSession("kefu_2001", 5003);
        waitFor(() -> { layout(desk); return rowWith(list, "我的快递到哪了") == row + 1; });
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // the stand-in acks before it records the command, and records it before it ends the session in its data
        // (which the ended tab lists): wait for all three
        JsonObject listed = ApiStandIn.byId(ApiStandIn.rows(api.corps.get("demo"), "sessions"), session.id);
        waitFor(() -> SessionManager2.getInstance().getSession(session.id) == null && im.commands.get(im.commands.size() - 1).get("cmd").getAsInt() == 6
                && listed.has("closeType"));
        JsonObject end = im.commands.get(im.commands.size() - 1);
        assertEquals(6, end.get("cmd").getAsInt());
        assertEquals(session.id, end.get("sessionid").getAsLong());
        waitFor(() -> { layout(desk); return rowWith(list, "我的快递到哪了") < 0; });

        // the ended tab (GET chat/api/session/online/new, sessionStatus=3) lists it
        ((androidx.viewpager.widget.ViewPager) desk.findViewById(R.id.pager)).setCurrentItem(2);
        ListView ended = desk.findViewById(R.id.closedListView);
        // today's row of 李四 (the other ended session of 李四 is from 2023)
        waitFor(() -> { layout(desk); return rowWith(ended, "李四") >= 0 && text(ended).matches(".*李四[^李]*今天.*"); });
        // ended by the agent (cmd 6): the row tells so, not that the visitor left the queue
        assertTrue(text(ended).matches(".*李四[^李]*会话已结束.*"));
        assertFalse(text(ended).contains("已退出排队")); // nor for 李四's session of 2023 (7002), served and ended
        assertEquals(7, ApiStandIn.byId(ApiStandIn.rows(api.corps.get("demo"), "sessions"), session.id).get("closeType").getAsInt());
    }

    /** A visitor waiting in the demo corp's queue (status 0), as the HTTP data lists it. */
    static JsonObject queued(long userId) throws Exception {
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        JsonObject queued = new JsonObject();
        queued.addProperty("id", ApiStandIn.nextId(corp));
        queued.addProperty("userId", userId);
        queued.addProperty("staffId", 0);
        queued.addProperty("status", 0);
        queued.addProperty("startTime", System.currentTimeMillis());
        queued.addProperty("fromType", "web");
        ApiStandIn.rows(corp, "sessions").add(queued);
        return queued;
    }

    /** Opens the queue dialog from the desk's queue bar, once a visitor waits. */
    static DialogFragment openQueue(DeskActivity desk) throws Exception {
        TextView queueText = desk.findViewById(R.id.tv_empty);
        waitFor(() -> { layout(desk); return queueText.isShown() && queueText.getText().toString().startsWith("当前排队人数"); });
        desk.findViewById(R.id.rl_empty).performClick();
        DialogFragment[] dialog = {null};
        waitFor(() -> (dialog[0] = fragment(desk, QueueSessionDialogFragment.class)) != null && dialog[0].getView() != null);
        return dialog[0];
    }

    /** The queue row's 接入 once it shows and works (the queue settings allow taking, the IM sync is done). */
    static View takeButton(DialogFragment dialog, String name) throws Exception {
        ListView list = dialog.getView().findViewById(R.id.session_list);
        View[] take = {null};
        waitFor(() -> { layout(dialog.getView()); int row = rowWith(list, name);
            return row >= 0 && (take[0] = list.getChildAt(row).findViewById(R.id.view_take)).isShown() && take[0].isEnabled(); });
        return take[0];
    }

    @Test
    public void theQueueDialogTakesAWaitingVisitor() throws Exception {
        JsonObject taken = queued(5001);
        JsonObject waiting = queued(5002);
        long id = waiting.get("id").getAsLong();

        DeskActivity desk = loginToDesk();
        DialogFragment dialog = openQueue(desk);
        View takeTaken = takeButton(dialog, "张三");
        // a colleague takes 张三 meanwhile; 接入 is refused (cmd 54, 405) and no second session starts
        taken.addProperty("staffId", 2002);
        taken.addProperty("status", 1);
        takeTaken.performClick();
        waitFor(() -> "访客已不在排队中，提前进线失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2002, taken.get("staffId").getAsLong());
        assertNull(SessionManager2.getInstance().getSession(taken.get("id").getAsLong()));

        takeButton(dialog, "李四").performClick();
        // cmd 53 asks for it, cmd 54 gives it: the session joins the desk and the dialog closes
        waitFor(() -> SessionManager2.getInstance().getSession(id) != null);
        waitFor(() -> fragment(desk, QueueSessionDialogFragment.class) == null);
        assertEquals(2001, waiting.get("staffId").getAsLong());
    }

    /** A video call of the agent's that runs at its login is rejoined once, and the session list loads only at the login. */
    @Test
    public void aRunningVideoCallIsRejoinedOnceAfterLogin() throws Exception {
        JsonObject corp = api.corps.get("demo");
        JsonObject call = new JsonObject();
        long id = ApiStandIn.nextId(corp);
        call.addProperty("id", id);
        call.addProperty("userId", 5001);
        call.addProperty("staffId", 2001);
        call.addProperty("status", 1);
        call.addProperty("startTime", System.currentTimeMillis());
        call.addProperty("fromType", "app");
        call.addProperty("videoRoomName", "room-" + id);
        ApiStandIn.rows(corp, "sessions").add(call);
        logOut();
        int[] loads = {0};
        SessionManager2.getInstance().registerListener(new SessionManager.SessionListener() {
            public void onSessionsUpdated(List<ChatSession> list) { }
            public void onRefresh() { }
            public void onSessionsAdded(List<ChatSession> list) { }
            public void onSessionRemoved(ChatSession session) { }
            public void onSessionsLoaded(List<ChatSession> list) { loads[0]++; }
        }, true);
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn(acceptAgreement(), "agent", "agent123")).setup().get();

        // the call's room opens (GET chat/api/video/call/in, then its token)
        MeetingInfo meeting = (MeetingInfo) next(desk, MainMeetingActivity.class).getSerializableExtra("main_meeting_info");
        assertEquals(id, meeting.getSessionId());
        assertEquals("room-" + id, meeting.getRoomId());
        // a visitor's new session joins, later than the login's loads would repeat: the list was loaded at the
        // login (LOGINED, SYNC_DONE) only, and the room opened once
        sessionsLoaded();
        long next = im.startSession("kefu_2001", 5003).id;
        waitFor(() -> SessionManager2.getInstance().getSession(next) != null);
        assertTrue("loads: " + loads[0], loads[0] <= 2);
        assertFalse(started(desk, MainMeetingActivity.class));
        call.addProperty("status", 3);
    }

    @Test
    public void recordsListTodaysSessionsAndSearchFindsACustomer() throws Exception {
        DeskActivity desk = loginToDesk();
        im.visitorSays(im.startSession("kefu_2001", 5003).id, "发票怎么开");
        im.visitorSays(im.startSession("kefu_2001", 5001).id, "还在吗");
        ((androidx.viewpager.widget.ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        // the time filter starts at today, so today's two sessions are listed (POST chat/api/session/history)
        waitFor(() -> { layout(desk); return rowWith(records, "王五") >= 0 && rowWith(records, "张三") >= 0; });
        // the filter row, above the list, shows the choices the filters start with; the search box its hint
        shows(desk.findViewById(R.id.tv_time_selector), "今天");
        shows(desk.findViewById(R.id.tv_owner_selector), "我的");
        shows(desk.findViewById(R.id.tv_session_type_selector), "人工会话");
        shows(desk.findViewById(R.id.scope_text), "全部");
        shows(desk.findViewById(R.id.edit_text), "请输入搜索内容");
        shows(desk.findViewById(R.id.btn_search), null);
        assertTrue(desk.findViewById(R.id.edit_text).getWidth() > 1080 / 3);
        int[] filters = new int[2];
        int[] list = new int[2];
        desk.findViewById(R.id.tv_time_selector).getLocationInWindow(filters);
        records.getLocationInWindow(list);
        assertTrue(filters[1] < list[1]);

        ((EditText) desk.findViewById(R.id.edit_text)).setText("王五");
        desk.findViewById(R.id.btn_search).performClick();
        waitFor(() -> { layout(desk); return rowWith(records, "张三") < 0; });
        assertTrue(rowWith(records, "王五") >= 0);
    }

    @Test
    public void aLeaveMessageOpensAndStartsASession() throws Exception {
        JsonObject corp = api.corps.get("demo");
        JsonObject customer = new JsonObject(); // a customer in no session yet
        customer.addProperty("id", ApiStandIn.nextId(corp));
        customer.addProperty("foreignId", "u-" + customer.get("id"));
        customer.addProperty("name", "赵六");
        ApiStandIn.rows(corp, "customers").add(customer);
        JsonObject leave = new JsonObject();
        leave.addProperty("id", ApiStandIn.nextId(corp));
        leave.add("userId", customer.get("id"));
        leave.addProperty("staffId", 2001);
        leave.addProperty("status", 0);
        leave.addProperty("startTime", System.currentTimeMillis());
        leave.addProperty("content", "请尽快回电 " + leave.get("id"));
        leave.addProperty("fromType", "web");
        leave.addProperty("category", 0);
        ApiStandIn.rows(corp, "leaves").add(leave);
        String words = leave.get("content").getAsString();
        DeskActivity desk = loginToDesk();
        ((androidx.viewpager.widget.ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> { layout(desk); return listWith(desk, words) != null; });
        // the list (POST chat/api/session/leave) -> the detail screen
        ListView list = listWith(desk, words);
        clickable(list.getChildAt(rowWith(list, words))).performClick();
        android.app.Activity detail = open(desk, com.qiyukf.desk.ui.main.staff.activity.LeaveMessageFormDetailActivity.class);
        ((android.view.ViewGroup) detail.findViewById(detail.getResources().getIdentifier("action_bar_right_clickable_zone", "id", detail.getPackageName()))).getChildAt(0).performClick();
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick(); // 立即发起会话
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // cmd 53 for the leave message, cmd 54 opens a session: the chat screen starts with it
        next(detail, com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity.class);
        assertEquals(53, im.commands.get(im.commands.size() - 1).get("cmd").getAsInt());
    }

    /** The transfer dialog that shows with the words (another dialog, such as a prompt of the desk's, may come after it). */
    static androidx.appcompat.app.AlertDialog transferAsked(String words) throws Exception {
        androidx.appcompat.app.AlertDialog[] asked = {null};
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() && text(d.getWindow().getDecorView()).contains(words)) {
                    asked[0] = (androidx.appcompat.app.AlertDialog) d;
                }
            }
            return asked[0] != null;
        });
        return asked[0];
    }

    @Test
    public void aTransferToMeIsAskedAndAccepted() throws Exception {
        DeskActivity desk = loginToDesk();
        ImStandIn.Session session = im.startSession("kefu_2002", 5002);
        im.visitorSays(session.id, "转人工");
        JsonObject transfer = new JsonObject();
        transfer.addProperty("sessionid", session.id);
        transfer.addProperty("staffid", 2001);
        transfer.addProperty("remarks", "请跟进退款");
        im.transfer(im.accounts.get("kefu_2002"), transfer);

        // cmd 92 asks; accepting answers cmd 93 and the session (cmd 3) joins the desk
        androidx.appcompat.app.AlertDialog asked = transferAsked("请跟进退款");
        // the transfer is also posted as a system notification
        android.app.NotificationManager notices = desk.getSystemService(android.app.NotificationManager.class);
        assertTrue(shadowOf(notices).getAllNotifications().stream().anyMatch(n ->
                "你收到了一条转接会话".contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))));
        // the desk reloads its sessions (as at a login's sync): the transfer, still pending (transferList), is asked again
        SessionManager2.getInstance().refresh();
        waitFor(() -> !asked.isShowing());
        transferAsked("请跟进退款").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SessionManager2.getInstance().getSession(session.id) != null);
        assertEquals(93, im.commands.get(im.commands.size() - 1).get("cmd").getAsInt());
        // it reads as transferred: its row is tagged with the remarks, its record opens with whom it came from
        ListView list = desk.findViewById(R.id.listView);
        waitFor(() -> { layout(desk); return rowWith(list, "请跟进退款") >= 0; });
        shows(list.getChildAt(rowWith(list, "请跟进退款")).findViewById(R.id.session_item_new_tag_view), "转接");
        ((androidx.viewpager.widget.ViewPager) desk.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView records = desk.findViewById(R.id.list_view);
        waitFor(() -> { layout(desk); return rowWith(records, "李四") >= 0; }); // newest first: this one
        clickable(records.getChildAt(rowWith(records, "李四"))).performClick();
        android.app.Activity history = open(desk, com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity.class);
        ListView messages = history.findViewById(R.id.ysf_message_list_view);
        waitFor(() -> { layout(history); return rowWith(messages, "转人工") >= 0; });
        shows(withText(messages, "已收到来自"), "已收到来自管理员转接的会话\n备注：请跟进退款");
    }
}
