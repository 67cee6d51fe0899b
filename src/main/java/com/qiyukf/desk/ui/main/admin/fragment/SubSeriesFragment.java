/*
 * Shows a pie chart and a change-rate list for the sub-series passed in the fragment arguments.
 * onActivityCreated builds the chart and the list first. loadData then sets the title from the
 * arguments and, after a 16 ms delay, refills the list and the pie data from the "subSeries"
 * argument. An empty pie result swaps the content for the empty layout; otherwise the chart
 * animates with labels.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.FieldTag;
import app.metrics.SeriesCollection;
import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;
import stats.ui.ChangeRateAdapter;
import stats.ui.ListItemAnimator;
import util2.ScreenUtil;
import pie.PieData;
import app.chart.PieItem;
import pie.PieStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 子系列 Fragment
 */
public class SubSeriesFragment extends AdminSlideUpFragment {

    /**
     * Drawing area for the chart, set in initViews before renderChart uses it.
     */
    private RectF chartBounds = new RectF();
    // 饼图需要的数据
    private List<PieItem> pieDataList = new ArrayList<>(10);

    @FieldTag(R.id.admin_subseries_chart)
    private ChartView chartView;

    @FieldTag(R.id.leave_message_more_detail_category_text)
    private TextView titleView;

    @FieldTag(R.id.admin_subseries_content)
    private LinearLayout contentLayout;

    @FieldTag(R.id.admin_retry_layout)
    private LinearLayout emptyLayout;

    @FieldTag(R.id.admin_subseries_list)
    private RecyclerView seriesList;

    private ChangeRateAdapter seriesAdapter;      // 系列适配器

    /**
     * Backing list for seriesAdapter; it is created in initViews and only refilled afterwards.
     */
    private List<SeriesCollection.SeriesItem> subItems;



    /**
     * 渲染图表函数
     */
    private void renderChart(List<PieItem> kpiDataList) {
        // The new PieData is given pieDataList, which loadData later clears and refills before
        // animating this chart.
        PieData data = new PieData();
        data.setItems(kpiDataList);
        data.setBounds(chartBounds);
        PieStyle style = PieStyle.create()
                .setEnabled(true)
                .setStartAngle(0)
                .setColor(Color.BLUE)
                .setFill(true)
                .setLineWidth(ScreenUtil.dpToPx(45))
                .setRadius(0.5f);
        data.setStyle(style);
        chartView.setChart(data);
    }

    /**
     * 数据加载和展示
     */
    private void loadData() {
        // The arguments must be set, since getArguments() is dereferenced directly. The
        // "subSeries" entry must hold a list, because addAll throws on null.
        String serieName = getArguments().getString("serieName");

        if (serieName != null) {
            titleView.setText(serieName);
        }
        // Work is deferred by 16 ms, about one frame at 60 Hz, through the handler the fragment
        // inherits.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                subItems.clear();
                seriesAdapter.notifyItemRangeRemoved(0, subItems.size() );
                List<SeriesCollection.SeriesItem> tmpSeriesItems = (List<SeriesCollection.SeriesItem>) getArguments().getSerializable("subSeries");
                subItems.addAll(tmpSeriesItems);
                seriesAdapter.notifyItemRangeInserted(0, subItems.size());
                if (subItems != null) {
                    pieDataList.clear();
                    // Pie slices come from SeriesCollection.toPieDataList over the same items
                    // shown in the list.
                    pieDataList.addAll(SeriesCollection.toPieDataList(getContext(), tmpSeriesItems));
                    // With no slices, the content is hidden in favour of the empty layout;
                    // otherwise the cast assumes chart 0 is the PieData that renderChart
                    // installed.
                    if (pieDataList == null || pieDataList.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        ((PieData) chartView.getChart(0)).animate();
                        ((PieData) chartView.getChart(0)).setShowLabels(true);
                    }
                }
            }
        }, 16);
    }

    private void initViews() {
        setTitle(R.string.admin_title_subseries);
        setBackText(true, false);
        // Width leaves 10dp on each side; the height is a fixed 220dp.
        float width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        float height = ScreenUtil.dpToPx(220);
        chartBounds.set(0, 0, width, height);
        renderChart(pieDataList);

        // Visible-row estimate for the animator: the space below 325dp divided into 45dp steps and
        // rounded up.
        int maxItem = (int) Math.ceil((ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(325)) / (float) ScreenUtil.dpToPx(45));
        subItems = new ArrayList<>();
        seriesAdapter = new ChangeRateAdapter(getContext(), subItems);
        seriesList.setLayoutManager(new LinearLayoutManager(getContext()));
        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddAnimDuration(600);
        animator.setRemoveAnimDuration(600);
        animator.setVisibleItemCount(maxItem);
        seriesList.setItemAnimator(animator);
        seriesList.setFocusable(false);
        seriesList.setAdapter(seriesAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because it creates subItems and seriesAdapter, which the
        // deferred task in loadData uses.
        initViews();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_fragment_subseries, container, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
