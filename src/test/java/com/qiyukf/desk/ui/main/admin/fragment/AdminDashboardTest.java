package com.qiyukf.desk.ui.main.admin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.DeskTestSupport.acceptAgreement;
import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.logIn;
import static start.DeskTestSupport.next;
import static start.DeskTestSupport.open;
import static start.DeskTestSupport.started;
import static start.DeskTestSupport.title;
import static start.DeskTestSupport.waitFor;
import static start.DeskTestSupport.withText;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.desk.ui.main.admin.activity.AdminSettingActivity;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingActivity;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingConfigWelcomeActivity;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingShowWelcomeActivity;
import com.qiyukf.desk.widget.textview.RiseTextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import account.AdminPreferences;
import app.chart.ChartSeries;
import app.session.MessageToast;
import app.ui.adapter.RiseTextListAdapter.RiseTextItem;
import http.ApiStandIn;
import im.ImStandIn;
import util2.TimeUtil;

/**
 * The admin desk's home page, reached as admin/admin123 of corp demo: today's figures, choosing
 * the items it shows, a robot's welcome message, the full-screen chart, and the
 * settings' switches that pick the desk shown first and the call settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminDashboardTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ImStandIn.use();
        ApiStandIn.use();
    }

    /** Logs out as the server's kick does, so the next test's login starts from an empty desk. */
    @After
    public void logOut() {
        MessageToast.onLoggedOut();
        ShadowLooper.idleMainLooper();
    }

    /** First start (the privacy agreement), the admin's login, and the desk it opens. */
    static DeskActivity loginToAdminDesk() throws Exception {
        DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, logIn(acceptAgreement(), "admin", "admin123")).setup().get();
        ShadowLooper.idleMainLooper();
        return desk;
    }

    /** Adds a finished session of the test's own, taken by agent 2001, started at the time. */
    static JsonObject addSession(long id, long startTime) throws Exception {
        JsonObject mine = new JsonObject();
        mine.addProperty("id", id);
        mine.addProperty("userId", 5001);
        mine.addProperty("staffId", 2001);
        mine.addProperty("status", 3);
        mine.addProperty("startTime", startTime);
        ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions").add(mine);
        return mine;
    }

    /**
     * Two sessions of the test's own that ended on the day: one that agent 2001 took for 8 minutes,
     * answered in 30 seconds and its visitor rated 非常满意 (100), and one never taken that waited 2
     * minutes in the queue. Returns the rows added, sessions and messages, for removeRows.
     */
    static List<JsonObject> endedOn(long day) throws Exception {
        JsonObject taken = addSession(7906, day + 1000);
        taken.addProperty("closeTime", day + 1000 + 8 * 60_000);
        JsonObject rating = new JsonObject();
        rating.addProperty("value", 100);
        taken.add("evaluation", rating);
        JsonObject left = addSession(7907, day + 2000);
        left.addProperty("staffId", 0);
        left.addProperty("closeTime", day + 2000 + 2 * 60_000);
        return List.of(taken, left, message(9906, 7906, 1, day + 11_000), message(9907, 7906, 0, day + 41_000));
    }

    /** Adds a text message of the visitor (fromUser 1) or the agent (0) to the session. */
    static JsonObject message(long id, long sessionId, int fromUser, long time) throws Exception {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("sessionId", sessionId);
        m.addProperty("fromUser", fromUser);
        m.addProperty("type", "text");
        m.addProperty("content", fromUser == 1 ? "在吗？" : "您好，请讲");
        m.addProperty("time", time);
        ApiStandIn.use().corps.get("demo").getAsJsonArray("messages").add(m);
        return m;
    }

    static void removeRows(List<JsonObject> rows) throws Exception {
        JsonObject corp = ApiStandIn.use().corps.get("demo");
        for (JsonObject row : rows) {
            corp.getAsJsonArray("sessions").remove(row);
            corp.getAsJsonArray("messages").remove(row);
        }
    }

    /** The figure that shows beside the caption in the grid: the words its RiseTextView draws, laid out with a size. */
    static String figure(View grid, String caption) {
        layout(grid.getRootView());
        ViewGroup cell = (ViewGroup) withText(grid, caption).getParent();
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof RiseTextView && cell.getChildAt(i).getWidth() > 0) {
                cell.getChildAt(i).draw(new Canvas() {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        drawn.append(text);
                    }
                });
            }
        }
        return drawn.toString();
    }

    /** The stand-in's sessions started since midnight. */
    static int startedToday() throws Exception {
        long midnight = TimeUtil.clearTime(Calendar.getInstance()).getTimeInMillis();
        int n = 0;
        for (JsonElement s : ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions")) {
            n += s.getAsJsonObject().has("startTime") && s.getAsJsonObject().get("startTime").getAsLong() >= midnight ? 1 : 0;
        }
        return n;
    }

    private static List<String> shownLabels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((RiseTextItem) grid.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private static RiseTextItem item(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            RiseTextItem item = (RiseTextItem) grid.getAdapter().getItem(i);
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    /** The colour the row's check shows in its state. */
    private static int checkColour(View row) {
        ImageView check = row.findViewById(R.id.item_check);
        assertTrue(check.getWidth() > 0);
        return ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void theDashboardShowsTodaysSessionsAndOpensTheFullChart() throws Exception {
        int running = 0;
        for (JsonElement s : ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions")) {
            running += s.getAsJsonObject().get("status").getAsInt() == 1 ? 1 : 0;
        }
        String expected = String.valueOf(running);
        JsonObject mine = addSession(7903, System.currentTimeMillis());
        try {
            DeskActivity desk = loginToAdminDesk();
            GridView today = desk.findViewById(R.id.chart_session_today);
            waitFor(() -> expected.equals(item(today, "正在咨询人数").getSubtitle()));

            // the hourly trend, once loaded, opens full screen; its hours hold today's sessions
            waitFor(() -> {
                desk.findViewById(R.id.chart_layout).performClick();
                return started(desk, FullChartActivity.class);
            });
            Intent toFull = next(desk, FullChartActivity.class);
            assertEquals(startedToday(), (int) values(toFull, 0).stream().mapToDouble(Double::doubleValue).sum());
            // that line counts every session, taken or not, and its caption says so
            assertEquals("会话总量", ((ChartSeries) ((List<?>) toFull.getSerializableExtra("chart_data_list")).get(0)).getEntries()[0].getDesc());
            FullChartActivity full = Robolectric.buildActivity(FullChartActivity.class, toFull).setup().get();
            assertNotNull(((ChartView) full.findViewById(R.id.container_chart_content)).getChart(0));
            // its back key spans its word: a tap on 返回 closes the chart
            layout(full);
            com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(withText(full.getWindow().getDecorView(), "返回"));
            waitFor(full::isFinishing);
        } finally {
            ApiStandIn.use().corps.get("demo").getAsJsonArray("sessions").remove(mine);
        }
    }

    @Test
    public void theDashboardWorksOutTodaysFiguresFromTheSessions() throws Exception {
        long midnight = TimeUtil.clearTime(Calendar.getInstance()).getTimeInMillis();
        List<JsonObject> mine = new ArrayList<>(endedOn(midnight));
        // the visitor of the one never taken asked the robot a question of its knowledge and rated it 满意 (75):
        // of the robot's two valid sessions it solved that one, and it matched one of the two questions
        JsonObject asked = message(9910, 7907, 1, midnight + 3000);
        asked.addProperty("content", "如何申请退货");
        mine.add(asked);
        JsonObject rating = new JsonObject();
        rating.addProperty("value", 75);
        mine.get(1).add("evaluation", rating);
        // one of yesterday, taken from the queue after a minute (the wait the stand-in stores at the take)
        JsonObject yesterday = addSession(7908, midnight - 3_600_000);
        yesterday.addProperty("waitInQueueTime", 60_000);
        mine.add(yesterday);
        try {
            // the robot's match and rating figures switched on in the settings
            DeskActivity first = loginToAdminDesk();
            for (String item : new String[]{"robot_today_match_ratio", "robot_today_evaluate_good_ratio", "robot_today_evaluate_join_ratio"}) {
                AdminPreferences.setItemVisible(item, true);
            }
            DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, first.getIntent()).setup().get();
            GridView today = desk.findViewById(R.id.chart_session_today);
            // the polling's figures of today's two sessions
            waitFor(() -> "8分0秒".equals(figure(today, "平均会话时长")));
            assertEquals("2", figure(today, "会话量"));
            assertEquals("1", figure(today, "未接入会话"));
            assertEquals("2分0秒", figure(today, "平均排队时长"));
            assertEquals("100%", figure(today, "满意度"));
            GridView robot = desk.findViewById(R.id.chart_robot_today);
            waitFor(() -> "50%".equals(figure(robot, "解决率")));
            assertEquals("50%", figure(robot, "匹配率"));
            assertEquals("100%", figure(robot, "好评率"));
            assertEquals("50%", figure(robot, "参评率"));
            // yesterday's figures say they are yesterday's; its queue time is that of the sessions taken from the queue,
            // which queued too
            View ytd = desk.findViewById(R.id.chart_session_ytd);
            waitFor(() -> "1".equals(figure(ytd, "昨日会话量")));
            assertEquals("1", figure(ytd, "昨日排队量"));
            assertEquals("1分0秒", figure(ytd, "昨日平均排队时长"));
        } finally {
            removeRows(mine);
        }
    }

    /** A time figure whose seconds round up to a whole minute carries it: 1 min 59.6 s shows 2分0秒, not 1分60秒. */
    @Test
    public void aTimeFigureCarriesRoundedSecondsIntoTheMinute() {
        RiseTextView figure = android.view.LayoutInflater.from(org.robolectric.RuntimeEnvironment.getApplication())
                .inflate(R.layout.item_rise_text, null).findViewById(R.id.rise_text_value);
        figure.setTextType(RiseTextView.TextType.TIME_MAX_MINUTE);
        figure.setTextAnimated("119600", false);
        StringBuilder drawn = new StringBuilder();
        figure.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        assertEquals("2分0秒", drawn.toString());
    }

    /** The values of an entry of each point of the full-screen chart: 0 the totals (picked and not), 2 the queue. */
    @SuppressWarnings("unchecked")
    static List<Double> values(Intent toFullChart, int entry) {
        List<Double> values = new ArrayList<>();
        for (ChartSeries s : (List<ChartSeries>) toFullChart.getSerializableExtra("chart_data_list")) {
            values.add(s.getEntries()[entry].getValue());
        }
        return values;
    }

    @Test
    public void theDashboardShowsTheTrialDaysLeft() throws Exception {
        long left = ApiStandIn.use().corps.get("demo").get("trialEnd").getAsLong() - System.currentTimeMillis();
        String days = "剩余 " + (left + 86400000L - 1) / 86400000L + " 天)";
        DeskActivity desk = loginToAdminDesk();
        TextView notice = desk.findViewById(R.id.free_time_text);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        layout(desk);
        assertTrue(notice.getText().toString(), notice.getHeight() > 0 && notice.getText().toString().contains("免费试用中 (" + days));

        // once the trial has ended, the dashboard opened next shows no banner (the agent desk tells it)
        com.google.gson.JsonObject corp = ApiStandIn.use().corps.get("demo");
        com.google.gson.JsonElement end = corp.get("trialEnd");
        corp.addProperty("trialEnd", System.currentTimeMillis() - 86400000L);
        try {
            DeskActivity expired = Robolectric.buildActivity(DeskActivity.class, desk.getIntent()).setup().get();
            TextView told = expired.findViewById(R.id.free_time_text);
            // the corp's rule has come once the banner's dial is set
            waitFor(told::hasOnClickListeners);
            assertEquals(View.GONE, told.getVisibility());
        } finally {
            corp.add("trialEnd", end);
        }
    }

    @Test
    public void aHiddenItemLeavesTheDashboard() throws Exception {
        DeskActivity desk = loginToAdminDesk();
        GridView today = desk.findViewById(R.id.chart_session_today);
        assertTrue(shownLabels(today).contains("正在咨询人数"));

        desk.findViewById(R.id.setting).performClick();
        assertTrue(started(desk, AdminSettingActivity.class));
        Intent toSettings = shadowOf(desk).peekNextStartedActivity();
        AdminSettingActivity settings = open(desk, AdminSettingActivity.class);
        RecyclerView items = settings.findViewById(R.id.list_wangying_primary);
        // row 0 is the "今日会话" header, row 1 "正在咨询人数"; its check shows it chosen, then not
        assertEquals("设置", title(settings));
        // a tab with no item the admin may set says so (the demo admin lacks ADMIN_REPORT_DATA_GROUP)
        withText(settings.findViewById(R.id.tab_view), "营销数据").performClick();
        layout(settings);
        View none = withText(settings.findViewById(R.id.container_content), "暂无可设置的数据项");
        assertTrue(none.isShown() && none.getWidth() > 0);
        withText(settings.findViewById(R.id.tab_view), "数据看板").performClick();
        layout(settings);
        TextView header = (TextView) items.findViewHolderForAdapterPosition(0).itemView; // 今日会话 reads on its grey band
        assertTrue(com.qiyukf.desk.ui.chat.activity.message.ChatLayoutTest.contrast(header, header.getCurrentTextColor()) >= 4.5);
        assertEquals(0xFF337EFF, checkColour(items.findViewHolderForAdapterPosition(1).itemView));
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(settings);
        assertEquals(0xFFDDDDDD, checkColour(items.findViewHolderForAdapterPosition(1).itemView));
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(desk).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        assertFalse(shownLabels(today).contains("正在咨询人数"));
        assertTrue(shownLabels(today).contains("正在排队人数"));
    }

    @Test
    public void aRobotsWelcomeMessageIsSavedForItsChannel() throws Exception {
        DeskActivity desk = loginToAdminDesk();
        desk.findViewById(R.id.robot_setting).performClick();
        RobotSettingActivity robots = open(desk, RobotSettingActivity.class);
        assertEquals("机器人设置", title(robots));
        ListView robotList = robots.findViewById(R.id.listview_dialogs);
        waitFor(() -> robotList.getAdapter().getCount() > 0);
        robotList.getAdapter().getView(0, null, robotList).performClick();

        RobotSettingShowWelcomeActivity channels = open(robots, RobotSettingShowWelcomeActivity.class);
        ListView channelList = channels.findViewById(R.id.listview_dialogs);
        // the channels' header names what they are for; the robots' list has none
        TextView header = channels.findViewById(R.id.txt_robot_title);
        layout(channels);
        assertTrue(header.getHeight() > 0 && "欢迎语设置".equals(header.getText().toString()));
        assertFalse(robots.findViewById(R.id.txt_robot_title).isShown());
        // row 0 is the web channel
        channelList.getAdapter().getView(0, null, channelList).performClick();
        RobotSettingConfigWelcomeActivity config = open(channels, RobotSettingConfigWelcomeActivity.class);
        assertEquals("欢迎语设置", title(config));
        ((EditText) config.findViewById(R.id.edit_content)).setText("您好，请问有什么可以帮您？");
        config.findViewById(2131296322).performClick();
        waitFor(config::isFinishing);

        JsonObject robot = ApiStandIn.use().corps.get("demo").getAsJsonArray("robots").get(0).getAsJsonObject();
        try {
            assertEquals("您好，请问有什么可以帮您？",
                    robot.getAsJsonObject("welcome").getAsJsonObject("web").get("content").getAsString());
        } finally {
            robot.remove("welcome");
        }
    }

    /** Whether the view of this id is on the screen, laid out with a size. */
    private static boolean shows(DeskActivity desk, int id) {
        layout(desk);
        View v = desk.findViewById(id);
        return v != null && v.isShown() && v.getWidth() > 0;
    }

    @Test
    public void theDefaultDeskSwitchChoosesTheDeskShownFirst() throws Exception {
        DeskActivity desk = loginToAdminDesk();
        // the admin lands on the admin desk, so the settings' switch 默认进入管理工作台 shows on
        assertTrue(shows(desk, R.id.admin_viewpager));
        // its bottom tabs show their icons
        View icon = ((ViewGroup) desk.findViewById(R.id.admin_tabs)).getChildAt(0).findViewById(R.id.tab_select_icon);
        assertTrue(icon.isShown() && icon.getWidth() > 0);
        desk.findViewById(R.id.admin_switch).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pages = desk.findViewById(R.id.staff_pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(desk, R.id.auto_enter_switch));
        Switch autoEnter = desk.findViewById(R.id.auto_enter_switch);
        assertTrue(autoEnter.isChecked());
        // each help key's word 说明 reads whole beside its dot; a tap on the switch's 说明 explains it
        for (int id : new int[]{R.id.setting_clear_dialer_help, R.id.setting_default_entry_help, R.id.setting_compat_mode_help}) {
            TextView word = (TextView) withText((View) desk.findViewById(id).getParent(), "说明");
            assertTrue(word.isShown() && word.getWidth() > 0 && word.getLineCount() == 1 && word.getLayout().getEllipsisCount(0) == 0);
        }
        waitFor(() -> { pages.computeScroll(); return pages.getScrollX() == pages.getCurrentItem() * pages.getWidth(); }); // the page has slid in
        com.qiyukf.desk.ui.main.staff.fragment.callstaff.CallTabTest.tap(withText((View) desk.findViewById(R.id.setting_default_entry_help).getParent(), "说明"));
        ShadowLooper.idleMainLooper();
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && ((TextView) help.findViewById(android.R.id.message)).getText().toString().contains("管理端工作台"));
        help.dismiss();

        // the call settings' switches show beside their help dots, off until turned on
        int[] calls = {R.id.clear_dialer_switch, R.id.compat_mode_switch};
        for (int id : calls) {
            assertTrue(shows(desk, id));
            assertFalse(((Switch) desk.findViewById(id)).isChecked());
            desk.findViewById(id).performClick();
        }
        assertTrue(AdminPreferences.isClearDialPad());
        assertTrue(AdminPreferences.isCallWeb());

        // switched off, the desk opened next shows the agent desk first
        autoEnter.performClick();
        DeskActivity next = Robolectric.buildActivity(DeskActivity.class, desk.getIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(next, R.id.staff_pager));
        assertFalse(shows(next, R.id.admin_viewpager));
        // the call switches' settings last into the next desk
        ViewPager nextPages = next.findViewById(R.id.staff_pager);
        nextPages.setCurrentItem(nextPages.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(((Switch) next.findViewById(R.id.clear_dialer_switch)).isChecked());
        assertTrue(((Switch) next.findViewById(R.id.compat_mode_switch)).isChecked());
    }
}
