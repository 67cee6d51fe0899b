package com.qiyukf.desk.ui.main.staff.fragment.callstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.agreedEarlier;
import static start.DeskTestSupport.fragment;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;
import static start.DeskTestSupport.clickable;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.listWith;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.text;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiyukf.desk.callmanager.DialActivity;
import com.qiyukf.desk.ui.main.staff.activity.CallingActivity;
import http.CallRoutes;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import app.crypto.TextUtil;

import app.api.LoginCredentials;
import app.session.SessionManager2;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import app.crypto.Md5Util;

import http.ApiStandIn;
import im.ImStandIn;

/**
 * The call tab reached from a login as the program reaches it: phone status and the answer number,
 * dialling a customer and the call screen that either side hangs up, an incoming call alert with the call records, a
 * record's detail and the missed calls, an outbound call task with its customers
 * and calling back a reserved callback.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallTabTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        api = ApiStandIn.use();
    }

    private static JsonObject agent() {
        return ApiStandIn.find(api.corps.get("demo").getAsJsonArray("staff"), "username", "agent");
    }

    /** The agent starts offline, with no answer number and no call. */
    @Before
    public void resetAgent() throws Exception {
        for (String key : new String[]{"callStatus", "ipccOnlineModel", "ipccMobileNumber", "callingId", "dealStatus"}) {
            agent().remove(key);
        }
    }

    /** An agent that is online for calls, as the server and the stored login both say. */
    private static void agentOnline() throws Exception {
        agent().addProperty("callStatus", 1);
        agent().addProperty("ipccOnlineModel", 1);
        agent().addProperty("ipccMobileNumber", "13800000001");
    }

    public static DeskActivity loginToCallTab() throws Exception {
        agreedEarlier();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // logs in with the calls LoginActivity makes
        RPCApiFactory.setCorpName("demo");
        AtomicInteger code = new AtomicInteger();
        SessionManager2.getInstance().login(new LoginCredentials("agent", Md5Util.md5String("agent123"), "demo", true),
                (c, staff) -> code.set(c), (c, info) -> code.set(c));
        waitFor(() -> code.get() != 0);
        assertEquals(200, code.get());
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).setup().get();
        ViewPager pager = desk.findViewById(R.id.staff_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return desk;
    }

    @Test
    public void theAgentSetsAnAnswerNumberAndGoesOnline() throws Exception {
        DeskActivity desk = loginToCallTab();
        TextView status = desk.findViewById(R.id.tv_title_bar_call_status);
        waitFor(() -> "离线".contentEquals(status.getText()));

        status.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.list_container)).getChildAt(1).performClick();
        // no answer number yet: it is set with a code sent by SMS first
        android.app.AlertDialog numberDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.phone_number_et)).setText("13800000001");
        numberDialog.findViewById(R.id.verify_button).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) numberDialog.findViewById(R.id.verify_code_et)).setText(api.lastSmsCode("demo", "agent"));
        numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "在线".contentEquals(status.getText()));
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertFalse(numberDialog.isShowing());
        // the call centre keeps the number and the status
        assertEquals("13800000001", agent().get("ipccMobileNumber").getAsString());
        assertEquals(1, agent().get("callStatus").getAsInt());
    }

    @Test
    public void theDialPadCallsACustomerWhoAnswersAndHangsUp() throws Exception {
        agentOnline();
        DeskActivity desk = loginToCallTab();
        TextView status = desk.findViewById(R.id.tv_title_bar_call_status);
        waitFor(() -> "在线".contentEquals(status.getText()));

        DialActivity dial = dial(desk);
        // frames come only when the clock moves: the calling screen's waves run until the call is answered
        ShadowChoreographer.setPaused(true);
        // the call rings at the customer (cmd 130), who answers (132) and hangs up (131)
        CallingActivity calling = open(dial, CallingActivity.class);
        TextView address = calling.findViewById(R.id.tv_calling_address);
        waitFor(() -> "浙江杭州".contentEquals(address.getText()));
        assertEquals("13900000001", ((TextView) calling.findViewById(R.id.tv_calling_number)).getText().toString());

        CallRoutes.answer(api, "demo", "agent");
        waitFor(() -> calling.findViewById(R.id.wv_calling_wave_view).getVisibility() == View.GONE);
        CallRoutes.hangUp(api, "demo", "agent", 0);
        waitFor(() -> calling.isFinishing() && "通话结束".equals(ShadowToast.getTextOfLatestToast()));
        // a normal end (reason 0) reports the call as done (status 4)
        waitFor(() -> agent().has("dealStatus") && agent().get("dealStatus").getAsInt() == 4);
    }

    @Test
    public void theAgentHangsUpAndTheNextCallIsTimedFromItsAnswer() throws Exception {
        agentOnline();
        DeskActivity desk = loginToCallTab();
        waitFor(() -> "在线".contentEquals(((TextView) desk.findViewById(R.id.tv_title_bar_call_status)).getText()));
        ShadowChoreographer.setPaused(true);
        Intent toCall = next(dial(desk), CallingActivity.class);
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, toCall).setup().get();
        waitFor(() -> agent().has("callingId"));
        JsonObject record = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callRecords"), agent().get("callingId").getAsLong());
        CallRoutes.answer(api, "demo", "agent");
        waitFor(() -> "00:02".equals(((TextView) calling.findViewById(R.id.tv_calling_time)).getText().toString().trim()));
        // the call's detail, opened from the call, shows how long it has lasted and the customer's area
        calling.findViewById(R.id.iv_calling_detail).performClick();
        android.app.Activity detail = open(calling, com.qiyukf.desk.ui.main.staff.activity.CallRecordDetail.class);
        TextView area = detail.findViewById(R.id.tv_call_record_number_location);
        waitFor(() -> "浙江杭州".contentEquals(area.getText()));
        TextView talk = detail.findViewById(R.id.tv_call_record_process_time);
        assertTrue(talk.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && !talk.getText().toString().matches("00:00:0[01]"));
        layout(detail);
        assertTrue(talk.getWidth() > 0 && area.getWidth() > 0);
        // and the customer's tag
        assertTrue(withText(detail.getWindow().getDecorView(), "重要客户").getWidth() > 0);

        // the agent hangs up; the call centre ends the call (its record closed, cmd 131)
        calling.findViewById(R.id.iv_calling_byeBtn).performClick();
        waitFor(() -> record.has("sessionEndTime") && "通话结束".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(agent().has("callingId"));
        // the next call's timer starts at its own answer, not where the last one stopped
        CallingActivity next = Robolectric.buildActivity(CallingActivity.class, toCall).setup().get();
        waitFor(() -> agent().has("callingId"));
        CallRoutes.answer(api, "demo", "agent");
        waitFor(() -> "00:01".equals(((TextView) next.findViewById(R.id.tv_calling_time)).getText().toString().trim()));
    }

    /** Opens the dial pad from the call tab and dials 13900000001 on it. */
    private static DialActivity dial(DeskActivity desk) throws InterruptedException {
        desk.findViewById(R.id.header_title_view).performClick();
        DialActivity dial = open(desk, DialActivity.class);
        int[] keys = {R.id.iv_dial_number_one, R.id.iv_dial_number_three, R.id.iv_dial_number_nine};
        for (int key : keys) {
            dial.findViewById(key).performClick();
        }
        for (int i = 0; i < 7; i++) {
            dial.findViewById(R.id.iv_dial_number_zero).performClick();
        }
        dial.findViewById(R.id.iv_dial_number_one).performClick();
        assertEquals("13900000001", ((TextView) dial.findViewById(R.id.ev_dial_number)).getText().toString());
        dial.findViewById(R.id.iv_dial_go_call).performClick();
        return dial;
    }

    /** Touches the screen at the middle of the view and lets go, as a finger does: the view that gets the touch there takes the tap, as the looper runs. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the title of a page of the call tab, as the user does, until the pager has slid to it (its slide is run here: under Robolectric a drawn frame moves it the first time only). */
    static void tab(DeskActivity desk, String title) throws InterruptedException {
        withText(fragment(desk, CallFragment.class).getView(), title).performClick();
        ViewPager pages = fragment(desk, CallFragment.class).getView().findViewById(R.id.pager);
        waitFor(() -> { pages.computeScroll(); return pages.getScrollX() == pages.getCurrentItem() * pages.getWidth(); });
    }

    /** The list shown on the desk, laid out and drawn (which moves its pagers), within the screen, whose rows hold the words; null until there is one. */
    static ListView shown(DeskActivity desk, String words) {
        layout(desk);
        desk.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return shown(desk.getWindow().getDecorView(), words);
    }

    private static ListView shown(View v, String words) {
        if (v instanceof ListView && v.isShown() && rowWith((ListView) v, words) >= 0 && v.getGlobalVisibleRect(new Rect())) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = shown(((ViewGroup) v).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks "today" in the page's time filter until a row with the words shows and the menu has closed: a pick while the page's first load runs is dropped. */
    static View pickToday(DeskActivity desk, Class<? extends Fragment> page, int filter, String words) throws InterruptedException {
        long[] next = {0};
        waitFor(() -> {
            if (shown(desk, words) == null && System.currentTimeMillis() > next[0]) {
                View view = fragment(desk, page).getView();
                view.findViewById(filter).performClick();
                ((ViewGroup) view.findViewById(R.id.menu_layout)).getChildAt(0).performClick();
                next[0] = System.currentTimeMillis() + 500;
            } else if (shown(desk, words) == null) { // the row may lie below the screen's end: a finger swipes the list on
                ListView list = fragment(desk, page).getView().findViewById(page == CallLossFragment.class ? R.id.refresh_list_view : R.id.listView);
                list.scrollListBy(list.getHeight());
            }
            View menu = fragment(desk, page).getView().findViewById(R.id.mask);
            return shown(desk, words) != null && (menu == null || !menu.isShown()); // and the filter's menu has closed
        });
        ListView list = shown(desk, words);
        return list.getChildAt(rowWith(list, words));
    }

    /** Taps the sub-tab of that name (its title sits within the tab that takes the tap). */
    private static void tapTab(View tabs, String name) {
        View tab = withText(tabs, name);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    /** The page's count and its time filter (today, with its date) stand apart on one row, the count first. */
    static void headerReads(View page, int count, int filter, String countWords) {
        TextView c = page.findViewById(count);
        TextView f = page.findViewById(filter);
        Calendar today = Calendar.getInstance();
        String todayWords = "今天（" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "）";
        assertTrue(c.getText().toString().startsWith(countWords) && todayWords.contentEquals(f.getText()));
        int[] at = new int[2];
        f.getLocationOnScreen(at);
        int filterLeft = at[0];
        c.getLocationOnScreen(at);
        assertTrue(c.getWidth() > 0 && f.getWidth() > 0 && at[0] + c.getWidth() <= filterLeft);
    }

    @Test
    public void anIncomingCallAlertsTheAgentAndIsListedInRecordsAndMissedCalls() throws Exception {
        agentOnline();
        DeskActivity desk = loginToCallTab();
        TextView status = desk.findViewById(R.id.tv_title_bar_call_status);
        waitFor(() -> "在线".contentEquals(status.getText()));

        // a customer's call is put through (cmd 130, direction 1)
        CallRoutes.callIn(api, "demo", "agent", "13900000003");
        NotificationManager notifications = (NotificationManager) desk.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您收到了一个新的呼入通话", shadowOf(alert).getContentTitle().toString());
        assertTrue(shadowOf(alert).getContentText().toString().contains("13900000003"));
        CallRoutes.hangUp(api, "demo", "agent", 0);

        // the call records page lists it (the last seven days up to today show first; today is picked)
        String customer = TextUtil.maskMiddle("13900000003");
        tab(desk, "通话记录");
        View record = pickToday(desk, CallRecordFragment.class, R.id.emptyText, customer);
        // its scope (the agent's own records first) shows beside the time filter
        TextView scope = fragment(desk, CallRecordFragment.class).getView().findViewById(R.id.statusText);
        assertTrue("我的".contentEquals(scope.getText()) && scope.getWidth() > 0);
        assertTrue(text(record).contains("王五"));
        assertTrue(withText(record, "详情").getWidth() > 0); // the detail key's word
        // a record's detail shows the call, here the corp's number called; a tap on the detail key's word is the key's, not the row's call
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(withText(record, "详情"));
        android.app.Activity detail = open(desk, com.qiyukf.desk.ui.main.staff.activity.CallRecordDetail.class);
        assertSame(asked, ShadowDialog.getLatestDialog()); // no call offered
        waitFor(() -> withText(detail.getWindow().getDecorView(), "057100000001") != null);
        // unanswered, it is a missed call too, which shows and calls back the customer's number
        tab(desk, "呼损记录");
        View missed = pickToday(desk, CallLossFragment.class, R.id.second_text, customer);
        headerReads(fragment(desk, CallLossFragment.class).getView(), R.id.first_text, R.id.second_text, "共");
        // the customer hung up before the agent answered
        assertTrue(text(missed).contains("客服未接听"));
        tap(withText(missed, "详情"));
        next(desk, com.qiyukf.desk.ui.main.staff.activity.CallRecordDetail.class);
        assertSame(asked, ShadowDialog.getLatestDialog());
        missed.performClick();
        assertEquals("是否呼叫" + customer, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("13900000003", next(desk, CallingActivity.class).getStringExtra("CALL_NUMBER_TAG"));
    }

    @Test
    public void anOutboundCallNobodyAnswersIsMissedByTheCustomer() throws Exception {
        agentOnline();
        DeskActivity desk = loginToCallTab();
        waitFor(() -> "在线".contentEquals(((TextView) desk.findViewById(R.id.tv_title_bar_call_status)).getText()));
        ShadowChoreographer.setPaused(true);
        CallingActivity calling = open(dial(desk), CallingActivity.class);
        waitFor(() -> agent().has("callingId"));
        JsonObject record = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callRecords"), agent().get("callingId").getAsLong());
        // the agent hangs up before the customer answers: the customer didn't answer (4)
        calling.findViewById(R.id.iv_calling_byeBtn).performClick();
        waitFor(() -> record.has("sessionEndTime"));
        assertEquals("4", record.get("answerType").getAsString());
        // the call records mark it as an outbound call
        tab(desk, "通话记录");
        android.widget.ImageView out = pickToday(desk, CallRecordFragment.class, R.id.emptyText, "无人应答").findViewById(R.id.iv_call_record_in_status);
        assertTrue(out.isShown() && out.getWidth() > 0 && out.getDrawable() != null);
        tab(desk, "呼损记录");
        assertTrue(text(pickToday(desk, CallLossFragment.class, R.id.second_text, TextUtil.maskMiddle("13900000001"))).contains("无人应答"));
        // a call from a number no customer has, ended while another page shows, is listed once the records page shows again (it loaded only once)
        CallRoutes.callIn(api, "demo", "agent", "13700000009");
        CallRoutes.hangUp(api, "demo", "agent", 0);
        tab(desk, "通话记录");
        waitFor(() -> shown(desk, TextUtil.maskMiddle("13700000009")) != null);
    }

    @Test
    public void aReservedCallbackIsCalledBackFromItsList() throws Exception {
        agentOnline();
        JsonObject callback = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callbacks"), 3201);
        callback.addProperty("status", 1);
        DeskActivity desk = loginToCallTab();
        waitFor(() -> "在线".contentEquals(((TextView) desk.findViewById(R.id.tv_title_bar_call_status)).getText()));

        // the reserved callbacks page lists 李四's; a tap asks, then calls back
        tab(desk, "预约回呼");
        waitFor(() -> shown(desk, "李四") != null);
        ListView list = shown(desk, "李四");
        clickable(list.getChildAt(rowWith(list, "李四"))).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = next(desk, CallingActivity.class);
        assertEquals("13900000002", call.getStringExtra("CALL_NUMBER_TAG"));

        ShadowChoreographer.setPaused(true);
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, call).setup().get();
        TextView address = calling.findViewById(R.id.tv_calling_address);
        waitFor(() -> "未知地区".contentEquals(address.getText()));
        calling.findViewById(R.id.iv_calling_byeBtn).performClick();
        assertTrue(calling.isFinishing());
        // the outbound call names the callback, which is then done (3); the ended call hands it back, so its row reads done without a pull
        assertEquals(3, callback.get("status").getAsInt());
        shadowOf(desk).receiveResult(call, shadowOf(calling).getResultCode(), shadowOf(calling).getResultIntent());
        layout(desk);
        assertTrue(text(list), text(list.getChildAt(rowWith(list, "李四"))).contains("已处理"));
    }

    @Test
    public void anOutboundCallTaskOpensWithItsCustomers() throws Exception {
        agentOnline();
        DeskActivity desk = loginToCallTab();
        // the outbound call tasks page lists the task; a tap opens it with the customers to call
        tab(desk, "外呼任务");
        waitFor(() -> shown(desk, "新品推广") != null);
        ListView tasks = shown(desk, "满意度回访");
        // the sub-tabs share the screen's width (squeezed, their names wrapped), the count apart from the time filter, and a task's counts under their captions
        View tabs = fragment(desk, CallStaffTabFragment.class).getView();
        ViewGroup row = tabs.findViewById(R.id.tabs);
        for (int i = 0; i < row.getChildCount(); i++) {
            assertTrue(text(row), row.getChildAt(i).getWidth() >= tabs.getResources().getDisplayMetrics().widthPixels / 3 - 1);
        }
        assertEquals("全部待处理已完结", text(row).replace("|", ""));
        View all = fragment(desk, com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout.AllCallOutTaskFragment.class).getView(); // its count may come after another tab's list
        waitFor(() -> ((TextView) all.findViewById(R.id.simple_second_text)).getText().toString().startsWith("共2条"));
        headerReads(all, R.id.simple_second_text, R.id.simple_first_text, "共2条");
        String counts = "2|客户数||2|已执行||1|已接通||3|已呼叫"; // the row may be bound again after the tab's own load
        waitFor(() -> { ListView l = shown(desk, "新品推广"); return l != null && rowWith(l, "新品推广") >= 0 && text(l.getChildAt(rowWith(l, "新品推广"))).contains(counts); });
        ListView listed = shown(desk, "新品推广");
        View done = listed.getChildAt(rowWith(listed, "新品推广"));
        assertTrue(withText(done, "已呼叫").getWidth() > 0);
        assertTrue(text(listed), withText(listed, "没有更多了").getWidth() > 0); // the list's end is told
        // the finished tasks' tab lists the finished task alone (节日问候 ended long before today)
        tapTab(tabs, "已完结");
        waitFor(() -> shown(desk, "新品推广") != null && shown(desk, "满意度回访") == null);
        assertTrue(shown(desk, "节日问候") == null);
        tapTab(tabs, "全部");
        waitFor(() -> shown(desk, "满意度回访") != null);
        tasks = shown(desk, "满意度回访");
        clickable(tasks.getChildAt(rowWith(tasks, "满意度回访"))).performClick();
        Intent toTask = next(desk, com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity.class);
        assertEquals(3001, toTask.getLongExtra("CALL_OUT_TASK_ID_TAG", 0));
        android.app.Activity task = Robolectric.buildActivity(com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity.class, toTask).setup().get();
        waitFor(() -> { layout(task); return listWith(task, "张三") != null; });
        // a call to 张三 from the task, which he answers: the task lists him as reached, and his detail names him
        ListView guests = listWith(task, "张三");
        // his result (未呼叫) reads on its placeholder
        TextView result = guests.getChildAt(rowWith(guests, "张三")).findViewById(R.id.tv_call_record_status);
        assertTrue(com.qiyukf.desk.ui.chat.activity.message.ChatLayoutTest.contrast(result, result.getCurrentTextColor()) >= 4.5);
        clickable(guests.getChildAt(rowWith(guests, "张三"))).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowChoreographer.setPaused(true);
        Intent toCall = next(task, CallingActivity.class);
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, toCall).setup().get();
        JsonObject zhang = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callTasks").get(0).getAsJsonObject().getAsJsonArray("guests"), 3101);
        // the stand-in rings, then ties the call to 张三
        waitFor(() -> agent().has("callingId") && zhang.has("sessionId") && zhang.get("sessionId").getAsLong() == agent().get("callingId").getAsLong());
        CallRoutes.answer(api, "demo", "agent");
        CallRoutes.hangUp(api, "demo", "agent", 0);
        // the ended call hands back 张三's row, which reads reached without a pull, as the stand-in's data has it
        waitFor(calling::isFinishing);
        shadowOf(task).receiveResult(toCall, shadowOf(calling).getResultCode(), shadowOf(calling).getResultIntent());
        layout(task);
        assertTrue(text(task.getWindow().getDecorView()), text(guests.getChildAt(rowWith(guests, "张三"))).contains("已接通"));
        assertEquals(1, zhang.get("callCount").getAsInt());
        assertEquals(2, zhang.get("callResult").getAsInt());
        // a pull loads the customers again (呼叫次数 from the stand-in) and ends (it asked for the next page and never ended)
        com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout pull = task.findViewById(R.id.refresh_layout);
        pull.autoRefresh();
        waitFor(() -> { layout(task); ListView l = listWith(task, "张三"); return !pull.isLoading() && l != null && text(l.getChildAt(rowWith(l, "张三"))).contains("呼叫次数：1 次"); });
        android.app.Activity again = Robolectric.buildActivity(com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity.class, toTask).setup().get();
        waitFor(() -> { layout(again); return listWith(again, "张三") != null; });
        View guest = listWith(again, "张三").getChildAt(rowWith(listWith(again, "张三"), "张三"));
        assertTrue(text(guest), text(guest).contains("呼叫次数：1 次|已接通"));
        Dialog asked = ShadowDialog.getLatestDialog();
        tap(withText(guest, "详情"));
        android.app.Activity detail = open(again, com.qiyukf.desk.ui.main.staff.activity.CallOutRecordDetail.class);
        assertSame(asked, ShadowDialog.getLatestDialog()); // the detail key's word opens the detail, and offers no call
        waitFor(() -> { layout(detail); return withText(detail.getWindow().getDecorView(), "张三") != null; });
        assertEquals("|姓名|张三", text(detail.findViewById(R.id.top_row)));
        // the 标记完结 filter lists the customers marked finished only: none yet
        again.findViewById(R.id.empty_title_text).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_container)).getChildAt(4).performClick();
        ListView marked = again.findViewById(R.id.list_view);
        waitFor(() -> "标记完结".contentEquals(((TextView) again.findViewById(R.id.empty_title_text)).getText()) && marked.getAdapter().getCount() == marked.getFooterViewsCount());
    }

    /** A next page of a task's customers that comes back with no result keeps the customers shown, and the pull ends. */
    @Test
    public void anEmptyNextPageKeepsATasksCustomers() throws Exception {
        JsonArray page = new JsonArray(); // a full first page of 15, so that the list offers the next
        for (int i = 1; i <= 15; i++) {
            JsonObject guest = ApiStandIn.byId(api.corps.get("demo").getAsJsonArray("callTasks").get(0).getAsJsonObject().getAsJsonArray("guests"), 3101).deepCopy();
            guest.addProperty("id", 3900 + i);
            guest.addProperty("guestName", "客户" + i);
            page.add(guest);
        }
        api.route("/api/callcenter/calltask/getguestlist", r -> ApiStandIn.ok(r.longParam("offset", 0) == 0 ? page : null));
        try {
            loginToCallTab();
            Intent toTask = new Intent(RuntimeEnvironment.getApplication(), com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity.class)
                    .putExtra("CALL_OUT_TASK_ID_TAG", 3001L);
            android.app.Activity task = Robolectric.buildActivity(com.qiyukf.desk.ui.main.staff.activity.CallOutTaskDetailActivity.class, toTask).setup().get();
            ListView guests = task.findViewById(R.id.list_view);
            waitFor(() -> { layout(task); return guests.getCount() == 16; }); // and its foot
            // pulled up at its end as a finger does
            guests.setSelection(guests.getCount() - 2);
            layout(task);
            com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout pull = task.findViewById(R.id.refresh_layout);
            long t = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
            for (int y = 880; y >= 100; y -= 20) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 100, 0));
            assertTrue(pull.isLoading());
            waitFor(() -> !pull.isLoading());
            layout(task);
            assertEquals(16, guests.getCount());
            assertTrue(guests.isShown() && rowWith(guests, "客户15") >= 0);
        } finally {
            CallRoutes.install(api);
        }
    }
}
