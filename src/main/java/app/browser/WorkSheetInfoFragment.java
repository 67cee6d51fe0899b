package app.browser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.ui.FragmentHttpCallback;
import com.qiyukf.desk.ui.worksheet.widget.WorkSheetAttachPreviewLayout;
import com.qiyukf.desk.worksheet.model.WorksheetFlowRecord;

import java.util.ArrayList;
import java.util.List;

import app.chat.LinkTouchListener;
import app.util2.ImageUrlUtil;
import app.worksheet.WorkSheetService;
import app.worksheet.adapter.WorksheetFlowRecordHolder;
import util2.ScreenUtil;
import util2.TimeUtil;

/**
 * The "详情" tab of the worksheet detail: the sheet's own fields as a header, then its flow
 * history (/worksheet/api/sheet/history), newest as the server sends it.
 */
public class WorkSheetInfoFragment extends BaseWorkSheetFragment {

    private TextView titleView;
    private TextView idView;
    private TextView statusView;
    private TextView creatorView;
    private TextView timeView;
    private TextView contentView;
    private WorkSheetAttachPreviewLayout attachPreview;
    private TextView historyEmptyView;

    private final List<WorksheetFlowRecord> records = new ArrayList<>();
    private BaseListAdapter<WorksheetFlowRecord> adapter;
    /**
     * Bumped by every history load, so an older answer for another sheet is dropped.
     */
    private int historySeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_sheet_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.work_sheet_info_list);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.work_sheet_info_header, listView, false);
        titleView = header.findViewById(R.id.work_sheet_info_title);
        idView = header.findViewById(R.id.work_sheet_info_id);
        statusView = header.findViewById(R.id.work_sheet_info_status);
        creatorView = header.findViewById(R.id.work_sheet_info_creator);
        timeView = header.findViewById(R.id.work_sheet_info_time);
        contentView = header.findViewById(R.id.work_sheet_info_content);
        contentView.setOnTouchListener(LinkTouchListener.create());
        attachPreview = header.findViewById(R.id.work_sheet_info_attach_preview);
        historyEmptyView = header.findViewById(R.id.work_sheet_info_history_empty);
        listView.addHeaderView(header, null, false);
        adapter = new BaseListAdapter<>(getContext(), records, new ViewHolderFactory(WorksheetFlowRecordHolder.class));
        listView.setAdapter(adapter);
    }

    @Override
    protected void refreshView() {
        if (getView() == null || sheetItem == null) {
            return;
        }
        titleView.setText(sheetItem.getTitle());
        // Priorities 8 and 10 get the urgent icons, as in the list rows.
        Drawable priority = null;
        if (sheetItem.getPriority() == 8) {
            priority = getResources().getDrawable(R.drawable.work_sheet_priority_urgent);
        } else if (sheetItem.getPriority() == 10) {
            priority = getResources().getDrawable(R.drawable.work_sheet_priority_very_urgent);
        }
        if (priority != null) {
            priority.setBounds(0, 0, ScreenUtil.dpToPx(16.0f), ScreenUtil.dpToPx(16.0f));
        }
        titleView.setCompoundDrawables(null, null, priority, null);
        idView.setText(String.valueOf(sheetItem.getId()));
        statusView.setText(sheetItem.getActionStatusDesc());
        creatorView.setText(sheetItem.getOriginPerson());
        timeView.setText(TimeUtil.formatTimeWithSeconds(sheetItem.getCreateTime()));
        // the content is rich text (HTML), its links taken by the touch listener, as in the flow history
        ImageUrlUtil.setRichText(contentView, sheetItem.getContent(), ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(32f));
        boolean hasAttaches = sheetItem.getAttachs() != null && sheetItem.getAttachs().length > 0;
        attachPreview.setVisibility(hasAttaches ? View.VISIBLE : View.GONE);
        if (hasAttaches) {
            attachPreview.setAttaches(sheetItem.getAttachs());
        }
        loadHistory(sheetItem.getId());
    }

    private void loadHistory(long id) {
        final int seq = ++historySeq;
        WorkSheetService.getHistory(id, new FragmentHttpCallback<List<WorksheetFlowRecord>>(this) {
            @Override
            protected void onResultWhileAdded(int code, List<WorksheetFlowRecord> data) {
                if (seq != historySeq || getView() == null) {
                    return;
                }
                records.clear();
                if (code == 200 && data != null) {
                    records.addAll(data);
                }
                historyEmptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                historyEmptyView.setText(code == 200 ? R.string.work_sheet_history_empty : R.string.work_sheet_history_load_failed);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
