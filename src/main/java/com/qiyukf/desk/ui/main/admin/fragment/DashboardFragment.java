/*
 * Runs an admin dashboard page that shows live and previous-day statistics for sessions, phone
 * seats and the robot, plus an hourly line chart of today's sessions. Each module is shown only
 * when the account has it enabled. Its metric items come from string-array resources, with
 * per-item visibility taken from saved preferences. One refresh sends one batch of requests for
 * every enabled module, and a shared atomic counter closes the batch once every expected callback
 * has reported. A separate hourly chain fetches the chart trend, using a generation number so that
 * stale responses cannot schedule further fetches. Pull-to-refresh, returning from the settings
 * screen and becoming the current page all feed into these two paths.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AdminPreferences;
import app.ui.adapter.RiseTextListAdapter;
import app.ui.adapter.RiseTextListAdapter.RiseTextItem;
import app.annotation.FieldTag;
import chart.LineChartStyle;
import chart.LineChartView;
import app.chart.ChartSeries;
import app.chart.ChartSeries.ChartEntry;
import app.util2.DialUtil;
import app.metrics.CallStatistics;
import app.metrics.IpccSeatSummary;
import app.metrics.QueueStatus;
import app.metrics.ServiceStatistics;
import app.metrics.SessionStatistics;
import app.chat.network.ChatApi;
import app.chat.network.StatisticsApi;
import app.session2.PrefsStore;
import app.session.AccountSession;


import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.activity.AdminSettingActivity;
import com.qiyukf.desk.ui.main.admin.activity.FullChartActivity;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingActivity;
import com.qiyukf.desk.ui.main.RefreshingTabPage;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableScrollView;
import com.qiyukf.desk.widget.textview.RiseTextView.ConvertType;
import com.qiyukf.desk.widget.textview.RiseTextView.TextType;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.admin.RobotStastics;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import com.qiyukf.logmodule.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import static com.qiyukf.desk.widget.textview.RiseTextView.TextType.INTEGER;
import static com.qiyukf.desk.widget.textview.RiseTextView.TextType.RATIO;
import static com.qiyukf.desk.widget.textview.RiseTextView.TextType.TIME_MAX_MINUTE;

/**
 * Acts as both the listener for its own buttons and the pull-to-refresh listener, so one instance
 * drives every user-triggered reload.
 */
public class DashboardFragment extends RefreshingTabPage implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "DashBoardFragment";

    @FieldTag(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @FieldTag(R.id.scrollView)
    private PullableScrollView scrollView;
    @FieldTag(R.id.chart_session_layout)
    private LinearLayout sessionLayout;
    @FieldTag(R.id.chart_session_today)
    private GridView sessionTodayGrid;
    @FieldTag(R.id.chart_session_ytd)
    private GridView sessionYtdGrid;
    @FieldTag(R.id.chart_ipcc_layout)
    private LinearLayout ipccLayout;
    @FieldTag(R.id.chart_ipcc_today)
    private GridView ipccTodayGrid;
    @FieldTag(R.id.chart_ipcc_ytd)
    private GridView ipccYtdGrid;
    @FieldTag(R.id.chart_robot_layout)
    private LinearLayout robotLayout;
    @FieldTag(R.id.chart_robot_today)
    private GridView robotTodayGrid;
    @FieldTag(R.id.chart_robot_ytd)
    private GridView robotYtdGrid;
    @FieldTag(R.id.chart_layout)
    private LinearLayout chartContainer;
    @FieldTag(R.id.chart_view)
    private ChartView chartView;
    @FieldTag(R.id.robot_setting)
    private TextView robotSettingText;

    @FieldTag(R.id.setting)
    private Button settingButton;
    @FieldTag(R.id.dashboard_empty)
    private LinearLayout emptyLayout;
    @FieldTag(R.id.empty)
    private View emptyView;

    @FieldTag(R.id.free_time_text)
    private TextView freeTimeText;

    /**
     * Each module has a today list and a previous-day list. Items are created once from resources
     * and then updated in place, so the adapters below always point at the same list objects.
     */
    private List<RiseTextItem> sessionTodayItems = new ArrayList<>();
    private List<RiseTextItem> sessionYtdItems = new ArrayList<>();
    private List<RiseTextItem> ipccTodayItems = new ArrayList<>();
    private List<RiseTextItem> ipccYtdItems = new ArrayList<>();
    private List<RiseTextItem> robotTodayItems = new ArrayList<>();
    private List<RiseTextItem> robotYtdItems = new ArrayList<>();
    private ArrayList<ChartSeries> chartEntries = new ArrayList<>();

    /**
     * Each adapter wraps one list above. Data updates change items in that list and then call
     * notifyDataSetChanged, and never swap the list itself.
     */
    private RiseTextListAdapter sessionTodayAdapter = new RiseTextListAdapter(sessionTodayItems);
    private RiseTextListAdapter sessionYtdAdapter = new RiseTextListAdapter(sessionYtdItems);
    private RiseTextListAdapter ipccTodayAdapter = new RiseTextListAdapter(ipccTodayItems);
    private RiseTextListAdapter ipccYtdAdapter = new RiseTextListAdapter(ipccYtdItems);
    private RiseTextListAdapter robotTodayAdapter = new RiseTextListAdapter(robotTodayItems);
    private RiseTextListAdapter robotYtdAdapter = new RiseTextListAdapter(robotYtdItems);

    /**
     * Batch counter, where -1 means idle. A batch starts by moving it to 0, each finished request
     * adds one, and reaching the expected count resets it to -1.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(-1);
    /**
     * True until the first batch completes, which keeps the failure toast from appearing on the
     * initial load.
     */
    private boolean firstLoad = true;
    /**
     * Sticky error flag for the current batch. It is set by any failed request and read and
     * cleared only when the batch completes, so one failure out of eight still marks the whole
     * refresh as failed.
     */
    private boolean hasError = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.madmin_dashboard_fragment;
    }

    @Override
    protected void initContent() {
        // Session items are loaded only for enabled modules, so a disabled module keeps an empty
        // list and counts as all-hidden in the visibility checks.
        if (AccountSession.isSessionTodayEnabled()) {
            loadItemsFromResource(sessionTodayItems, R.array.session_today);
        }
        if (AccountSession.isSessionYtdEnabled()) {
            loadItemsFromResource(sessionYtdItems, R.array.session_ytd);
        }
        // Phone-seat and robot arrays hold both groups in one resource, split by a separator
        // entry, and are loaded whatever the permissions, which are checked later when showing.
        loadSplitItems(ipccTodayItems, ipccYtdItems, R.array.ipcc);
        loadSplitItems(robotTodayItems, robotYtdItems, R.array.robot);

        // The grids and chart must be attached before visibility is computed.
        // updateViewsVisibility then reads the filled lists and, through updateSectionVisibility,
        // also starts the periodic chart chain.
        setupViews();
        updateViewsVisibility();
        initListeners();
        playEntryAnimation();
        // Adapters start in animating mode so the first batch of values can animate in.
        // onRequestFinished switches this off once the batch is done.
        setAdaptersAnimating(true);
        loadFreeServiceInfo();
    }

    @Override
    protected void refresh() {
        // Reuses the batch logic, so a refresh that arrives while a batch is still pending is
        // ignored by the compareAndSet in startRequests.
        startRequests();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // Restarts the hourly chart chain each time the page becomes current, bumping the
        // generation so a response from the old chain will not repost.
        scheduleRefresh();
    }

    @Override
    public void onLeave() {
        // Callbacks are cancelled before leaving so the hourly chain stops while the page is not
        // current. A response already in flight sees its generation changed and does not repost it.
        handler.removeCallbacks(periodicRefreshTask);
        refreshTaskGeneration++;
        super.onLeave();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result matters. The request code checked below is the one the settings
        // buttons pass in onClick.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 9:
                // The settings screen may have changed which items are visible, so preferences are
                // re-read and the layout visibility is recomputed.
                refreshAllData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, though only the settings and empty-page buttons
        // use it.
        Intent intent = new Intent(getContext(), AdminSettingActivity.class);
        switch (v.getId()) {
            case R.id.setting:
            case R.id.empty_button:
                startActivityForResult(intent, 9);
                break;
            case R.id.robot_setting:
                startActivity(new Intent(getContext(), RobotSettingActivity.class));
                break;
            case R.id.chart_layout:
                // The full chart opens only when the series hold values accepted by
                // hasValidValues, so tapping before any trend data has arrived does nothing.
                if (LineChartView.hasValidValues(chartEntries)) {
                    FullChartActivity.start(getContext(), chartEntries);
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull marks adapters as animating before the batch starts, so the new values animate
        // and onRequestFinished knows to stop the animation and may show a failure toast.
        setAdaptersAnimating(true);
        startRequests();
        // Also restarts the chart chain, so the chart is fetched again straight away rather than
        // waiting for the next hour.
        scheduleRefresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is enabled; load-more stays off, which matches the empty
        // onLoadMore.
        scrollView.setPullEnabled(true, false);

        settingButton.setOnClickListener(this);
        chartContainer.setOnClickListener(this);
        robotSettingText.setOnClickListener(this);
        emptyLayout.findViewById(R.id.empty_button).setOnClickListener(this);
    }

    /**
     * Reads one group from a string array. Entry 0 is always skipped, and each later entry has the
     * form "a#key#default", where the key becomes the item title used for lookups and preferences.
     */
    private void loadItemsFromResource(List<RiseTextItem> items, int resId) {
        String[] parts = getResources().getStringArray(resId);
        // Starting at 1 skips the first entry entirely, whatever it contains.
        for (int i = 1; i < parts.length; i++) {
            String[] fields = parts[i].split("#");
            // An entry with no '#' ends the group. Entries that split into 2, or 4 or more, fields
            // are skipped without stopping.
            if (fields.length == 1) {
                break;
            }
            if (fields.length == 3) {
                // A saved preference overrides the resource default. Boolean.valueOf yields true
                // only for "true" ignoring case, so any other default text means hidden.
                boolean isVisable =
                        AdminPreferences.hasItemVisible(fields[1]) ? AdminPreferences.isItemVisible(fields[1]) : Boolean.valueOf(fields[2]);
                items.add(new RiseTextItem(fields[1], "--", fields[0], isVisable));
            }
        }
    }

    /**
     * Fills two lists from one array: entries after entry 0 up to the first entry without '#' go
     * to today, and entries after that separator go to the previous-day list. For example,
     * ["h","a#k1#true","-","b#k2#false"] gives today [k1] and previous-day [k2].
     */
    private void loadSplitItems(List<RiseTextItem> todayItems, List<RiseTextItem> ytdItems, int resId) {
        String[] parts = getResources().getStringArray(resId);
        int index = 1;
        // index is kept after the loop, so it points at the separator, or equals parts.length when
        // none was found.
        for (; index < parts.length; index++) {
            String[] fields = parts[index].split("#");
            if (fields.length == 1) {
                break;
            }
            if (fields.length == 3) {
                boolean isVisable =
                        AdminPreferences.hasItemVisible(fields[1]) ? AdminPreferences.isItemVisible(fields[1]) : Boolean.valueOf(fields[2]);
                todayItems.add(new RiseTextItem(fields[1], "--", fields[0], isVisable));
            }
        }
        // 没有分隔行时从头开始读取第二组
        for (int i = index < parts.length ? index + 1 : 0; i < parts.length; i++) {
            // With no separator the second pass starts at entry 0, which the first pass skipped,
            // and it still stops at the first entry lacking '#'.
            String[] fields = parts[i].split("#");
            if (fields.length == 1) {
                break;
            }
            if (fields.length == 3) {
                boolean isVisable =
                        AdminPreferences.hasItemVisible(fields[1]) ? AdminPreferences.isItemVisible(fields[1]) : Boolean.valueOf(fields[2]);
                ytdItems.add(new RiseTextItem(fields[1], "--", fields[0], isVisable));
            }
        }
    }

    private void setupViews() {
        sessionTodayGrid.setAdapter(sessionTodayAdapter);
        sessionYtdGrid.setAdapter(sessionYtdAdapter);
        ipccTodayGrid.setAdapter(ipccTodayAdapter);
        ipccYtdGrid.setAdapter(ipccYtdAdapter);
        robotTodayGrid.setAdapter(robotTodayAdapter);
        robotYtdGrid.setAdapter(robotYtdAdapter);

        LineChartView lineChartView = new LineChartView();
        lineChartView.setData(chartEntries);
        // The chart width is the screen width minus four margins, and its height is a fixed 250 dp
        // converted to pixels.
        float padding = getResources().getDimension(R.dimen.spaceWhiteMargin);
        float width = ScreenUtil.getScreenWidth() - padding * 4;
        float height = ScreenUtil.dpToPx(250);
        lineChartView.setBounds(new RectF(0, 0, width, height));
        lineChartView.setParentView(scrollView);

        lineChartView.setStyle(LineChartStyle.create()
                .setShowTips(true)
        );

        chartView.addChart(lineChartView);
        // Fills the 24 hourly series with placeholder values straight away, so the chart has data
        // before the first trend response.
        fillChartEntries(getContext(), null, chartEntries);
        // Placeholders are drawn without animation. updateChart turns animation back on only while
        // the adapters are animating.
        chartView.getChart(0).setAnimationEnabled(false);
    }

    /**
     * Chooses between the dashboard and the empty page from item visibility and permissions.
     * updateSectionVisibility then applies the permission flags again on top of the result.
     */
    private void updateViewsVisibility() {
        // The empty page is shown only when every session item is hidden, each phone-seat or robot
        // module is either disabled or fully hidden, and the today session chart is off.
        if (allItemsEmpty(sessionTodayItems)
                && allItemsEmpty(sessionYtdItems)
                && (!AccountSession.isIpccEnabled() || (allItemsEmpty(ipccTodayItems) && allItemsEmpty(ipccYtdItems)))
                && !isTodaySessionChartEnabled()
                && (!AccountSession.isRobotEnabled() || (allItemsEmpty(robotTodayItems) && allItemsEmpty(robotYtdItems)))) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Within the shown dashboard, a section is hidden when all of its items are hidden,
            // and each of its two grids is hidden on its own when that grid's items are all
            // hidden.
            if (allItemsEmpty(sessionTodayItems) && allItemsEmpty(sessionYtdItems)) {
                sessionLayout.setVisibility(View.GONE);
            } else {
                sessionLayout.setVisibility(View.VISIBLE);
                sessionTodayGrid.setVisibility(allItemsEmpty(sessionTodayItems) ? View.GONE : View.VISIBLE);
                sessionYtdGrid.setVisibility(allItemsEmpty(sessionYtdItems) ? View.GONE : View.VISIBLE);
            }

            if (AccountSession.isIpccEnabled() && (!allItemsEmpty(ipccTodayItems) || !allItemsEmpty(ipccYtdItems))) {
                ipccLayout.setVisibility(View.VISIBLE);
                ipccTodayGrid.setVisibility(allItemsEmpty(ipccTodayItems) ? View.GONE : View.VISIBLE);
                ipccYtdGrid.setVisibility(allItemsEmpty(ipccYtdItems) ? View.GONE : View.VISIBLE);
            } else {
                ipccLayout.setVisibility(View.GONE);
            }

            if (AccountSession.isRobotEnabled() && (!allItemsEmpty(robotTodayItems) || !allItemsEmpty(robotYtdItems))) {
                robotLayout.setVisibility(View.VISIBLE);
                robotTodayGrid.setVisibility(allItemsEmpty(robotTodayItems) ? View.GONE : View.VISIBLE);
                robotYtdGrid.setVisibility(allItemsEmpty(robotYtdItems) ? View.GONE : View.VISIBLE);
            } else {
                robotLayout.setVisibility(View.GONE);
            }

            chartContainer.setVisibility(isTodaySessionChartEnabled() ? View.VISIBLE : View.GONE);
        }
        // Always runs last, so a module without permission ends up hidden even if the checks above
        // made it visible.
        updateSectionVisibility();
    }

    /**
     * 隐藏没有权限的模块，全部无权限时显示空页面。
     */
    private void updateSectionVisibility() {
        // The permission flags are read once here and used for the hiding rules and for the final
        // scheduling call.
        boolean sessionToday = AccountSession.isSessionTodayEnabled();
        boolean sessionYtd = AccountSession.isSessionYtdEnabled();
        boolean ipcc = AccountSession.isIpccEnabled();
        boolean robot = AccountSession.isRobotEnabled();
        if (!sessionToday) {
            sessionTodayGrid.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
        }
        if (!sessionYtd) {
            sessionYtdGrid.setVisibility(View.GONE);
        }
        if (!sessionToday && !sessionYtd) {
            sessionLayout.setVisibility(View.GONE);
        }
        if (!ipcc) {
            ipccLayout.setVisibility(View.GONE);
        }
        if (!robot) {
            robotLayout.setVisibility(View.GONE);
        }
        // With no module allowed, both the dashboard and the settings empty page are hidden and a
        // separate empty view is shown instead.
        if (!sessionToday && !sessionYtd && !ipcc && !robot) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Passes whether any module is enabled to the one-argument scheduleRefresh overload.
        scheduleRefresh(sessionToday || sessionYtd || ipcc || robot);
    }

    /**
     * Cancels any queued run, invalidates responses still in flight by bumping the generation,
     * then posts a fresh run at once. Calling it twice in a row still leaves only one live chain.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(periodicRefreshTask);
        refreshTaskGeneration++;
        handler.post(periodicRefreshTask);
    }

    /**
     * Generation number for the hourly chart chain. Each run records it, and its response acts
     * only if the value is still the same.
     */
    private int refreshTaskGeneration = 0;

    /**
     * One link of the chart chain: fetch the trend, then post itself again. Inside the lambda,
     * this refers to this Runnable, so the repost continues the same chain.
     */
    private Runnable periodicRefreshTask = new Runnable() {
        @Override
        public void run() {
            final int generation = refreshTaskGeneration;
            StatisticsApi.fetchTrend((code, queueStatus) -> {
                // A response from a run started before the last scheduleRefresh or onLeave is
                // dropped without updating the chart or reposting.
                if (generation != refreshTaskGeneration) {
                    return;
                }
                // On failure or empty data the fetch is retried after 5 seconds.
                long delay = 5000;
                if (code == 200 && queueStatus != null) {
                    updateChart(queueStatus);
                    // 下一个整点过 5 秒后再次拉取
                    long currentTime = System.currentTimeMillis();
                    // The delay runs to 5 s past the next whole hour of epoch time. For example,
                    // if currentTime is 30 minutes past an hour boundary, the delay is 3,600,000 −
                    // 1,800,000 + 5,000 = 1,805,000 ms.
                    delay = ((currentTime / (60 * 60 * 1000)) + 1) * (60 * 60 * 1000) + 5000 - currentTime;
                }
                handler.postDelayed(this, delay);
            });
        }
    };

    /**
     * Rewrites the shared series list in place. The chart was given this same list in setupViews,
     * so no new data object is handed over.
     */
    private void updateChart(QueueStatus queueStatus) {
        fillChartEntries(getContext(), queueStatus, chartEntries);
        // Animation follows the today session adapter's flag, so the chart animates only while a
        // batch started by load or pull is still animating.
        chartView.getChart(0).setAnimationEnabled(sessionTodayAdapter.isAnimate());
    }

    /**
     * Counts as one request in the batch. A non-200 code or a null body marks the batch as failed
     * and leaves the items unchanged.
     */
    private void loadSessionTodayData() {
        StatisticsApi.fetchPolling((code, serviceStatistics) -> {
            boolean hasError = code != 200 || serviceStatistics == null;
            if (!hasError) {
                applySessionTodayStats(serviceStatistics);
            }
            onRequestFinished(hasError);
        });
    }

    private void loadSessionYtdData() {
        // The argument 1 selects the period passed to the summary call, and the robot code pairs
        // its previous-day data with getRecentDayRange(1).
        StatisticsApi.fetchSessionSummaryForPeriod(1, (code, sessionStatistics) -> {
            boolean hasError = code != 200 || sessionStatistics == null;
            if (!hasError) {
                applySessionYtdStats(sessionStatistics);
            }
            onRequestFinished(hasError);
        });
    }

    /**
     * Issues two requests, seat summary and call summary, which is why the phone module adds 2 to
     * the expected count in onRequestFinished.
     */
    private void loadIpccData() {
        StatisticsApi.fetchIpccSeatSummary((code, callStatistics) -> handleIpccTodayResponse(code, callStatistics));
        StatisticsApi.fetchCallSummaryForPeriod(1, (code, callStatistics) -> handleIpccYtdResponse(code, callStatistics));
    }

    /**
     * Handles the seat summary response. Its result counts toward the batch whether or not it
     * succeeded.
     */
    private void handleIpccTodayResponse(int code, IpccSeatSummary callStatistics) {
        boolean hasError = code != 200 || callStatistics == null;
        if (!hasError) {
            applyIpccTodayStats(callStatistics);
        }

        onRequestFinished(hasError);
    }

    private void handleIpccYtdResponse(int code, CallStatistics callStatistics) {
        boolean hasError = code != 200 || callStatistics == null;
        if (!hasError) {
            applyIpccYtdStats(callStatistics);
        }

        onRequestFinished(hasError);
    }

    /**
     * The robot module always adds four to the batch. Each of its two summary calls reports once
     * in onFinish, and then reports again either through its detail request or through the extra
     * failed report below.
     */
    private void loadRobotData() {
        FragmentCallback<QiyukfApiBase<RobotStastics>> callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> basic) {
                if (basic.getCode() == 200 && basic.getResult() != null) {
                    // Marks that a detail request now carries the second report for this summary.
                    // onFinish then skips the substitute report, so the count is not doubled.
                    detailRequested = true;
                    loadRobotTodayDetail(basic.getResult());
                } else {
                    Logger.info(TAG, "getRobotData is error" + basic);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean maybeError) {
                super.onFinish(call, maybeError);
                // The summary call's own report. It fires after onResponse, so detailRequested is
                // already set when the response led to a detail request.
                onRequestFinished(maybeError);
                if (!detailRequested) {
                    // No detail request was issued, so its share of the batch is counted here.
                    onRequestFinished(true);
                }
            }

            private boolean detailRequested;
        };
        QiyukfApi qiyukfApi = RPCApiFactory.create(QiyukfApi.class);
        // The today summary uses the start and end of today, and the previous-day one below uses
        // the range from getRecentDayRange(1).
        Call<QiyukfApiBase<RobotStastics>> call = qiyukfApi.getAdminRobotData(TimeUtil.startOfToday(), TimeUtil.endOfToday(), PrefsStore.getTokenValue());
        call.enqueue(callback);

        callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> basic) {
                if (basic.getCode() == 200 && basic.getResult() != null) {
                    detailRequested = true;
                    loadRobotYtdDetail(basic.getResult());
                } else {
                    Logger.info(TAG, "getRobotData is error" + basic);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean maybeError) {
                super.onFinish(call, maybeError);
                onRequestFinished(maybeError);
                if (!detailRequested) {
                    // No detail request was issued, so its share of the batch is counted here.
                    onRequestFinished(true);
                }
            }

            private boolean detailRequested;
        };
        // Each half of the robot request has its own callback and its own detailRequested flag, so
        // the today and previous-day halves count separately.
        long[] range = TimeUtil.getRecentDayRange(1);
        call = qiyukfApi.getAdminRobotData(range[0], range[1], PrefsStore.getTokenValue());
        call.enqueue(callback);
    }

    /**
     * Fetches a second robot endpoint for today and merges three fields into the summary from the
     * first call before showing it. If that call fails, the summary is shown unmerged.
     */
    private void loadRobotTodayDetail(RobotStastics stastics) {
        FragmentCallback<QiyukfApiBase<RobotStastics>> callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> basic) {
                if (basic.getCode() == 200 && basic.getResult() != null) {
                    // Only solve ratio, solve count and valid sessions come from the detail
                    // response. Every other shown field keeps the summary value.
                    stastics.setSolveRadio(basic.getResult().getSolveRadio());
                    stastics.setSolvenums(basic.getResult().getSolvenums());
                    stastics.setValidSessions(basic.getResult().getValidSessions());
                    applyRobotTodayStats(stastics);
                } else {
                    // On failure the summary values are still applied, so the grid does not stay
                    // at "--" just because the detail call failed.
                    if (stastics != null) {
                        applyRobotTodayStats(stastics);
                    }
                    Logger.info(TAG, "getTodayRobotDataTwo is error" + basic);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean maybeError) {
                super.onFinish(call, maybeError);
                onRequestFinished(maybeError);
            }
        };
        QiyukfApi qiyukfApi = RPCApiFactory.create(QiyukfApi.class);
        Call<QiyukfApiBase<RobotStastics>> call = qiyukfApi.getAdminRobotDataTwo(TimeUtil.startOfToday(), TimeUtil.endOfToday(), PrefsStore.getTokenValue());
        call.enqueue(callback);
    }

    /**
     * Mirrors the today detail call for the previous-day range, merging the same three fields into
     * the previous-day summary.
     */
    private void loadRobotYtdDetail(RobotStastics stastics) {
        FragmentCallback<QiyukfApiBase<RobotStastics>> callback = new FragmentCallback<QiyukfApiBase<RobotStastics>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<RobotStastics> basic) {
                if (basic.getCode() == 200 && basic.getResult() != null) {
                    stastics.setSolveRadio(basic.getResult().getSolveRadio());
                    stastics.setSolvenums(basic.getResult().getSolvenums());
                    stastics.setValidSessions(basic.getResult().getValidSessions());
                    applyRobotYtdStats(stastics);
                } else {
                    if (stastics != null) {
                        applyRobotYtdStats(stastics);
                    }
                    Logger.info(TAG, "getYtdRobotDataTwo is error" + basic);
                }
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<RobotStastics>> call, boolean maybeError) {
                super.onFinish(call, maybeError);
                onRequestFinished(maybeError);
            }
        };
        QiyukfApi qiyukfApi = RPCApiFactory.create(QiyukfApi.class);
        long[] range = TimeUtil.getRecentDayRange(1);
        Call<QiyukfApiBase<RobotStastics>> call = qiyukfApi.getAdminRobotDataTwo(range[0], range[1], PrefsStore.getTokenValue());
        call.enqueue(callback);
    }

    /**
     * Requests the corp rule once at start-up and shows a trial banner only when its free-time
     * entry allows it. It runs outside the batch counter and does not affect refresh state.
     */
    private void loadFreeServiceInfo() {
        ChatApi.getCorpRule((code, freeServiceInfo) -> {
            if (code == 200 && freeServiceInfo != null) {
                if (freeServiceInfo.getFreeTimeEntry() != null) {
                    FreeTimeEntry freeTimeEntry = freeServiceInfo.getFreeTimeEntry();
                    // The banner needs the deadline flag on, a non-zero remaining-day count and
                    // core functions not shut. The remaining-days text must parse as a decimal
                    // integer, or parseInt throws.
                    if (freeTimeEntry.isShowDeadLine() && (Integer.parseInt(freeTimeEntry.getRestDays()) != 0) && !freeTimeEntry.isShutCoreFunc()) {
                        freeTimeText.setVisibility(View.VISIBLE);
                        String temp = "<font color=\"#ffffff\">" + freeTimeEntry.getRestDays() + " 天)<br></font>";
                        String str = "<font color=\"#ffffff\">免费试用中 (剩余 </font>" + temp
                                + "<font color=\"#ffffff\">订购咨询</font>"
                                + "<font color=\"#5092e1\">在线客服 </font>"
                                + "<font color=\"#ffffff\">或致电 </font>"
                                + "<font color=\"#5092e1\"> 400-555-0100</font>";
                        // The string is built as simple HTML so that separate parts can carry
                        // different font colours in one TextView.
                        freeTimeText.setText(Html.fromHtml(str));
                    } else {
                        freeTimeText.setVisibility(View.GONE);
                    }
                    // The dial listener is attached whenever a free-time entry exists, even when
                    // the banner was just hidden.
                    freeTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phoneNum = "4005550100";
                            DialUtil.dial(getActivity(), phoneNum);
                        }
                    });
                } else {
                    freeTimeText.setVisibility(View.GONE);
                }
            } else {
                freeTimeText.setVisibility(View.GONE);
            }
        }, AccountSession.getCorpId());
    }

    /**
     * Maps response fields onto items by title key. A key with no matching item is skipped by
     * setItemValueRounded, so resources decide which values appear.
     */
    private void applySessionTodayStats(ServiceStatistics stats) {
        setItemValue(sessionTodayItems, "session_now_consult_people_count", stats.getSessionCount(), INTEGER);
        setItemValue(sessionTodayItems, "session_now_queue_count", stats.getQueueCount(), INTEGER);
        setItemValue(sessionTodayItems, "session_today_average_session_time", stats.getAverageServiceTime(), TIME_MAX_MINUTE);
        setItemValue(sessionTodayItems, "session_today_assigned_ratio", stats.getServicePercent(), RATIO);
        setItemValue(sessionTodayItems, "session_today_average_queue_time", stats.getAverageWaitingTime(), TIME_MAX_MINUTE);
        setItemValue(sessionTodayItems, "session_today_satisfaction_ratio", stats.getRelativeSatisfactionPercent(), RATIO);
        setItemValue(sessionTodayItems, "session_today_evaluate_ratio", stats.getEvaluatePercent(), RATIO);
        setItemValue(sessionTodayItems, "session_today_session_count", stats.getTotalSessionCount(), INTEGER);
        setItemValue(sessionTodayItems, "session_today_unpick_session_count", stats.getLeaveSessionCount(), INTEGER);
        sessionTodayAdapter.notifyDataSetChanged();
    }

    private void applySessionYtdStats(SessionStatistics stats) {
        setItemValue(sessionYtdItems, "session_ytd_session_count", stats.getSessions(), INTEGER);
        setItemValue(sessionYtdItems, "session_ytd_queue_count", stats.getQueueCount(), INTEGER);
        setItemValue(sessionYtdItems, "session_ytd_average_queue_time", stats.getAvgSucQueueTime(), TIME_MAX_MINUTE);
        setItemValue(sessionYtdItems, "session_ytd_satisfaction_ratio", stats.getSatisfactionRatio(), RATIO);
        setItemValue(sessionYtdItems, "session_ytd_once_resolve_ratio", stats.getOneOffRatio(), RATIO);
        setItemValue(sessionYtdItems, "session_ytd_average_session_time", stats.getAvgTime(), TIME_MAX_MINUTE);
        sessionYtdAdapter.notifyDataSetChanged();
    }

    private void applyIpccTodayStats(IpccSeatSummary stats) {
        setItemValue(ipccTodayItems, "ipcc_working_staff_count", stats.getCallingStaffCount(), INTEGER);
        setItemValue(ipccTodayItems, "ipcc_freeing_staff_count", stats.getOnlineStaffCount(), INTEGER);
        setItemValue(ipccTodayItems, "ipcc_today_queue_count", stats.getQueueSize(), INTEGER);
        setItemValue(ipccTodayItems, "ipcc_today_pick_up_ratio", stats.getCallInRadio(), RATIO);
        setItemValue(ipccTodayItems, "ipcc_today_satisfaction_ratio", stats.getRelativeSatisfactionRatio(), RATIO);
        setItemValue(ipccTodayItems, "ipcc_queue_connection_ratio", stats.getQueueAnswerRadio(), RATIO);
        ipccTodayAdapter.notifyDataSetChanged();
    }

    /**
     * Previous-day phone statistics. Average call length is the one value here that gets an
     * explicit rounding mode.
     */
    private void applyIpccYtdStats(CallStatistics stats) {
        setItemValue(ipccYtdItems, "ipcc_ytd_incoming_count", stats.getCallInCount(), INTEGER);
        setItemValue(ipccYtdItems, "ipcc_ytd_outgoing_count", stats.getCalloutCount(), INTEGER);
        setItemValue(ipccYtdItems, "ipcc_ytd_satisfaction_ratio", stats.getSatisfactionRatio(), RATIO);
        // CEIL asks the rise text to round the converted time upward, where the other setItemValue
        // calls pass no rounding mode.
        setItemValueRounded(ipccYtdItems, "ipcc_average_call_time", stats.getAvgCallLength(), TIME_MAX_MINUTE, ConvertType.CEIL);
        ipccYtdAdapter.notifyDataSetChanged();
    }

    private void applyRobotTodayStats(RobotStastics stastics) {
        setItemValue(robotTodayItems, "robot_today_session_count", stastics.getSessions(), INTEGER);
        setItemValue(robotTodayItems, "robot_today_good_session_count", stastics.getValidSessions(), INTEGER);
        setItemValue(robotTodayItems, "robot_today_resolve_session_count", stastics.getSolvenums(), INTEGER);
        setItemValue(robotTodayItems, "robot_today_resolve_session_ratio", stastics.getSolveRadio(), RATIO);
        setItemValue(robotTodayItems, "robot_today_bad_session_count", stastics.getInvalidSessions(), INTEGER);
        setItemValue(robotTodayItems, "robot_today_ask_count", stastics.getQuestions(), INTEGER);
        setItemValue(robotTodayItems, "robot_today_match_ratio", stastics.getCompleteMatchRatio(), RATIO);
        setItemValue(robotTodayItems, "robot_today_evaluate_good_ratio", stastics.getEvaluateGoodRatio(), RATIO);
        setItemValue(robotTodayItems, "robot_today_evaluate_join_ratio", stastics.getEvaluateJoinRatio(), RATIO);
        robotTodayAdapter.notifyDataSetChanged();
    }

    private void applyRobotYtdStats(RobotStastics stastics) {
        setItemValue(robotYtdItems, "robot_ytd_session_count", stastics.getSessions(), INTEGER);
        setItemValue(robotYtdItems, "robot_ytd_good_session_count", stastics.getValidSessions(), INTEGER);
        setItemValue(robotYtdItems, "robot_ytd_resolve_session_count", stastics.getSolvenums(), INTEGER);
        setItemValue(robotYtdItems, "robot_ytd_resolve_session_ratio", stastics.getSolveRadio(), RATIO);
        setItemValue(robotYtdItems, "robot_ytd_bad_session_count", stastics.getInvalidSessions(), INTEGER);
        setItemValue(robotYtdItems, "robot_ytd_ask_count", stastics.getQuestions(), INTEGER);
        setItemValue(robotYtdItems, "robot_ytd_match_ratio", stastics.getCompleteMatchRatio(), RATIO);
        setItemValue(robotYtdItems, "robot_ytd_evaluate_good_ratio", stastics.getEvaluateGoodRatio(), RATIO);
        setItemValue(robotYtdItems, "robot_ytd_evaluate_join_ratio", stastics.getEvaluateJoinRatio(), RATIO);
        robotYtdAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a batch only when idle. A second call while requests are pending fails the
     * compareAndSet and sends nothing, so overlapping pulls or refreshes never double-count.
     */
    private void startRequests() {
        if (pendingRequests.compareAndSet(-1, 0)) {
            Logger.info(TAG, "request start");
            if (AccountSession.isSessionTodayEnabled()) {
                loadSessionTodayData();
            }
            if (AccountSession.isSessionYtdEnabled()) {
                loadSessionYtdData();
            }
            if (AccountSession.isIpccEnabled()) {
                loadIpccData();
            }
            if (AccountSession.isRobotEnabled()) {
                loadRobotData();
            }
        }
    }

    /**
     * Called once per finished request. The expected total is worked out from the current flags:
     * phone 2, robot 4, and session today and previous-day 1 each, so all four enabled gives 8.
     */
    private void onRequestFinished(boolean hasError) {
        int expected = 0;
        if (AccountSession.isIpccEnabled()) {
            expected += 2;
        }
        if (AccountSession.isRobotEnabled()) {
            expected += 4;
        }
        if (AccountSession.isSessionTodayEnabled()) {
            expected += 1;
        }
        if (AccountSession.isSessionYtdEnabled()) {
            expected += 1;
        }
        // Failures are only ever added here. The flag is cleared after the batch completes, never
        // in the middle of one.
        if (hasError && !this.hasError) {
            this.hasError = true;
        }
        // The batch ends on the exact count. Because the counter is reset to -1 right after, late
        // extra reports cannot finish a batch that was never started.
        if (pendingRequests.incrementAndGet() == expected) {
            Logger.info(TAG, "request finish");
            // Returns to idle so the next startRequests can start a new batch.
            pendingRequests.set(-1);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshFinish(this.hasError ? 1 : 0);
            }
            // Only animating batches, from the initial load or a pull, stop their animation and
            // may toast. The 16 ms delay posts the stop after the current message rather than
            // inside it.
            if (sessionTodayAdapter.isAnimate()) {
                handler.postDelayed(() -> stopAdapterAnimation(), 16);
                // A failed first load shows no toast. Later animating batches that fail toast
                // once.
                if (this.hasError && !firstLoad) {
                    ToastUtil.showShortRes(R.string.refresh_fail);
                }
            }

            if (firstLoad) {
                firstLoad = false;
            }
            if (this.hasError) {
                this.hasError = false;
            }
        }
    }

    private void stopAdapterAnimation() {
        setAdaptersAnimating(false);
    }

    /**
     * Slides the scroll view up from one full height of its own below into place over 300 ms.
     */
    private void playEntryAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);

        scrollView.setVisibility(View.INVISIBLE);
        // The view is made invisible first and the animation is posted, so it starts on a later
        // pass of the UI message queue and the list does not flash in its final place beforehand.
        scrollView.post(() -> showListAfterAnimation(animation));
    }

    private void showListAfterAnimation(TranslateAnimation animation) {
        scrollView.setVisibility(View.VISIBLE);
        scrollView.startAnimation(animation);
    }

    /**
     * Called after settings return OK. It re-reads per-item visibility, redraws every grid and
     * recomputes which sections and pages show.
     */
    private void refreshAllData() {
        notifyAdapterItems(sessionTodayItems, sessionTodayAdapter);
        notifyAdapterItems(sessionYtdItems, sessionYtdAdapter);
        notifyAdapterItems(ipccTodayItems, ipccTodayAdapter);
        notifyAdapterItems(ipccYtdItems, ipccYtdAdapter);
        notifyAdapterItems(robotTodayItems, robotTodayAdapter);
        notifyAdapterItems(robotYtdItems, robotYtdAdapter);
        updateViewsVisibility();
    }

    private void notifyAdapterItems(List<RiseTextItem> items, RiseTextListAdapter adapter) {
        for (RiseTextItem item : items) {
            // A saved preference wins. Without one the item keeps its current visibility rather
            // than reverting to the resource default.
            item.setVisible(AdminPreferences.hasItemVisible(item.getTitle()) ? AdminPreferences.isItemVisible(item.getTitle()) : item.isVisible());
        }
        adapter.notifyDataSetChanged();
    }

    private void setAdaptersAnimating(boolean animating) {
        sessionTodayAdapter.setAnimate(animating);
        sessionYtdAdapter.setAnimate(animating);
        ipccTodayAdapter.setAnimate(animating);
        ipccYtdAdapter.setAnimate(animating);
        robotTodayAdapter.setAnimate(animating);
        robotYtdAdapter.setAnimate(animating);
    }

    /**
     * True for an empty list as well, so a module whose list was never loaded counts as fully
     * hidden.
     */
    private boolean allItemsEmpty(List<RiseTextItem> items) {
        for (RiseTextItem item : items) {
            if (item.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disabled today sessions always turn the chart off. Otherwise a saved preference decides, and
     * failing that the default comes from the session array resource.
     */
    private boolean isTodaySessionChartEnabled() {
        if (!AccountSession.isSessionTodayEnabled()) {
            return false;
        }
        if (AdminPreferences.hasItemVisible("session_today_session_chart")) {
            return AdminPreferences.isItemVisible("session_today_session_chart");
        } else {
            String[] array = getResources().getStringArray(R.array.session);
            // Scans from the last entry, so if the chart key appears more than once the last
            // occurrence's default is used. No match gives false.
            for (int i = array.length - 1; i >= 0; i--) {
                String[] split = array[i].split("#");
                if (split.length == 3) {
                    if (split[1].equals("session_today_session_chart")) {
                        return Boolean.valueOf(split[2]);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Convenience form that passes no rounding mode.
     */
    private void setItemValue(List<RiseTextItem> items, String valueKey, Object value, TextType valueType) {
        setItemValueRounded(items, valueKey, value, valueType, null);
    }

    /**
     * Updates only the first item whose title equals the key, and does nothing when none matches.
     */
    private void setItemValueRounded(List<RiseTextItem> items, String valueKey, Object value, TextType valueType, ConvertType rounding) {
        for (RiseTextItem item : items) {
            if (item.getTitle().equals(valueKey)) {
                // The value is turned into text with String.valueOf, so a null value becomes the
                // text "null" before the rise text parses it with the given type.
                item.update(String.valueOf(value), valueType, rounding);
                break;
            }
        }
    }

    /**
     * Rebuilds out as exactly 24 hourly series, clearing it first. A null status, or hours past
     * the end of getPicked(), get -1 for each value, so the first entry, picked + unpicked,
     * becomes -2.
     */
    public static void fillChartEntries(Context context, QueueStatus status, final List<ChartSeries> out) {
        if (out == null || context == null) {
            return;
        }
        out.clear();
        // One series per hour 0 to 23. The title uses the end hour i + 1, and the subtitle gives
        // the span from i to i + 1.
        for (int i = 0; i < 24; i++) {
            double unpicked = -1;
            double picked = -1;
            double waitQueue = -1;
            ChartEntry[] data = new ChartEntry[3];
            // Only the picked array's length is checked, so the unpick and wait-queue arrays must
            // be at least that long for the same index.
            if (status != null && i < status.getPicked().length) {
                picked = status.getPicked()[i];
                unpicked = status.getUnpick()[i];
                waitQueue = status.getWaitqueue()[i];
            }
            Resources resources = context.getResources();
            // The first entry is the total of picked and unpicked. For example, picked 10 and
            // unpicked 3 give 13, while the second entry shows the 3 alone.
            data[0] = new ChartEntry(resources.getColor(R.color.chart_blue), resources.getString(R.string.pick_up), picked + unpicked);
            data[1] = new ChartEntry(resources.getColor(R.color.chart_green), resources.getString(R.string.queue_out), unpicked);
            data[2] = new ChartEntry(resources.getColor(R.color.chart_gold), resources.getColor(R.color.chart_queue), resources.getString(R.string.wait_queue), waitQueue);
            // Both strings are formatted with the default locale, using hour labels from
            // LineChartView.wrapHour.
            String title = String.format(Locale.getDefault(), resources.getString(R.string.session_chart_tooltip_format), LineChartView.wrapHour(i + 1));
            String subtitle = String.format(Locale.getDefault(), resources.getString(R.string.time_scale),
                LineChartView.wrapHour(i), LineChartView.wrapHour(i + 1));

            out.add(new ChartSeries(title, subtitle, data));
        }
    }
}
