/*
 * A bottom-anchored, full-screen dialog that lists WorkSheetFilterEntry items, showing each name
 * and a check when the entry reports itself selected. Tapping a name passes that entry to the
 * ResultCallback and then closes the dialog; tapping the title closes it with no result. The view
 * and adapter are built in the constructor. Each FilterItemHolder reaches the dialog through the
 * adapter's host and casts the adapter to FilterAdapter for the selection test.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.annotation.FieldTag;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.listview.ScrollListView;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;

import callback.ResultCallback;

import java.util.List;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;

public class WorkSheetFilterDialog extends Dialog {


    private TextView titleView;
    private ScrollListView listView;
    private Context context;
    private BaseListAdapter<WorkSheetFilterEntry> adapter;
    private List<WorkSheetFilterEntry> entries;

    private ResultCallback<WorkSheetFilterEntry> callback;

    public WorkSheetFilterDialog(Context context, List<WorkSheetFilterEntry> entries, ResultCallback<WorkSheetFilterEntry> callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.entries = entries;
        this.callback = callback;
        // The whole view is built here, so listView and titleView exist before show().
        setupView();
    }

    private void bindViews() {
        titleView = findViewById(R.id.title_view);
        listView = findViewById(R.id.item_list);
    }

    private void setupView() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.qiyu_dialog_sheet_filter, null));
        bindViews();
        setupAdapter();
    }

    private void setupAdapter() {
        // FilterItemHolder.class is handed to ViewHolderFactory, and the adapter builds its rows
        // through it.
        adapter = new FilterAdapter(getContext(), entries, new ViewHolderFactory(FilterItemHolder.class));
        // the holders reach this dialog through the adapter's host
        adapter.setHost(this);
        listView.setAdapter(adapter);
        // Tapping the title closes the dialog without calling the callback.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    public static Dialog create(Context context, List<WorkSheetFilterEntry> entries, ResultCallback<WorkSheetFilterEntry> callback) {
        return new WorkSheetFilterDialog(context, entries, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, when the window is set up: full width and height, anchored to
        // the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    public static class FilterItemHolder extends BaseViewHolder<WorkSheetFilterEntry> {

        /**
         * The view with id item_layout must be a TextView for this field.
         */
        @FieldTag(R.id.item_layout)
        private TextView nameView;

        @FieldTag(R.id.sheet_filter_check)
        private ImageView checkIcon;

        @Override
        protected int getLayoutId() {
            return R.layout.qiyu_dialog_sheet_filter_item;
        }

        @Override
        protected void bindData(WorkSheetFilterEntry entry) {
            nameView.setText(entry.getName());
            FilterAdapter adapter = (FilterAdapter) getAdapter();
            // position comes from BaseViewHolder. The check follows entry.isSelected(), not the
            // last tap in this dialog.
            boolean isSelected = adapter.isItemSelected(position);
            checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reaches the dialog through the host set in setupAdapter. callback is used
                    // without a null check, so the dialog must be created with one. The entry is
                    // reported before the dialog closes.
                    WorkSheetFilterDialog dialog = (WorkSheetFilterDialog) getAdapter().getHost();
                    if (dialog != null) {
                        dialog.callback.onEvent(entry);
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }
                }
            });
        }
    }

    private class FilterAdapter extends BaseListAdapter<WorkSheetFilterEntry> {

        public FilterAdapter(Context context, List<WorkSheetFilterEntry> items, ViewHolderProvider factory) {
            super(context, items, factory);
        }

        /**
         * A null item counts as not selected.
         */
        public boolean isItemSelected(int position) {
            WorkSheetFilterEntry entry = getItem(position);
            return entry != null && entry.isSelected();
        }
    }

}
