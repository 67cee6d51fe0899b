/*
 * Shows where visitor sessions came from over a chosen period, as a pie chart plus a legend list
 * with percentages. On activity creation it builds the chart and list, refreshes the date-range
 * tabs, then fetches data either for a custom start and end day or for a preset period held in
 * AdminPreferences. Both fetch paths end in onSourceLoaded, which refills the shared sourceList
 * (given to the chart) and adapterItems (given to the legend adapter) and switches between the
 * content, empty and error views. Tab clicks, the retry view and an OK result from the calendar
 * screen under request code 10 each call refreshData again.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableUtil;
import com.qiyukf.common.util.inject.ViewInject;
import util2.ScreenUtil;
import util2.ToastUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import pie.PieData;
import pie.PieStyle;
import app.chart.PieItem;
import app.http.HttpCallback;
import app.metrics.StatItem;
import app.chat.network.StatisticsApi;
import account.AdminPreferences;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import app.calendar.ui.DateRangeSelector;
import stats.ui.ListItemAnimator;
import stats.ui.LegendAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HisVisitorSourceFragment extends SlideUpFragment implements DateRangeSelector.SelectionListener, View.OnClickListener {

    @ViewInject(R.id.admin_statistics_container)
    private FrameLayout contentLayout;

    @ViewInject(R.id.admin_statistics_content)
    private LinearLayout dataLayout;

    @ViewInject(R.id.admin_retry_layout)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.admin_error_image)
    private ImageView statusIcon;

    @ViewInject(R.id.admin_error_text)
    private TextView statusText;

    @ViewInject(R.id.admin_statistics_chart)
    private ChartView chartView;

    @ViewInject(R.id.admin_statistics_rank_list)
    private RecyclerView recyclerView;

    @ViewInject(R.id.admin_statistics_title)
    private TextView titleView;

    private DateRangeSelector tabController;
    private PieData pieData;

    private List<PieItem> sourceList = new ArrayList<>(10);
    private List<LegendAdapter.LegendItem> adapterItems = new ArrayList<>();
    private LegendAdapter adapter;

    private RectF chartRect = new RectF();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_fragment_statistics, container, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.admin_statistics);
        // initViews must run first: it creates tabController, adapter and pieData, which
        // loadTabData and the later network callback use.
        initViews();
        loadTabData();
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A custom range is fetched by explicit start and end days; otherwise the preset period
        // from getCalendarDays(1) is passed as the query type.
        if (AdminPreferences.isCalendarCustomizeType()) {
            loadByDateRange();
        } else {
            loadByType(AdminPreferences.getCalendarDays(1));
        }
    }

    private void loadTabData() {
        tabController.refresh();
    }

    private void initViews() {
        // 配置 top bar
        setBackText(true, false);

        // 初始化饼状图表
        float boundWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        float boundHeight = ScreenUtil.dpToPx(250);
        // chartRect spans the screen width minus 10dp on each side and is 250dp high; it has to be
        // set before initChart hands it to pieData as the bounds.
        chartRect.set(0, 0, boundWidth, boundHeight);

        initChart();
        // 根据屏幕剩余高度来确定页面最大可显示的来源个数
        int maxItemCount = (int) Math.ceil((ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(325)) / (float) ScreenUtil.dpToPx(45));

        // 初始化 tabtitle
        tabController = new DateRangeSelector(titleView, contentLayout, false, false, 1, getActivity().findViewById(R.id.module_admin_toolbar_root));
        tabController.setListener(this);

        // 初始化缺省页面
        emptyLayout.setOnClickListener(this);

        // 初始化 adapter
        adapter = new LegendAdapter(adapterItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setFocusable(false);
        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddAnimDuration(600);
        animator.setRemoveAnimDuration(600);
        // maxItemCount is the screen height left after 325dp, divided by 45dp rows and rounded up
        // so a partly visible row counts. Example: a 1920px screen at 3px per dp gives (1920 -
        // 975) / 135 = 7.
        animator.setVisibleItemCount(maxItemCount);
        // The 600ms add and remove animations play when onSourceLoaded reports the whole list as
        // removed and then inserted.
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
    }

    private void initChart() {
        pieData = new PieData();
        // onSourceLoaded refills this same list object in place and then calls pieData.refresh(),
        // so sourceList must not be reassigned.
        pieData.setItems(sourceList);
        pieData.setBounds(chartRect);
        PieStyle dataSet = PieStyle.create();
        dataSet.setRadius(0.5f);
        pieData.setShowLabels(true);
        dataSet.setFill(true);
        dataSet.setColor(Color.BLUE);
        dataSet.setLineWidth(ScreenUtil.dpToPx(45));
        dataSet.setEnabled(true);
        pieData.setStyle(dataSet);
        chartView.setChart(pieData);
    }

    /**
     * 通过时间段查询
     */
    public void loadByDateRange() {
        // 结束时间取到结束日期当天的最后一毫秒
        StatisticsApi.fetchSessionSource(AdminPreferences.getCalendarStartDay(), AdminPreferences.getCalendarEndDay() + 86400000L - 1, new HttpCallback<List<StatItem>>() {
            // Any response, success or not, is handled by onSourceLoaded.
            @Override
            public void onResult(int code, List<StatItem> items) {
                onSourceLoaded(code, items);
            }
        });
    }

    /**
     * 通过 type 查询
     *
     * @param type 查询类型
     */
    public void loadByType(int type) {
        StatisticsApi.fetchSessionSourceForPeriod(type, new HttpCallback<List<StatItem>>() {
            @Override
            public void onResult(int code, List<StatItem> items) {
                onSourceLoaded(code, items);
            }
        });
    }

    /**
     * 从服务器拿到数据后更新界面
     *
     * @param code  返回码，200表示成功
     * @param items 拉取到的数据
     */
    private void onSourceLoaded(int code, List<StatItem> items) {
        if (code == 200) {
            if (items != null && !items.isEmpty()) {
                // 计算比例
                sourceList.clear();
                // The removal is reported with the old size before adapterItems is cleared;
                // clearing first would report zero removed rows.
                adapter.notifyItemRangeRemoved(0, adapterItems.size());
                adapterItems.clear();
                sourceList.addAll(HisVisitorSourceFragment.buildSourceList(getContext(), items));
                // The total covers every item, including those with zero amounts and those merged
                // into the chart's "other" slice, so the legend's percentages are shares of all
                // sessions.
                int totalAmount = 0;
                for (StatItem item : items) {
                    totalAmount += item.getAmount();
                }
                for (int i = 0; i < items.size(); i++) {
                    StatItem item = items.get(i);
                    // The percentage is rounded to two places by formatting. Locale.CHINA gives a
                    // '.' decimal point, which Float.valueOf can parse. Example: 1 of 3 gives
                    // 33.333…, then "33.33", then 33.33.
                    Float proportion = Float.valueOf(String.format(Locale.CHINA, "%.2f", (item.getAmount() * 100f) / totalAmount));
                    // The legend keeps one row per item in server order, colored by its position
                    // i, whereas the chart skips zero amounts and caps its slices.
                    LegendAdapter.LegendItem ss = new LegendAdapter.LegendItem(proportion, DrawableUtil.getColor(i), item.getFrom(), item.getAmount());
                    adapterItems.add(ss);
                }
                showStatus(0);
                pieData.refresh();
                // Data, chart and legend are shown and the chart redrawn before the legend rows
                // are inserted.
                pieData.setAnimationEnabled(true);
                adapter.notifyItemRangeInserted(0, adapterItems.size());
            } else {
                // A 200 response with a null or empty list shows the no-result view; any other
                // code shows the network-error view and a toast.
                showStatus(1);
            }
        } else {
            showStatus(2);
            ToastUtil.showShortRes(R.string.admin_load_data_error);
        }
    }

    /**
     * 构造用于 ChartData 的数组（组件限制饼状图中块的最大数目）
     *
     * @param ctx   用于获取"其他"分组的名称
     * @param items 原始数据
     * @return PieItem 数组
     */
    public static List<PieItem> buildSourceList(Context ctx, List<StatItem> items) {
        // Zero amounts are skipped. The loop stops once 11 slices exist. If any items are
        // left, their amounts plus the last slice's value become one "other" slice in its place.
        // Example: 15 non-zero items give slices for items 0 to 9 and an "other" slice for items
        // 10 to 14.
        List<PieItem> sourceList = new ArrayList<>();
        int amount = 0;
        int i = 0;
        // The size check runs before each item, so the loop adds up to 11 slices and leaves i on
        // the first item not yet looked at.
        for (; i < items.size() && sourceList.size() <= 10; i++) {
            if (items.get(i).getAmount() != 0) {
                sourceList.add(new PieItem(items.get(i).getAmount(), DrawableUtil.getColor(sourceList.size()), items.get(i).getFrom()));
            }
        }
        if (i < items.size()) {
            while (i < items.size()) {
                amount += items.get(i).getAmount();
                i++;
            }
            // If the leftover items sum to zero, no "other" slice is made and all 11 slices stay.
            if (amount > 0) {
                PieItem s = sourceList.get(sourceList.size() - 1);
                // The merged slice takes the replaced slice's getProportion() value plus the
                // leftovers, and a color at index 11, not the index-10 color of the slice it
                // replaces.
                PieItem news = new PieItem(amount + s.getProportion(), DrawableUtil.getColor(sourceList.size()), ctx.getString(R.string.admin_other));
                sourceList.set(sourceList.size() - 1, news);
            }
        }
        return sourceList;
    }

    /**
     * 设置描述信息界面的 <br/>
     *
     * @param status 0：正常显示  1：无数据  2：加载失败
     */
    private void showStatus(int status) {
        // Only status 0 shows the data layout; any other value shows the empty layout instead.
        dataLayout.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        if (status == 1) { // 无数据
            statusIcon.setImageResource(R.drawable.ysf_img_no_result);
            statusText.setText(R.string.admin_no_result);
        } else if (status == 2) { // 加载失败
            statusIcon.setImageResource(R.drawable.ysf_network_error_icon);
            statusText.setText(R.string.admin_network_error_retry);
            // Besides the empty layout's own click handling in onClick, the icon and text get
            // their own retry listener on each failure.
            View.OnClickListener retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            };
            statusIcon.setOnClickListener(retryListener);
            statusText.setOnClickListener(retryListener);
        }
    }

    @Override
    public void onNormalItemClick(int type) {
        // The type argument is not used; refreshData reads the period from AdminPreferences again.
        refreshData();
    }

    @Override
    public void onCustomizeItemClick() {
        // Request code 10 is the one onActivityResult handles.
        CalendarActivity.start(this, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // Data is reloaded only for an OK result whose intent restoreFromIntent
                    // accepts; a cancelled or rejected selection leaves the current data in place.
                    if (tabController.restoreFromIntent(data)) {
                        refreshData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry layout has this fragment set as its click listener, in initViews.
        if (view.getId() == R.id.admin_retry_layout) {
            refreshData();
        }
    }
}
