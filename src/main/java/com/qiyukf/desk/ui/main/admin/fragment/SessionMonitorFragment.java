/*
 * Admin statistics page with three tabs for sessions, phone seats and robots, each a
 * pull-to-refresh grid of stat items. requestCurrentTabStats fetches only the visible tab, and a
 * per-tab AtomicBoolean keeps one request in flight. A matching finish handler clears that flag,
 * stops the pull spinner and clears the adapter's animate flag. Which tab is current is read back
 * from layout visibility, which depends on the selected position and the account's access.
 * Separately, a self-rescheduling trend task refetches the line chart hourly while the page is
 * current, and a generation counter drops stale results.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.content.res.Resources;
import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.RiseTextGridAdapter;
import app.ui.adapter.RiseTextGridAdapter.GridItem;
import app.annotation.FieldTag;
import app.chart.ChartSeries;
import app.chat.network.StatisticsApi;
import app.metrics.IpccSeatSummary;
import app.metrics.QueueStatus;
import app.metrics.ServiceStatistics;
import app.session.AccountSession;
import app.session2.PrefsStore;
import app.ui.dialog.ListDialog;

import chart.LineChartStyle;
import chart.LineChartView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.RefreshingTabPage;
import com.qiyukf.desk.widget.menu.ItemSelectPopupView;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableScrollView;
import com.qiyukf.desk.widget.tabview.SwitchTabViewOld;
import com.qiyukf.desk.widget.textview.RiseTextView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.admin.RobotItem;
import com.qiyukf.rpcinterface.response.admin.RobotListModel;
import com.qiyukf.rpcinterface.response.admin.RobotStastics;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import com.qiyukf.logmodule.Logger;

import retrofit2.Call;

import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionMonitorFragment extends RefreshingTabPage implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, SwitchTabViewOld.TabSelectListener {
    private static final String TAG = "SessionStateFragment";
    @FieldTag(R.id.session_grid_view)
    private GridView sessionGridView;
    @FieldTag(R.id.ipcc_grid_view)
    private GridView ipccGridView;
    @FieldTag(R.id.robot_grid_view)
    private GridView robotGridView;
    @FieldTag(R.id.chart_view)
    private ChartView chartView;

    @FieldTag(R.id.helper_robot)
    private TextView robotHelpText;
    @FieldTag(R.id.helper_session)
    private TextView sessionHelpText;
    @FieldTag(R.id.helper_ipcc)
    private TextView ipccHelpText;
    @FieldTag(R.id.switcher)
    private SwitchTabViewOld tabSwitcher;

    @FieldTag(R.id.empty_view)
    private View emptyView;

    @FieldTag(R.id.refresh_layout_session)
    private PullToRefreshLayout sessionRefreshLayout;
    @FieldTag(R.id.refresh_layout_ipcc)
    private PullToRefreshLayout ipccRefreshLayout;
    @FieldTag(R.id.refresh_layout_robot)
    private PullToRefreshLayout robotRefreshLayout;

    @FieldTag(R.id.scroll_view_session)
    private PullableScrollView sessionScrollView;
    @FieldTag(R.id.scroll_view_ipcc)
    private PullableScrollView ipccScrollView;
    @FieldTag(R.id.scroll_view_robot)
    private PullableScrollView robotScrollView;

    @FieldTag(R.id.chart_container)
    private LinearLayout chartContainer;

    @FieldTag(R.id.robot_select_popup)
    private ItemSelectPopupView robotSelectPopup;

    private RiseTextView sessionCountText;
    private RiseTextView queueCountText;

    /**
     * The chart series list is given to the line chart, refilled by bindTrendChart and passed to
     * the full-screen chart on click.
     */
    private ArrayList<ChartSeries> chartDataList = new ArrayList<>();

    /**
     * initStatItems fills these lists once, and afterwards they are only updated in place. Each
     * adapter is built around its list, and the order of items fixes the indexes the bind methods
     * write to.
     */
    private List<RiseTextGridAdapter.GridItem> sessionStatItems = new ArrayList<>();
    private List<RiseTextGridAdapter.GridItem> ipccStatItems = new ArrayList<>();
    private List<RiseTextGridAdapter.GridItem> robotStatItems = new ArrayList<>();
    private RiseTextGridAdapter sessionAdapter = new RiseTextGridAdapter(sessionStatItems);
    private RiseTextGridAdapter ipccAdapter = new RiseTextGridAdapter(ipccStatItems);
    private RiseTextGridAdapter robotAdapter = new RiseTextGridAdapter(robotStatItems);

    /**
     * These are per-tab in-flight flags. requestCurrentTabStats sets them with compareAndSet, and
     * only the matching finish handler clears them, so a request that never finishes blocks
     * further requests for that tab.
     */
    private AtomicBoolean sessionRequesting = new AtomicBoolean(false);
    private AtomicBoolean ipccRequesting = new AtomicBoolean(false);
    private AtomicBoolean robotRequesting = new AtomicBoolean(false);

    /**
     * Each flag stays true until the tab's first request finishes. While it is true, a failure
     * shows no toast.
     */
    private boolean sessionFirstLoad = true;
    private boolean ipccFirstLoad = true;
    private boolean robotFirstLoad = true;

    /**
     * The value is -1 until loadRobotList gets a non-empty list. It then holds the list's current
     * robot, and later whichever robot the user picks.
     */
    private long selectedRobotId = -1;

    private ArrayList<RobotItem> robotList = new ArrayList<>();

    /**
     * The counter is bumped whenever the trend task is stopped or restarted. A fetch callback
     * compares it with the value it captured and drops its result on a mismatch, so an old fetch
     * can neither redraw the chart nor start a second chain.
     */
    private int refreshTaskGeneration = 0;

    private Runnable trendRefreshTask = new Runnable() {

        @Override
        public void run() {
            // The generation is captured before the asynchronous fetch so the callback can tell
            // whether the task was restarted or stopped in the meantime.
            final int generation = refreshTaskGeneration;
            StatisticsApi.fetchTrend((code, status) -> {
                if (generation != refreshTaskGeneration) {
                    return;
                }
                // 失败时5秒后重试，成功时在下一个整点过5秒后再刷新
                long delay = 5000L;
                if (code == 200 && status != null) {
                    bindTrendChart(status);
                    long now = System.currentTimeMillis();
                    // The time is floored to the hour of epoch time, then moved to 5 s after the
                    // next hour. Example: now = 8,400,000 gives floor 7,200,000, then 10,805,000,
                    // so delay = 2,405,000 ms, about 40 minutes.
                    delay = now / 3600000 * 3600000 + 3600000 + 5000 - now;
                }
                // Inside the lambda, this is the Runnable, so the task keeps rescheduling itself
                // until its callbacks are removed and its generation changes.
                handler.postDelayed(this, delay);
            });
        }
    };

    /**
     * The current tab is read from whichever refresh layout is visible. When none is visible, as
     * with the empty view, the result falls to 0.
     */
    private int currentTabIndex() {
        if (ipccRefreshLayout.getVisibility() == View.VISIBLE) {
            return 1;
        } else if (robotRefreshLayout.getVisibility() == View.VISIBLE) {
            return 2;
        }
        return 0;
    }

    /**
     * Removing drops a pending delayed run, the increment makes any fetch in flight ignore its
     * result, and posting fetches again at once. Together these ensure a restart never leaves two
     * chains running.
     */
    private void restartRefreshTask() {
        handler.removeCallbacks(trendRefreshTask);
        refreshTaskGeneration++;
        handler.post(trendRefreshTask);
    }

    private void requestIpccStats() {
        StatisticsApi.fetchIpccSeatSummary((code, stats) -> {
            handleIpccResponse(code, stats);
        });
    }

    private void requestSessionStats() {
        StatisticsApi.fetchPolling((code, stats) -> {
            onSessionStatsResult(code, stats);
        });
    }

    private void requestRobotStats() {
        // Robot stats take two requests. This one gets the base figures, and on success
        // mergeRobotStats fetches three fields that override them.
        FragmentCallback<QiyukfApiBase<RobotStastics>> fragmentCallback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {

            // This is set once the response hands off to mergeRobotStats. The second request's
            // onFinish then ends the robot request, so ending it here too would clear
            // robotRequesting while that request is still pending.
            private boolean merging = false;

            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> response) {
                // Any other outcome, including a transport failure that skips onResponse, leaves
                // merging false, so onFinish below ends the robot request.
                if (response.getCode() == 200 && response.getResult() != null) {
                    merging = true;
                    mergeRobotStats(response.getResult());
                } else {
                    Logger.debug(TAG, "getRobotData is error" + response);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean hasError) {
                super.onFinish(call, hasError);
                if (!merging) {
                    onRobotRequestFinished(hasError);
                }
            }
        };

        // The request covers today's range, using the stored token and selectedRobotId, which is
        // still -1 if the robot list has not loaded.
        RPCApiFactory.create(QiyukfApi.class)
                .getAdminRobotData(TimeUtil.startOfToday(), TimeUtil.endOfToday(), PrefsStore.getTokenValue(), selectedRobotId)
                .enqueue(fragmentCallback);
    }

    /**
     * 再请求第二组机器人数据，用其解决率、解决量和有效会话量覆盖后显示；
     * 请求失败时直接显示第一组数据
     */
    private void mergeRobotStats(RobotStastics stats) {
        FragmentCallback<QiyukfApiBase<RobotStastics>> fragmentCallback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {

            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    // Only the solve ratio, solve count and valid session count come from the
                    // second response. Every other figure stays from the first.
                    stats.setSolveRadio(response.getResult().getSolveRadio());
                    stats.setSolvenums(response.getResult().getSolvenums());
                    stats.setValidSessions(response.getResult().getValidSessions());
                    bindRobotStats(stats);
                } else {
                    // When the second request fails, the first set is still shown, so the robot
                    // grid does not stay at placeholders.
                    if (stats != null) {
                        bindRobotStats(stats);
                    }
                    Logger.debug(TAG, "getRobotData is error" + response);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean hasError) {
                super.onFinish(call, hasError);
                // A chained robot fetch reports here, so the robot flag and first-load state change
                // when this second request finishes.
                onRobotRequestFinished(hasError);
            }
        };

        RPCApiFactory.create(QiyukfApi.class)
                .getAdminRobotDataTwo(TimeUtil.startOfToday(), TimeUtil.endOfToday(), PrefsStore.getTokenValue(), selectedRobotId)
                .enqueue(fragmentCallback);
    }

    /**
     * Every value starts as "--" until its tab's first successful response. There are 8 session, 8
     * phone and 9 robot items, matching the highest index each bind method writes (7, 7 and 8).
     */
    private void initStatItems() {
        sessionStatItems.add(new GridItem("--", "今日会话量"));
        sessionStatItems.add(new GridItem("--", "未接入会话量"));
        sessionStatItems.add(new GridItem("--", "平均会话时长"));
        sessionStatItems.add(new GridItem("--", "平均响应时长"));
        sessionStatItems.add(new GridItem("--", "接入率"));
        sessionStatItems.add(new GridItem("--", "平均排队时长"));
        sessionStatItems.add(new GridItem("--", "今日相对满意度"));
        sessionStatItems.add(new GridItem("--", "参评率"));

        ipccStatItems.add(new GridItem("--", "呼入总量"));
        ipccStatItems.add(new GridItem("--", "呼出总量"));
        ipccStatItems.add(new GridItem("--", "通话中客服数"));
        ipccStatItems.add(new GridItem("--", "空闲客服数"));
        ipccStatItems.add(new GridItem("--", "排队量"));
        ipccStatItems.add(new GridItem("--", "接起率"));
        ipccStatItems.add(new GridItem("--", "相对满意度"));
        ipccStatItems.add(new GridItem("--", "队列接通率"));

        robotStatItems.add(new GridItem("--", "今日会话量"));
        robotStatItems.add(new GridItem("--", "今日有效会话量"));
        robotStatItems.add(new GridItem("--", "今日解决量"));
        robotStatItems.add(new GridItem("--", "今日解决率"));
        robotStatItems.add(new GridItem("--", "今日无效会话量"));
        robotStatItems.add(new GridItem("--", "今日提问总数"));
        robotStatItems.add(new GridItem("--", "今日完全匹配率"));
        robotStatItems.add(new GridItem("--", "今日会话满意度"));
        robotStatItems.add(new GridItem("--", "今日会话参评率"));
    }

    /**
     * Loads the robot choices. An empty filtered list hides the picker and leaves selectedRobotId
     * as it was. This request's finish is also routed through onRobotRequestFinished when no
     * robot stats request is in flight.
     */
    private void loadRobotList() {
        FragmentCallback<QiyukfApiBase<RobotListModel>> fragmentCallback = new FragmentCallback<QiyukfApiBase<RobotListModel>>(this) {

            @Override
            public void onResponse(QiyukfApiBase<RobotListModel> response) {
                if (response.getCode() == 200 && response.getResult() != null) {
                    // The field is replaced here. The picker callback below reads the field at
                    // click time, so it always indexes the latest list.
                    robotList = response.getResult().filterRobotList();

                    if (!robotList.isEmpty()) {
                        // The server's current robot becomes the selection used by the next robot
                        // request.
                        selectedRobotId = response.getResult().current;

                        int size = robotList.size();
                        String data[] = new String[size];
                        for (int i = 0; i < size; i++) {
                            data[i] = robotList.get(i).label;
                        }
                        // Picker index i maps to robotList.get(i) because the labels were built in
                        // list order. Picking re-requests the current tab, which reaches the robot
                        // request only when the robot tab is showing.
                        robotSelectPopup.setItems(data, index -> {
                            selectedRobotId = robotList.get(index).value;
                            requestCurrentTabStats();
                        });
                        robotSelectPopup.setVisibility(View.VISIBLE);
                    } else {
                        robotSelectPopup.setVisibility(View.GONE);
                    }
                } else {
                    Logger.debug(TAG, "initRobotList is error" + response);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotListModel>> call, boolean hasError) {
                super.onFinish(call, hasError);
                // If a robot stats request is running, its own finish handler ends the robot
                // state. Otherwise this list request does so, which stops a robot-tab pull and
                // clears robotFirstLoad.
                if (!robotRequesting.get()) {
                    onRobotRequestFinished(hasError);
                }
            }
        };

        RPCApiFactory.create(QiyukfApi.class).getRobotList(PrefsStore.getTokenValue()).enqueue(fragmentCallback);
    }

    private void initViews() {
        // Both counters are the title and value pair inside the session_text and queue_text
        // layouts.
        TextView sessionText = getView().findViewById(R.id.session_text).findViewById(R.id.text_title);
        TextView queueText = getView().findViewById(R.id.queue_text).findViewById(R.id.text_title);
        sessionText.setText("正在咨询人数");
        queueText.setText("正在排队人数");

        sessionCountText = getView().findViewById(R.id.session_text).findViewById(R.id.text_value);
        queueCountText = getView().findViewById(R.id.queue_text).findViewById(R.id.text_value);

        LineChartView chart = new LineChartView();
        chart.setData(chartDataList);

        Resources res = getResources();
        float margin = res.getDimension(R.dimen.def_space_2);
        // The chart is the screen width minus four margins wide and 250dp tall. For example, a
        // 1080 px screen with a 16 px margin gives a 1016 px wide chart.
        float width = ScreenUtil.getScreenWidth() - margin * 4;
        float height = ScreenUtil.dpToPx(250f);

        chart.setBounds(new RectF(0f, 0f, width, height));
        chart.setParentView(sessionScrollView);
        chart.setStyle(LineChartStyle.create()
                .setDrawValues(true)
                .setShowTips(true));
        chartView.addChart(chart);

        // fillChartEntries is called here with null, before any trend data, and later by
        // bindTrendChart with each fetched status. Animation is off for this first state.
        DashboardFragment.fillChartEntries(getContext(), null, chartDataList);
        chartView.getChart(0).setAnimationEnabled(false);

        sessionGridView.setAdapter(sessionAdapter);
        ipccGridView.setAdapter(ipccAdapter);
        robotGridView.setAdapter(robotAdapter);
    }

    /**
     * Success needs code 200 and non-null stats. Any other outcome, including a 200 with null
     * stats, is reported as a failure.
     */
    private void handleIpccResponse(int code, IpccSeatSummary stats) {
        boolean success = false;
        if (code == 200 && stats != null) {
            bindIpccStats(stats);
            success = true;
        }
        onIpccRequestFinished(!success);
    }

    /**
     * The session figures use the same success rule as handleIpccResponse.
     */
    private void onSessionStatsResult(int code, ServiceStatistics stats) {
        boolean success = false;
        if (code == 200 && stats != null) {
            bindSessionStats(stats);
            success = true;
        }
        onSessionRequestFinished(!success);
    }

    /**
     * These three helpers switch their adapter's animate flag off. The finish handlers post them
     * 16 ms after a request ends.
     */
    private void animateIpccItems() {
        ipccAdapter.setAnimate(false);
    }

    private void animateRobotItems() {
        robotAdapter.setAnimate(false);
    }

    private void animateSessionItems() {
        sessionAdapter.setAnimate(false);
    }

    /**
     * All three finish handlers share one shape. Each clears the in-flight flag so the next
     * request can start, closes a running pull with 1 for failure or 0 for success, and, if the
     * adapter was animating, clears that flag 16 ms later, roughly one frame at 60 fps.
     */
    private void onIpccRequestFinished(boolean failure) {
        Logger.debug(TAG, "request ipcc finish");
        ipccRequesting.set(false);
        if (ipccRefreshLayout.isRefreshing()) {
            ipccRefreshLayout.finishRefresh(failure ? 1 : 0);
        }

        if (ipccAdapter.isAnimate()) {
            handler.postDelayed(() -> {
                animateIpccItems();
            }, 16);

            // A failure toast needs both an animating adapter and a tab that has loaded before.
            // Requests made while the adapter is not animating fail silently.
            if (failure && !ipccFirstLoad) {
                ToastUtil.showShortRes(R.string.notice_load_failure);
            }
        }

        // After this, later failures on this tab can show the toast.
        if (ipccFirstLoad) {
            ipccFirstLoad = false;
        }
    }

    private void onRobotRequestFinished(boolean failure) {
        Logger.debug(TAG, "request robot finish");
        robotRequesting.set(false);
        if (robotRefreshLayout.isRefreshing()) {
            robotRefreshLayout.finishRefresh(failure ? 1 : 0);
        }

        if (robotAdapter.isAnimate()) {
            handler.postDelayed(() -> {
                animateRobotItems();
            }, 16);

            if (failure && !robotFirstLoad) {
                ToastUtil.showShortRes(R.string.notice_load_failure);
            }
        }

        if (robotFirstLoad) {
            robotFirstLoad = false;
        }
    }

    private void onSessionRequestFinished(boolean failure) {
        Logger.debug(TAG, "request session finish");
        sessionRequesting.set(false);
        if (sessionRefreshLayout.isRefreshing()) {
            sessionRefreshLayout.finishRefresh(failure ? 1 : 0);
        }

        if (sessionAdapter.isAnimate()) {
            handler.postDelayed(() -> {
                animateSessionItems();
            }, 16);

            if (failure && !sessionFirstLoad) {
                ToastUtil.showShortRes(R.string.notice_load_failure);
            }
        }

        if (sessionFirstLoad) {
            sessionFirstLoad = false;
        }
    }

    /**
     * Only the visible tab is fetched, and if that tab's flag is already set, nothing happens.
     * Each branch also checks the index, so control never falls through to another tab. Example:
     * on the robot tab with a robot request pending, all three conditions are false.
     */
    private void requestCurrentTabStats() {
        if (currentTabIndex() == 0 && sessionRequesting.compareAndSet(false, true)) {
            Logger.debug(TAG, "request session start");
            requestSessionStats();
        } else if (currentTabIndex() == 1 && ipccRequesting.compareAndSet(false, true)) {
            Logger.debug(TAG, "request ipcc start");
            requestIpccStats();
        } else if (currentTabIndex() == 2 && robotRequesting.compareAndSet(false, true)) {
            Logger.debug(TAG, "request robot start");
            requestRobotStats();
        }
    }

    private void bindIpccStats(IpccSeatSummary stats) {
        // The indexes follow the phone labels in initStatItems. Counts use INTEGER formatting and
        // rates use RATIO.
        ipccStatItems.get(0).setValue(stats.getInTotal(), RiseTextView.TextType.INTEGER);
        ipccStatItems.get(1).setValue(stats.getOutTotal(), RiseTextView.TextType.INTEGER);
        ipccStatItems.get(2).setValue(stats.getCallingStaffCount(), RiseTextView.TextType.INTEGER);
        ipccStatItems.get(3).setValue(stats.getOnlineStaffCount(), RiseTextView.TextType.INTEGER);
        ipccStatItems.get(4).setValue(stats.getQueueSize(), RiseTextView.TextType.INTEGER);
        ipccStatItems.get(5).setValue(stats.getCallInRadio(), RiseTextView.TextType.RATIO);
        ipccStatItems.get(6).setValue(stats.getRelativeSatisfactionRatio(), RiseTextView.TextType.RATIO);
        ipccStatItems.get(7).setValue(stats.getQueueAnswerRadio(), RiseTextView.TextType.RATIO);

        ipccAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        sessionRefreshLayout.setOnRefreshListener(this);
        sessionScrollView.setPullEnabled(true, false);

        ipccRefreshLayout.setOnRefreshListener(this);
        ipccScrollView.setPullEnabled(true, false);

        robotRefreshLayout.setOnRefreshListener(this);
        robotScrollView.setPullEnabled(true, false);

        tabSwitcher.setOnTabSelectListener(this);
        chartContainer.setOnClickListener(this);
        robotHelpText.setOnClickListener(this);
        sessionHelpText.setOnClickListener(this);
        ipccHelpText.setOnClickListener(this);
    }

    private void bindRobotStats(RobotStastics stats) {
        // Indexes 0 to 8 follow the robot labels in initStatItems, and the three fields
        // mergeRobotStats overrides land at indexes 1 to 3.
        robotStatItems.get(0).setValue(stats.getSessions(), RiseTextView.TextType.INTEGER);
        robotStatItems.get(1).setValue(stats.getValidSessions(), RiseTextView.TextType.INTEGER);
        robotStatItems.get(2).setValue(stats.getSolvenums(), RiseTextView.TextType.INTEGER);
        robotStatItems.get(3).setValue(stats.getSolveRadio(), RiseTextView.TextType.RATIO);
        robotStatItems.get(4).setValue(stats.getInvalidSessions(), RiseTextView.TextType.INTEGER);
        robotStatItems.get(5).setValue(stats.getQuestions(), RiseTextView.TextType.INTEGER);
        robotStatItems.get(6).setValue(stats.getCompleteMatchRatio(), RiseTextView.TextType.RATIO);
        robotStatItems.get(7).setValue(stats.getEvaluateGoodRatio(), RiseTextView.TextType.RATIO);
        robotStatItems.get(8).setValue(stats.getEvaluateJoinRatio(), RiseTextView.TextType.RATIO);

        robotAdapter.notifyDataSetChanged();
    }

    private void bindTrendChart(QueueStatus queueStatus) {
        DashboardFragment.fillChartEntries(getContext(), queueStatus, chartDataList);
        // The chart animates only while the session adapter's animate flag is set.
        chartView.getChart(0).setAnimationEnabled(sessionAdapter.isAnimate());
    }

    private void bindSessionStats(ServiceStatistics sessionStat) {
        // The two live counters above the grid animate whenever the grid does.
        boolean animated = sessionAdapter.isAnimate();
        sessionCountText.setTextType(RiseTextView.TextType.INTEGER);
        sessionCountText.setTextAnimated(sessionStat.getSessionCount() + "", animated);

        queueCountText.setTextType(RiseTextView.TextType.INTEGER);
        queueCountText.setTextAnimated(sessionStat.getQueueCount() + "", animated);

        sessionStatItems.get(0).setValue(sessionStat.getTotalSessionCount(), RiseTextView.TextType.INTEGER);
        sessionStatItems.get(1).setValue(sessionStat.getLeaveSessionCount(), RiseTextView.TextType.INTEGER);
        sessionStatItems.get(2).setValue(sessionStat.getAverageServiceTime(), RiseTextView.TextType.TIME_MAX_MINUTE);
        sessionStatItems.get(3).setValue(sessionStat.getAverageResponseTime(), RiseTextView.TextType.TIME_MAX_MINUTE);
        sessionStatItems.get(4).setValue(sessionStat.getServicePercent(), RiseTextView.TextType.RATIO);
        sessionStatItems.get(5).setValue(sessionStat.getAverageWaitingTime(), RiseTextView.TextType.TIME_MAX_MINUTE);
        sessionStatItems.get(6).setValue(sessionStat.getRelativeSatisfactionPercent(), RiseTextView.TextType.RATIO);
        sessionStatItems.get(7).setValue(sessionStat.getEvaluatePercent(), RiseTextView.TextType.RATIO);

        sessionAdapter.notifyDataSetChanged();
    }

    /**
     * Any index other than 0 or 1 selects the robot adapter.
     */
    private void animateCurrentTab() {
        if (currentTabIndex() == 0) {
            sessionAdapter.setAnimate(true);
        } else if (currentTabIndex() == 1) {
            ipccAdapter.setAnimate(true);
        } else {
            robotAdapter.setAnimate(true);
        }
    }

    private void updateTabVisibility(int position) {
        // A tab's layout shows only when that tab is selected and the account has its access.
        // Otherwise it stays GONE.
        sessionRefreshLayout.setVisibility((position == 0) && AccountSession.hasSessionAccess() ? View.VISIBLE : View.GONE);
        ipccRefreshLayout.setVisibility((position == 1) && AccountSession.hasIpccAccess() ? View.VISIBLE : View.GONE);
        robotRefreshLayout.setVisibility((position == 2) && AccountSession.hasRobotAccess() ? View.VISIBLE : View.GONE);

        // Example: position 1 without phone access gives true && false && true, which is false, so
        // empty is true and only the empty view shows.
        boolean empty = !(((position != 0) || AccountSession.hasSessionAccess())
                && ((position != 1) || AccountSession.hasIpccAccess())
                && ((position != 2) || AccountSession.hasRobotAccess()));
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

        // scheduleRefresh receives whether the tab has content. On an empty tab, nothing is
        // requested.
        scheduleRefresh(!empty);
        if (empty) {
            return;
        }

        // Non-session tabs animate their first fill. The test checks the phone and robot
        // first-load flags together, not only the selected tab's flag.
        if (position != 0 && (ipccFirstLoad || robotFirstLoad)) {
            animateCurrentTab();
        }

        requestCurrentTabStats();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull animates the result, fetches the visible tab and restarts the trend chain so the
        // chart is refetched at once.
        animateCurrentTab();
        requestCurrentTabStats();
        restartRefreshTask();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_admin_stats;
    }

    @Override
    public void onTabSelected(int position) {
        updateTabVisibility(position);
    }

    @Override
    protected void initContent() {
        initStatItems();
        // loadRobotList starts alongside the first stats request, and its response fills
        // robotSelectPopup.
        initViews();
        loadRobotList();

        int tabIndex = 0;
        // The session tab is the default with session or full access. Otherwise phone access, then
        // robot access, picks the tab. With no access at all, tab 0 stays selected and shows the
        // empty view.
        if (!AccountSession.hasSessionAccess() && !AccountSession.hasFullAccess()) {
            if (AccountSession.hasIpccAccess()) {
                tabIndex = 1;
            } else if (AccountSession.hasRobotAccess()) {
                tabIndex = 2;
            }
        }

        // The position is set and applied directly, before bindListeners registers the tab
        // listener.
        tabSwitcher.setPosition(tabIndex);
        updateTabVisibility(tabIndex);
        bindListeners();
        // For the session tab, this call is what makes the first fill animate, since
        // updateTabVisibility only animates the other tabs.
        animateCurrentTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chart_container:
                // The full-screen chart opens only when the series hold valid values.
                if (LineChartView.hasValidValues(chartDataList)) {
                    FullChartActivity.start(getContext(), chartDataList);
                }
                break;
            case R.id.helper_robot:
                ListDialog.show(getContext(), R.array.robot_stat_tips);
                break;
            case R.id.helper_ipcc:
                ListDialog.show(getContext(), R.array.ipcc_stat_tips);
                break;
            case R.id.helper_session:
                ListDialog.show(getContext(), R.array.person_counting_tips);
                break;
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // Becoming the current page starts the trend chain at once.
        restartRefreshTask();
    }

    @Override
    public void onLeave() {
        // Stopping also bumps the generation, so a fetch already in flight is ignored and does not
        // reschedule itself.
        handler.removeCallbacks(trendRefreshTask);
        refreshTaskGeneration++;
        super.onLeave();
    }

    @Override
    protected void refresh() {
        // This hook fetches only the visible tab, without touching the animate flags or the trend
        // chain.
        requestCurrentTabStats();
    }
}
