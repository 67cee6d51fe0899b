/*
 * Admin statistics page with four tabs (session, call, worksheet and robot), each showing a grid
 * of labelled figures for a date span stored in AdminPreferences; the session tab also draws a
 * line chart. Selecting a tab, pulling to refresh, choosing a preset or custom span, or returning
 * with changed preferences all go through loadCurrentTab, which starts the selected tab's requests
 * only while pendingRequests is idle at -1. Each tab's completion handler counts finished
 * callbacks, resets the counter to -1 once its expected number arrive, stops the grid animation
 * and ends the pull-to-refresh. Permission flags from AccountSession decide whether a tab shows
 * its content or the empty view. The robot tab first fetches a robot list to set robotId, then
 * loads its figures with two chained requests.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.annotation.FieldTag;
import app.calendar.ui.DateRangeSelector;
import app.chart.ChartSeries;
import app.chat.network.StatisticsApi;
import app.http.HttpCallback;
import app.metrics.CallStatistics;
import app.metrics.QueueStatus;
import app.metrics.SessionStatistics;
import app.session.AccountSession;
import app.session2.PrefsStore;
import app.ui.adapter.TypedTextAdapter;
import app.ui.adapter.TypedTextAdapter.TypedTextItem;
import app.ui.dialog.ListDialog;
import account.AdminPreferences;
import chart.LineChartStyle;
import chart.LineChartView;
import com.qiyukf.logmodule.Logger;
import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.TabPage;
import com.qiyukf.desk.widget.listview.ScrollGridView;
import com.qiyukf.desk.widget.menu.ItemSelectPopupView;
import app.ui.dialog.IconListPopup;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableScrollView;
import com.qiyukf.desk.widget.tabview.SwitchTabViewOld;
import com.qiyukf.desk.widget.textview.RiseTextView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.WorkSheetOverviewDataResponse;
import com.qiyukf.rpcinterface.response.admin.RobotItem;
import com.qiyukf.rpcinterface.response.admin.RobotListModel;
import com.qiyukf.rpcinterface.response.admin.RobotStastics;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Acts as its own click, pull-to-refresh, tab-switch and date-selector listener, so each setup
 * method registers this same instance, and the shared callbacks branch on tabIndex or the clicked
 * view id.
 */
public class AdminStatsFragment extends TabPage implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
        SwitchTabViewOld.TabSelectListener, DateRangeSelector.SelectionListener {

    /**
     * Holds the single session line chart; drawChart adds it once during setup, so later code
     * reaches it as getChart(0).
     */
    @FieldTag(R.id.a_qiyukf_desk_data_session_chart)
    private ChartView chart;

    //会话统计
    @FieldTag(R.id.a_qiyukf_desk_data_session_refresh)
    private PullToRefreshLayout sessionRefresh;

    @FieldTag(R.id.a_qiyukf_desk_data_session_scroll)
    private PullableScrollView sessionScroll;

    @FieldTag(R.id.a_qiyukf_desk_data_session_help)
    private TextView sessionHelpText;

    @FieldTag(R.id.a_qiyukf_desk_data_session_more_data)
    private TextView sessionMoreText;

    @FieldTag(R.id.a_qiyukf_desk_data_session_detail)
    private TextView sessionDetailText;

    @FieldTag(R.id.a_qiyukf_desk_data_session_grid)
    private ScrollGridView sessionGrid;

    @FieldTag(R.id.a_qiyukf_desk_data_full_chart_layout)
    private LinearLayout fullChartButton;

    @FieldTag(R.id.a_qiyukf_desk_data_empty)
    private View emptyView;

    /**
     * Built at the end of initContent; onActivityResult, onCurrent and onDestroy check it for null
     * before use.
     */
    private DateRangeSelector dateSelector;

    /**
     * Title view found in the hosting activity rather than this fragment's layout; onCurrent shows
     * it, onLeave hides it, and updateTabVisibility disables it when the selected tab is not
     * permitted.
     */
    private TextView dateText;

    @FieldTag(R.id.a_qiyukf_desk_data_session_tab)
    private SwitchTabViewOld tabView;

    //呼叫服务
    @FieldTag(R.id.a_qiyukf_desk_data_call_refresh)
    private PullToRefreshLayout callRefresh;

    /**
     * Activity-level container found in initTabViews and handed to the DateRangeSelector together
     * with dateText.
     */
    private FrameLayout dateContainer;

    @FieldTag(R.id.a_qiyukf_desk_data_call_scroll)
    private PullableScrollView callScroll;

    @FieldTag(R.id.a_qiyukf_desk_data_call_help)
    private TextView callHelpText;

    @FieldTag(R.id.a_qiyukf_desk_data_call_grid)
    private ScrollGridView callGrid;

    //工单
    @FieldTag(R.id.a_qiyukf_desk_data_worksheet_refresh)
    private PullToRefreshLayout worksheetRefresh;

    @FieldTag(R.id.a_qiyukf_desk_data_worksheet_scroll)
    private PullableScrollView worksheetScroll;

    @FieldTag(R.id.a_qiyukf_desk_data_worksheet_help)
    private TextView worksheetHelpText;

    @FieldTag(R.id.a_qiyukf_desk_data_worksheet_grid)
    private ScrollGridView worksheetGrid;

    //机器人
    @FieldTag(R.id.a_qiyukf_desk_data_call_robot_refresh)
    private PullToRefreshLayout robotRefresh;

    @FieldTag(R.id.a_qiyukf_desk_data_call_robot_scroll)
    private PullableScrollView robotScroll;

    @FieldTag(R.id.a_qiyukf_desk_data_call_robot_help)
    private TextView robotHelpText;

    @FieldTag(R.id.a_works_heet_robot_select)
    private ItemSelectPopupView robotSelectPopup;

    @FieldTag(R.id.a_qiyukf_desk_data_robot_grid)
    private ScrollGridView robotGrid;

    /**
     * Each adapter is built on the matching item list field, and the fill methods clear and refill
     * that same list before calling notifyDataSetChanged, so these fields are never reassigned.
     */
    private TypedTextAdapter sessionAdapter;

    //会话访问量表格列表
    private List<TypedTextItem> sessionItems = new ArrayList<TypedTextItem>(7);

    //图表数据，后者用于全屏图表
    private ArrayList<ChartSeries> chartDataCurrent = new ArrayList<ChartSeries>(30);
    /**
     * Holds the same entry arrays as chartDataCurrent but with different first labels; it is the
     * list passed to FullChartActivity when the full-chart button is tapped.
     */
    private ArrayList<ChartSeries> chartDataCompare = new ArrayList<ChartSeries>(30);

    private TypedTextAdapter callAdapter;
    private TypedTextAdapter robotAdapter;

    //呼叫服务表格列表
    private List<TypedTextItem> callItems = new ArrayList<TypedTextItem>(7);

    private TypedTextAdapter worksheetAdapter;
    //工单表格列表
    private List<TypedTextItem> worksheetItems = new ArrayList<TypedTextItem>(7);

    //机器人表格列表
    private List<TypedTextItem> robotItems = new ArrayList<TypedTextItem>(10);

    /**
     * Permission flags read from AccountSession in initContent; when the selected tab's flag is
     * false, updateTabVisibility shows emptyView and does not start a load for it.
     */
    private boolean sessionVisible = true;

    private boolean worksheetVisible = true;

    private boolean callVisible = true;

    private boolean robotVisible = true;

    /**
     * 0 is session, 1 call, 2 worksheet and 3 robot; every per-tab branch in this class uses this
     * mapping, and any other value loads nothing.
     */
    private int tabIndex = 0;

    //近几日
    private int normalDays = 1;

    //是否为自定义时间段
    private boolean customRange;

    //自定义起始时间，当天零点
    private long customStartTime;

    //自定义结束时间，当天零点
    private long customEndTime;

    /**
     * True until the first load finishes while the session tab is selected; while true,
     * updateTabVisibility turns on the grid animation before loading. The other three flags work
     * the same way for their own tabs.
     */
    private boolean sessionLoaded = true;

    /**
     * Also gates the failure toast in onCallResult, which is shown only once this has become
     * false.
     */
    private boolean callLoaded = true;

    private boolean worksheetLoaded = true;

    private boolean robotLoaded = true;


    //已完成的请求数，-1 表示当前没有进行中的加载
    private AtomicInteger pendingRequests = new AtomicInteger(-1);

    /**
     * Stays -1 until loadRobotList receives a non-empty list; it then holds the server's current
     * robot and later the one picked in robotSelectPopup, and it is sent with both robot
     * statistics requests.
     */
    private long robotId = -1;

    //机器人列表
    private ArrayList<RobotItem> robotList = new ArrayList<>();

    /**
     * Does nothing, so a load-more gesture on any of the four refresh layouts leaves the data
     * unchanged.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Shared by all four refresh layouts and always acts on the selected tab. Turning the
     * animation on first lets the completion handler show a failure toast and clear the animation.
     * If a load is already pending, loadCurrentTab drops this one, and the pending load's
     * completion ends only its own tab's refresh.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        showTabLoading();
        loadCurrentTab();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.a_qiyukf_desk_tab_data;
    }

    /**
     * Switching tabs also requests a load of the new tab through updateTabVisibility, which is
     * dropped if another load is still pending.
     */
    @Override
    public void onTabSelected(int position) {
        tabIndex = position;
        updateTabVisibility();
    }

    /**
     * Order matters: permissions and date settings are read first, initTabViews must find dateText
     * before updateTabVisibility uses it, and the setup methods must create all four adapters
     * before updateTabVisibility can call showTabLoading. The selector is built last because it
     * needs dateText and dateContainer.
     */
    @Override
    protected void initContent() {
        // 初始化权限开关
        sessionVisible = AccountSession.isSessionVisible();
        worksheetVisible = AccountSession.isWorksheetVisible();
        callVisible = AccountSession.isCallVisible();
        robotVisible = AccountSession.isRobotVisible();

        readDateSettings();
        initTabViews();
        setupSessionView();
        setupCallView();
        setupWorksheetView();
        setupRobotView();
        // tabIndex already starts at 0; this only puts the tab view on the same position, and
        // updateTabVisibility then applies that index.
        tabView.setPosition(0);
        updateTabVisibility();

        View popupReference = getActivity().findViewById(R.id.a_comm_container);
        // Built after readDateSettings, so normalDays passed here is the stored preference.
        dateSelector = new DateRangeSelector(dateText, dateContainer, true, false, normalDays, popupReference);
        dateSelector.setListener(this);
        dateSelector.refresh();
    }


    /**
     * Handles the result of CalendarActivity, which onCustomizeItemClick starts with request code
     * 10; any result other than RESULT_OK is ignored. The selector reads the intent and reports
     * whether a range was accepted, and only then are the preferences re-read and the current tab
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10) {
            if (dateSelector != null && dateSelector.restoreFromIntent(data)) {
                readDateSettings();
                loadCurrentTab();
            }
        }
    }

    /**
     * Help links open a dialog built from the tab's string array; the two session links open
     * slide-up pages that receive the current date settings through showSlideFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_qiyukf_desk_data_session_help:
                ListDialog.show(getContext(), R.array.dialog_chats_session);
                break;
            case R.id.a_qiyukf_desk_data_call_help:
                ListDialog.show(getContext(), R.array.dialog_chats_call);
                break;
            case R.id.a_qiyukf_desk_data_worksheet_help:
                ListDialog.show(getContext(), R.array.dialog_chats_worksheet);
                break;
            case R.id.a_qiyukf_desk_data_call_robot_help:
                ListDialog.show(getContext(), R.array.dialog_chats_robot);
                break;
            case R.id.a_qiyukf_desk_data_session_more_data:
                showSlideFragment(new HistoryDataFragment());
                break;
            case R.id.a_qiyukf_desk_data_session_detail:
                // 明细
                showSlideFragment(new StatisticsFragment());
                break;
            case R.id.a_qiyukf_desk_data_full_chart_layout:
                // Nothing opens unless LineChartView.hasValidValues accepts the full-chart list.
                if (LineChartView.hasValidValues(chartDataCompare)) {
                    FullChartActivity.start(getContext(), chartDataCompare);
                }
                break;
        }

    }

    /**
     * Runs when this page becomes current again. The stored span may have changed while the page
     * was away; if any of the four cached values differs from AdminPreferences, the selector's
     * preset is reset and the selected tab reloads. showTabLoading is not called here, so that
     * reload runs without animation and without the completion handler's failure toast.
     */
    @Override
    public void onCurrent() {
        super.onCurrent();
        setBackText(false, false);
        dateText.setVisibility(View.VISIBLE);
        boolean valChange = customRange != AdminPreferences.isCalendarCustomizeType() || normalDays != AdminPreferences.getCalendarDays(1) || customStartTime != AdminPreferences.getCalendarStartDay() || customEndTime != AdminPreferences.getCalendarEndDay();
        if (valChange) {
            if (dateSelector != null) {
                dateSelector.setDefaultType(AdminPreferences.getCalendarDays(1));
            }
            readDateSettings();
            loadCurrentTab();

        }
    }

    /**
     * Request code 10 is the value onActivityResult checks for.
     */
    @Override
    public void onCustomizeItemClick() {
        CalendarActivity.start(this, 10);
    }

    /**
     * dateSelector is still null if initContent never ran, hence the check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dateSelector != null) {
            dateSelector.release();
        }
    }

    /**
     * Hides the activity-level date title, which onCurrent shows again.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        dateText.setVisibility(View.GONE);
    }

    /**
     * The days argument is not used; readDateSettings reads the new span back from
     * AdminPreferences, so the selector must have stored it there before calling.
     */
    @Override
    public void onNormalItemClick(int days) {
        showTabLoading();
        readDateSettings();
        loadCurrentTab();
    }


    /**
     * dateText and dateContainer live in the hosting activity's view tree. With no activity the
     * method returns early and leaves them null, without registering the tab and full-chart
     * listeners either.
     */
    private void initTabViews() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        dateText = activity.findViewById(R.id.a_qiyukf_desk_data_menu_title);
        dateContainer = activity.findViewById(R.id.a_qiyukf_comm_litem_text_container);
        tabView.setOnTabSelectListener(this);
        fullChartButton.setOnClickListener(this);
    }

    /**
     * Shows only the selected tab's refresh layout, and only if it is permitted. For example,
     * tabIndex 1 with callVisible false hides all four layouts, shows emptyView, disables the date
     * title and returns without loading. A permitted tab that has never finished a load turns on
     * its grid animation before the load is requested.
     */
    private void updateTabVisibility() {
        sessionRefresh.setVisibility(tabIndex == 0 && sessionVisible ? View.VISIBLE : View.GONE);
        callRefresh.setVisibility(tabIndex == 1 && callVisible ? View.VISIBLE : View.GONE);
        worksheetRefresh.setVisibility(tabIndex == 2 && worksheetVisible ? View.VISIBLE : View.GONE);
        robotRefresh.setVisibility(tabIndex == 3 && robotVisible ? View.VISIBLE : View.GONE);
        boolean noVisible = (tabIndex == 0 && !sessionVisible) || (tabIndex == 1 && !callVisible) || (tabIndex == 2 && !worksheetVisible) || (tabIndex == 3 && !robotVisible);

        emptyView.setVisibility(noVisible ? View.VISIBLE : View.GONE);

        dateText.setEnabled(!noVisible);
        if (noVisible) {
            return;
        }

        if ((tabIndex == 1 && callLoaded) || (tabIndex == 0 && sessionLoaded) || (tabIndex == 2 && worksheetLoaded) || (tabIndex == 3 && robotLoaded)) {
            showTabLoading();
        }

        loadCurrentTab();
    }

    /**
     * Each tab animates its own grid.
     */
    private void showTabLoading() {
        // The animate flag set here is what the completion handlers check before showing a failure
        // toast and clearing the flag again.
        if (tabIndex == 0) {
            sessionAdapter.setAnimate(true);
        } else if (tabIndex == 1) {
            callAdapter.setAnimate(true);
        } else if (tabIndex == 2) {
            worksheetAdapter.setAnimate(true);
        } else if (tabIndex == 3) {
            robotAdapter.setAnimate(true);
        }
    }

    /**
     * compareAndSet(-1, 0) lets only one load run at a time, and a call made while a load is
     * pending is dropped, not queued. For example, switching from the session tab to the call tab
     * during a session load leaves the call tab unloaded until the next trigger. The selected
     * tab's completion handler puts the counter back to -1.
     */
    private void loadCurrentTab() {
        if (pendingRequests.compareAndSet(-1, 0)) {
            if (tabIndex == 0) {
                loadSessionData();
            } else if (tabIndex == 1) {
                loadCallData();
            } else if (tabIndex == 2) {
                loadWorksheetData();
            } else if (tabIndex == 3) {
                loadRobotStats();
            }
        }
    }

    /**
     * Caches the four stored date settings. onCurrent compares this cache with the preferences to
     * detect changes, and every loader reads the cached values, so a new span must be read in here
     * before a reload.
     */
    private void readDateSettings() {
        customRange = AdminPreferences.isCalendarCustomizeType();
        normalDays = AdminPreferences.getCalendarDays(1);
        customStartTime = AdminPreferences.getCalendarStartDay();
        customEndTime = AdminPreferences.getCalendarEndDay();
    }

    /********************** 会话统计数据相关 *************************/
    private void loadSessionData() {
        if (!customRange) {
            loadVisitByDays(normalDays);
            loadSessionByDays(normalDays);
        } else {
            loadVisitByRange();
            loadSessionByRange();
        }
    }

    /**
     * On success the grid list is rebuilt in place; on failure the previous figures stay. Either
     * way the callback counts toward completion.
     */
    private void onSessionResult(int statusCode, SessionStatistics statistics) {
        if (statusCode == 200 && statistics != null) {
            sessionItems.clear();
            fillSessionItems(statistics);
            sessionAdapter.notifyDataSetChanged();
        }

        onSessionLoaded(statusCode);
    }

    /**
     * Builds the one session line chart: its width is the screen width minus four default paddings
     * (for example 1080 px minus 4 × 16 px = 1016 px) and its height is 250 dp.
     * buildChartData(null) then fills chartDataCurrent, the list given to setData, with -1
     * placeholder values for the current span, and animation is off for that first draw.
     */
    private void drawChart(List<ChartSeries> chartData) {
        LineChartView view = new LineChartView();
        view.setData(chartData);

        float paddingWidth = getResources().getDimension(R.dimen.a_qiyukf_desk_data_default_padding) * 4;
        float screenWidth = ScreenUtil.getScreenWidth();
        // Despite its name this is the chart height: 250 dp converted to pixels.
        float screenHeight = ScreenUtil.dpToPx(250f);

        view.setBounds(new RectF(0, 0, screenWidth - paddingWidth, screenHeight));
        view.setParentView(sessionScroll);
        LineChartStyle chartStyle = LineChartStyle.create().setShowTips(true);
        view.setStyle(chartStyle);
        chart.addChart(view);
        buildChartData(null);
        chart.getChart(0).setAnimationEnabled(false);
    }

    private void setupSessionView() {
        sessionRefresh.setOnRefreshListener(this);
        sessionScroll.setPullEnabled(true, false);
        sessionHelpText.setOnClickListener(this);
        sessionDetailText.setOnClickListener(this);
        sessionMoreText.setOnClickListener(this);
        initSessionItems();
        sessionAdapter = new TypedTextAdapter(getContext(), sessionItems);
        // Two columns, so the eight session cells form four rows.
        sessionGrid.setNumColumns(2);
        sessionGrid.setAdapter(sessionAdapter);
        drawChart(chartDataCurrent);
    }

    /**
     * Eight placeholder cells with the default-null text and INVALID type; fillSessionItems must
     * add the same labels in the same order so each cell keeps its place in the grid.
     */
    private void initSessionItems() {
        Resources resources = getContext().getResources();
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_total), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_assigned), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_special), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_queue), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_response), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_avg), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_satisfaction), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_visit), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));

    }

    /**
     * Appends rather than replaces; onSessionResult clears the list first. Each value becomes text
     * through String.valueOf, and its TextType picks the display kind for that cell: integer,
     * ratio or a time capped at minutes.
     */
    private void fillSessionItems(SessionStatistics statistics) {
        Resources resources = getContext().getResources();
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_total), String.valueOf(statistics.getSessions()), RiseTextView.TextType.INTEGER));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_assigned), String.valueOf(statistics.getAssignedRatio()), RiseTextView.TextType.RATIO));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_special), String.valueOf(statistics.getSpecialAnswerRatio()), RiseTextView.TextType.RATIO));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_queue), String.valueOf(statistics.getQueueCount()), RiseTextView.TextType.INTEGER));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_response), String.valueOf(statistics.getAvgRespTime()), RiseTextView.TextType.TIME_MAX_MINUTE));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_avg), String.valueOf(statistics.getAvgTime()), RiseTextView.TextType.TIME_MAX_MINUTE));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_session_satisfaction), String.valueOf(statistics.getSatisfactionRatio()), RiseTextView.TextType.RATIO));
        sessionItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_visit), String.valueOf(statistics.getVisit()), RiseTextView.TextType.INTEGER));
    }

    /**
     * 按天加载会话数据
     */
    private void loadSessionByDays(int days) {
        StatisticsApi.fetchSessionNumsForPeriod(days, new HttpCallback<SessionStatistics>() {
            @Override
            public void onResult(int status, SessionStatistics result) {
                onSessionResult(status, result);
            }
        });
    }

    /**
     * 按时间段加载会话数据
     */
    private void loadSessionByRange() {
        // Adding DAY_IN_MILLIS - 1 to the end day's midnight gives that day's last millisecond, so
        // the whole end day is included: with day D at midnight as customEndTime, the request ends
        // at 23:59:59.999 on day D.
        StatisticsApi.fetchSessionNums(customStartTime, customEndTime + DateUtils.DAY_IN_MILLIS - 1, new HttpCallback<SessionStatistics>() {
            @Override
            public void onResult(int status, SessionStatistics result) {
                onSessionResult(status, result);
            }
        });
    }

    /**
     * 按天加载待接入待接通
     */
    private void loadVisitByDays(int days) {
        StatisticsApi.fetchQueueStatusForPeriod(days, new HttpCallback<QueueStatus>() {
            @Override
            public void onResult(int status, QueueStatus result) {
                onVisitResult(status, result);
            }
        });
    }

    /**
     * 按时间段加载待接入待接通
     */
    private void loadVisitByRange() {
        // Uses the same end-of-day bound as loadSessionByRange, so the chart and grid cover the
        // same span.
        StatisticsApi.fetchQueueStatus(customStartTime, customEndTime + DateUtils.DAY_IN_MILLIS - 1, new HttpCallback<QueueStatus>() {
            @Override
            public void onResult(int status, QueueStatus result) {
                onVisitResult(status, result);
            }
        });
    }

    /**
     * Rebuilds both chart lists from the queue arrays. The chart animates only when showTabLoading
     * turned animation on for this load.
     */
    private void onVisitResult(int status, QueueStatus statistics) {
        if (status == 200 && statistics != null) {
            buildChartData(statistics);
            chart.getChart(0).setAnimationEnabled(sessionAdapter.getAnimate());
        }

        onSessionLoaded(status);
    }

    private void onSessionLoaded(int status) {
        // The session tab sends two requests (queue status for the chart and session numbers) and
        // every other tab sends one. The load ends when this many completion callbacks have
        // arrived. Only session requests report here, so the count stays 2 even after a tab switch.
        int count = 2;
        if (pendingRequests.incrementAndGet() == count) {
            Logger.log("HisDataFragment", "request finish");
            pendingRequests.set(-1);
            // The failure toast uses the status of whichever of the two callbacks arrived last, so
            // a failure in the earlier one is not reported here.
            if (sessionAdapter.getAnimate()) {
                if (status != 200) {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                // The adapter keeps animating for 16 ms after the last result before the flag is
                // cleared on the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sessionAdapter.setAnimate(Boolean.FALSE);
                    }
                }, 16);
            }
            if (sessionRefresh.isRefreshing()) {
                // finishRefreshing receives 0 for status 200 and 1 for any other status.
                sessionRefresh.finishRefreshing(status == 200 ? 0 : 1);
            }
            // Only a load that finishes while this tab is selected counts as the tab's first
            // completed load.
            if (sessionLoaded && tabIndex == 0) {
                sessionLoaded = false;
            }
        }
    }

    /**
     * 生成图表数据
     */
    private void buildChartData(QueueStatus statistics) {

        // Both lists are cleared and refilled with one point per hour or per day; with null
        // statistics, as in drawChart, every value stays -1.
        chartDataCurrent.clear();
        chartDataCompare.clear();
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
        SimpleDateFormat yearDayFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Calendar startCal = getRangeDate(true);
        Calendar endCal = getRangeDate(false);
        // Today's midnight minus one day, used to caption yesterday's point instead of giving its
        // date.
        Calendar yestoday = TimeUtil.clearTime(Calendar.getInstance());
        yestoday.add(Calendar.DATE, -1);
        // Compared with the current year: if the span starts in another year, the tip captions use
        // yyyy.MM.dd instead of MM.dd.
        boolean sameYear = Calendar.getInstance().get(Calendar.YEAR) == startCal.get(Calendar.YEAR);
        boolean sameDay = startCal.equals(endCal);
        // A single-day span gives 24 hourly points, and otherwise there is one point per day, both
        // ends included. For a 7-day preset, start is today minus 7 and end is yesterday, so 6
        // days divided by DAY_IN_MILLIS, plus 1, gives 7 points.
        int size = sameDay ? 24 : (int) ((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS + 1);
        for (int i = 0; i < size; i++) {
            double picked = -1, unpick = -1, waitQueue = -1;
            // Values fall back to -1 past the end of the picked array. unpick and waitqueue are
            // read at the same index, so they must be at least as long as picked.
            if (statistics != null && i < statistics.getPicked().length) {
                picked = statistics.getPicked()[i];
                unpick = statistics.getUnpick()[i];
                waitQueue = statistics.getWaitqueue()[i];
            }
            String title, tipsTitle, compareLabel;
            // The total line is picked plus unpick, and the queue entry carries two colours.
            // series and compare below share this same entry array.
            ChartSeries.ChartEntry[] entry = new ChartSeries.ChartEntry[]{new ChartSeries.ChartEntry(getColor(R.color.session_color), getString(R.string.a_qiyukf_desk_data_chart_total), picked + unpick), new ChartSeries.ChartEntry(getColor(R.color.unpick_color), getString(R.string.a_qiyukf_desk_data_visit_pre), unpick), new ChartSeries.ChartEntry(getColor(R.color.invaild_session_color), getColor(R.color.queue_color), getString(R.string.a_qiyukf_desk_data_chart_queue), waitQueue)};
            if (sameDay) {
                // Hourly labels: point i is titled with its end hour, and its tip shows the hour
                // from i to i+1, so point 0 covers hour 0 to hour 1.
                title = String.format(Locale.getDefault(), getString(R.string.a_qiyukf_desk_data_chart_range_label_h), LineChartView.wrapHour(i + 1));
                // A single-day span that is yesterday gets the yesterday caption in its tips
                // instead of a date.
                if (startCal.equals(yestoday)) {
                    tipsTitle = getString(R.string.a_qiyukf_desk_data_yesdaty);
                } else {
                    tipsTitle = sameYear ? dayFormat.format(startCal.getTime()) : yearDayFormat.format(startCal.getTime());
                }
                tipsTitle += String.format(Locale.getDefault(), getString(R.string.a_qiyukf_desk_data_chart_label_h), LineChartView.wrapHour(i), LineChartView.wrapHour(i + 1));
                compareLabel = title;
            } else {
                // The axis title is always MM.dd, even when the span starts in another year.
                title = dayFormat.format(startCal.getTime());
                if (startCal.equals(yestoday)) {
                    tipsTitle = getString(R.string.a_qiyukf_desk_data_yesdaty);
                    // In the full-screen list, yesterday is labelled with its MM.dd date. Other
                    // days use tipsTitle, which carries the year when the start year differs from the
                    // current year.
                    compareLabel = title;
                } else {
                    tipsTitle = sameYear ? dayFormat.format(startCal.getTime()) : yearDayFormat.format(startCal.getTime());
                    compareLabel = tipsTitle;
                }
                // startCal moves forward one day per point, so each multi-day point uses its own
                // date; in the hourly branch it stays fixed.
                startCal.add(Calendar.DATE, 1);
            }
            ChartSeries series = new ChartSeries(title, tipsTitle, entry);
            ChartSeries compare = new ChartSeries(compareLabel, tipsTitle, entry);
            chartDataCurrent.add(series);
            chartDataCompare.add(compare);
        }
    }

    /**
     * Preset spans end yesterday and exclude today: normalDays 1 gives yesterday as both start and
     * end, which is the hourly case, and normalDays 7 gives today minus 7 through yesterday.
     * Custom spans convert the stored midnight times into calendars.
     */
    private Calendar getRangeDate(boolean startDate) {
        if (!customRange) {
            Calendar cal = TimeUtil.clearTime(Calendar.getInstance());
            cal.add(Calendar.DATE, startDate ? -1 * normalDays : -1);
            return cal;
        } else {
            return TimeUtil.calendarOf(startDate ? customStartTime : customEndTime);
        }
    }

    /********************** 呼叫服务统计数据相关 *************************/

    private void setupCallView() {
        // initCallItems fills callItems after the adapter already holds the list, and the scroll
        // view is sent to the top on a later handler message, after this setup returns.
        callRefresh.setOnRefreshListener(this);
        callScroll.setPullEnabled(true, false);
        callHelpText.setOnClickListener(this);
        callAdapter = new TypedTextAdapter(getContext(), callItems);
        callGrid.setAdapter(callAdapter);
        initCallItems();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callScroll.fullScroll(PullableScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Seven placeholder cells, in the order fillCallItems must repeat.
     */
    private void initCallItems() {
        Resources resources = getContext().getResources();
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_in), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_out), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_satisfaction), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_time), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_response), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_connect), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_queue), resources.getString(R.string.a_qiyukf_desk_default_null), RiseTextView.TextType.INVALID));
    }

    /**
     * Sends a single request, matching the count of 1 in onCallLoaded.
     */
    private void loadCallData() {
        if (!customRange) {
            loadCallByDays(normalDays);
        } else {
            loadCallByRange();
        }
    }

    /**
     * A failed result keeps the previous figures. This toast appears only once callLoaded is
     * false, that is after the tab's first completed load; onCallLoaded separately toasts on
     * failure when the grid is animating.
     */
    private void onCallResult(int statusCode, CallStatistics statistics) {
        if (statusCode == 200 && statistics != null) {
            callItems.clear();
            fillCallItems(statistics);
            callAdapter.notifyDataSetChanged();
        } else if (!callLoaded) {
            ToastUtil.showShortRes(R.string.get_data_failed);
        }
        onCallLoaded(statusCode);
    }

    private void fillCallItems(CallStatistics statistics) {
        Resources resources = getContext().getResources();
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_in), String.valueOf(statistics.getCallInCount()), RiseTextView.TextType.INTEGER));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_out), String.valueOf(statistics.getCalloutCount()), RiseTextView.TextType.INTEGER));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_satisfaction), String.valueOf(statistics.getSatisfactionRatio()), RiseTextView.TextType.RATIO));
        // The average call length is rounded up to a whole second before display.
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_time), String.valueOf(roundUpSecond(statistics.getAvgCallLength())), RiseTextView.TextType.TIME_MAX_MINUTE));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_response), String.valueOf(statistics.getSeatUseRadio()), RiseTextView.TextType.RATIO));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_connect), String.valueOf(statistics.getQueueConnectedRatio()), RiseTextView.TextType.RATIO));
        callItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_call_queue), String.valueOf(statistics.getQueueCallIn()), RiseTextView.TextType.INTEGER));
    }

    private void loadCallByDays(int days) {
        StatisticsApi.fetchCallSummaryForPeriod(days, new HttpCallback<CallStatistics>() {
            @Override
            public void onResult(int status, CallStatistics result) {
                onCallResult(status, result);
            }
        });
    }

    private void loadCallByRange() {
        StatisticsApi.fetchCallSummary(customStartTime, customEndTime + DateUtils.DAY_IN_MILLIS - 1, new HttpCallback<CallStatistics>() {
            @Override
            public void onResult(int status, CallStatistics result) {
                onCallResult(status, result);
            }
        });
    }

    /**
     * Same completion steps as onSessionLoaded, but a single callback ends the call tab's load.
     */
    private void onCallLoaded(int status) {
        int count = 1;
        if (pendingRequests.incrementAndGet() == count) {
            Logger.log("HisDataFragment", "request finish");
            pendingRequests.set(-1);
            if (callAdapter.getAnimate()) {
                if (status != 200) {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callAdapter.setAnimate(Boolean.FALSE);
                    }
                }, 16);
            }
            if (callRefresh.isRefreshing()) {
                callRefresh.finishRefreshing(status == 200 ? 0 : 1);
            }
            if (callLoaded && tabIndex == 1) {
                callLoaded = false;
            }
        }
    }

    /**
     * Rounds milliseconds up to the next whole second: 1,234 ms gives 1.234, ceil makes it 2, and
     * the result is 2,000; an exact multiple such as 3,000 stays unchanged.
     */
    private long roundUpSecond(long timeMillis) {
        return (long) (Math.ceil(timeMillis / 1000f) * 1000);
    }

    /********************** 工单 *************************/

    private void setupWorksheetView() {
        // Same setup pattern as the call tab; no column count is set here, so the grid keeps the
        // one from its layout.
        worksheetRefresh.setOnRefreshListener(this);
        worksheetScroll.setPullEnabled(true, false);
        worksheetHelpText.setOnClickListener(this);
        worksheetAdapter = new TypedTextAdapter(getContext(), worksheetItems);
        worksheetGrid.setAdapter(worksheetAdapter);
        initWorksheetItems();
        handler.post(new Runnable() {
            @Override
            public void run() {
                worksheetScroll.fullScroll(PullableScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Unlike the session and call placeholders, these cells start with the INTEGER type while
     * still holding the default-null text.
     */
    private void initWorksheetItems() {
        Resources resources = getContext().getResources();
        String defaultValue = resources.getString(R.string.a_qiyukf_desk_default_null);
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_request_works_heet_count), defaultValue, RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_request_visitor_count), defaultValue, RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_finish_count), defaultValue, RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reopen_count), defaultValue, RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reminder_works_heet_count), defaultValue, RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reminder_count), defaultValue, RiseTextView.TextType.INTEGER));
    }

    /**
     * Preset spans come from TimeUtil.getRecentDayRange as a start and end pair; custom spans run
     * to the last millisecond of the end day. A server response and a transport failure both
     * report to onWorksheetLoaded, with -1 passed for a transport failure.
     */
    private void loadWorksheetData() {
        long startTime;
        long endTime;
        if (!customRange) {
            long[] range = TimeUtil.getRecentDayRange(normalDays);
            startTime = range[0];
            endTime = range[1];
        } else {
            startTime = customStartTime;
            endTime = customEndTime + DateUtils.DAY_IN_MILLIS - 1;
        }
        Callback<QiyukfApiBase<WorkSheetOverviewDataResponse>> callback = new FragmentCallback<QiyukfApiBase<WorkSheetOverviewDataResponse>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<WorkSheetOverviewDataResponse> response) {
                // A 200 code with no result is treated like any other failure: the old figures
                // stay and a toast is shown.
                if (response.getCode() == 200 && response.getResult() != null) {
                    fillWorksheetItems(response.getResult());
                    worksheetAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                onWorksheetLoaded(response.getCode());
            }

            @Override
            public void onFail(Call<QiyukfApiBase<WorkSheetOverviewDataResponse>> call, Throwable t) {
                super.onFail(call, t);
                onWorksheetLoaded(-1);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<WorkSheetOverviewDataResponse>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getWorkSheetOverviewData(startTime, endTime, 0, PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Same completion steps as onCallLoaded, for tab 2.
     */
    private void onWorksheetLoaded(int status) {
        int count = 1;
        if (pendingRequests.incrementAndGet() == count) {
            Logger.log("HisDataFragment", "request finish");
            pendingRequests.set(-1);
            if (worksheetAdapter.getAnimate()) {
                if (status != 200) {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        worksheetAdapter.setAnimate(Boolean.FALSE);
                    }
                }, 16);
            }
            if (worksheetRefresh.isRefreshing()) {
                worksheetRefresh.finishRefreshing(status == 200 ? 0 : 1);
            }
            if (worksheetLoaded && tabIndex == 2) {
                worksheetLoaded = false;
            }
        }
    }

    /**
     * Clears and rebuilds in the order of initWorksheetItems; a null result is replaced by a
     * default-constructed response, and its getters supply the values.
     */
    private void fillWorksheetItems(WorkSheetOverviewDataResponse result) {
        worksheetItems.clear();
        if (result == null) {
            result = new WorkSheetOverviewDataResponse();
        }
        Resources resources = getContext().getResources();
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_request_works_heet_count), String.valueOf(result.getCreateCount()), RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_request_visitor_count), String.valueOf(result.getCreateVisitorCount()), RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_finish_count), String.valueOf(result.getFinishCount()), RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reopen_count), String.valueOf(result.getReopenCount()), RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reminder_works_heet_count), String.valueOf(result.getReminderWorksheetCount()), RiseTextView.TextType.INTEGER));
        worksheetItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_data_worksheet_reminder_count), String.valueOf(result.getReminderCount()), RiseTextView.TextType.INTEGER));
    }

    /********************** 机器人 *************************/

    private void setupRobotView() {
        // Setup also starts the robot list request, through initRobotItems.
        robotRefresh.setOnRefreshListener(this);
        robotScroll.setPullEnabled(true, false);
        robotHelpText.setOnClickListener(this);
        robotAdapter = new TypedTextAdapter(getContext(), robotItems);
        robotGrid.setAdapter(robotAdapter);
        initRobotItems();
        handler.post(new Runnable() {
            @Override
            public void run() {
                robotScroll.fullScroll(PullableScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Nine placeholder cells in the order fillRobotItems repeats. The robot list request is
     * started here during setup, whichever tab is selected.
     */
    private void initRobotItems() {
        Resources resources = getContext().getResources();
        String defaultValue = resources.getString(R.string.a_qiyukf_desk_default_null);
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_requests_count), defaultValue, RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_valid_count), defaultValue, RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_solved_count), defaultValue, RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_valid_solve_ratio), defaultValue, RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_invalid_count), defaultValue, RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_match_count), defaultValue, RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_direct_hit_ratio), defaultValue, RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_satisfaction_ratio), defaultValue, RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_transfer_ratio), defaultValue, RiseTextView.TextType.RATIO));
        loadRobotList();
    }

    /**
     * Does not touch pendingRequests. On success the list is filtered; a non-empty list sets
     * robotId to the server's current robot and fills the popup with labels in list order, so a
     * popup position maps directly to an index in robotList. An empty list hides the popup and
     * leaves robotId unchanged, and errors are only logged.
     */
    private void loadRobotList() {
        Callback<QiyukfApiBase<RobotListModel>> callback = new FragmentCallback<QiyukfApiBase<RobotListModel>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotListModel> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    robotList = response.getResult().filterRobotList();
                    if (!robotList.isEmpty()) {
                        robotId = response.getResult().current;

                        int count = robotList.size();
                        String[] array = new String[count];
                        for (int i = 0; i < count; ++i) {
                            array[i] = robotList.get(i).label;
                        }
                        robotSelectPopup.setItems(array, new IconListPopup.IconSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                selectRobot(position);
                            }
                        });
                        robotSelectPopup.setVisibility(View.VISIBLE);
                    } else {
                        robotSelectPopup.setVisibility(View.GONE);
                    }
                } else {
                    Logger.log("HisDataFragment", "initRobotList is error" + response);
                }
            }

            // Changing the robot reloads through loadCurrentTab, which loads whichever tab is
            // selected and is dropped if a load is pending; no animation is turned on.
            private void selectRobot(int position) {
                robotId = robotList.get(position).value;
                loadCurrentTab();

            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotListModel>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getRobotList(PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * First of two chained requests for the selected robotId. On success it does not report
     * completion itself but passes the result to applyRobotStats; on a server error or a transport
     * failure it reports straight away, so each path adds one to the counter.
     */
    private void loadRobotStats() {
        long startTime;
        long endTime;
        if (!customRange) {
            long[] range = TimeUtil.getRecentDayRange(normalDays);
            startTime = range[0];
            endTime = range[1];
        } else {
            startTime = customStartTime;
            endTime = customEndTime + DateUtils.DAY_IN_MILLIS - 1;
        }
        // Final copies so the callback can pass the same span on to the second request.
        final long start = startTime;
        final long end = endTime;
        Callback<QiyukfApiBase<RobotStastics>> callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    applyRobotStats(start, end, response.getResult());
                } else {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                    onRobotLoaded(response.getCode());
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<RobotStastics>> call, Throwable t) {
                super.onFail(call, t);
                onRobotLoaded(-1);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getAdminRobotData(startTime, endTime, PrefsStore.getTokenValue(), robotId).enqueue(callback);
    }

    /**
     * Second stage of the robot load. Its solve ratio, solve count and valid session count replace
     * those fields on the first response before display. Once the first stage succeeds only this
     * stage reports completion, so the robot tab adds 1 to the counter.
     */
    private void applyRobotStats(long startTime, long endTime, final RobotStastics result) {
        Callback<QiyukfApiBase<RobotStastics>> callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    result.setSolveRadio(response.getResult().getSolveRadio());
                    result.setSolvenums(response.getResult().getSolvenums());
                    result.setValidSessions(response.getResult().getValidSessions());
                    fillRobotItems(result);
                    robotAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                onRobotLoaded(response.getCode());
            }

            @Override
            public void onFail(Call<QiyukfApiBase<RobotStastics>> call, Throwable t) {
                super.onFail(call, t);
                onRobotLoaded(-1);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getAdminRobotDataTwo(startTime, endTime, PrefsStore.getTokenValue(), robotId).enqueue(callback);
    }

    /**
     * Same completion steps as the other single-request tabs, for tab 3.
     */
    private void onRobotLoaded(int status) {
        int count = 1;
        if (pendingRequests.incrementAndGet() == count) {
            Logger.log("HisDataFragment", "request finish");
            pendingRequests.set(-1);
            if (robotAdapter.getAnimate()) {
                if (status != 200) {
                    ToastUtil.showShortRes(R.string.get_data_failed);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        robotAdapter.setAnimate(Boolean.FALSE);
                    }
                }, 16);
            }
            if (robotRefresh.isRefreshing()) {
                robotRefresh.finishRefreshing(status == 200 ? 0 : 1);
            }
            if (robotLoaded && tabIndex == 3) {
                robotLoaded = false;
            }

        }
    }

    /**
     * Rebuilds the nine cells in the order of initRobotItems, using the result that
     * applyRobotStats merged.
     */
    private void fillRobotItems(RobotStastics result) {
        Resources resources = getContext().getResources();
        robotItems.clear();
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_requests_count), String.valueOf(result.getSessions()), RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_valid_count), String.valueOf(result.getValidSessions()), RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_solved_count), String.valueOf(result.getSolvenums()), RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_valid_solve_ratio), String.valueOf(result.getSolveRadio()), RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_invalid_count), String.valueOf(result.getInvalidSessions()), RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_match_count), String.valueOf(result.getQuestions()), RiseTextView.TextType.INTEGER));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_direct_hit_ratio), String.valueOf(result.getCompleteMatchRatio()), RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_satisfaction_ratio), String.valueOf(result.getEvaluateGoodRatio()), RiseTextView.TextType.RATIO));
        robotItems.add(new TypedTextItem(resources.getString(R.string.a_qiyukf_desk_robot_transfer_ratio), String.valueOf(result.getEvaluateJoinRatio()), RiseTextView.TextType.RATIO));
    }

    /**
     * The slide-up host comes from this tab's data extra, and without it nothing opens. The new
     * page receives the cached date settings under fixed keys, so it gets the span this page is
     * using, and the listener itself travels as a Serializable argument.
     */
    private void showSlideFragment(AdminSlideUpFragment fragment) {
        SlideListener slideListener = getTabData().getExtra();
        if (slideListener == null) {
            return;
        }
        // 传递参数
        Bundle args = new Bundle();
        args.putBoolean("extra_calendar_is_customize_type", customRange);
        args.putInt("extra_calendar_normal_days", normalDays);
        args.putSerializable("calendar_customize_start_day", customStartTime);
        args.putSerializable("calendar_customize_end_day", customEndTime);
        args.putSerializable("slide_up_fragment_container", slideListener);
        fragment.setArguments(args);
        slideListener.slideUp(fragment);
    }

}
