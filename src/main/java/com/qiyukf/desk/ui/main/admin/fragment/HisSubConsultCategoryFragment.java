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
import com.qiyukf.common.util.helper.DisplayUtils;
import com.qiyukf.desk.R;
import com.qiyukf.desk.charting.ChartDataSet;
import com.qiyukf.desk.charting.series.pie.PieData;
import com.qiyukf.desk.charting.series.pie.PieDataSet;
import com.qiyukf.desk.charting.series.pie.SourceStat;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.model.stats.QuestionFeedback;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.main.admin.adapter.HisConsultCategoryAdapter;
import com.qiyukf.desk.ui.main.admin.adapter.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级咨询分类，和一级咨询分类显示一样
 */
public class HisSubConsultCategoryFragment extends SlideUpFragment {

    @ViewInject(R.id.rv_consult_category)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(2131296449)
    private ChartView chartView;
    private HisConsultCategoryAdapter adapter;
    private List<QuestionFeedback.Series> items;
    private RectF chartRect = new RectF();
    /**
     * Handed to the chart in initViews and refilled in place once the sub-series are read.
     */
    private List<SourceStat> pieDataList = new ArrayList<>(10);
    @ViewInject(R.id.ll_data_loading)
    private LinearLayout emptyView;
    @ViewInject(2131296793)
    private LinearLayout contentLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_admin_his_sub_consult_category, container, false);
        // Stays invisible until SlideUpFragment's posted task shows it.
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews creates items and the adapter, which the task posted by loadSubSeries uses.
        initViews();
        loadSubSeries();
    }

    private void loadSubSeries() {
        // Keys are set by HisConsultCategoryFragment.openSubCategory.
        final String parentSerisName = getArguments().getString("serieName");
        if (parentSerisName != null) {
            titleText.setText(parentSerisName);
        }
        // 16 ms, about one frame at 60 Hz. The slide-in task posted in super.onActivityCreated is
        // queued before this one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                items.clear();
                adapter.notifyItemRangeRemoved(0, items.size());
                // The caller stores a List of QuestionFeedback.Series under this key.
                List<QuestionFeedback.Series> subSeries = (List<QuestionFeedback.Series>) getArguments().getSerializable("subSeries");
                items.addAll(subSeries);
                adapter.notifyItemRangeInserted(0, items.size());
                if (items != null) {
                    pieDataList.clear();
                    pieDataList.addAll(QuestionFeedback.toPieDataList(getContext(), subSeries));
                    // An empty pie swaps the content for the empty view; the list itself keeps the
                    // items.
                    if (pieDataList == null || pieDataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Chart data 0 is the pie installed by updateChart.
                    chartView.getChartData(0).playAnimation();
                    //启用高亮选择
                    chartView.getChartData(0).setHighlightEnabled(true);
                }
            }
        }, 16);
    }


    private void initViews() {
        setTitle(R.string.his_consult_category_analyse_detail);
        setBackText(true, false);
        int menuWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10) * 2;
        chartRect.set(0, 0, menuWidth, DisplayUtils.dpToPx(220));
        updateChart(pieDataList);
        // Same visible-row estimate as the parent page: 325dp of fixed UI, 45dp per row, rounded
        // up.
        int maxRowPieCount = (int) Math.ceil(
                (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(180 + 145))
                        / (float) DisplayUtils.dpToPx(45));
        items = new ArrayList<>();
        adapter = new HisConsultCategoryAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ListItemAnimator animator = new ListItemAnimator();
        animator.x(600);
        animator.w(600);
        animator.setVisibleRowCount(maxRowPieCount);
        recyclerView.setItemAnimator(animator);
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);
    }

    private void updateChart(List<SourceStat> pieDataList) {
        //饼图
        PieData pieData = new PieData();
        pieData.setPieDataList(pieDataList);
        pieData.setChartRect(chartRect);

        ChartDataSet dataSet = PieDataSet.create();
        dataSet.setEnabled(true);
        PieDataSet pieDataSet = (PieDataSet) dataSet;
        pieDataSet.setStartAngle(0);
        pieDataSet.setColor(Color.BLUE);
        pieDataSet.setShowLabel(true);
        pieDataSet.setRadius(DisplayUtils.dpToPx(45));
        pieDataSet.setInnerRadiusRatio(0.5f);
        pieData.setDataSet(pieDataSet);
        chartView.setChartData(pieData);
    }

}
