/*
 * Shows an admin the breakdown of session sources as a pie chart and a ranked legend list, for
 * either a preset number of days or a custom date range. onActivityCreated builds the views and
 * the chart, refreshes the date picker, then loads data. Both load paths end in onDataLoaded,
 * which refills the shared pieItems and rankEntries lists and switches between the content, empty
 * and error states. Picking a preset reloads at once. A custom range goes through CalendarActivity
 * with request code 10 and reloads only when the picker accepts the returned intent.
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

import account.AdminPreferences;
import app.annotation.FieldTag;
import app.calendar.ui.DateRangeSelector;
import app.chat.network.StatisticsApi;
import app.http.HttpCallback;
import app.metrics.StatItem;
import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import app.util.DrawableUtil;
import stats.ui.LegendAdapter;
import stats.ui.ListItemAnimator;
import util2.ScreenUtil;
import util2.ToastUtil;
import pie.PieData;
import app.chart.PieItem;
import pie.PieStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticsFragment extends AdminSlideUpFragment implements DateRangeSelector.SelectionListener, View.OnClickListener {
    /**
     * Drawing area for the chart, sized in initViews before setupChart hands it to the pie data.
     */
    private RectF chartBounds = new RectF();
    /**
     * Backing list for the pie slices; onDataLoaded clears and refills this same list instead of
     * replacing it.
     */
    private List<PieItem> pieItems = new ArrayList<>(10);
    /**
     * Rows for the rank list. The adapter is built on this same list, so each change to it is
     * paired with a matching notify call.
     */
    private List<LegendAdapter.LegendItem> rankEntries = new ArrayList<>();
    private PieData pieData;
    private LegendAdapter rankAdapter;
    private DateRangeSelector datePicker;

    @FieldTag(R.id.admin_statistics_title)
    private TextView titleView;

    @FieldTag(R.id.admin_statistics_container)
    private FrameLayout containerLayout;

    @FieldTag(R.id.admin_statistics_chart)
    private ChartView chartView;

    @FieldTag(R.id.admin_statistics_rank_list)
    private RecyclerView rankList;

    @FieldTag(R.id.admin_retry_layout)
    private LinearLayout retryLayout;

    @FieldTag(R.id.admin_error_image)
    private ImageView errorImage;

    @FieldTag(R.id.admin_error_text)
    private TextView errorText;

    @FieldTag(R.id.admin_statistics_content)
    private LinearLayout contentLayout;



    /**
     * 渲染图表
     */
    private void setupChart() {
        // The pie is built once over pieItems and chartBounds; later loads only refill pieItems
        // and call animate, without rebuilding the chart.
        pieData = new PieData();
        pieData.setItems(pieItems);
        pieData.setBounds(chartBounds);
        PieStyle pieStyle = PieStyle.create()
                .setRadius(0.5f)
                .setEnabled(true)
                .setStartAngle(0)
                .setColor(Color.BLUE)
                .setLineWidth(ScreenUtil.dpToPx(45))
                .setFill(true);
        pieData.setStyle(pieStyle);
        chartView.setChart(pieData);
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // A stored preference chooses between a preset number of days and a custom start/end
        // range; both paths report back through onDataLoaded.
        if (!AdminPreferences.isCalendarCustomizeType()) {
            int type = AdminPreferences.getCalendarDays(1);
            loadDays(type);
        } else {
            loadRangeData();
        }
    }

    private void setupDatePicker() {
        datePicker.refresh();
    }

    /**
     * 初始化成员变量
     */
    private void initViews() {
        setBackText(true, false);

        // Chart width is the screen width minus a 10dp margin on each side; the height is fixed at
        // 250dp.
        float width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        float height = ScreenUtil.dpToPx(250);
        chartBounds.set(0, 0, width, height);
        setupChart();

        // Estimates how many list rows fit below the top 325dp in 45dp steps, rounded up. For
        // example, at 2px per dp a 1600px screen gives (1600-650)/90 ≈ 10.6, so 11; the animator
        // uses this as its visible item count.
        int maxItem = (int) Math.ceil((ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(325)) / (float) ScreenUtil.dpToPx(45));


        // The picker starts from the stored day preset and reports choices back through
        // onNormalItemClick and onCustomizeItemClick.
        datePicker = new DateRangeSelector(titleView, containerLayout, false, false, AdminPreferences.getCalendarDays(1), getActivity().findViewById(R.id.module_admin_toolbar_root));
        datePicker.setListener(this);
        retryLayout.setOnClickListener(this);
        rankAdapter = new LegendAdapter(rankEntries);
        rankList.setLayoutManager(new LinearLayoutManager(getContext()));
        rankList.setFocusable(false);

        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddAnimDuration(600);
        animator.setRemoveAnimDuration(600);
        animator.setVisibleItemCount(maxItem);
        rankList.setItemAnimator(animator);
        rankList.setAdapter(rankAdapter);
    }

    /**
     * Code 200 with a non-empty list shows the content; code 200 with a null or empty list shows
     * the empty state; any other code shows the retry state and a toast.
     */
    private void onDataLoaded(int resCode, List<StatItem> stats) {
        if (resCode == 200) {
            if (stats == null || stats.isEmpty()) {
                showState(1);
            } else {
                pieItems.clear();
                // Removal is announced before the clear so that the count is the old number of
                // rows the animator should remove.
                rankAdapter.notifyItemRangeRemoved(0, rankEntries.size());
                rankEntries.clear();
                pieItems.addAll(buildPieItems(getContext(), stats));
                // The total covers every stat, including those merged or left out of the pie, and
                // is the denominator for each row's percentage.
                int total = 0;
                for (StatItem stat : stats) {
                    total += stat.getAmount();
                }
                for (int i = 0; i < stats.size(); ++i) {
                    StatItem entry = stats.get(i);
                    // The percentage is rounded to two decimals through string formatting; for
                    // example, an amount of 30 out of a total of 120 gives 25.00. The fixed locale
                    // keeps the dot separator that Float.valueOf parses.
                    Float proportion = Float.valueOf(String.format(Locale.CHINA, "%.2f", entry.getAmount()*100f / total));
                    // Legend colors follow the row index i in stats, while buildPieItems assigns
                    // colors by slot number after skipping zero amounts.
                    LegendAdapter.LegendItem rankEntry = new LegendAdapter.LegendItem(proportion, DrawableUtil.getColor(i), entry.getFrom(), entry.getAmount());
                    rankEntries.add(rankEntry);
                }
                showState(0);

                // Animation starts on the already-installed chart only after the content has been
                // made visible.
                pieData.animate();
                pieData.setShowLabels(true);
                rankAdapter.notifyItemRangeInserted(0, rankEntries.size());
            }
        } else {
            showState(2);
            ToastUtil.showShortRes(R.string.admin_load_data_error);
        }
    }

    /**
     * Turns stats into at most eleven slices, skipping zero amounts; the loop stops once eleven
     * slices exist. If the stats not yet examined sum above zero, the last slice is replaced by
     * one labelled with the admin_other string, whose value is that slice's value plus the
     * remainder. For example, with 15 non-zero stats, indices 0–10 become slices, n ends at 11,
     * and the sum of indices 11–14 is merged into slice 10.
     */
    public static List<PieItem> buildPieItems(Context context, List<StatItem> stats) {
        List<PieItem> pieItems = new ArrayList<>();

        // n ends at the first index not taken into the chart
        int n;
        for (n = 0; n < stats.size() && pieItems.size() <= 10; ++n) {
            if (stats.get(n).getAmount() == 0) {
                continue;
            }
            pieItems.add(new PieItem(stats.get(n).getAmount(), DrawableUtil.getColor(pieItems.size()), stats.get(n).getFrom()));
        }

        // n stays below stats.size() only when the loop stopped on the slice limit; otherwise it
        // runs to the end of the list.
        if (n < stats.size()) {
            int m = 0;
            for (int i = n; i < stats.size(); ++i) {
                m += stats.get(i).getAmount();
            }
            if (m > 0) {
                PieItem prev = pieItems.get(pieItems.size() - 1);
                PieItem other = new PieItem(prev.getProportion() + m, DrawableUtil.getColor(pieItems.size()),
                        context.getString(R.string.admin_other));
                pieItems.set(pieItems.size() - 1, other);
            }
        }
        return pieItems;
    }

    /**
     * State 0 shows the content. State 1 shows the no-result image and text. State 2 shows the
     * network error, and tapping its image or text reloads. The retry layout is visible in every
     * state except 0.
     */
    private void showState(int state) {
        contentLayout.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(state == 0 ? View.GONE : View.VISIBLE);

        if (state == 1) {
            errorImage.setImageResource(R.drawable.ysf_img_no_result);
            errorText.setText(R.string.admin_no_result);
        } else if (state == 2) {
            errorImage.setImageResource(R.drawable.ysf_network_error_icon);
            errorText.setText(R.string.admin_network_error_retry);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            };
            errorImage.setOnClickListener(listener);
            errorText.setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.admin_statistics);
        initViews();
        setupDatePicker();
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the one onCustomizeItemClick passes to CalendarActivity; data reloads
        // only when the picker accepts the returned range.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 10:
                if (datePicker.restoreFromIntent(data)) {
                    loadData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.retryLayout:
                loadData();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_fragment_statistics, container, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onCustomizeItemClick() {
        CalendarActivity.start(this, 10);
    }

    @Override
    public void onNormalItemClick(int position) {
        // position is not used; loadData works from the stored preferences.
        loadData();
    }

    public void loadRangeData() {
        long afterOfStart = AdminPreferences.getCalendarStartDay();
        long beforeOfEnd = AdminPreferences.getCalendarEndDay();
        // Extends the end by one day minus one millisecond (86,400,000 − 1 ms), so an end stored
        // as the start of a day covers that whole day.
        StatisticsApi.fetchSessionSource(afterOfStart, beforeOfEnd + 86400000L - 1L, new HttpCallback<List<StatItem>>() {
            @Override
            public void onResult(int resCode, List<StatItem> result) {
                onDataLoaded(resCode, result);
            }
        });
    }

    public void loadDays(int days) {
        // Only the day count is sent; the result goes through the same onDataLoaded path as a
        // range query.
        StatisticsApi.fetchSessionSourceForPeriod(days, new HttpCallback<List<StatItem>>() {
            @Override
            public void onResult(int resCode, List<StatItem> result) {
                onDataLoaded(resCode, result);
            }
        });
    }
}
