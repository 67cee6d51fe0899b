/*
 * Shows question-feedback statistics as a pie chart and an animated category list for a date range
 * chosen through DateRangeSelector. loadFeedback uses either a preset day count or a custom start
 * and end day from AdminPreferences. Both requests end in onFeedbackLoaded, which refills the
 * shared pie and list data in place and switches between content, empty and error states. Tapping
 * a category that has sub-series opens SubSeriesFragment in this fragment's own inner container
 * via slideUp, and slideDown removes it. onActivityCreated must run initViews before loadFeedback,
 * because results use the adapter and chart that initViews builds.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AdminPreferences;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.FieldTag;

import app.calendar.ui.DateRangeSelector;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;
import com.qiyukf.desk.ui.main.admin.activity.CalendarActivity;

import app.http.HttpCallback;

import app.metrics.SeriesCollection;

import app.chat.network.StatisticsApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pie.PieData;
import app.chart.PieItem;
import pie.PieStyle;

import stats.ui.ChangeRateAdapter;
import stats.ui.ListItemAnimator;

import util2.ScreenUtil;
import util2.ToastUtil;

public class HistoryDataFragment extends AdminSlideUpFragment implements DateRangeSelector.SelectionListener, View.OnClickListener, SlideListener {

    @FieldTag(R.id.admin_content_container)
    private FrameLayout contentContainer;

    @FieldTag(R.id.cont_data_loading)
    private LinearLayout llDataLoading;

    @FieldTag(R.id.cv_consult_category)
    private ChartView cvConsultCategory;

    @FieldTag(R.id.iv_data_loading)
    private ImageView ivDataLoading;

    @FieldTag(R.id.rv_consult_category)
    private RecyclerView rvConsultCategory;

    @FieldTag(R.id.tv_calendar)
    private TextView tvCalendar;

    @FieldTag(R.id.tv_data_loading)
    private TextView tvDataLoading;

    @FieldTag(R.id.sv_content_container)
    private LinearLayout svContentContainer;

    @FieldTag(R.id.his_sub_fragment_container)
    private ViewGroup hisSubFragmentContainer;
    private ChangeRateAdapter hisConsultCategoryAdapter;
    private DateRangeSelector menuHelper;
    /**
     * Filled in initViews before buildPieChart passes it to the pie as its bounds.
     */
    private RectF chartRect = new RectF();
    /**
     * Adapter backing list. It is cleared and refilled in place, so the adapter keeps the same
     * reference.
     */
    private List<SeriesCollection.SeriesItem> data = new ArrayList();
    /**
     * The last successful result. List clicks index into its entry list, which holds the same
     * entries as data after a load.
     */
    private SeriesCollection questionFeedback = new SeriesCollection();
    /**
     * Handed to PieData once in buildPieChart. onFeedbackLoaded then refills it in place and
     * refreshes chart 0, instead of building a new chart.
     */
    private List<PieItem> seriesPieDataList = new ArrayList(10);

    private void buildPieChart(List<PieItem> seriesPieDataList) {
        PieData pieData = new PieData();
        pieData.setItems(seriesPieDataList);
        pieData.setBounds(chartRect);
        // Draws a filled ring 45dp thick at half radius, starting at angle 0.
        pieData.setStyle(PieStyle.create().setEnabled(true).setStartAngle(0).setColor(-16776961).setFill(true).setLineWidth(ScreenUtil.dpToPx(45.0f)).setRadius(0.5f));
        this.cvConsultCategory.addChart(pieData);
    }

    private void loadFeedback() {
        // A custom range from the calendar uses start and end days; otherwise a preset number of
        // days is requested.
        if (!AdminPreferences.isCalendarCustomizeType()) {
            requestFeedbackByDay(AdminPreferences.getCalendarDays(1));
        } else {
            requestFeedbackRange();
        }
    }

    private void requestFeedbackRange() {
        // The end day is inclusive: query up to its last millisecond
        StatisticsApi.fetchQuestionFeedback(AdminPreferences.getCalendarStartDay(), AdminPreferences.getCalendarEndDay() + 86400000L - 1L, new HttpCallback<SeriesCollection>() {
            @Override
            public void onResult(int resultCode, SeriesCollection data) {
                onFeedbackLoaded(resultCode, data);
            }
        });
    }

    private void requestFeedbackByDay(int count) {
        StatisticsApi.fetchQuestionFeedbackForPeriod(count, new HttpCallback<SeriesCollection>() {
            @Override
            public void onResult(int resultCode, SeriesCollection data) {
                onFeedbackLoaded(resultCode, data);
            }
        });
    }

    private void refreshMenu() {
        this.menuHelper.refresh();
    }

    private void initViews() {
        setTitle(R.string.qiyukf_desk_ui_my_his_data);
        setBackText(true, false);
        // Chart width is the screen width minus 10dp on each side, and height is 220dp. For
        // example, a 1080px-wide screen at density 3 gives 1020 by 660.
        this.chartRect.set(0.0f, 0.0f, ScreenUtil.getScreenWidth() - (ScreenUtil.dpToPx(10.0f) * 2), ScreenUtil.dpToPx(220.0f));
        // Counts the legend rows that fit below the 325dp taken above the list, at 45dp per row,
        // rounded up. For example, a 1920px-tall screen at density 3 gives (1920 - 975) / 135 = 7.
        int visibleLegendCount = (int) Math.ceil((float) (ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(325.0f)) / ScreenUtil.dpToPx(45.0f));
        buildPieChart(this.seriesPieDataList);
        this.hisConsultCategoryAdapter = new ChangeRateAdapter(getContext(), this.data);
        this.hisConsultCategoryAdapter.setOnItemClickListener(new ChangeRateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is looked up in questionFeedback's entry list. Entries with
                // a null or empty sub-series list, or a null name, do nothing.
                if (HistoryDataFragment.this.questionFeedback != null && HistoryDataFragment.this.questionFeedback.getEntryList() != null) {
                    String name = HistoryDataFragment.this.questionFeedback.getEntryList().get(position).getName();
                    if (HistoryDataFragment.this.questionFeedback.getEntryList().get(position).getSubSeries() == null) {
                        return;
                    }
                    List<SeriesCollection.SeriesItem> subSeries = HistoryDataFragment.this.questionFeedback.getEntryList().get(position).getSubSeries();
                    if (name != null && subSeries != null && subSeries.size() != 0) {
                        HistoryDataFragment.this.openSubSeries(name, (Serializable) subSeries);
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.rvConsultCategory.setLayoutManager(layoutManager);
        this.rvConsultCategory.setFocusable(false);
        ListItemAnimator itemAnimator = new ListItemAnimator();
        // Add and remove animations each last 600 ms; the animator also gets the visible row count
        // worked out above.
        itemAnimator.setAddAnimDuration(600L);
        itemAnimator.setRemoveAnimDuration(600L);
        itemAnimator.setVisibleItemCount(visibleLegendCount);
        this.rvConsultCategory.setItemAnimator(itemAnimator);
        this.rvConsultCategory.setAdapter(this.hisConsultCategoryAdapter);
        this.menuHelper = new DateRangeSelector(this.tvCalendar, this.contentContainer, false, false, AdminPreferences.getCalendarDays(1), getActivity().findViewById(R.id.slide_up_top));
        // Preset picks arrive in onNormalItemClick, and the custom pick arrives in
        // onCustomizeItemClick.
        this.menuHelper.setListener(this);
        this.llDataLoading.setOnClickListener(this);
    }

    private void onFeedbackLoaded(int resultCode, SeriesCollection data) {
        // A non-200 code shows the error state with a toast. A 200 code with null data, or data
        // that gives no pie items, shows the empty state. Only a non-empty result replaces the
        // displayed data.
        if (resultCode == 200) {
            if (data != null) {
                this.questionFeedback = data;
                List<PieItem> pieDataList = SeriesCollection.toPieDataList(getContext(), this.questionFeedback.getEntryList());
                if (pieDataList == null || pieDataList.isEmpty()) {
                    showState(1);
                    return;
                }
                this.seriesPieDataList.clear();
                this.seriesPieDataList.addAll(pieDataList);
                // The removal is reported using the old size before the clear, and the insertion
                // using the new size after the refill, so the item animator plays both animations.
                this.hisConsultCategoryAdapter.notifyItemRangeRemoved(0, this.data.size());
                this.data.clear();
                this.data.addAll(this.questionFeedback.getEntryList());
                showState(0);
                this.hisConsultCategoryAdapter.notifyItemRangeInserted(0, this.data.size());
                // Chart 0 is the pie added in buildPieChart; refresh picks up the list that was
                // just refilled in place.
                this.cvConsultCategory.getChart(0).refresh();
                this.cvConsultCategory.getChart(0).setAnimationEnabled(true);
                onDataChanged();
                return;
            }
            showState(1);
            return;
        }
        showState(2);
        ToastUtil.showShortRes(R.string.qiyukf_desk_ui_stats_data_failed);
    }

    private void onDataChanged() {
    }

    private void openSubSeries(String title, Serializable items) {
        Bundle data = new Bundle();
        data.putSerializable("subSeries", items);
        data.putString("serieName", title);
        SubSeriesFragment fragment = new SubSeriesFragment();
        fragment.setArguments(data);
        // This calls this class's own slideUp, which attaches the page inside
        // his_sub_fragment_container rather than AdminFragment's container.
        slideUp(fragment);
    }

    /**
     * State 0 shows the content, state 1 the empty message, and state 2 the network error. Any
     * state other than 0 hides the content and shows the loading block.
     */
    private void showState(int state) {
        this.svContentContainer.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        this.llDataLoading.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        if (state == 1) {
            this.ivDataLoading.setImageResource(R.drawable.qiyukf_desk_ui_empty_hollow);
            this.tvDataLoading.setText(R.string.qiyukf_desk_ui_stats_data_empty);
        } else if (state == 2) {
            this.ivDataLoading.setImageResource(R.drawable.qiyukf_desk_ui_failed_retry);
            this.tvDataLoading.setText(R.string.qiyukf_desk_ui_stats_network_error);
            // In the error state, the icon and the text retry. The whole block also retries
            // through onClick.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryDataFragment.this.loadFeedback();
                }
            };
            this.ivDataLoading.setOnClickListener(listener);
            this.tvDataLoading.setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        refreshMenu();
        loadFeedback();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled calendar picks change nothing.
        if (resultCode != -1) {
            return;
        }
        // Request code 10 is the one onCustomizeItemClick starts the calendar with. The data is
        // reloaded only when the selector accepts the returned range.
        if (requestCode == 10 && this.menuHelper.restoreFromIntent(data)) {
            loadFeedback();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cont_data_loading) {
            loadFeedback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qiyukf_desk_ui_admin_from_bottom_history, container, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onCustomizeItemClick() {
        // Opens the calendar with request code 10; the chosen range comes back through
        // onActivityResult.
        CalendarActivity.start(HistoryDataFragment.this, 10);
    }

    @Override
    public void onNormalItemClick(int type) {
        // The type is not used, because loadFeedback re-reads the selection from AdminPreferences.
        loadFeedback();
    }

    @Override
    public void slideDown() {
        Fragment subFragment = getFragmentManager().findFragmentById(R.id.his_sub_fragment_container);
        // Does nothing while the sub page is still animating, so a second back press cannot detach
        // it twice.
        if (FragmentAnimator.isAnimationIdle(subFragment, this.hisSubFragmentContainer)) {
            setTitle(R.string.qiyukf_desk_ui_my_his_data);
            // Clears the background that slideUp set on the inner container.
            this.hisSubFragmentContainer.setBackgroundColor(0);
            FragmentAnimator.detachWithAnimation(getFragmentManager(), subFragment, this.hisSubFragmentContainer);
            // The back key went to the sub page's focused view; this page takes it back.
            getView().requestFocus();
        }
    }

    @Override
    public void slideUp(AdminSlideUpFragment subFragment) {
        this.hisSubFragmentContainer.setBackgroundResource(R.drawable.qiyukf_desk_ui_slide_up_bg);
        FragmentAnimator.attachSubFragment(getFragmentManager(), subFragment, this.hisSubFragmentContainer, this);
    }
}
