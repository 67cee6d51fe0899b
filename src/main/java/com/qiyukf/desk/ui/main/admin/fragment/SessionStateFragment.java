/*
 * Shows an admin statistics screen with three tabs: online sessions (a line chart, two live
 * counters and a stat grid), call-center figures and robot figures, each in its own
 * pull-to-refresh layout with a GridView of StatItem cells. loadData fills placeholder cells,
 * wires the chart and adapters, fetches the robot list and opens the first tab the user's
 * permissions allow; from then on, whichever refresh layout is visible decides which tab a load
 * targets. Each tab load is guarded by its own AtomicBoolean and ends in a matching onXLoadFinish
 * method that clears the guard, closes the refresh indicator and turns adapter animation back off.
 * Separately, a self-reposting runnable fetches dashboard data for the chart, and a generation
 * counter lets restartPolling and onLeave cut off older chains.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.common.AppConfig;
import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.common.util.system.AppUserInfo;
import com.qiyukf.common.util.helper.DisplayUtils;
import com.qiyukf.common.utils.helper.ToastUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppPermissions;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.charting.model.line.ChartData;
import com.qiyukf.desk.charting.model.line.options.ChartOptions;
import com.qiyukf.desk.charting.model.line.options.LineChartStyle;
import com.qiyukf.desk.loader.AdminStatsLoader;
import com.qiyukf.desk.model.admin.DashboardData;
import com.qiyukf.desk.model.admin.IpccStats;
import com.qiyukf.desk.model.admin.SessionStats;
import com.qiyukf.desk.ui.main.RefreshableFragment;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.admin.adapter.StatAdapter;
import com.qiyukf.desk.ui.main.admin.adapter.StatAdapter.StatItem;
import com.qiyukf.desk.widget.dialog.HelpDialogs;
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
import com.qiyukf.rpcinterface.model.robot.RobotItem;
import com.qiyukf.rpcinterface.model.robot.RobotListData;
import com.qiyukf.rpcinterface.model.robot.RobotSummary;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

/**
 * Acts as its own listener for clicks, pull-to-refresh and tab switches; bindListeners registers
 * it on each view.
 */
public class SessionStateFragment extends RefreshableFragment
        implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, SwitchTabViewOld.OnTabSelectListener {

    private static final String TAG = "SessionStateFragment";

    @ViewInject(R.id.tab_view)
    private SwitchTabViewOld tabView;

    @ViewInject(R.id.session_refresh_layout)
    private PullToRefreshLayout sessionRefreshLayout;

    @ViewInject(R.id.session_scroll_view)
    private PullableScrollView sessionScrollView;

    @ViewInject(R.id.chart_container)
    private LinearLayout chartContainer;

    @ViewInject(R.id.chart_view)
    private ChartView chartView;

    @ViewInject(R.id.session_help)
    private TextView sessionHelpText;

    @ViewInject(R.id.session_grid_view)
    private GridView sessionGridView;

    @ViewInject(R.id.ipcc_refresh_layout)
    private PullToRefreshLayout ipccRefreshLayout;

    @ViewInject(R.id.ipcc_scroll_view)
    private PullableScrollView ipccScrollView;

    @ViewInject(R.id.ipcc_help)
    private TextView ipccHelpText;

    @ViewInject(R.id.ipcc_grid_view)
    private GridView ipccGridView;

    @ViewInject(R.id.robot_refresh_layout)
    private PullToRefreshLayout robotRefreshLayout;

    @ViewInject(R.id.robot_scroll_view)
    private PullableScrollView robotScrollView;

    @ViewInject(R.id.robot_help)
    private TextView robotHelpText;

    @ViewInject(R.id.robot_select)
    private ItemSelectPopupView robotSelectPopup;

    @ViewInject(R.id.robot_grid_view)
    private GridView robotGridView;

    @ViewInject(R.id.empty_view)
    private View emptyView;

    /**
     * Live counters for people consulting and queueing; initChartViews looks them up inside
     * included layouts, and they are null until it runs.
     */
    private RiseTextView sessionCountText;
    private RiseTextView queueCountText;

    /**
     * Handed to ChartOptions in initChartViews and passed to DashBoardFragment.fillChartData on
     * every update, so the chart and FullChartActivity read this same list.
     */
    private ArrayList<ChartData> chartDataList = new ArrayList<>();
    /**
     * Cell order is positional: the update methods write cells by index, so fillStatItems must add
     * them in the matching order.
     */
    private List<StatItem> sessionStatItems = new ArrayList<>();
    private List<StatItem> ipccStatItems = new ArrayList<>();
    private List<StatItem> robotStatItems = new ArrayList<>();
    private StatAdapter sessionAdapter = new StatAdapter(sessionStatItems);
    private StatAdapter ipccAdapter = new StatAdapter(ipccStatItems);
    private StatAdapter robotAdapter = new StatAdapter(robotStatItems);

    /**
     * Set by compareAndSet in loadCurrentTabData and cleared only in the matching onXLoadFinish,
     * so each tab has at most one load in flight.
     */
    private AtomicBoolean sessionLoading = new AtomicBoolean(false);
    private AtomicBoolean ipccLoading = new AtomicBoolean(false);
    private AtomicBoolean robotLoading = new AtomicBoolean(false);

    /**
     * Cleared after a tab's first load finishes; while set, a failed load shows no network toast,
     * and showTab reads the call-center and robot flags to decide whether to animate.
     */
    private boolean sessionFirstLoad = true;
    private boolean ipccFirstLoad = true;
    private boolean robotFirstLoad = true;

    /**
     * Sent with both robot data requests; it stays -1 until loadRobotList gets a non-empty list or
     * the user picks a robot.
     */
    private long robotId = -1;
    private ArrayList<RobotItem> robotList = new ArrayList<>();

    /**
     * Bumped by restartPolling and onLeave; each run of refreshTask2 captures it and re-posts only
     * if the value is unchanged when the load answers.
     */
    private int pollGeneration = 0;

    private Runnable refreshTask2 = new Runnable() {
        @Override
        public void run() {
            // Captured before the asynchronous load, so the callback can tell whether polling was
            // restarted or stopped in the meantime.
            final int generation = pollGeneration;
            AdminStatsLoader.loadDashboard((code, data) -> {
                // The runnable re-posts itself from the load callback, so one chain keeps running
                // until restartPolling or onLeave stops it. 5000 ms is the retry delay when a load fails or
                // returns no data, and the offset past the hour on success.
                long delay = 5000;
                if (code == 200 && data != null) {
                    updateChart(data);

                    // next run shortly after the start of the next full hour
                    long now = System.currentTimeMillis();
                    long hourMillis = 60 * 60 * 1000;
                    long hour = now / hourMillis;
                    // Example: at 10:20:00 the next boundary is 11:00:00, so delay is 40 minutes
                    // plus 5000 ms, or 2,405,000 ms, and the next run lands at 11:00:05. Hours are
                    // counted from the epoch, so the boundaries are UTC hours.
                    delay = (hour + 1) * hourMillis + delay - now;
                }

                // A chain started before the last restartPolling or onLeave ends here instead of
                // running alongside the new one.
                if (generation == pollGeneration) {
                    handler.postDelayed(this, delay);
                }
            });
        }
    };

    private void restartPolling() {
        // The bump comes first so that a load already in flight drops its re-post; removeCallbacks
        // only clears runs still queued, so both steps are needed to keep a single chain.
        pollGeneration++;
        handler.removeCallbacks(refreshTask2);
        handler.post(refreshTask2);
    }

    private void loadIpccData() {
        AdminStatsLoader.loadIpccStats((code, data) -> {
            // Any code other than 200, or null data, counts as an error; onIpccLoadFinish runs on
            // every path, so ipccLoading is released.
            boolean isError = true;
            if (code == 200 && data != null) {
                isError = false;
                updateIpccStats(data);
            }

            onIpccLoadFinish(isError);
        });
    }

    private void loadSessionData() {
        AdminStatsLoader.loadSessionStats((code, data) -> {
            // Same contract as the call-center load: both branches end in onSessionLoadFinish,
            // which releases sessionLoading.
            boolean isError = true;
            if (code == 200 && data != null) {
                isError = false;
                updateSessionStats(data);
            }

            onSessionLoadFinish(isError);
        });
    }

    private void loadRobotData() {
        // Robot figures come from two requests: this one returns the base RobotSummary, and
        // loadRobotSummary then fetches the solve and valid-session numbers and merges them in.
        RpcCallback<ApiResponse<RobotSummary>> callback = new RpcCallback<ApiResponse<RobotSummary>>(this) {
            @Override
            public void onFinish(Call<ApiResponse<RobotSummary>> call, boolean isRequestError) {
                super.onFinish(call, isRequestError);
                // On success onRobotLoadFinish runs when the follow-up request in loadRobotSummary
                // finishes, or at once when no follow-up starts. The robot list also calls it when
                // no robot load is in flight.
                if (isRequestError) {
                    onRobotLoadFinish(true);
                }
            }

            @Override
            public void onSuccess(ApiResponse<RobotSummary> result) {
                if (result.getCode() == 200 && null != result.getResult()) {
                    loadRobotSummary(result.getResult());
                } else {
                    Logger2.info(TAG, "getRobotData is error" + result);
                    // A reply other than code 200 with a result still finishes as a non-error, so
                    // any pull indicator closes with 0.
                    onRobotLoadFinish(false);
                }
            }
        };

        RpcClient.create(QiyukfApi.class)
                .getAdminRobotData(AppUserInfo.getUserId(), AppUserInfo.getToken(), AppConfig.getCorpId(), robotId)
                .enqueue(callback);
    }

    private void loadRobotSummary(RobotSummary robotSummary) {
        RpcCallback<ApiResponse<RobotSummary>> robotTwoCallback = new RpcCallback<ApiResponse<RobotSummary>>(this) {
            @Override
            public void onFinish(Call<ApiResponse<RobotSummary>> call, boolean isRequestError) {
                super.onFinish(call, isRequestError);
                // Runs on both success and failure, so this callback is what ends the two-step
                // robot load and releases robotLoading.
                onRobotLoadFinish(isRequestError);
            }

            @Override
            public void onSuccess(ApiResponse<RobotSummary> result) {
                if (result.getCode() == 200 && null != result.getResult()) {
                    // Only these three fields are copied from the second reply; every other shown
                    // value keeps the first reply's number.
                    robotSummary.setSolveRadio(result.getResult().getSolveRadio());
                    robotSummary.setSolvenums(result.getResult().getSolvenums());
                    robotSummary.setValidSessions(result.getResult().getValidSessions());
                    updateRobotStats(robotSummary);
                } else {
                    // On a failed second reply the first summary is still shown, with its own
                    // solve and valid-session fields.
                    if (robotSummary != null) {
                        updateRobotStats(robotSummary);
                    }

                    Logger2.info(TAG, "getRobotData is error" + result);
                }
            }
        };

        RpcClient.create(QiyukfApi.class)
                .getAdminRobotDataTwo(AppUserInfo.getUserId(), AppUserInfo.getToken(), AppConfig.getCorpId(), robotId)
                .enqueue(robotTwoCallback);
    }

    /**
     * Every cell starts as "--" until data arrives. The order of additions fixes the indexes used
     * by updateSessionStats, updateIpccStats and updateRobotStats, which write 8, 7 and 9 cells.
     */
    private void fillStatItems() {
        sessionStatItems.add(new StatItem("--", "今日会话量"));
        sessionStatItems.add(new StatItem("--", "未接入会话量"));
        sessionStatItems.add(new StatItem("--", "平均会话时长"));
        sessionStatItems.add(new StatItem("--", "平均响应时长"));
        sessionStatItems.add(new StatItem("--", "接入率"));
        sessionStatItems.add(new StatItem("--", "平均排队时长"));
        sessionStatItems.add(new StatItem("--", "今日相对满意度"));
        sessionStatItems.add(new StatItem("--", "参评率"));

        ipccStatItems.add(new StatItem("--", "呼入总量"));
        ipccStatItems.add(new StatItem("--", "呼出总量"));
        ipccStatItems.add(new StatItem("--", "通话中客服数"));
        ipccStatItems.add(new StatItem("--", "空闲客服数"));
        ipccStatItems.add(new StatItem("--", "排队量"));
        ipccStatItems.add(new StatItem("--", "接起率"));
        ipccStatItems.add(new StatItem("--", "相对满意度"));

        robotStatItems.add(new StatItem("--", "今日会话量"));
        robotStatItems.add(new StatItem("--", "今日有效会话量"));
        robotStatItems.add(new StatItem("--", "今日解决量"));
        robotStatItems.add(new StatItem("--", "今日解决率"));
        robotStatItems.add(new StatItem("--", "今日无效会话量"));
        robotStatItems.add(new StatItem("--", "今日提问总数"));
        robotStatItems.add(new StatItem("--", "今日完全匹配率"));
        robotStatItems.add(new StatItem("--", "今日会话满意度"));
        robotStatItems.add(new StatItem("--", "今日会话参评率"));
    }

    private void loadRobotList() {
        final RpcCallback<ApiResponse<RobotListData>> listCallback = new RpcCallback<ApiResponse<RobotListData>>(this) {
            @Override
            public void onFinish(Call<ApiResponse<RobotListData>> call, boolean isRequestError) {
                super.onFinish(call, isRequestError);
                // Finishing here while robotLoading is set would release the guard before the
                // robot data requests end.
                if (!robotLoading.get()) {
                    onRobotLoadFinish(isRequestError);
                }
            }

            @Override
            public void onSuccess(ApiResponse<RobotListData> result) {
                if (result.getCode() == 200 && null != result.getResult()) {
                    // filterRobotList decides which robots are offered; the popup index maps
                    // straight into this list, so names and robotList keep the same order.
                    robotList = result.getResult().filterRobotList();
                    if (!robotList.isEmpty()) {
                        // The server's current robot becomes the one loaded next; it is applied
                        // only when the list is not empty.
                        robotId = result.getResult().current;
                        String names[] = new String[robotList.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = robotList.get(i).label;
                        }

                        robotSelectPopup.setItems(names, index -> {
                            // loadCurrentTabData loads whichever tab is visible; if a robot load
                            // is already running, robotLoading skips the reload, and the new
                            // robotId waits for the next load.
                            robotId = robotList.get(index).value;
                            loadCurrentTabData();
                        });

                        robotSelectPopup.setVisibility(View.VISIBLE);
                    } else {
                        robotSelectPopup.setVisibility(View.GONE);
                    }
                } else {
                    Logger2.info(TAG, "initRobotList is error" + result);
                }
            }
        };

        RpcClient.create(QiyukfApi.class).getRobotList(AppConfig.getCorpId()).enqueue(listCallback);
    }

    private void initChartViews() {
        // Both counters sit in included layouts that share the title and value ids, so each lookup
        // goes through its container first.
        TextView sessionText = (TextView) getView().findViewById(R.id.session_session).findViewById(R.id.title);
        TextView queueText = (TextView) getView().findViewById(R.id.session_queue).findViewById(R.id.title);
        sessionText.setText("正在咨询人数");
        queueText.setText("正在排队人数");
        sessionCountText = (RiseTextView) getView().findViewById(R.id.session_session).findViewById(R.id.value);
        queueCountText = (RiseTextView) getView().findViewById(R.id.session_queue).findViewById(R.id.value);

        ChartOptions options = new ChartOptions();
        options.setDataList(chartDataList);

        float padding = getResources().getDimension(R.dimen.stat_view_padding);
        // Example: a 1080 px screen with 16 px padding gives a 1016 px wide chart; the height is
        // 250 dp converted to pixels.
        float chartWidth = DisplayUtils.getScreenWidth() - 4 * padding;
        float chartHeight = DisplayUtils.dpToPx(250.0F);
        options.setBounds(new RectF(0, 0, chartWidth, chartHeight));
        options.setScrollParent(sessionScrollView);

        LineChartStyle style = (LineChartStyle) LineChartStyle.create();
        style.setXAxisVisible(true);
        style.setYAxisVisible(false);
        style.setSmoothLine(true);
        style.setDotsVisible(true);
        options.setStyle(style);
        chartView.setOptions(options);

        // Fills the shared list with null data before any dashboard reply arrives; getSeries(0) is
        // read only after this call.
        DashBoardFragment.fillChartData(getContext(), null, chartDataList);

        // Animation starts off; updateChart sets it on each update to match sessionAdapter's flag.
        chartView.getSeries(0).setAnimationEnabled(false);

        sessionGridView.setAdapter(sessionAdapter);
        ipccGridView.setAdapter(ipccAdapter);
        robotGridView.setAdapter(robotAdapter);
    }

    private void onIpccLoadFinish(boolean isRequestError) {
        Logger2.info(TAG, "request ipcc finish");
        ipccLoading.set(false);
        // refreshFinish gets 1 on error and 0 on success. It is called only while a pull is
        // showing, because loads also start from tab switches and from refresh().
        if (ipccRefreshLayout.isRefreshing()) {
            ipccRefreshLayout.refreshFinish(isRequestError ? 1 : 0);
        }

        // The flag is on only for loads started through refreshCurrentAdapter (first load, tab
        // switch, pull). It is turned off 16 ms later rather than at once, and only these loads
        // can raise a network toast, never a tab's first one.
        if (ipccAdapter.isAnimationEnabled()) {
            handler.postDelayed(() -> ipccAdapter.setAnimationEnabled(false), 16);

            if (isRequestError && !ipccFirstLoad) {
                ToastUtils.show(R.string.error_network);
            }
        }

        // Cleared after the checks above, so the first load's own toast check still sees it set.
        if (ipccFirstLoad) {
            ipccFirstLoad = false;
        }
    }

    /**
     * Same steps as onIpccLoadFinish for the robot tab; called from both robot data callbacks and
     * from loadRobotList.
     */
    private void onRobotLoadFinish(boolean isRequestError) {
        Logger2.info(TAG, "request robot finish");
        robotLoading.set(false);
        if (robotRefreshLayout.isRefreshing()) {
            robotRefreshLayout.refreshFinish(isRequestError ? 1 : 0);
        }

        if (robotAdapter.isAnimationEnabled()) {
            handler.postDelayed(() -> robotAdapter.setAnimationEnabled(false), 16);

            if (isRequestError && !robotFirstLoad) {
                ToastUtils.show(R.string.error_network);
            }
        }

        if (robotFirstLoad) {
            robotFirstLoad = false;
        }
    }

    /**
     * Same steps for the session tab; this adapter's flag is also read by updateSessionStats and
     * updateChart.
     */
    private void onSessionLoadFinish(boolean isRequestError) {
        Logger2.info(TAG, "request session finish");
        sessionLoading.set(false);
        if (sessionRefreshLayout.isRefreshing()) {
            sessionRefreshLayout.refreshFinish(isRequestError ? 1 : 0);
        }

        if (sessionAdapter.isAnimationEnabled()) {
            handler.postDelayed(() -> sessionAdapter.setAnimationEnabled(false), 16);

            if (isRequestError && !sessionFirstLoad) {
                ToastUtils.show(R.string.error_network);
            }
        }

        if (sessionFirstLoad) {
            sessionFirstLoad = false;
        }
    }

    private void loadCurrentTabData() {
        // The tab comes from which refresh layout is visible. If that tab's flag is already set,
        // the call does nothing, so repeated pulls or refresh ticks don't start a second request.
        if (currentTabIndex() == 0 && sessionLoading.compareAndSet(false, true)) {
            Logger2.info(TAG, "request session start");
            loadSessionData();
        } else if (currentTabIndex() == 1 && ipccLoading.compareAndSet(false, true)) {
            Logger2.info(TAG, "request ipcc start");
            loadIpccData();
        } else if (currentTabIndex() == 2 && robotLoading.compareAndSet(false, true)) {
            Logger2.info(TAG, "request robot start");
            loadRobotData();
        }
    }

    private void updateIpccStats(IpccStats data) {
        // Counts use INTEGER and the two rates use RATIO; the indexes follow fillStatItems.
        ipccStatItems.get(0).setValue(data.getInTotal(), RiseTextView.ValueFormat.INTEGER);
        ipccStatItems.get(1).setValue(data.getOutTotal(), RiseTextView.ValueFormat.INTEGER);
        ipccStatItems.get(2).setValue(data.getCallingStaffCount(), RiseTextView.ValueFormat.INTEGER);
        ipccStatItems.get(3).setValue(data.getOnlineStaffCount(), RiseTextView.ValueFormat.INTEGER);
        ipccStatItems.get(4).setValue(data.getQueueSize(), RiseTextView.ValueFormat.INTEGER);
        ipccStatItems.get(5).setValue(data.getCallInRadio(), RiseTextView.ValueFormat.RATIO);
        ipccStatItems.get(6).setValue(data.getRelativeSatisfactionRatio(), RiseTextView.ValueFormat.RATIO);
        ipccAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        // All three layouts report to the same onRefresh, which picks the tab by visibility rather
        // than from the layout passed in.
        sessionRefreshLayout.setOnRefreshListener(this);
        sessionScrollView.setPullEnabled(true, false);

        ipccRefreshLayout.setOnRefreshListener(this);
        ipccScrollView.setPullEnabled(true, false);

        robotRefreshLayout.setOnRefreshListener(this);
        robotScrollView.setPullEnabled(true, false);

        tabView.setOnTabSelectListener(this);

        chartContainer.setOnClickListener(this);

        sessionHelpText.setOnClickListener(this);
        ipccHelpText.setOnClickListener(this);
        robotHelpText.setOnClickListener(this);
    }

    private void updateRobotStats(RobotSummary result) {
        // Five counts use INTEGER and four rates use RATIO; the indexes follow fillStatItems.
        robotStatItems.get(0).setValue(result.getSessions(), RiseTextView.ValueFormat.INTEGER);
        robotStatItems.get(1).setValue(result.getValidSessions(), RiseTextView.ValueFormat.INTEGER);
        robotStatItems.get(2).setValue(result.getSolvenums(), RiseTextView.ValueFormat.INTEGER);
        robotStatItems.get(3).setValue(result.getSolveRadio(), RiseTextView.ValueFormat.RATIO);
        robotStatItems.get(4).setValue(result.getInvalidSessions(), RiseTextView.ValueFormat.INTEGER);
        robotStatItems.get(5).setValue(result.getQuestions(), RiseTextView.ValueFormat.INTEGER);
        robotStatItems.get(6).setValue(result.getCompleteMatchRatio(), RiseTextView.ValueFormat.RATIO);
        robotStatItems.get(7).setValue(result.getEvaluateGoodRatio(), RiseTextView.ValueFormat.RATIO);
        robotStatItems.get(8).setValue(result.getEvaluateJoinRatio(), RiseTextView.ValueFormat.RATIO);
        robotAdapter.notifyDataSetChanged();
    }

    private void updateChart(DashboardData data) {
        DashBoardFragment.fillChartData(getContext(), data, chartDataList);
        // The chart animates only while the session adapter's flag is on, so hourly polls outside
        // a pull or first load redraw without animation.
        chartView.getSeries(0).setAnimationEnabled(sessionAdapter.isAnimationEnabled());
    }

    private void updateSessionStats(SessionStats data) {
        // The two live counters animate only on loads started through refreshCurrentAdapter, the
        // same cases in which the grid animates.
        boolean isRealData = sessionAdapter.isAnimationEnabled();

        sessionCountText.setTextType(RiseTextView.ValueFormat.INTEGER);
        sessionCountText.setRiseText(data.getSessionCount() + "", isRealData);
        queueCountText.setTextType(RiseTextView.ValueFormat.INTEGER);
        queueCountText.setRiseText(data.getQueueCount() + "", isRealData);

        sessionStatItems.get(0)
                .setValue(data.getTotalSessionCount(), RiseTextView.ValueFormat.INTEGER);
        sessionStatItems.get(1)
                .setValue(data.getLeaveSessionCount(), RiseTextView.ValueFormat.INTEGER);
        // Durations use TIME_MAX_MINUTE and percentages use RATIO.
        sessionStatItems.get(2)
                .setValue(data.getAverageServiceTime(), RiseTextView.ValueFormat.TIME_MAX_MINUTE);
        sessionStatItems.get(3)
                .setValue(data.getAverageResponseTime(), RiseTextView.ValueFormat.TIME_MAX_MINUTE);
        sessionStatItems.get(4)
                .setValue(data.getServicePercent(), RiseTextView.ValueFormat.RATIO);
        sessionStatItems.get(5)
                .setValue(data.getAverageWaitingTime(), RiseTextView.ValueFormat.TIME_MAX_MINUTE);
        sessionStatItems.get(6)
                .setValue(data.getRelativeSatisfactionPercent(), RiseTextView.ValueFormat.RATIO);
        sessionStatItems.get(7)
                .setValue(data.getEvaluatePercent(), RiseTextView.ValueFormat.RATIO);
        sessionAdapter.notifyDataSetChanged();
    }

    private void refreshCurrentAdapter() {
        // Only the visible tab's adapter is switched on; the last branch covers index 2 and any
        // other value. The matching finish method turns the flag back off.
        if (currentTabIndex() == 0) {
            sessionAdapter.setAnimationEnabled(true);
        } else if (currentTabIndex() == 1) {
            ipccAdapter.setAnimationEnabled(true);
        } else {
            robotAdapter.setAnimationEnabled(true);
        }
    }

    private void showTab(int index) {
        // A tab's layout shows only when it is selected and permitted. Otherwise the empty view
        // replaces it, all three layouts are hidden, and currentTabIndex then returns 0.
        sessionRefreshLayout.setVisibility(index == 0 && AppPermissions.hasSessionPermission() ? View.VISIBLE : View.GONE);
        ipccRefreshLayout.setVisibility(index == 1 && AppPermissions.hasIpccPermission() ? View.VISIBLE : View.GONE);
        robotRefreshLayout.setVisibility(index == 2 && AppPermissions.hasRobotPermission() ? View.VISIBLE : View.GONE);
        boolean showEmpty = (index == 0 && !AppPermissions.hasSessionPermission())
                || (index == 1 && !AppPermissions.hasIpccPermission())
                || (index == 2 && !AppPermissions.hasRobotPermission());
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);

        // The base class's scheduleRefresh gets false for an empty tab, and the early return stops
        // a load from starting there.
        scheduleRefresh(!showEmpty);
        if (showEmpty) {
            return;
        }

        // Tab 0 is left to the refreshCurrentAdapter calls in loadData and onRefresh. Example: the
        // first switch to tab 1 has ipccFirstLoad set, so its grid animates; because either flag
        // is enough, tab 1 also animates while only the robot tab's first load is still pending.
        if (index != 0) {
            if (ipccFirstLoad || robotFirstLoad) {
                refreshCurrentAdapter();
            }
        }
        loadCurrentTabData();
    }

    private int currentTabIndex() {
        // Returns 0 when neither of these layouts is visible, including when a tab without
        // permission is selected.
        if (ipccRefreshLayout.getVisibility() == View.VISIBLE) {
            return 1;
        } else if (robotRefreshLayout.getVisibility() == View.VISIBLE) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onTabSelected(int index) {
        // Logs one analytics event per known tab; any index is still passed to showTab.
        if (index == 0) {
            Analytics.trackEvent("aos_admin_session_tab", "admin_session_tab", "在线会话");
        } else if (index == 1) {
            Analytics.trackEvent("aos_admin_session_tab", "admin_session_tab", "呼叫中心");
        } else if (index == 2) {
            Analytics.trackEvent("aos_admin_data_robot", "admin_data_robot", "会话监控");
        }

        showTab(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_session_state;
    }

    @Override
    protected void loadData() {
        // Order matters: placeholder cells must exist before any update indexes them, and the
        // views and adapters must be ready before showTab starts a load.
        fillStatItems();

        initChartViews();

        loadRobotList();

        // Tab 0 is the default unless the user has neither session nor dashboard permission. Then
        // call-center permission, or failing that robot permission, picks the tab; with neither,
        // tab 0 stays and shows the empty view.
        int tabIndex = 0;
        if (!AppPermissions.hasSessionPermission() && !AppPermissions.hasDashboardPermission()) {
            if (AppPermissions.hasIpccPermission()) {
                tabIndex = 1;
            } else if (AppPermissions.hasRobotPermission()) {
                tabIndex = 2;
            }
        }
        tabView.setPosition(tabIndex);
        showTab(tabIndex);

        // Listeners are attached after the first tab is shown, so the setPosition call above runs
        // before this fragment is the tab listener.
        bindListeners();

        // Enables animation for the first tab's results. It is set after showTab has started the
        // load, and the update reads the flag when the reply arrives.
        refreshCurrentAdapter();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull animates the reload, loads the visible tab and restarts chart polling, so the
        // chart is fetched at once too.
        refreshCurrentAdapter();
        loadCurrentTabData();
        restartPolling();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    protected void refresh() {
        // Base-class refresh path: it loads without enabling animation, so values change without
        // animating and failures show no toast.
        loadCurrentTabData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chart_container:
                // The full-screen chart opens only once the list has data, and it receives this
                // same list.
                if (ChartOptions.hasData(chartDataList)) {
                    FullChartActivity.start(getContext(), chartDataList);
                }
                break;
            case R.id.session_help:
                HelpDialogs.show(getContext(), R.raw.help_session_info);
                break;
            case R.id.ipcc_help:
                HelpDialogs.show(getContext(), R.raw.help_ipcc_info);
                break;
            case R.id.robot_help:
                HelpDialogs.show(getContext(), R.raw.help_robot_info);
                break;
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // Becoming current starts a fresh polling chain that fetches the chart at once.
        restartPolling();
    }

    @Override
    public void onLeave() {
        // The generation is bumped before queued runs are removed, so a load already in flight
        // cannot re-post after the fragment leaves.
        pollGeneration++;
        handler.removeCallbacks(refreshTask2);
        super.onLeave();
    }
}
