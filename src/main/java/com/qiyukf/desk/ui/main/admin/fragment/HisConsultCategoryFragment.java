/*
 * Slide-up page that shows the consultation-category breakdown of history data as a pie chart and
 * a list. After the views are set up, the date-range menu is refreshed and data is fetched, either
 * for a custom start and end or for a number of days, as AdminPreferences says. handleDataResult
 * then fills the pie list and the list data and switches between content, empty and failed states.
 * Tapping a row that has sub-series slides HisSubConsultCategoryFragment up inside this page, so
 * the class is both a slide-up page and the host of its own nested page. Choosing a custom range
 * opens CalendarActivity with request 10 and reloads when it returns OK.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.common.util.inject.ViewInject;
import util2.ScreenUtil;
import util2.ToastUtil;
import com.qiyukf.desk.R;
import pie.PieData;
import app.chart.PieItem;
import pie.PieStyle;
import com.qiyukf.desk.chart.view.ChartView;
import account.AdminPreferences;
import app.http.HttpCallback;
import app.metrics.SeriesCollection;
import app.chat.network.StatisticsApi;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;
import app.calendar.ui.DateRangeSelector;
import stats.ui.ChangeRateAdapter;
import stats.ui.ListItemAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询分类
 */
public class HisConsultCategoryFragment extends SlideUpFragment implements DateRangeSelector.SelectionListener, View.OnClickListener, SlideUpHost {

    @ViewInject(R.id.admin_content_container)
    private FrameLayout contentContainer;
    @ViewInject(R.id.sv_content_container)
    private LinearLayout svContentContainer;
    @ViewInject(R.id.cont_data_loading)
    private LinearLayout llDataLoading;
    @ViewInject(R.id.iv_data_loading)
    private ImageView ivDataLoading;
    @ViewInject(R.id.tv_data_loading)
    private TextView tvDataLoading;
    @ViewInject(R.id.tv_calendar)
    private TextView tvCalendar;

    @ViewInject(R.id.cv_consult_category)
    private ChartView cvConsultCategory;
    @ViewInject(R.id.rv_consult_category)
    private RecyclerView rvConsultCategory;
    /**
     * Backed by data, which holds a copy of questionFeedback's entry list after each successful
     * load, so a row index is also an entry index.
     */
    private ChangeRateAdapter hisConsultCategoryAdapter;
    @ViewInject(R.id.his_sub_fragment_container)
    private ViewGroup hisSubFragmentContainer;

    /**
     * Chart bounds, filled in initViews before updateChart gives them to the pie.
     */
    private RectF chartRect = new RectF();

    private DateRangeSelector menuHelper;

    private List<SeriesCollection.SeriesItem> data = new ArrayList<>();

    /**
     * Replaced by each successful response; row clicks read names and sub-series from it.
     */
    private SeriesCollection questionFeedback = new SeriesCollection();

    //需要更新的饼图数据，用于更新图表，不关联adapter
    private List<PieItem> seriesPieDataList = new ArrayList<>(10);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qiyukf_desk_ui_admin_from_bottom_history, container, false);
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        refreshMenu();
        // initViews must run first: it creates menuHelper, which refreshMenu uses, and chart 0,
        // which a data result refreshes.
        loadConsultData();
    }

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
        // 45dp label room with radius 0.5, as HistoryDataFragment draws it.
        pieDataSet.setLineWidth(ScreenUtil.dpToPx(45));
        pieDataSet.setRadius(0.5f);
        pieData.setStyle(pieDataSet);
        // Called once, from initViews, so this pie is chart 0 for every later refresh.
        cvConsultCategory.addChart(pieData);
    }

    /**
     * 加载数据
     */
    private void loadConsultData() {
        // A custom range uses the stored start and end days; otherwise the stored day count, 1
        // when unset, is sent.
        if (AdminPreferences.isCalendarCustomizeType()) {
            fetchTodayData();
        } else {
            int days = AdminPreferences.getCalendarDays(1);
            fetchDataByDays(days);
        }
    }

    private void fetchTodayData() {
        long startTime = AdminPreferences.getCalendarStartDay();
        // 86400000 ms is one day, so the end bound becomes one millisecond before the same time on
        // the next day; an end day stored as midnight then covers that whole day.
        long endTime = AdminPreferences.getCalendarEndDay() + 86400000L - 1;
        StatisticsApi.fetchQuestionFeedback(startTime, endTime, new HttpCallback<SeriesCollection>() {
            @Override
            public void onResult(int code, SeriesCollection response) {
                handleDataResult(code, response);
            }
        });
    }

    private void fetchDataByDays(int byDays) {

        StatisticsApi.fetchQuestionFeedbackForPeriod(byDays, new HttpCallback<SeriesCollection>() {
            @Override
            public void onResult(int code, SeriesCollection response) {
                handleDataResult(code, response);
            }
        });
    }

    private void refreshMenu() {
        menuHelper.refresh();
    }

    private void initViews() {
        setTitle(R.string.qiyukf_desk_ui_my_his_data);
        setBackText(true, false);
        // The chart is as wide as the screen minus 10 dp on each side, and 220 dp high.
        int menuWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2;
        chartRect.set(0, 0, menuWidth, ScreenUtil.dpToPx(220));

        // Visible-row estimate for the list animator: screen height minus 325 dp, divided by 45 dp
        // per row, rounded up. For example, a 2340 px screen with 975 px and 135 px from dpToPx
        // gives ceil(1365 / 135) = 11.
        int maxRowPieCount = (int) Math.ceil(
                (ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(180 + 145))
                        / (float) ScreenUtil.dpToPx(45));

        // Built on the still-empty seriesPieDataList; handleDataResult later refills that same
        // list instance and refreshes the chart instead of adding a new one.
        updateChart(seriesPieDataList);

        hisConsultCategoryAdapter = new ChangeRateAdapter(getContext(), data);
        hisConsultCategoryAdapter.setOnItemClickListener(new ChangeRateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // A row opens a nested page only when its entry has a name and a non-empty
                // sub-series.
                if (questionFeedback == null || questionFeedback.getEntryList() == null) {
                    return;
                }

                String parentSeriesName = questionFeedback.getEntryList().get(index).getName();
                if (questionFeedback.getEntryList().get(index).getSubSeries() == null) {
                    return;
                }
                List<SeriesCollection.SeriesItem> subSeries = questionFeedback.getEntryList().get(index).getSubSeries();
                if (parentSeriesName == null || subSeries == null || subSeries.size() == 0) {
                    return;
                }
                openSubCategory(parentSeriesName, (Serializable) subSeries);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvConsultCategory.setLayoutManager(layoutManager);
        rvConsultCategory.setFocusable(false);
        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddAnimDuration(600);
        animator.setRemoveAnimDuration(600);
        animator.setVisibleItemCount(maxRowPieCount);
        rvConsultCategory.setItemAnimator(animator);
        rvConsultCategory.setAdapter(hisConsultCategoryAdapter);

        // The menu needs the activity's slide_up_top view, so this can only run once the activity
        // exists; this fragment receives the menu's item clicks.
        menuHelper = new DateRangeSelector(tvCalendar, contentContainer, false,
                false, 1, getActivity().findViewById(R.id.slide_up_top));
        menuHelper.setListener(this);

        // Tapping the empty or failed panel starts a new load.
        llDataLoading.setOnClickListener(this);
    }

    private void handleDataResult(int code, SeriesCollection response) {
        //数据加载成功
        if (code == 200) {
            if (response != null) {
                this.questionFeedback = response;

                List<PieItem> pieDataList = SeriesCollection.toPieDataList(getContext(), questionFeedback.getEntryList());
                if (pieDataList == null || pieDataList.isEmpty()) {
                    showLoadState(1);
                    return;
                }
                //首先将需要更新相关UI数据更新
                this.seriesPieDataList.clear();
                this.seriesPieDataList.addAll(pieDataList);
                //清除原来的数据，刷新adapter
                hisConsultCategoryAdapter.notifyItemRangeRemoved(0, data.size());
                data.clear();
                data.addAll(questionFeedback.getEntryList());

                showLoadState(0);

                hisConsultCategoryAdapter.notifyItemRangeInserted(0, data.size());

                // Redraws the chart built in initViews from the refilled seriesPieDataList.
                cvConsultCategory.getChart(0).refresh();
                //启用高亮选择
                cvConsultCategory.getChart(0).setAnimationEnabled(true);

                onDataRendered();
            } else {
                showLoadState(1);
            }

        } else {
            //加载失败
            showLoadState(2);
            ToastUtil.showShortRes(R.string.qiyukf_desk_ui_stats_data_failed);
        }
    }

    private void openSubCategory(String parentSeriesName, Serializable subSeries) {
        Bundle bundle = new Bundle();
        // These keys must match the ones HisSubConsultCategoryFragment.loadSubSeries reads back.
        bundle.putSerializable("subSeries", subSeries);
        bundle.putString("serieName", parentSeriesName);
        HisSubConsultCategoryFragment medalFragment = new HisSubConsultCategoryFragment();
        medalFragment.setArguments(bundle);
        // Uses this page's own slideUp, so the nested page goes into his_sub_fragment_container
        // rather than the admin screen's container.
        slideUp(medalFragment);
    }

    /**
     * 0 shows the content and hides the panel; 1 and 2 hide the content and show the panel. 1 adds
     * the empty image and text. 2 adds the retry image and network-error text, and both of those
     * reload the data when tapped.
     */
    private void showLoadState(int state) {
        svContentContainer.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        llDataLoading.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        if (state == 1) {
            ivDataLoading.setImageResource(R.drawable.qiyukf_desk_ui_empty_hollow);
            tvDataLoading.setText(R.string.qiyukf_desk_ui_stats_data_empty);
        } else if (state == 2) {
            ivDataLoading.setImageResource(R.drawable.qiyukf_desk_ui_failed_retry);

            tvDataLoading.setText(R.string.qiyukf_desk_ui_stats_network_error);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConsultData();
                }
            };
            ivDataLoading.setOnClickListener(clickListener);
            tvDataLoading.setOnClickListener(clickListener);
        }
    }

    private void onDataRendered() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 10 is the request code passed to CalendarActivity.start in onCustomizeItemClick; data is
        // reloaded only when the menu accepts the returned range.
        if (requestCode == 10) {
            if (menuHelper.restoreFromIntent(data)) {
                loadConsultData();
            }
        }
    }

    @Override
    public void onCustomizeItemClick() {
        CalendarActivity.start(this, 10);
    }

    @Override
    public void onNormalItemClick(int dateRangeType) {
        // loadConsultData reads the range from AdminPreferences rather than from dateRangeType.
        loadConsultData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cont_data_loading) {
            loadConsultData();
        }
    }

    @Override
    public void slideUp(SlideUpFragment fragment) {
        // The card background is set before the nested page is added and cleared again in
        // slideDown.
        hisSubFragmentContainer.setBackgroundResource(R.drawable.admin_card_top_bg);
        SlideUpHelper.slideUp(getFragmentManager(), fragment, hisSubFragmentContainer, this);
    }

    @Override
    public void slideDown() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.his_sub_fragment_container);
        // There is nothing to close when the nested page is not showing.
        if (!SlideUpHelper.isSlideUpShowing(fragment, hisSubFragmentContainer)) {
            return;
        }

        // The nested page sets its own title in its initViews, so the history title is put back
        // here.
        setTitle(R.string.qiyukf_desk_ui_my_his_data);
        hisSubFragmentContainer.setBackgroundColor(Color.TRANSPARENT);


        SlideUpHelper.slideDown(getFragmentManager(), fragment, hisSubFragmentContainer);
    }
}
