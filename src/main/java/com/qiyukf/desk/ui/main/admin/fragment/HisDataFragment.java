/*
 * Shows an admin's historical statistics in four tab panes: a chart with cards for picked
 * sessions, call cards, work-sheet cards and robot cards. Each pane covers either a preset number
 * of days or a custom start/end range read from DateRangeUtils. loadData reads permissions and the
 * range, builds every pane, then selects tab 0. Tab changes, pull-to-refresh, range changes and
 * robot selection all end in loadCurrentTabData, which starts one tab's requests behind the shared
 * pendingRequests gate. Each tab's done handler counts completions, clears that adapter's loading
 * state and ends the refresh animation, while results are rebuilt into the card lists and chart
 * data the adapters and chart were given at setup.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.common.AppConfig;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.tool.AppUserInfo;
import com.qiyukf.common.util.helper.DisplayUtils;
import com.qiyukf.common.utils.helper.ToastUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppPermissions;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.chartlib.BaseChartStyle;
import com.qiyukf.desk.chartlib.model.bar.ChartData;
import com.qiyukf.desk.chartlib.model.bar.config.ChartOptions;
import com.qiyukf.desk.chartlib.model.bar.config.ChartStyle;
import com.qiyukf.desk.http.util.ListCallback;
import com.qiyukf.desk.loader.AdminStatsLoader;
import com.qiyukf.desk.model.admin.DashboardData;
import com.qiyukf.desk.model.admin.StatusData;
import com.qiyukf.desk.model.admin.TopCallData;
import com.qiyukf.desk.pref.DateRangeUtils;
import com.qiyukf.desk.ui.main.MainTabFragment;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.admin.activity.TabPanelController;
import com.qiyukf.desk.ui.main.admin.adapter.StatCardAdapter;
import com.qiyukf.desk.widget.dialog.HelpDialogs;
import com.qiyukf.desk.widget.listview.ScrollGridView;
import com.qiyukf.desk.widget.menu.ItemSelectPopupView;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableScrollView;
import com.qiyukf.desk.widget.tabview.SwitchTabViewOld;
import com.qiyukf.desk.widget.textview.RiseTextView;
import com.qiyukf.hubblesdk.Analytics;
import com.qiyukf.logmodule.Logger2;
import com.qiyukf.rpccommonlib.RpcClient;
import com.qiyukf.rpccommonlib.callback.RpcCallback;
import com.qiyukf.rpcinterface.model.ApiResponse;
import com.qiyukf.rpcinterface.model.WorkSheetOverview;
import com.qiyukf.rpcinterface.model.robot.RobotItem;
import com.qiyukf.rpcinterface.model.robot.RobotListData;
import com.qiyukf.rpcinterface.model.robot.RobotSummary;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

/**
 * Listens for its own clicks, pull-to-refresh, the tab switcher and the calendar panel's range
 * items, so every user action arrives in a method of this class.
 */
public class HisDataFragment extends MainTabFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
        SwitchTabViewOld.OnTabSelectListener, TabPanelController.OnTabSelectedListener {
    /**
     * Views of tab 3, the robot pane: card grid, refresh layout, scroll view and the label that
     * opens its help dialog.
     */
    @ViewInject(R.id.his_tab_two_left_card_grid)
    private ScrollGridView customizeGrid;
    @ViewInject(R.id.his_tab_two_refresh)
    private PullToRefreshLayout customizeRefreshLayout;
    @ViewInject(R.id.his_tab_two_scroll)
    private PullableScrollView customizeScrollView;
    @ViewInject(R.id.his_tab_two_customize_date)
    private TextView customizeDateText;
    /**
     * Tab switcher; each selection arrives in onTabSelect.
     */
    @ViewInject(R.id.his_switch_tab)
    private SwitchTabViewOld dataTabView;

    /**
     * Views of tab 0: card grid, refresh layout, scroll view, the chart, and the labels that open
     * the slide-up pages, the full-screen chart and the help dialog.
     */
    @ViewInject(R.id.his_tab_one_grid)
    private ScrollGridView pickedGrid;
    @ViewInject(R.id.his_tab_one_refresh)
    private PullToRefreshLayout pickedRefreshLayout;
    @ViewInject(R.id.his_tab_one_scroll)
    private PullableScrollView pickedScrollView;
    @ViewInject(R.id.his_tab_one_chart)
    private ChartView pickedChart;
    @ViewInject(R.id.his_tab_one_prev_date)
    private TextView pickedPrevText;
    @ViewInject(R.id.his_tab_one_next_date)
    private TextView pickedNextText;
    @ViewInject(R.id.his_tab_one_date_layout)
    private LinearLayout pickedDateLayout;
    @ViewInject(R.id.his_tab_one_date)
    private TextView pickedDateText;

    /**
     * Views of tab 1: call-statistics card grid, refresh layout, scroll view and help label.
     */
    @ViewInject(R.id.his_tab_three_grid)
    private ScrollGridView topGrid;
    @ViewInject(R.id.his_tab_three_refresh)
    private PullToRefreshLayout topRefreshLayout;
    @ViewInject(R.id.his_tab_three_scroll)
    private PullableScrollView topScrollView;
    @ViewInject(R.id.his_tab_three_date)
    private TextView topDateText;

    /**
     * Views of tab 2; robotGrid shows the work-sheet cards through workSheetAdapter.
     */
    @ViewInject(R.id.his_tab_four_refresh)
    private PullToRefreshLayout statusRefreshLayout;
    @ViewInject(R.id.his_tab_four_scroll)
    private PullableScrollView statusScrollView;
    @ViewInject(R.id.his_tab_four_right_card_grid)
    private ScrollGridView robotGrid;
    @ViewInject(R.id.his_tab_four_date)
    private TextView statusDateText;

    /**
     * Shown in place of the current pane when the permission for that tab is missing.
     */
    @ViewInject(R.id.his_tab_one_empty)
    private View emptyView;

    /**
     * Looked up from the host activity, not from this fragment's layout, in initActivityViews;
     * both are handed to calendarPanel.
     */
    private FrameLayout contentContainer;
    private TextView dateText;
    /**
     * Range picker shown over the activity; it reports preset and custom choices back through
     * onNormalItemClick and onCustomizeItemClick.
     */
    private TabPanelController calendarPanel;

    /**
     * One adapter per tab: picked is tab 0, top is tab 1, workSheet is tab 2, customize is tab 3;
     * each one's loading flag is set in refreshCurrentTab and cleared by its done handler.
     */
    private StatCardAdapter pickedAdapter;
    private StatCardAdapter topAdapter;
    private StatCardAdapter workSheetAdapter;
    private StatCardAdapter customizeAdapter;

    /**
     * Permission flags, true until loadData reads AppPermissions; updateTabVisibility uses them to
     * choose between a pane and emptyView.
     */
    private boolean isPickedTabEnabled = true;
    private boolean isStatusTabEnabled = true;
    private boolean isTopTabEnabled = true;
    private boolean isRobotTabEnabled = true;

    /**
     * Selected tab, 0 to 3, as listed for the adapters above; loadCurrentTabData and
     * refreshCurrentTab branch on it.
     */
    private int currentTab = 0;
    /**
     * Days in the preset range, used when isCustomizeRange is false; when it is true,
     * customizeStartDay and customizeEndDay (millisecond values) apply instead.
     */
    private int normalDays = 1;
    private boolean isCustomizeRange;
    private long customizeStartDay;
    private long customizeEndDay;

    /**
     * Card lists handed to the adapters; the fill methods clear and rebuild them in place, so they
     * must keep the same list objects.
     */
    private List<StatCardAdapter.Item> leftCards = new ArrayList<>(7);
    /**
     * Chart points for tab 0; pickedDays is bound to the chart, and pickedDaysAlt holds the same
     * values with the labels used by the full-screen chart.
     */
    private ArrayList<ChartData> pickedDays = new ArrayList<>(30);
    private ArrayList<ChartData> pickedDaysAlt = new ArrayList<>(30);
    private List<StatCardAdapter.Item> topCards = new ArrayList<>(7);
    private List<StatCardAdapter.Item> robotCards = new ArrayList<>(7);
    private List<StatCardAdapter.Item> customizeCards = new ArrayList<>(10);

    /**
     * True until a tab's first load finishes while that tab is selected; while true, selecting the
     * tab marks its adapter as loading, and onTopDataLoaded holds back its error toast.
     */
    private boolean isPickedFirstShow = true;
    private boolean isTopFirstShow = true;
    private boolean isStatusFirstLoad = true;
    private boolean isRobotFirstLoad = true;

    /**
     * Request gate for loadCurrentTabData. -1 means idle; 0 or more counts the completions of the load in
     * flight. loadCurrentTabData starts only when it can swap -1 for 0, and the done handlers set it back
     * to -1 once the expected number of completions arrives, so every started request must report
     * exactly once.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(-1);
    /**
     * Robot chooser; filled and shown by loadRobotList, hidden when the account has no robots.
     */
    @ViewInject(R.id.his_tab_two_robot)
    private ItemSelectPopupView robotSelectPopup;
    /**
     * Robot sent with both robot requests; -1 until loadRobotList sets the current robot or the
     * user picks one.
     */
    private long robotId = -1L;
    private ArrayList<RobotItem> robotList = new ArrayList<>();

    /**
     * Builds the tab-0 chart once during setup and binds it to data, which initPickedViews passes
     * as pickedDays.
     */
    private void showPickedChart(List<ChartData> data) {
        ChartOptions options = new ChartOptions();
        options.setData(data);

        float padding = getResources().getDimension(R.dimen.card_grid_padding);
        // Width is the screen width less four grid paddings; e.g. a 1080 px screen with 12 px
        // padding gives 1080 - 48 = 1032 px.
        float w = DisplayUtils.getScreenWidth() - padding * 4.0f;
        float h = DisplayUtils.dpToPx(250.0f);
        RectF bounds = new RectF(0.0f, 0.0f, w, h);
        options.setBounds(bounds);
        options.setScrollView(pickedScrollView);

        BaseChartStyle baseStyle = ChartStyle.create();
        baseStyle.setShowLegend(true);
        baseStyle.setShowGrid(false);
        // ChartStyle.create() is typed as BaseChartStyle, so the cast is needed to reach the point
        // and label setters.
        ChartStyle style = (ChartStyle) baseStyle;
        style.setShowPoints(true);
        style.setShowLabels(true);
        options.setStyle(style);

        pickedChart.show(options);

        // Fills pickedDays with placeholder points for the current range (all values -1, since
        // data is null), which is why readPreferences must run before setup; chart tab 0 stays
        // hidden until onPickedChartLoaded shows it.
        fillPickedDays(null);
        pickedChart.getTab(0).setVisible(false);
    }

    /**
     * Reload path for every trigger. If the gate is not idle the call returns at once, so a
     * request made during a load (a new robot, a new range) is dropped, not queued, and takes
     * effect on the next reload.
     */
    private void loadCurrentTabData() {
        if (!pendingRequests.compareAndSet(-1, 0)) {
            return;
        }

        // Local copy: the branch is chosen from one read of the field.
        int currentTab = this.currentTab;
        if (currentTab == 0) {
            loadPickedData();
        } else if(currentTab == 1) {
            loadTopData();
        } else if(currentTab == 2){
            loadWorkSheetOverview();
        } else if(currentTab == 3){
            loadRobotData();
        }
    }

    /**
     * Both branches report through onTopDataLoaded, so tab 1 always expects one completion.
     */
    private void loadTopData() {
        if (!isCustomizeRange) {
            loadNormalTop(normalDays);
        } else {
            loadCustomizeTop();
        }
    }

    private void loadRobotData() {
        long startTime;
        long endTime;

        // A preset range comes from AppUserInfo.getDayRange as a [start, end] pair. A custom range
        // ends on the last millisecond of the end day: with customizeEndDay at a day's midnight D,
        // end = D + 86,400,000 - 1.
        if (!isCustomizeRange) { // For normal range.
            long[] days = AppUserInfo.getDayRange(normalDays);
            startTime = days[0];
            endTime = days[1];
        } else { // For customize range.
            startTime = customizeStartDay;
            endTime = customizeEndDay + TimeUnit.DAYS.toMillis(1) - 1;
        }
        // First of two chained requests. On success, loadRobotTwo merges a second response and
        // reports the completion; a non-200 or empty result, or a network error, here reports it
        // directly.
        RpcCallback<ApiResponse<RobotSummary>> robotCallBack = new RpcCallback<ApiResponse<RobotSummary>>(this) {
            @Override
            public void onError(Call<ApiResponse<RobotSummary>> call, Throwable t) {
                super.onError(call, t);
                onRobotRequestDone(-1);
            }

            @Override
            public void onComplete(Call<ApiResponse<RobotSummary>> call, boolean canceled) {
                super.onComplete(call, canceled);
            }

            @Override
            public void onResponse(ApiResponse<RobotSummary> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    loadRobotTwo(startTime,endTime,response.getResult());
                } else {
                    ToastUtils.showToast(R.string.his_data_load_error);
                    onRobotRequestDone(response.getCode());
                }
            }
        };
        // Sends robotId, which is still -1 if loadRobotList has not yet answered.
        RpcClient.create(QiyukfApi.class).getAdminRobotData(startTime,endTime,AppConfig.getAccountId(),robotId).enqueue(robotCallBack);

    }

    /**
     * Starts two requests, cards and chart, and both end in onPickedRequestDone; that is why
     * onPickedRequestDone waits for two completions.
     */
    private void loadPickedData() {
        if (!isCustomizeRange) {
            loadNormalDashboardPicked(normalDays);
            loadNormalStatus(normalDays);
        } else {
            loadCustomDashboardPicked();
            loadCustomizeStatus();
        }
    }

    /**
     * Tab-2 load, with the same range rules as loadRobotData. A network error reports code -1, and
     * any response reports its own code, so exactly one completion reaches onStatusRequestDone.
     */
    private void loadWorkSheetOverview() {
        long startTime;
        long endTime;

        if (!isCustomizeRange) { // For normal range.
            long[] days = AppUserInfo.getDayRange(normalDays);
            startTime = days[0];
            endTime = days[1];
        } else { // For customize range.
            startTime = customizeStartDay;
            endTime = customizeEndDay + TimeUnit.DAYS.toMillis(1) - 1;
        }
        RpcCallback<ApiResponse<WorkSheetOverview>> callBack = new RpcCallback<ApiResponse<WorkSheetOverview>>(this) {
            @Override
            public void onError(Call<ApiResponse<WorkSheetOverview>> call, Throwable t) {
                super.onError(call, t);
                onStatusRequestDone(-1);
            }

            @Override
            public void onComplete(Call<ApiResponse<WorkSheetOverview>> call, boolean canceled) {
                super.onComplete(call, canceled);
            }

            @Override
            public void onResponse(ApiResponse<WorkSheetOverview> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    // Refills robotCards, which is the list given to workSheetAdapter in
                    // initStatusViews.
                    fillStatusCards(response.getResult());
                    workSheetAdapter.notifyDataSetChanged();
                } else {
                    // On failure the earlier cards stay on screen; only the toast signals the
                    // error.
                    ToastUtils.showToast(R.string.his_data_load_error);
                }

                onStatusRequestDone(response.getCode());
            }
        };

        QiyukfApi api = RpcClient.create(QiyukfApi.class);
        api.getWorkSheetOverviewData(startTime,endTime,0, AppConfig.getAccountId()).enqueue(callBack);

    }

    /**
     * Returns the first (start true) or last day of the chart range. Preset: counted back from the
     * start of today, so normalDays 7 gives today-7 to yesterday, and normalDays 1 gives yesterday
     * for both ends. Custom: converts the stored millisecond value.
     */
    private Calendar getPickedDay(boolean start) {
        if (!isCustomizeRange) {
            Calendar today = AppUserInfo.startOfDay(Calendar.getInstance());
            if (start) {
                today.add(Calendar.DATE, -normalDays);
            } else {
                today.add(Calendar.DATE, -1);
            }
            return today;
        }

        return AppUserInfo.toCalendar(start ? customizeStartDay : customizeEndDay);
    }

    /**
     * Custom call statistics; the end is extended to the last millisecond of customizeEndDay, as
     * in loadRobotData.
     */
    private void loadCustomizeTop() {
        AdminStatsLoader.loadCustomTop(customizeStartDay,
                                      customizeEndDay + TimeUnit.DAYS.toMillis(1) - 1, new ListCallback<TopCallData>() {
                    @Override
                    public void onResult(int state, TopCallData data) {
                        onTopDataLoaded(state, data);
                    }
                });
    }

    /**
     * Preset call statistics; only the day count is passed to the loader.
     */
    private void loadNormalTop(int normalDays) {
        AdminStatsLoader.loadNormalTop(normalDays, new ListCallback<TopCallData>() {
            @Override
            public void onResult(int state, TopCallData data) {
                onTopDataLoaded(state, data);
            }
        });
     }

    /**
     * Custom card data for tab 0; the result goes to onPickedDataLoaded, one of the two tab-0
     * completions.
     */
    private void loadCustomizeStatus() {
        AdminStatsLoader.loadCustomStatus(customizeStartDay,
                customizeEndDay + TimeUnit.DAYS.toMillis(1) - 1, new ListCallback<StatusData>() {
                    @Override
                    public void onResult(int state, StatusData data) {
                        onPickedDataLoaded(state, data);
                    }
                });

    }

    /**
     * Preset card data for tab 0, also ending in onPickedDataLoaded.
     */
    private void loadNormalStatus(int normalDays) {
        AdminStatsLoader.loadNormalStatus(normalDays, new ListCallback<StatusData>() {
            @Override
            public void onResult(int state, StatusData data) {
                onPickedDataLoaded(state, data);
            }
        });
    }

    /**
     * Second half of the robot load, for the same range and robot. On success, solve ratio, solve
     * count and valid sessions from this response overwrite those fields of the first summary
     * before the cards are rebuilt; on failure the cards stay as they were. Each outcome reports
     * one completion to onRobotRequestDone.
     */
    private void loadRobotTwo(long startTime,long endTime,RobotSummary robotSummary){
        RpcCallback<ApiResponse<RobotSummary>> robotCallBack = new RpcCallback<ApiResponse<RobotSummary>>(this) {
            @Override
            public void onError(Call<ApiResponse<RobotSummary>> call, Throwable t) {
                super.onError(call, t);
                onRobotRequestDone(-1);
            }

            @Override
            public void onComplete(Call<ApiResponse<RobotSummary>> call, boolean canceled) {
                super.onComplete(call, canceled);
            }

            @Override
            public void onResponse(ApiResponse<RobotSummary> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    robotSummary.setSolveRadio(response.getResult().getSolveRadio());
                    robotSummary.setSolvenums(response.getResult().getSolvenums());
                    robotSummary.setValidSessions(response.getResult().getValidSessions());
                    fillRobotCards(robotSummary);
                    customizeAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(R.string.his_data_load_error);
                }
                onRobotRequestDone(response.getCode());
            }
        };
        QiyukfApi api = RpcClient.create(QiyukfApi.class);
        api.getAdminRobotDataTwo(startTime, endTime, AppConfig.getAccountId(),robotId).enqueue(robotCallBack);
    }

    /**
     * Custom chart data for tab 0; onPickedChartLoaded redraws the points and reports the second
     * tab-0 completion.
     */
    private void loadCustomDashboardPicked() {
        AdminStatsLoader.loadCustomDashboard(customizeStartDay,
                customizeEndDay + TimeUnit.DAYS.toMillis(1) - 1, new ListCallback<DashboardData>() {
                    @Override
                    public void onResult(int state, DashboardData data) {
                        onPickedChartLoaded(state, data);
                    }
                });
    }

    /**
     * Preset chart data for tab 0, handled the same way.
     */
    private void loadNormalDashboardPicked(int normalDays) {
        AdminStatsLoader.loadNormalDashboard(normalDays, new ListCallback<DashboardData>() {
            @Override
            public void onResult(int state, DashboardData data) {
                onPickedChartLoaded(state, data);
            }
        });
    }

    /**
     * Five placeholder cards with ValueFormat.INVALID, in the same order as fillTopCards, so the
     * grid has its layout before data arrives.
     */
    private void initTopCards() {
        Resources resources = getContext().getResources();
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_insumcount), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_outsumcount), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_smaratio), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_avgtimelen), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_aus), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
    }

    /**
     * Wires tab 1: refresh listener, help label and adapter; the cards are added after the adapter
     * is created, into the same list.
     */
    private void initTopViews() {
        topRefreshLayout.setOnRefreshListener(this);
        topScrollView.setPullEnabled(true, false);
        topDateText.setOnClickListener(this);

        topAdapter = new StatCardAdapter(getContext(), topCards);
        topGrid.setAdapter(topAdapter);

        initTopCards();

        // Posted rather than run directly, so scrolling to the top happens after the current setup
        // work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                topScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Nine placeholder cards in the order fillRobotCards uses, then fetches the robot list for the
     * chooser.
     */
    private void initRobotCards() {
        Resources resources = getContext().getResources();
        String secondsUnit = resources.getString(R.string.yusfo_stats_seconds);

        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_robot_item_sumcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsumcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsmaratio), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsmaaratio), secondsUnit, RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotinvalidsumcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotsendsumcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotsuccesssumcount), secondsUnit, RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotfailuresumcount), secondsUnit, RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotevasumcount), secondsUnit, RiseTextView.ValueFormat.RATIO));
        loadRobotList();
    }

    /**
     * Fetches the robots the chooser offers. No completion is reported to the pendingRequests
     * gate, so this request never holds up a tab load.
     */
    private void loadRobotList() {
        RpcCallback<ApiResponse<RobotListData>> robotListCallback = new RpcCallback<ApiResponse<RobotListData>>(this) {

            @Override
            public void onComplete(Call<ApiResponse<RobotListData>> call, boolean canceled) {
                super.onComplete(call, canceled);
            }

            @Override
            public void onResponse(ApiResponse<RobotListData> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    // filterRobotList decides which robots are offered; an empty result hides the
                    // chooser.
                    robotList = response.getResult().filterRobotList();
                    if (!robotList.isEmpty()) {
                        // Starts from the server's current robot, so the first robot load after
                        // this uses it instead of -1.
                        robotId = response.getResult().current;
                        int size = robotList.size();
                        String[] robotNames = new String[size];
                        for (int i =0; i<size;i++) {
                            robotNames[i] = robotList.get(i).label;
                        }
                        // Picking a name maps the index back into robotList for its value and
                        // reloads the current tab; the load is skipped if the gate is busy.
                        robotSelectPopup.setItems(robotNames, index -> {
                            robotId = robotList.get(index).value;
                            loadCurrentTabData();
                        });
                        robotSelectPopup.setVisibility(View.VISIBLE);
                    }else {
                        robotSelectPopup.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-200 answer the chooser is left as it was and robotId keeps its
                    // value.
                    Logger2.log("HisDataFragment", "initRobotList is error" + response);
                }
            }
        };
        RpcClient.create(QiyukfApi.class).getRobotList(AppConfig.getAccountId()).enqueue(robotListCallback);

    }

    /**
     * Wires tab 3 in the same way as initTopViews.
     */
    private void initRobotViews() {
        customizeRefreshLayout.setOnRefreshListener(this);
        customizeScrollView.setPullEnabled(true, false);
        customizeDateText.setOnClickListener(this);

        customizeAdapter = new StatCardAdapter(getContext(), customizeCards);
        customizeGrid.setAdapter(customizeAdapter);

        initRobotCards();

        handler.post(new Runnable() {
            @Override
            public void run() {
                customizeScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Seven placeholder cards in the order fillLeftCards uses.
     */
    private void initLeftCards() {
        Resources resources = getContext().getResources();
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_sumcount), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_greetings), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_attitude), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_leftinsum), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_inqsum), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_intimelen), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_inausar), resources.getString(R.string.yusfo_stats_seconds), RiseTextView.ValueFormat.INVALID));
    }

    /**
     * Wires tab 0. Unlike the other tabs, the cards are added before the adapter is created, and
     * the grid uses two columns.
     */
    private void initPickedViews() {
        pickedRefreshLayout.setOnRefreshListener(this);
        pickedScrollView.setPullEnabled(true, false);
        pickedDateText.setOnClickListener(this);
        pickedPrevText.setOnClickListener(this);
        pickedNextText.setOnClickListener(this);

        initLeftCards();

        pickedAdapter = new StatCardAdapter(getContext(), leftCards);
        pickedGrid.setNumColumns(2);
        pickedGrid.setAdapter(pickedAdapter);

        // Draws the chart from the current range, so readPreferences must already have run.
        showPickedChart(pickedDays);
    }


    /**
     * Returns early when the fragment has no activity, leaving dateText and contentContainer
     * unset.
     */
    private void initActivityViews() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        dateText = activity.findViewById(R.id.date);
        contentContainer = activity.findViewById(R.id.content_container);

        // Tab changes go to onTabSelect; tapping the date layout opens the full chart in onClick.
        dataTabView.setOnTabSelectListener(this);
        pickedDateLayout.setOnClickListener(this);

    }

    /**
     * Six placeholder work-sheet cards in the order fillStatusCards uses.
     */
    private void initRightCards() {
        Resources resources = getContext().getResources();
        String secondsUnit = resources.getString(R.string.yusfo_stats_seconds);

        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_createcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_createvisitorcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_finishcount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_reopencount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_visitorremindercount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_adminremindercount), secondsUnit, RiseTextView.ValueFormat.INTEGER));
    }

    /**
     * Wires tab 2 in the same way as initTopViews.
     */
    private void initStatusViews() {
        statusRefreshLayout.setOnRefreshListener(this);
        statusScrollView.setPullEnabled(true, false);
        statusDateText.setOnClickListener(this);

        workSheetAdapter = new StatCardAdapter(getContext(), robotCards);
        robotGrid.setAdapter(workSheetAdapter);

        initRightCards();

        handler.post(new Runnable() {
            @Override
            public void run() {
                statusScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Tab-1 done handler: one completion releases the gate. If the adapter was loading it shows an
     * error toast for a non-200 code, then clears loading 16 ms later on the handler;
     * finishRefresh gets 0 for code 200 and 1 otherwise.
     */
    private void onTopRequestDone(int code) {
        // Tab 0 issues two requests per refresh, the other tabs one.
        int totalState = 1;
        if (pendingRequests.incrementAndGet() != totalState) {
            return;
        }

        Logger2.log("HisDataFragment","request finish");
        pendingRequests.set(-1);
        if (topAdapter.isLoading()) {
            if (code != 200) {
                ToastUtils.showToast(R.string.his_data_load_error);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topAdapter.setLoading(false);
                }
            }, 16);
        }
        if (topRefreshLayout.isRefreshing()) {
            topRefreshLayout.finishRefresh(code == 200 ? 0 : 1);
        }

        // Cleared only if the user is still on tab 1, so a load that finishes after leaving the
        // tab still counts as not yet shown.
        if (isTopFirstShow && currentTab == 1) {
            isTopFirstShow = false;
        }
    }

    /**
     * Tab-2 done handler, with the same steps as onTopRequestDone for workSheetAdapter and
     * statusRefreshLayout.
     */
    private void onStatusRequestDone(int code) {
        // Tab 0 issues two requests per refresh, the other tabs one.
        int totalState = 1;
        if (pendingRequests.incrementAndGet() != totalState) {
            return;
        }

        Logger2.log("HisDataFragment","request finish");
        pendingRequests.set(-1);
        if (workSheetAdapter.isLoading()) {
            if (code != 200) {
                ToastUtils.showToast(R.string.his_data_load_error);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    workSheetAdapter.setLoading(false);
                }
            }, 16);
        }
        if (statusRefreshLayout.isRefreshing()) {
            statusRefreshLayout.finishRefresh(code == 200 ? 0 : 1);
        }

        if (isStatusFirstLoad && currentTab == 2) {
            isStatusFirstLoad = false;
        }
    }

    /**
     * Tab-0 done handler, reached by both tab-0 requests. The first raises the gate from 0 to 1
     * and returns; the second reaches 2 and finishes with its own code, so a failure of the first
     * request alone gives no toast here.
     */
    private void onPickedRequestDone(int code) {
        // Tab 0 issues two requests per refresh, the other tabs one.
        int totalState = 2;
        if (pendingRequests.incrementAndGet() != totalState) {
            return;
        }

        Logger2.log("HisDataFragment","request finish");
        pendingRequests.set(-1);
        if (pickedAdapter.isLoading()) {
            if (code != 200) {
                ToastUtils.showToast(R.string.his_data_load_error);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pickedAdapter.setLoading(false);
                }
            }, 16);
        }
        if (pickedRefreshLayout.isRefreshing()) {
            pickedRefreshLayout.finishRefresh(code == 200 ? 0 : 1);
        }

        if (isPickedFirstShow && currentTab == 0) {
            isPickedFirstShow = false;
        }
    }

    /**
     * Tab-3 done handler for customizeAdapter; loadRobotData and loadRobotTwo together report one
     * completion per load.
     */
    private void onRobotRequestDone(int code) {
        // Tab 0 issues two requests per refresh, the other tabs one.
        int totalState = 1;
        if (pendingRequests.incrementAndGet() != totalState) {
            return;
        }
        Logger2.log("HisDataFragment","request finish");
        pendingRequests.set(-1);
        if (customizeAdapter.isLoading()) {
            if (code != 200) {
                ToastUtils.showToast(R.string.his_data_load_error);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    customizeAdapter.setLoading(false);
                }
            }, 16);
        }
        if (customizeRefreshLayout.isRefreshing()) {
            customizeRefreshLayout.finishRefresh(code == 200 ? 0 : 1);
        }

        if (isRobotFirstLoad && currentTab == 3) {
            isRobotFirstLoad = false;
        }
    }

    /**
     * Replaces the call cards on success. On failure the old cards stay, and the toast is held
     * back while the tab has not yet been shown.
     */
    private void onTopDataLoaded(int state, TopCallData data) {
        if (state == 200 && data != null) {
            topCards.clear();
            fillTopCards(data);
            topAdapter.notifyDataSetChanged();
        } else if (!isTopFirstShow) {
            ToastUtils.showToast(R.string.his_data_load_error);
        }
        // Reports in every case, so the gate is always released.
        onTopRequestDone(state);
    }

    /**
     * No toast here on failure; onPickedRequestDone shows one only if the adapter is loading.
     */
    private void onPickedDataLoaded(int state, StatusData data) {
        if (state == 200 && data != null) {
            leftCards.clear();
            fillLeftCards(data);
            pickedAdapter.notifyDataSetChanged();
        }
        onPickedRequestDone(state);
    }

    /**
     * Copies the stored range into fields; 1 is passed to getNormalDays here and in onCurrent, so
     * the two reads match.
     */
    private void readPreferences() {
        isCustomizeRange = DateRangeUtils.isCustomize();
        normalDays = DateRangeUtils.getNormalDays(1);
        customizeStartDay = DateRangeUtils.getCustomStart();
        customizeEndDay = DateRangeUtils.getCustomEnd();
    }

    /**
     * Rounds up to a whole second, e.g. 61,200 ms gives 61.2, ceil 62, so 62,000; 60,000 stays
     * 60,000.
     */
    private long roundUpSecond(long ms) {
        return (long) (Math.ceil(ms / 1000.0f) * 1000.0);
    }

    /**
     * Rebuilds both point lists for the current range; with data null or too short, the missing
     * points get -1 values.
     */
    private void fillPickedDays(DashboardData data) {
        pickedDays.clear();
        pickedDaysAlt.clear();

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Calendar start = getPickedDay(true);
        Calendar end = getPickedDay(false);
        Calendar yesterday = AppUserInfo.startOfDay(Calendar.getInstance());
        yesterday.add(Calendar.DATE, -1);
        int todayYear = Calendar.getInstance().get(Calendar.YEAR);
        // Read once before the loop: if the range starts in the current year the labels are MM.dd,
        // otherwise yyyy.MM.dd.
        boolean showShortDate = start.get(Calendar.YEAR) == todayYear;

        // True when both ends are equal, e.g. normalDays 1 gives yesterday for both; one day is
        // then drawn as 24 hourly points.
        boolean oneDayMode = start.equals(end);

        // Multi-day count is inclusive: normalDays 7 gives start today-7 and end today-1, 6 days
        // apart, so 6 + 1 = 7 points.
        int count = oneDayMode ? 24 : (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / TimeUnit.DAYS.toMillis(1) + 1);

        for (int i = 0; i < count; ++i) {
            double validCount;
            double progressingCount;
            double waitingCount;
            // The bound checks only getPicked's length; getUnpick and getWaitqueue are read at the
            // same index.
            if (data == null || i >= data.getPicked().length) {
                validCount = -1;
                progressingCount = -1;
                waitingCount = -1;
            } else {
                validCount = data.getPicked()[i];
                progressingCount = data.getUnpick()[i];
                waitingCount = data.getWaitqueue()[i];
            }

            // First entry is valid plus in-progress, e.g. 5 and 3 give 8; placeholders give -1 +
            // -1 = -2.
            ChartData.Entry[] entries = new ChartData.Entry[3];
            entries[0] = new ChartData.Entry(getColor(R.color.yussdk_chat_avatar_robot_bg),
                                             getString(R.string.yusfo_his_data_admin_total_running),
                                             validCount + progressingCount);
            entries[1] = new ChartData.Entry(getColor(R.color.yussdk_kf_pink),
                                             getString(R.string.yusfo_his_data_admin_total_processing),
                                             progressingCount);
            entries[2] = new ChartData.Entry(getColor(R.color.yussdk_kf_orange),
                                             getColor(R.color.yussdk_kf_orange_shallow), getString(R.string.yusfo_stats_item_wait),
                                             waitingCount);

            String axisTitle;
            String axisTitleAlt;
            String legend;
            // Hourly mode: point i is labelled with hour i + 1, and its legend adds the i to i + 1
            // span to the day name; start is not advanced.
            if (oneDayMode) {
                axisTitle = String.format(Locale.getDefault(), getString(R.string.yusfo_his_data_admin_stat_split2),
                                          ChartOptions.toDisplayDay(i + 1));
                legend = (start.equals(yesterday) ? getString(R.string.yussdk_yesterday)
                        : showShortDate ? sdf.format(start.getTime()) : sdf2.format(start.getTime()))
                        + String.format(Locale.getDefault(), getString(R.string.yusfo_his_data_admin_stat_split3),
                                        ChartOptions.toDisplayDay(i), ChartOptions.toDisplayDay(i + 1));

                axisTitleAlt = axisTitle;
            } else {
                axisTitle = sdf.format(start.getTime());
                if (start.equals(yesterday)) {
                    legend = getString(R.string.yussdk_yesterday);
                    axisTitleAlt = axisTitle;
                } else {
                    legend = showShortDate ? sdf.format(start.getTime()) : sdf2.format(start.getTime());
                    axisTitleAlt = legend;
                }

                // Moves start to the next point's day; yesterday is compared against this moving
                // value, so in a preset range only the last point is labelled as yesterday.
                start.add(Calendar.DATE, 1);
            }

            // Both points share one entries array; only the axis titles differ.
            ChartData pickedDay = new ChartData(axisTitle, legend, entries);
            ChartData pickedDayAlt = new ChartData(axisTitleAlt, legend, entries);
            pickedDays.add(pickedDay);
            pickedDaysAlt.add(pickedDayAlt);
        }
    }

    /**
     * Seven cards in the order and with the titles of initLeftCards; the caller clears leftCards
     * first.
     */
    private void fillLeftCards(StatusData status) {
        Resources resources = getContext().getResources();
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_sumcount), String.valueOf(status.getSessions()), RiseTextView.ValueFormat.INTEGER));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_greetings), String.valueOf(status.getAssignedRatio()),RiseTextView.ValueFormat.RATIO));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_attitude), String.valueOf(status.getSpecialAnswerRatio()), RiseTextView.ValueFormat.RATIO));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_leftinsum), String.valueOf(status.getQueueCount()), RiseTextView.ValueFormat.INTEGER));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_inqsum), String.valueOf(status.getAvgRespTime()), RiseTextView.ValueFormat.TIME_MAX_MINUTE));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_intimelen), String.valueOf(status.getAvgTime()), RiseTextView.ValueFormat.TIME_MAX_MINUTE));
        leftCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_item_inausar), String.valueOf(status.getSatisfactionRatio()), RiseTextView.ValueFormat.RATIO));
    }

    private void fillTopCards(TopCallData top) {
        Resources resources = getContext().getResources();
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_insumcount), String.valueOf(top.getCallInCount()), RiseTextView.ValueFormat.INTEGER));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_outsumcount), String.valueOf(top.getCalloutCount()), RiseTextView.ValueFormat.INTEGER));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_smaratio), String.valueOf(top.getSatisfactionRatio()), RiseTextView.ValueFormat.RATIO));
        // Average call length is rounded up to whole seconds before display.
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_avgtimelen), String.valueOf(roundUpSecond(top.getAvgCallLength())), RiseTextView.ValueFormat.TIME_MAX_MINUTE));
        topCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_top_item_aus), String.valueOf(top.getSeatUseRadio()), RiseTextView.ValueFormat.RATIO));
    }

    /**
     * Clears customizeCards itself, then adds nine cards in the order of initRobotCards.
     */
    private void fillRobotCards(RobotSummary robot) {
        Resources resources = getContext().getResources();
        customizeCards.clear();
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_robot_item_sumcount), String.valueOf(robot.getSessions()), RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsumcount), String.valueOf(robot.getValidSessions()), RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsmaratio), String.valueOf(robot.getSolvenums()), RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotsmaaratio), String.valueOf(robot.getSolveRadio()), RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_allrobotinvalidsumcount), String.valueOf(robot.getInvalidSessions()), RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotsendsumcount), String.valueOf(robot.getQuestions()), RiseTextView.ValueFormat.INTEGER));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotsuccesssumcount), String.valueOf(robot.getCompleteMatchRatio()), RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotfailuresumcount), String.valueOf(robot.getEvaluateGoodRatio()), RiseTextView.ValueFormat.RATIO));
        customizeCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_session_item_robotevasumcount), String.valueOf(robot.getEvaluateJoinRatio()), RiseTextView.ValueFormat.RATIO));
    }

    /**
     * Redraws the chart points on success and shows chart tab 0 only while the tab-0 adapter is
     * loading; it always reports one tab-0 completion.
     */
    private void onPickedChartLoaded(int state, DashboardData data) {
        if (state == 200 && data != null) {
            fillPickedDays(data);
            pickedChart.getTab(0).setVisible(pickedAdapter.isLoading());
        }

        onPickedRequestDone(state);
    }

    /**
     * currentTab must be set before updateTabVisibility, which reads it to pick the pane and start
     * the load.
     */
    @Override
    public void onTabSelect(int position) {
        currentTab = position;
        updateTabVisibility();
        if (position == 2) {
            Analytics.trackEvent("aos_admin_his_data","admin_his_data","工单中心");
        } else if (position == 3) {
            Analytics.trackEvent("aos_admin_data_robot","admin_data_robot","历史数据");
        }
    }

    /**
     * Setup order matters: permissions and range come first, because the pane setup draws the
     * chart from the range; the activity views must exist before updateTabVisibility sets
     * dateText; the calendar panel is built last from those same views.
     */
    @Override
    protected void loadData() {
        isPickedTabEnabled = AppPermissions.canViewPicked();
        isStatusTabEnabled = AppPermissions.canViewStatus();
        isTopTabEnabled = AppPermissions.canViewTop();
        isRobotTabEnabled = AppPermissions.canViewRobot();

        readPreferences();

        initActivityViews();
        initPickedViews();
        initTopViews();
        initStatusViews();
        initRobotViews();

        dataTabView.setPosition(0);
        updateTabVisibility();

        // Unlike initActivityViews, this call does not check for a missing activity.
        View modalBackground = getActivity().findViewById(R.id.modal_background);
        calendarPanel = new TabPanelController(dateText, contentContainer, true, false, 0, modalBackground);
        calendarPanel.setOnTabSelectedListener(this);
        calendarPanel.show();
    }

    /**
     * Marks the current tab's adapter as loading before a reload; any tab other than 0 to 2 falls
     * to the robot adapter.
     */
    private void refreshCurrentTab() {
        if (currentTab == 0) {
            // Each tab marks its own adapter as loading.
            pickedAdapter.setLoading(true);
        } else if (currentTab == 1) {
            topAdapter.setLoading(true);
        } else if (currentTab == 2) {
            workSheetAdapter.setLoading(true);
        } else {
            customizeAdapter.setLoading(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshCurrentTab();
        loadCurrentTabData();
    }

    /**
     * Nothing to append: each pane shows a fixed set of cards.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * Rebuilds the six work-sheet cards in the order of initRightCards; a null overview is
     * replaced by a default-constructed one, so the six cards are still built.
     */
    private void fillStatusCards(WorkSheetOverview workSheetOverview) {
        robotCards.clear();
        if (workSheetOverview == null) {
            workSheetOverview = new WorkSheetOverview();
        }
        Resources resources = getContext().getResources();

        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_createcount), String.valueOf(workSheetOverview.getCreateCount()), RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_createvisitorcount), String.valueOf(workSheetOverview.getCreateVisitorCount()), RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_finishcount), String.valueOf(workSheetOverview.getFinishCount()), RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_reopencount), String.valueOf(workSheetOverview.getReopenCount()), RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_visitorremindercount), String.valueOf(workSheetOverview.getReminderWorksheetCount()), RiseTextView.ValueFormat.INTEGER));
        robotCards.add(new StatCardAdapter.Item(resources.getString(R.string.yusfo_stats_his_worksheet_adminremindercount), String.valueOf(workSheetOverview.getReminderCount()), RiseTextView.ValueFormat.INTEGER));
     }


    /**
     * Only RESULT_OK results with request code 10, the code onCustomizeItemClick passes to
     * CalendarActivity, are handled. A range the panel accepts is re-read and loaded, without
     * marking the adapter as loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10 && calendarPanel != null) {
            if (calendarPanel.handleResult(data)) {
                readPreferences();
                loadCurrentTabData();
            }
        }
    }

    /**
     * Passes the current range to the slide-up page, so it shows the same period; nothing happens
     * when the tab data has no host.
     */
    private void openSlideUp(SlideUpFragment fragment) {
        SlideUpHost host = getTabData().getHost();
        if (host == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putBoolean("extra_calendar_is_customize_type", isCustomizeRange);
        args.putInt("extra_calendar_normal_days", normalDays);
        args.putSerializable("calendar_customize_start_day", customizeStartDay);
        args.putSerializable("calendar_customize_end_day", customizeEndDay);
        args.putSerializable("slide_up_fragment_container", host);
        fragment.setArguments(args);
        host.slideUp(fragment);
    }

    /**
     * The date labels of tabs 1 to 3 and tab 0 open help dialogs; the date layout opens the full
     * chart only when pickedDaysAlt has data; the previous and next labels open the visitor-source
     * and consult-category pages.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.his_tab_two_customize_date:
                HelpDialogs.show(getContext(), R.array.admin_his_stat_help_robot);
                break;
            case R.id.his_tab_three_date:
                HelpDialogs.show(getContext(), R.array.admin_his_stat_help_top);
                break;
            case R.id.his_tab_four_date:
                HelpDialogs.show(getContext(), R.array.admin_his_stat_help_status);
                break;
            case R.id.his_tab_one_date_layout:
                if (ChartOptions.hasData(pickedDaysAlt)) {
                    FullChartActivity.open(getContext(), pickedDaysAlt);
                }
                break;
            case R.id.his_tab_one_date:
                HelpDialogs.show(getContext(), R.array.admin_his_stat_help_picked);
                break;
            case R.id.his_tab_one_prev_date:
                openSlideUp(new HisVisitorSourceFragment());
                Analytics.trackEvent("aos_admin_his_data","admin_his_data","客户来源");
                break;
            case R.id.his_tab_one_next_date:
                openSlideUp(new HisConsultCategoryFragment());
                Analytics.trackEvent("aos_admin_his_data","admin_his_data","咨询分类");
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the current pane, if permitted; otherwise it shows emptyView, disables the date
     * picker and skips loading.
     */
    private void updateTabVisibility() {
        pickedRefreshLayout.setVisibility(currentTab == 0 && isPickedTabEnabled ? View.VISIBLE : View.GONE);
        topRefreshLayout.setVisibility(currentTab == 1 && isTopTabEnabled ? View.VISIBLE : View.GONE);
        statusRefreshLayout.setVisibility(currentTab == 2 && isStatusTabEnabled ? View.VISIBLE : View.GONE);
        customizeRefreshLayout.setVisibility(currentTab == 3 && isRobotTabEnabled ? View.VISIBLE : View.GONE);
        boolean invisible = ((currentTab == 0 && !isPickedTabEnabled)
                || (currentTab == 1 && !isTopTabEnabled)
                || (currentTab == 2 && !isStatusTabEnabled)
                || (currentTab == 3 && !isRobotTabEnabled));

        emptyView.setVisibility(invisible ? View.VISIBLE : View.GONE);
        dateText.setEnabled(!invisible);
        if (invisible) {
            return;
        }
        // First visit to a tab marks its adapter as loading; later visits reload without the
        // loading state.
        if ((currentTab == 1 && isTopFirstShow)
                || (currentTab == 0 && isPickedFirstShow)
                || (currentTab == 2 && isStatusFirstLoad)
                || (currentTab == 3 && isRobotFirstLoad)) {
            refreshCurrentTab();
        }

        loadCurrentTabData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_his_data_admin;
    }


    /**
     * Reloads only when the stored range differs from the fields, e.g. after it was changed on
     * another screen; the panel is shown again so it reflects the new range.
     */
    @Override
    public void onCurrent() {
        super.onCurrent();

        setBackText(false, false);
        dateText.setVisibility(View.VISIBLE);

        boolean needRefresh = isCustomizeRange != DateRangeUtils.isCustomize()
                || normalDays != DateRangeUtils.getNormalDays(1)
                || customizeStartDay != DateRangeUtils.getCustomStart()
                || customizeEndDay != DateRangeUtils.getCustomEnd();
        if (needRefresh) {
            if (calendarPanel != null) {
                calendarPanel.show();
            }

            readPreferences();
            loadCurrentTabData();
        }
        Analytics.trackEvent("aos_admin_under_tab","admin_under_tab","历史数据");
    }

    /**
     * The date label belongs to the activity, so it is hidden while another main tab is current.
     */
    @Override
    public void onLeave() {
        super.onLeave();
        dateText.setVisibility(View.GONE);
    }

    /**
     * The new preset is read back from DateRangeUtils by readPreferences before the load starts.
     */
    @Override
    public void onNormalItemClick(int normalDays) {
        refreshCurrentTab();
        readPreferences();
        loadCurrentTabData();
    }

    /**
     * The chosen range returns through onActivityResult with request code 10.
     */
    @Override
    public void onCustomizeItemClick() {
        CalendarActivity.open(this, 10);
    }

    /**
     * Lets the calendar panel release its own resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (calendarPanel != null) {
            calendarPanel.onDestroy();
        }
    }
}
