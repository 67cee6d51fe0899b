/*
 * Shows a worksheet's details in a list header, with its flow history as the list rows. Once the
 * view is created, the header and adapter are built. When the base class supplies detail,
 * showDetail fills the header and picks either a browser child fragment or rich text for the body.
 * It then calls loadReplies, which fetches the history and switches the header between its loading
 * and empty states.
 */
package com.qiyukf.desk.ui.worksheet.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.qiyukf.common.util.inject.ViewInject;
import util2.TimeUtil;
import util2.ScreenUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import app.util2.ImageUrlUtil;
import app.worksheet.WorkSheetService;
import com.qiyukf.desk.worksheet.model.WorksheetFlowRecord;
import com.qiyukf.desk.ui.FragmentHttpCallback;
import app.worksheet.adapter.WorksheetFlowRecordHolder;
import com.qiyukf.desk.ui.main.BrowserActivity;
import com.qiyukf.desk.ui.worksheet.widget.WorkSheetAttachPreviewLayout;
import com.qiyukf.hubblesdk.Analytics;

import java.util.ArrayList;
import java.util.List;

public class WorkSheetContentFragment extends WorkSheetTabFragment {
    @ViewInject(R.id.work_sheet_info_list)
    private ListView listView;

    private View headerView;
    private TextView titleView;
    private TextView contentView;
    private TextView originPersonView;
    private TextView timeView;
    private WorkSheetAttachPreviewLayout attachPreview;
    private View loadingView;

    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;

    private LinearLayout browserContainer;
    private WorkSheetBrowserFragment browserFragment;

    /**
     * Rows for the adapter; cleared and refilled on every history result, so repeated loads never
     * duplicate records.
     */
    private final List<WorksheetFlowRecord> items = new ArrayList<>();
    private BaseListAdapter<WorksheetFlowRecord> adapter;


    private void initViews() {
        // listView must already be set, since the header is attached to it below; the header is
        // inflated with no parent, so its layout params are set by hand.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_worksheet_header, null);
        titleView = headerView.findViewById(R.id.worksheet_header_title);
        contentView = headerView.findViewById(R.id.worksheet_header_content);
        originPersonView = headerView.findViewById(R.id.worksheet_header_origin_person);
        timeView = headerView.findViewById(R.id.worksheet_header_time);
        attachPreview = headerView.findViewById(R.id.worksheet_header_attach_preview);
        loadingView = headerView.findViewById(R.id.layout_request_loading);
        emptyView = headerView.findViewById(R.id.layout_request_empty);
        emptyIcon = headerView.findViewById(R.id.layout_request_empty_icon);
        emptyText = headerView.findViewById(R.id.layout_request_empty_text);
        browserContainer = headerView.findViewById(R.id.worksheet_header_container);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to content.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                -1,
                -2);
        headerView.setLayoutParams(params);
        // The header is not selectable and carries no data object.
        listView.addHeaderView(headerView, null, false);

        adapter = new BaseListAdapter<>(getContext(), items,
                new ViewHolderFactory(WorksheetFlowRecordHolder.class));
        listView.setAdapter(adapter);
        listView.setFocusable(false);
    }

    @Override
    protected void showDetail() {
        titleView.setText(detail.getTitle());
        Drawable drawable = null;
        // Priority 8 gets the urgent icon and 10 the very urgent one; any other value leaves
        // drawable null, which clears an icon left from an earlier detail.
        if (detail.getPriority() == 8) {
            drawable = getContext().getResources().getDrawable(R.drawable.work_sheet_priority_urgent);
        } else if (detail.getPriority() == 10) {
            drawable = getContext().getResources().getDrawable(R.drawable.work_sheet_priority_very_urgent);
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized here to 16
            // dp square.
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(16f), ScreenUtil.dpToPx(16f));
            titleView.setCompoundDrawablePadding(ScreenUtil.dpToPx(6f));
        }
        titleView.setCompoundDrawables(null, null, drawable, null);


        originPersonView.setText(detail.getOriginPerson());

        timeView.setText(TimeUtil.formatTimeWithSeconds(detail.getCreateTime()));

        // When getFromType() is 8, the body goes to a WorkSheetBrowserFragment in the header
        // instead of contentView; the text is passed under the key text, added to this fragment's
        // own arguments if it has any.
        if (detail.getFromType() == 8) {
            browserContainer.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("text", detail.getContent());
            browserFragment = new WorkSheetBrowserFragment();
            browserFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.worksheet_header_browser_layout, browserFragment);
            // A failed commit is only printed, which leaves the header without a browser fragment
            // rather than crashing.
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the container opens the full content in BrowserActivity text mode.
            browserContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowserActivity.startTextMode(getActivity(), detail.getContent());
                }
            });
        } else {
            browserContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Rich text is capped at screen width less 32 dp; if dpToPx(32f) gives 96 px, a 1080
            // px screen leaves 984 px.
            int maxWidth = ScreenUtil.getScreenWidth()
                    - ScreenUtil.dpToPx(32f);
            ImageUrlUtil.setRichText(contentView, detail.getContent(), maxWidth);
        }

        attachPreview.setAttaches(detail.getAttachs());

        loadReplies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_sheet_info, container, false);
    }

    @Override
    protected void onCurrent() {
        super.onCurrent();
        // An analytics event is recorded each time this tab becomes current.
        Analytics.trackEvent("aos_staff_worksheet_detail", "staff_worksheet_detail", "详情");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void loadReplies() {
        // The loading and empty views live in the header, so old rows stay below them until the
        // result arrives.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        WorkSheetService.getHistory(detail.getId(), new FragmentHttpCallback<List<WorksheetFlowRecord>>(this) {
            @Override
            protected void onResultWhileAdded(int code, List<WorksheetFlowRecord> workSheetReplies) {
                loadingView.setVisibility(View.GONE);
                items.clear();
                // Rows are filled only by a 200 code with a non-empty list; a null or empty list,
                // or any other code, shows the empty view.
                if (code == 200 && workSheetReplies != null && workSheetReplies.size() > 0) {
                    items.addAll(workSheetReplies);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    // A non-200 code shows the error state and retries on tap; a 200 with no
                    // records shows the no-result state and drops that listener, so an earlier
                    // retry handler does not linger.
                    if (code != 200) {
                        emptyIcon.setImageResource(R.drawable.ysf_network_error_icon);
                        emptyText.setText(R.string.work_sheet_history_load_failed);
                        emptyView.setOnClickListener(v -> loadReplies());
                    } else {
                        emptyIcon.setImageResource(R.drawable.ysf_img_no_result);
                        emptyText.setText(R.string.work_sheet_history_empty);
                        emptyView.setOnClickListener(null);
                    }
                }
                // Runs on every branch, so stale rows disappear after items was cleared.
                adapter.notifyDataSetChanged();

            }
        });
    }
}
