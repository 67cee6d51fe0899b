package com.qiyukf.desk.ui.main.admin.fragment;

import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.addSession;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.endedOn;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.figure;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.loginToAdminDesk;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.message;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.removeRows;
import static com.qiyukf.desk.ui.main.admin.fragment.AdminDashboardTest.startedToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.rowWith;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.session.MessageToast;
import app.ui.adapter.RiseTextGridAdapter.GridItem;
import app.ui.adapter.TypedTextAdapter.TypedTextItem;
import http.ApiStandIn;
import im.ImStandIn;
import util2.TimeUtil;

/**
 * The admin desk's monitoring and history tabs: real-time monitoring, the agents' states,
 * the history figures over a date range picked in the calendar, and the
 * consultation-category and visitor-source pages they open.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminMonitorTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        ApiStandIn.use();
    }

    @After
    public void logOut() {
        MessageToast.onLoggedOut();
        ShadowLooper.idleMainLooper();
    }

    private static DeskActivity openTab(int tab) throws Exception {
        DeskActivity desk = loginToAdminDesk();
        ((ViewPager) desk.findViewById(R.id.admin_viewpager)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        return desk;
    }

    private static Fragment slidUp(DeskActivity desk, int container) {
        return desk.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void realTimeMonitoringCountsTodaysSessions() throws Exception {
        JsonObject mine = addSession(7902, System.currentTimeMillis());
        List<JsonObject> ended = endedOn(TimeUtil.clearTime(Calendar.getInstance()).getTimeInMillis());
        // today's two inbound calls: one answered, ended and rated 满意 (100), one still waiting
        JsonArray callRecords = ApiStandIn.use().corps.get("demo").getAsJsonArray("callRecords");
        JsonObject answered = new JsonObject();
        answered.addProperty("id", 19001);
        answered.addProperty("callType", 1);
        answered.addProperty("answerType", "1");
        answered.addProperty("sessionCreateTime", System.currentTimeMillis());
        answered.addProperty("sessionEndTime", System.currentTimeMillis());
        answered.addProperty("satisfactionValue", 100);
        JsonObject waiting = answered.deepCopy();
        waiting.addProperty("id", 19002);
        waiting.addProperty("answerType", "0");
        waiting.remove("sessionEndTime");
        waiting.remove("satisfactionValue");
        callRecords.add(answered);
        callRecords.add(waiting);
        JsonObject agent = ApiStandIn.use().corps.get("demo").getAsJsonArray("staff").get(0).getAsJsonObject();
        agent.addProperty("callingId", 19001);
        try {
            String today = String.valueOf(startedToday());
            DeskActivity desk = openTab(1);
            GridView grid = desk.findViewById(R.id.session_grid_view);
            waitFor(() -> {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    GridItem item = (GridItem) grid.getAdapter().getItem(i);
                    if ("今日会话量".equals(item.getSubtitle())) {
                        return today.equals(item.getTitle());
                    }
                }
                return false;
            });
            // the live figures show beside their whole captions
            layout(desk);
            String[] captions = {"正在咨询人数", "正在排队人数"};
            int[] rows = {R.id.session_text, R.id.queue_text};
            for (int i = 0; i < rows.length; i++) {
                TextView caption = desk.findViewById(rows[i]).findViewById(R.id.text_title);
                assertEquals(captions[i], caption.getText().toString());
                assertTrue(caption.getWidth() >= caption.getPaint().measureText(captions[i]));
                assertTrue(desk.findViewById(rows[i]).findViewById(R.id.text_value).getWidth() > 0);
            }
            // the figures of today's three sessions: the two above and the first, whose end time is not stored
            waitFor(() -> "8分0秒".equals(figure(grid, "平均会话时长")));
            assertEquals("1", figure(grid, "未接入会话量"));
            assertEquals("30秒", figure(grid, "平均响应时长"));
            assertEquals("66.67%", figure(grid, "接入率"));
            assertEquals("2分0秒", figure(grid, "平均排队时长"));
            assertEquals("100%", figure(grid, "今日相对满意度"));
            assertEquals("50%", figure(grid, "参评率"));
            // the call centre's figures of today's calls
            withText(desk.findViewById(R.id.switcher), "呼叫中心").performClick();
            GridView calls = desk.findViewById(R.id.ipcc_grid_view);
            waitFor(() -> "2".equals(figure(calls, "呼入总量")));
            assertEquals("50%", figure(calls, "接起率"));
            assertEquals("1", figure(calls, "排队量"));
            assertEquals("100%", figure(calls, "相对满意度"));
            // of the two agents online, the one on a call counts as talking, not as idle
            assertEquals("1", figure(calls, "通话中客服数"));
            assertEquals("1", figure(calls, "空闲客服数"));
            // its 说明 opens the figures' help, each entry whole
            helpShowsWhole(desk.findViewById(R.id.helper_ipcc), "通话中客服", "空闲客服", "排队数");
        } finally {
            agent.remove("callingId");
            ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions").remove(mine);
            removeRows(ended);
            callRecords.remove(answered);
            callRecords.remove(waiting);
        }
    }

    /**
     * A tap on a figures' 说明 opens their help at the 300dp its layout names, each entry whole down to the last
     * (its title on one line, its text wrapped within); its close key spans its word, which reads on the help's
     * white: a tap on 关闭 closes it.
     */
    private static void helpShowsWhole(View key, String... titles) throws Exception {
        ViewPager pager = key.getRootView().findViewById(R.id.admin_viewpager); // the finger waits for the page's slide
        waitFor(() -> { layout(key.getRootView()); pager.computeScroll(); return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(); });
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(key);
        ShadowLooper.idleMainLooper();
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View window = help.getWindow().getDecorView();
        assertEquals(900, window.getWidth(), 3);
        RecyclerView list = window.findViewById(R.id.list);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View entry = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = entry.findViewById(R.id.key_tv);
            TextView text = entry.findViewById(R.id.sub_key_tv);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(1, title.getLineCount());
            assertTrue(text.getWidth() > 0 && text.getHeight() >= text.getLineHeight() * text.getLineCount());
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(titles[i], title.isShown() && text.isShown() && entry.getGlobalVisibleRect(shown)
                    && shown.height() == entry.getHeight() && shown.right <= window.getWidth());
        }
        TextView close = (TextView) withText(window, "关闭");
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(close.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(close);
        waitFor(() -> !help.isShowing());
    }

    /** Whether the pull layout's state line (正在刷新… while a load runs) shows. */
    private static boolean stateLineShows(View refresh) {
        return ((ViewGroup) refresh).getChildAt(0).isShown();
    }

    /** A finger pulls the list down from its top, as far as a user does to refresh it. */
    private static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void theAgentListRefreshesAndOpensAnAgentsDetail() throws Exception {
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        JsonObject agent = corp.getAsJsonArray("staff").get(0).getAsJsonObject();
        JsonObject admin = corp.getAsJsonArray("staff").get(1).getAsJsonObject();
        // two ended sessions of the admin's, one of them rated by its visitor
        JsonObject rated = addSession(7904, 1700000000000L);
        rated.addProperty("staffId", 2002);
        rated.add("evaluation", new JsonObject());
        // the rated one lasted 5 minutes; its visitor asked twice, answered after 20 and then 40 seconds
        rated.addProperty("closeTime", 1700000300000L);
        List<JsonObject> talk = List.of(message(9904, 7904, 1, 1700000010000L), message(9905, 7904, 0, 1700000030000L),
                message(9906, 7904, 1, 1700000060000L), message(9907, 7904, 0, 1700000100000L));
        JsonObject unrated = addSession(7905, 1700000000000L);
        unrated.addProperty("staffId", 2002);
        try {
            DeskActivity desk = loginToAdminDesk();
            // the admin logged in 125 minutes ago
            admin.addProperty("loginTime", System.currentTimeMillis() - 125 * 60_000L);
            ((ViewPager) desk.findViewById(R.id.admin_viewpager)).setCurrentItem(2);
            ShadowLooper.idleMainLooper();
            ListView agents = desk.findViewById(R.id.session_list);
            View refresh = desk.findViewById(R.id.session_refresh);
            int header = agents.getHeaderViewsCount();
            // the list shows an empty row until the stand-in's agents arrive; then 正在刷新… goes
            waitFor(() -> agents.getAdapter().getView(header, null, agents).findViewById(R.id.item_agent_name) != null
                    && !stateLineShows(refresh));
            layout(desk);
            assertTrue(rowWith(agents, "坐席一") >= 0);

            // a pull loads the list again; the agent gone offline is left out
            agent.addProperty("onlineStatus", "0");
            pullDown(refresh);
            assertTrue(stateLineShows(refresh));
            waitFor(() -> {
                layout(desk);
                return rowWith(agents, "坐席一") == -1 && !stateLineShows(refresh);
            });
            // the online one shows its state, time and groups
            View row = agents.getChildAt(rowWith(agents, "管理员"));
            assertEquals("在线", ((TextView) row.findViewById(R.id.item_agent_status)).getText().toString());
            assertEquals("在线时长125分钟", ((TextView) row.findViewById(R.id.item_agent_online_duration)).getText().toString());

            agents.performItemClick(row, rowWith(agents, "管理员"), 0);
            ShadowLooper.idleMainLooper();
            assertTrue(slidUp(desk, R.id.admin_slide_up_container) instanceof StaffDetailFragment);
            assertEquals("管理员", ((TextView) desk.findViewById(R.id.admin_staff_detail_name)).getText().toString());
            assertEquals("返回", ((TextView) desk.findViewById(R.id.admin_staff_detail_back)).getText().toString()); // its back key's word
            String rows = ((TextView) desk.findViewById(R.id.admin_staff_detail_rows)).getText().toString();
            assertTrue(rows, rows.startsWith("所在分组：售前组、售后组\n"));
            assertTrue(rows, rows.contains("\n参评率：50%\n在线时长：125分钟\n"));
            assertTrue(rows, rows.contains("\n消息数：4\n平均会话时长（秒）：300\n平均首次响应时长（秒）：20\n平均响应时长（秒）：30\n"));

            // the second tab lists the agents that the call centre counts as signed in (seatStatus list)
            agent.addProperty("callStatus", 1);
            ViewGroup tabs = (ViewGroup) ((ViewGroup) desk.findViewById(R.id.staff_tab_switch)).getChildAt(1);
            tabs.getChildAt(1).performClick();
            ListView states = desk.findViewById(R.id.staff_list);
            View staffRefresh = desk.findViewById(R.id.staff_refresh);
            int first = states.getHeaderViewsCount();
            waitFor(() -> states.getAdapter().getCount() > first && withText(states.getAdapter().getView(first, null, states), "坐席一") != null
                    && !stateLineShows(staffRefresh));
            // its call detail gives the share of its rated calls rated 满意 or better as a percent: one of the stand-in's two
            layout(desk);
            states.performItemClick(states.getChildAt(rowWith(states, "坐席一")), rowWith(states, "坐席一"), 0);
            ShadowLooper.idleMainLooper();
            TextView calls = slidUp(desk, R.id.admin_slide_up_container).getView().findViewById(R.id.admin_staff_detail_rows);
            assertTrue(calls.getText().toString(), calls.getText().toString().contains("\n满意度：50%\n"));
        } finally {
            agent.remove("callStatus");
            agent.addProperty("onlineStatus", "1");
            corp.getAsJsonArray("sessions").remove(rated);
            corp.getAsJsonArray("sessions").remove(unrated);
            removeRows(talk);
        }
    }

    @Test
    public void aTabPickedWhileTheHistoryLoadsDoesNotStopItsLoads() throws Exception {
        // on a slow link: the session figures answer only once the user has gone on to the worksheet tab
        ApiStandIn api = ApiStandIn.use();
        Field routes = ApiStandIn.class.getDeclaredField("routes");
        routes.setAccessible(true);
        ApiStandIn.Route nums = ((Map<String, ApiStandIn.Route>) routes.get(api)).get("/api/statistics/sessionNums");
        CountDownLatch picked = new CountDownLatch(1);
        api.route("/api/statistics/sessionNums", r -> {
            picked.await();
            return nums.handle(r);
        });
        try {
            DeskActivity desk = openTab(3);
            View tabs = desk.findViewById(R.id.a_qiyukf_desk_data_session_tab);
            withText(tabs, "工单").performClick();
            picked.countDown();
            // the session load ends, and the call tab picked next loads its figures
            firstLoadEnds(desk);
            withText(tabs, "呼叫").performClick();
            GridView calls = desk.findViewById(R.id.a_qiyukf_desk_data_call_grid);
            waitFor(() -> figure(calls, "排队接通率").endsWith("%"));
            firstLoadEnds(desk);
        } finally {
            picked.countDown();
            api.route("/api/statistics/sessionNums", nums);
        }
    }

    /** The history tab's first load ends first: a range picked while a load runs is dropped, as the fragment says. */
    private static void firstLoadEnds(DeskActivity desk) throws Exception {
        AtomicInteger loading = null;
        for (Fragment f : desk.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdminStatsFragment) {
                Field gate = AdminStatsFragment.class.getDeclaredField("pendingRequests");
                gate.setAccessible(true);
                loading = (AtomicInteger) gate.get(f);
            }
        }
        AtomicInteger running = loading;
        waitFor(() -> running.get() == -1);
    }

    /** The day cell of the calendar's month that reads the day, or null. */
    private static View dayCell(ViewGroup grid, int day) {
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (String.valueOf(day).equals(((TextView) row.getChildAt(i)).getText().toString())) {
                    return row.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void theHistoryShowsTheFiguresOfADayTappedInTheCalendar() throws Exception {
        Calendar yesterday = TimeUtil.clearTime(Calendar.getInstance());
        yesterday.add(Calendar.DATE, -1);
        List<JsonObject> mine = endedOn(yesterday.getTimeInMillis());
        // the visitor asks again, answered in 50 seconds: 40 on average, the first answer's 30 aside
        List<JsonObject> again = List.of(message(9908, 7906, 1, yesterday.getTimeInMillis() + 60_000),
                message(9909, 7906, 0, yesterday.getTimeInMillis() + 110_000));
        try {
            DeskActivity desk = openTab(3);
            GridView grid = desk.findViewById(R.id.a_qiyukf_desk_data_session_grid);
            firstLoadEnds(desk);
            // at first start the date menu names the range the figures are of: yesterday and its date, as on the 详情 page
            assertEquals("昨天（" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.DAY_OF_MONTH) + "）", ((TextView) desk.findViewById(R.id.a_qiyukf_desk_data_menu_title)).getText().toString());
            desk.findViewById(R.id.a_qiyukf_desk_data_menu_title).performClick();
            ViewGroup menu = desk.findViewById(R.id.a_qiyukf_comm_litem_text_container).findViewById(R.id.menu_layout);
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            Intent toCalendar = shadowOf(desk).peekNextStartedActivity();
            CalendarActivity calendar = open(desk, CalendarActivity.class);
            layout(calendar);
            TextView title = calendar.findViewById(R.id.action_bar_title);
            assertEquals("选择日期", title.getText().toString());
            assertTrue(title.getWidth() > 0);
            // the month shows yesterday's; each week's row holds seven cells, so a day sits under its weekday
            ViewGroup month = calendar.findViewById(R.id.calendar_view);
            ViewGroup weekDays = (ViewGroup) month.getChildAt(1);
            ViewGroup days = (ViewGroup) month.getChildAt(2);
            for (int r = 0; r < days.getChildCount(); r++) {
                assertEquals(7, ((ViewGroup) days.getChildAt(r)).getChildCount());
            }
            Calendar last = (Calendar) yesterday.clone();
            last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
            View lastDay = dayCell(days, last.get(Calendar.DATE));
            assertEquals(weekDays.getChildAt(last.get(Calendar.DAY_OF_WEEK) - 1).getLeft(), lastDay.getLeft());
            assertTrue(lastDay.getWidth() > 0);
            // a wrong day first, then yesterday: the third tap starts over with yesterday alone
            int day = yesterday.get(Calendar.DATE);
            dayCell(days, day == 1 ? 2 : 1).performClick();
            dayCell(days, day).performClick();
            dayCell(days, day).performClick();
            calendar.findViewById(R.id.btn_confirm).performClick();
            shadowOf(desk).receiveResult(toCalendar, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

            // the figures of yesterday's two sessions
            waitFor(() -> "2".equals(((TypedTextItem) grid.getAdapter().getItem(0)).getSubtitle()));
            waitFor(() -> "8分0秒".equals(figure(grid, "平均会话时长")));
            assertEquals("50%", figure(grid, "接入率"));
            // the one handed to agent 2001 was answered by it
            assertEquals("100%", figure(grid, "指定应答率"));
            assertEquals("40秒", figure(grid, "平均响应时长"));
            assertEquals("100%", figure(grid, "满意度"));
            // the day's hourly trend: its 排队量 holds the one that left the queue, in its hour (0)
            waitFor(() -> {
                desk.findViewById(R.id.a_qiyukf_desk_data_full_chart_layout).performClick();
                return started(desk, FullChartActivity.class);
            });
            List<Double> queue = AdminDashboardTest.values(next(desk, FullChartActivity.class), 2);
            assertEquals(1.0, queue.get(0), 0);
            assertEquals(1.0, queue.stream().mapToDouble(Double::doubleValue).sum(), 0);

            // that day's sessions have no category; the page says so and keeps its date menu to pick another range
            desk.findViewById(R.id.a_qiyukf_desk_data_session_more_data).performClick();
            ShadowLooper.idleMainLooper();
            waitFor(() -> desk.findViewById(R.id.cont_data_loading).isShown());
            layout(desk);
            assertTrue(desk.findViewById(R.id.tv_calendar).isShown() && desk.findViewById(R.id.tv_calendar).getHeight() > 0);
        } finally {
            removeRows(mine);
            removeRows(again);
        }
    }

    @Test
    public void theHistoryFollowsACalendarRangeIntoCategoriesAndSources() throws Exception {
        // a session of this test's own, in the subcategory 退换货, on the stand-in's session days
        JsonArray sessions = ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions");
        JsonObject mine = new JsonObject();
        mine.addProperty("id", 7901);
        mine.addProperty("userId", 5001);
        mine.addProperty("staffId", 2001);
        mine.addProperty("status", 3);
        mine.addProperty("startTime", 1700000100000L);
        mine.addProperty("category", 13);
        mine.addProperty("fromType", "web");
        sessions.add(mine);
        // the days picked in the calendar: 2023-11-13 to 2023-11-15, around the stand-in's sessions
        Calendar start = Calendar.getInstance();
        start.set(2023, Calendar.NOVEMBER, 13, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 2);
        // and one in 退换货 in the three days before, which the categories' change rates compare with
        JsonObject earlier = mine.deepCopy();
        earlier.addProperty("id", 7908);
        earlier.addProperty("startTime", start.getTimeInMillis() - 2 * 86400000L);
        sessions.add(earlier);
        int inRange = 0;
        List<Double> perDay = new ArrayList<>(Collections.nCopies(3, 0.0));
        Set<String> sources = new HashSet<>();
        for (JsonElement e : sessions) {
            JsonObject s = e.getAsJsonObject();
            long t = s.has("startTime") ? s.get("startTime").getAsLong() : 0;
            if (t >= start.getTimeInMillis() && t < end.getTimeInMillis() + 86400000L) {
                inRange++;
                int day = (int) ((t - start.getTimeInMillis()) / 86400000L);
                perDay.set(day, perDay.get(day) + 1);
                sources.add(s.has("fromType") ? s.get("fromType").getAsString() : "");
            }
        }
        // a worksheet of the data reopened on the range's first day
        JsonObject sheet = ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets").get(0).getAsJsonObject();
        JsonObject reopen = new JsonObject();
        reopen.addProperty("action", 20);
        reopen.addProperty("createTime", start.getTimeInMillis() + 1000);
        JsonArray history = ApiStandIn.rows(sheet, "history");
        history.add(reopen);
        try {
            browseHistory(start, end, String.valueOf(inRange), perDay, sources.size());
        } finally {
            sessions.remove(mine);
            sessions.remove(earlier);
            history.remove(reopen);
        }
    }

    private static void browseHistory(Calendar start, Calendar end, String inRange, List<Double> perDay, int sources) throws Exception {
        DeskActivity desk = openTab(3);
        firstLoadEnds(desk);
        // the date menu's last row opens the calendar; the range picked there comes back
        desk.findViewById(R.id.a_qiyukf_desk_data_menu_title).performClick();
        ViewGroup menu = desk.findViewById(R.id.a_qiyukf_comm_litem_text_container).findViewById(R.id.menu_layout);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertTrue(started(desk, CalendarActivity.class));
        Intent toCalendar = shadowOf(desk).peekNextStartedActivity();
        CalendarActivity calendar = open(desk, CalendarActivity.class);
        // the two taps the calendar view reports
        calendar.onSingleDateSelected(start);
        calendar.onRangeDateSelected(end);
        calendar.findViewById(R.id.btn_confirm).performClick();
        shadowOf(desk).receiveResult(toCalendar, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

        // the sessions of those days are counted
        GridView grid = desk.findViewById(R.id.a_qiyukf_desk_data_session_grid);
        // item 0 is 会话总量
        waitFor(() -> inRange.equals(((TypedTextItem) grid.getAdapter().getItem(0)).getSubtitle()));
        // the trend counts each day of the range, as the full-screen chart shows once the range's trend has come
        waitFor(() -> {
            desk.findViewById(R.id.a_qiyukf_desk_data_full_chart_layout).performClick();
            return started(desk, FullChartActivity.class)
                    && perDay.equals(AdminDashboardTest.values(shadowOf(desk).getNextStartedActivity(), 0));
        });
        // the call tab: each caption names the figure beside it, from the stand-in's four calls of those days (two
        // inbound, one of them answered; the agents talked 95 + 60 of the calls' 220 seconds)
        firstLoadEnds(desk);
        View tabs = desk.findViewById(R.id.a_qiyukf_desk_data_session_tab);
        withText(tabs, "呼叫").performClick();
        GridView calls = desk.findViewById(R.id.a_qiyukf_desk_data_call_grid);
        waitFor(() -> "70.45%".equals(figure(calls, "人工通话时长比")));
        assertEquals("50%", figure(calls, "排队接通率"));
        assertEquals("1", figure(calls, "队内呼入接通量"));
        assertEquals("1分18秒", figure(calls, "平均通话时长"));
        helpShowsWhole(desk.findViewById(R.id.a_qiyukf_desk_data_call_help), "排队接通率", "平均通话时长");
        TextView caption = (TextView) withText(calls, "人工通话时长比");
        assertTrue(caption.getWidth() >= caption.getPaint().measureText("人工通话时长比"));
        // the worksheet tab: the customers of the sheets created in those days, and the sheet reopened then
        Set<Long> customers = new HashSet<>();
        for (JsonElement e : ApiStandIn.use().corps.get("demo").getAsJsonArray("worksheets")) {
            long t = e.getAsJsonObject().get("createTime").getAsLong();
            if (t >= start.getTimeInMillis() && t < end.getTimeInMillis() + 86400000L) {
                customers.add(e.getAsJsonObject().get("userId").getAsLong());
            }
        }
        firstLoadEnds(desk);
        withText(tabs, "工单").performClick();
        GridView sheets = desk.findViewById(R.id.a_qiyukf_desk_data_worksheet_grid);
        waitFor(() -> String.valueOf(customers.size()).equals(figure(sheets, "发起工单访客数")));
        assertEquals("1", figure(sheets, "重启工单数"));
        firstLoadEnds(desk);
        withText(tabs, "会话").performClick();

        // the categories of the same range, and a category's subcategories
        desk.findViewById(R.id.a_qiyukf_desk_data_session_more_data).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView categories = desk.findViewById(R.id.rv_consult_category);
        waitFor(() -> categories.getAdapter().getItemCount() > 0 && categories.findViewHolderForAdapterPosition(0) != null);
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            View row = categories.findViewHolderForAdapterPosition(i).itemView;
            if (withText(row, "售后服务") != null) {
                // two sessions of the range against one before it
                assertEquals("+100.00%", ((TextView) row.findViewById(R.id.admin_item_rate)).getText().toString());
                row.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        Fragment sub = slidUp(desk, R.id.his_sub_fragment_container);
        assertTrue(sub instanceof SubSeriesFragment);
        waitFor(() -> withText(sub.getView(), "退换货") != null);
        // the back button, the word 返回 in the title bar, closes the subcategories, then the categories
        layout(desk);
        TextView back = desk.findViewById(R.id.admin_back);
        assertTrue("返回".contentEquals(back.getText()) && back.getWidth() > 0);
        back.performClick();
        waitFor(() -> slidUp(desk, R.id.his_sub_fragment_container) == null);
        desk.findViewById(R.id.admin_back).performClick();
        waitFor(() -> slidUp(desk, R.id.admin_slide_up_container) == null);

        // the visitor sources of the range
        desk.findViewById(R.id.a_qiyukf_desk_data_session_detail).performClick();
        ShadowLooper.idleMainLooper();
        Fragment sourcePage = slidUp(desk, R.id.admin_slide_up_container);
        assertTrue(sourcePage instanceof StatisticsFragment);
        RecyclerView ranking = sourcePage.getView().findViewById(2131297155);
        waitFor(() -> ranking.getAdapter() != null && ranking.getAdapter().getItemCount() == sources);
        // each source is named, not given as its channel code (this test's session came from the web)
        layout(desk);
        assertTrue(withText(ranking, "网页") != null && withText(ranking, "web") == null);
    }
}
