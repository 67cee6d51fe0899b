/*
 * Nested slide-up page listing the sub-categories of one consultation category, with the same pie
 * chart and animated list as HisConsultCategoryFragment. Its arguments must carry the parent name
 * under serieName and the sub-series list under subSeries, as openSubCategory puts them. initViews
 * builds the empty list, the adapter and chart 0. loadSubSeries then shows the parent name and, in
 * a delayed task, fills the list and pie data from the arguments, switching to the retry layout
 * when the pie list is empty.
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

import com.qiyukf.common.util.inject.ViewInject;
import util2.ScreenUtil;
import com.qiyukf.desk.R;
import pie.PieData;
import app.chart.PieItem;
import pie.PieStyle;
import com.qiyukf.desk.chart.view.ChartView;
import app.metrics.SeriesCollection;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import stats.ui.ChangeRateAdapter;
import stats.ui.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级咨询分类，和一级咨询分类显示一样
 */
public class HisSubConsultCategoryFragment extends SlideUpFragment {

    @ViewInject(R.id.admin_subseries_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.leave_message_more_detail_category_text)
    private TextView titleText;

    @ViewInject(R.id.admin_subseries_chart)
    private ChartView chartView;
    private ChangeRateAdapter adapter;
    private List<SeriesCollection.SeriesItem> items;
    private RectF chartRect = new RectF();
    /**
     * Given to the chart in updateChart; loadSubSeries refills this same instance before
     * refreshing chart 0.
     */
    private List<PieItem> pieDataList = new ArrayList<>(10);
    @ViewInject(R.id.admin_retry_layout)
    private LinearLayout emptyView;
    @ViewInject(R.id.admin_subseries_content)
    private LinearLayout contentLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated INVISIBLE; the task posted by SlideUpFragment makes it visible when the
        // slide-in starts.
        View v = inflater.inflate(R.layout.admin_fragment_subseries, container, false);
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: it creates items, the adapter and chart 0, which the delayed
        // task uses.
        initViews();
        loadSubSeries();
    }

    private void loadSubSeries() {
        final String parentSerisName = getArguments().getString("serieName");
        if (parentSerisName != null) {
            // The parent name goes into the page's own text view; the bar title is set separately
            // in initViews.
            titleText.setText(parentSerisName);
        }
        // Posted with a 16 ms delay, so it runs after onActivityCreated returns and after the
        // superclass's undelayed slide-in task on the same handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                items.clear();
                adapter.notifyItemRangeRemoved(0, items.size());
                List<SeriesCollection.SeriesItem> subSeries = (List<SeriesCollection.SeriesItem>) getArguments().getSerializable("subSeries");
                items.addAll(subSeries);
                adapter.notifyItemRangeInserted(0, items.size());
                if (items != null) {
                    pieDataList.clear();
                    pieDataList.addAll(SeriesCollection.toPieDataList(getContext(), subSeries));
                    // An empty pie list replaces the content with the retry layout and skips the
                    // chart refresh.
                    if (pieDataList == null || pieDataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        return;
                    }
                    chartView.getChart(0).refresh();
                    //启用高亮选择
                    chartView.getChart(0).setAnimationEnabled(true);
                }
            }
        }, 16);
    }


    private void initViews() {
        setTitle(R.string.admin_title_subseries);
        setBackText(true, false);
        // Same sizing as the parent page: the chart is the screen width minus 10 dp per side and
        // 220 dp high, and the row estimate is the screen height minus 325 dp, over 45 dp, rounded
        // up.
        int menuWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        chartRect.set(0, 0, menuWidth, ScreenUtil.dpToPx(220));
        updateChart(pieDataList);
        int maxRowPieCount = (int) Math.ceil(
                (ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(180 + 145))
                        / (float) ScreenUtil.dpToPx(45));
        items = new ArrayList<>();
        adapter = new ChangeRateAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddAnimDuration(600);
        animator.setRemoveAnimDuration(600);
        animator.setVisibleItemCount(maxRowPieCount);
        recyclerView.setItemAnimator(animator);
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same pie setup as the parent page; it is called once, so this pie is chart 0.
     */
    private void updateChart(List<PieItem> pieDataList) {
        //饼图
        PieData pieData = new PieData();
        pieData.setItems(pieDataList);
        pieData.setBounds(chartRect);

        PieStyle pieDataSet = PieStyle.create();
        pieDataSet.setEnabled(true);
        pieDataSet.setStartAngle(0);
        pieDataSet.setColor(Color.BLUE);
        pieData.setShowLabels(true);
        pieDataSet.setLineWidth(ScreenUtil.dpToPx(45));
        pieDataSet.setRadius(0.5f);
        pieData.setStyle(pieDataSet);
        chartView.addChart(pieData);
    }

}
