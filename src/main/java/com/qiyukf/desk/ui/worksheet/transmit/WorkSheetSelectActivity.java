/*
 * Lets the user pick one work sheet group or one staff member from an alphabetically indexed list,
 * as the screen opened for result by the caller. start() puts the mode into the request code,
 * where 1 means groups, and may pass a list that was already loaded. onCreate builds the adapter
 * and a fixed "empty choice" header row. loadData then either uses that list or shows a loading
 * dialog and hands a LoadCallback to WorkSheetLoader. groupByLetter puts items into buckets by the
 * first letter of their sort key. showItems flattens the buckets into the shared items list, with
 * one header row per letter, and that list feeds both the ListView and the side letter index.
 */
package com.qiyukf.desk.ui.worksheet.transmit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.common.adapter.HolderFactory;
import com.qiyukf.desk.common.adapter.ItemAdapter;
import com.qiyukf.desk.common.adapter.ItemViewHolder;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.dialog.LoadingDialog;
import com.qiyukf.desk.widget.index.LetterIndexHelper;
import com.qiyukf.desk.widget.index.LetterIndexView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSheetSelectActivity extends BaseActivity {

    /**
     * Display order of the side index; "#" takes every sort key that does not start with a Latin
     * letter, matching groupByLetter.
     */
    private static final String[] INDEX_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private boolean isGroup;

    private long groupId;

    /**
     * Flat backing list shared with the adapter and its holder factory: letter header rows mixed
     * in with selectable entries, filled only by showItems.
     */
    List<SelectableItem> items;

    @ViewInject(value = R.id.fl_work_sheet_transmit_list)
    private View transmitContainer;

    @ViewInject(value = R.id.lv_work_sheet_select)
    private ListView listView;

    private ItemAdapter<SelectableItem> adapter;

    @ViewInject(value = R.id.liv_work_sheet_index)
    private LetterIndexView indexView;

    @ViewInject(value = R.id.ll_work_sheet_transmit_no_data)
    private LinearLayout noDataLayout;

    @ViewInject(value = R.id.iv_work_sheet_transmit_no_data)
    private ImageView noDataImage;

    @ViewInject(value = R.id.tv_work_sheet_transmit_no_data)
    private TextView noDataText;

    LoadingDialog loadingDialog;

    /**
     * The request code is passed straight to startActivityForResult, so the caller can tell the
     * group picker from the staff picker. noGroupId is forwarded only in staff mode and only when
     * positive; otherwise the picker reads 0.
     */
    public static void start(final Activity activity, final int requestCode, final ArrayList<SelectableItem> data, final long noGroupId) {
        final Intent intent = new Intent(activity, WorkSheetSelectActivity.class);
        final boolean isGroup = (requestCode == 1);
        intent.putExtra("is_group", isGroup);
        if (data != null) {
            intent.putExtra("data", data);
        }
        if (!isGroup && noGroupId > 0) {
            intent.putExtra("group_id", noGroupId);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_select);
        // With no extra the picker falls back to group mode, and a missing group_id reads as 0.
        this.isGroup = getIntent().getBooleanExtra("is_group", true);
        this.groupId = getIntent().getLongExtra("group_id", 0);
        setTitle(this.isGroup ? R.string.work_sheet_title_activity_select_group : R.string.work_sheet_title_activity_select_staff);
        this.items = new ArrayList<>();
        // Two row types: header rows use HeaderHolder and cannot be selected, and every other row
        // uses ItemHolder.
        this.adapter = new ItemAdapter<>(this, this.items, new HolderFactory() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public Class<? extends ItemViewHolder> getItemViewType(int position) {
                return WorkSheetSelectActivity.this.items.get(position).header ? HeaderHolder.class : ItemHolder.class;
            }

            @Override
            public boolean isSelectable(int position) {
                return !WorkSheetSelectActivity.this.items.get(position).header;
            }
        });

        // The fixed first row offers the empty choice, labelled as no group or no assignee. It
        // carries its own click listener because it is added as a non-selectable header.
        final View transmitNameView = LayoutInflater.from(this).inflate(R.layout.view_holder_work_sheet_transmit_name, listView, false);
        final TextView transmitNameText = (TextView) transmitNameView.findViewById(R.id.tv_work_sheet_transmit_name);
        final View divider = transmitNameView.findViewById(R.id.v_work_sheet_transmit_divider);
        transmitNameText.setText(this.isGroup ? "受理组为空" : "受理人为空");
        divider.setVisibility(View.GONE);
        transmitNameView.setOnClickListener(new com.qiyukf.desk.ui.worksheet.transmit.HeaderClickListener(this));

        // The header is attached before setAdapter, which older ListView versions require.
        listView.addHeaderView(transmitNameView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new com.qiyukf.desk.ui.worksheet.transmit.ItemClickListener(this));

        loadData();
    }

    final void loadData() {

        // A list passed in by start() is shown directly with dataError false; only when it is
        // absent are the data fetched.
        final ArrayList<SelectableItem> data = (ArrayList<SelectableItem>) getIntent().getSerializableExtra("data");
        if (data != null) {
            showItems(groupByLetter(data), false);
        } else {
            // The dialog is created once and reused when loadData runs again, for example after a
            // retry.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setLoadingText("正在加载…");
            }
            loadingDialog.show();
            WorkSheetLoader loader = new WorkSheetLoader();
            com.qiyukf.desk.ui.worksheet.transmit.LoadCallback callback = new com.qiyukf.desk.ui.worksheet.transmit.LoadCallback(this);
            if (this.isGroup) {
                loader.loadGroups(callback);
            } else {
                loader.loadStaffs(callback, groupId);
            }
        }
    }

    /**
     * Appends to items rather than replacing them. Example: buckets A=[a1,a2] and C=[c1] on an
     * empty list give items [A-header, a1, a2, C-header, c1], indexMap {A→0, C→3} and index
     * letters [A, C].
     */
    final void showItems(final Map<String, List<SelectableItem>> group, final boolean dataError) {

        // Sized by the number of buckets; for maps from groupByLetter every key is in
        // INDEX_LETTERS and every bucket is nonempty, so each slot gets filled.
        final String[] IndexLetters = new String[group.size()];
        int indexCount = 0;
        final Map<String, Integer> indexMap = new HashMap<>();

        for (final String letter : INDEX_LETTERS) {
            final List<SelectableItem> itemList = group.get(letter);
            if (itemList != null && itemList.size() > 0) {
                IndexLetters[indexCount++] = letter;
                indexMap.put(letter, items.size());

                final SelectableItem header = new SelectableItem(true, 0, letter, letter);
                items.add(header);
                items.addAll(itemList);
            }
        }

        final LetterIndexHelper indexHelper = new LetterIndexHelper(listView, indexView, indexMap);
        indexView.setLetters(IndexLetters);
        indexView.setNormalColor(ContextCompat.getColor(this, R.color.ysf_blue_5092e1));

        adapter.notifyDataSetChanged();
        // With nothing to show, the empty state replaces the list area. dataError picks a
        // tap-to-retry error view or a plain no-groups or no-staff notice, and in the second case
        // the listener is cleared so an earlier retry handler cannot fire.
        if (items.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            transmitContainer.setVisibility(View.GONE);
            if (dataError) {
                noDataImage.setImageResource(R.drawable.admin_staff_state_loading_error);
                noDataText.setText(R.string.admin_staff_state_data_error);
                noDataLayout.setOnClickListener(new com.qiyukf.desk.ui.worksheet.transmit.RetryClickListener(this));
            } else {
                noDataText.setText(isGroup ? R.string.work_sheet_transmit_no_group : R.string.work_sheet_transmit_no_staff);
                noDataImage.setImageResource(isGroup ? R.drawable.work_sheet_transmit_no_group : R.drawable.work_sheet_transmit_no_staff);
                noDataLayout.setOnClickListener(null);
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
            transmitContainer.setVisibility(View.VISIBLE);
        }

        indexHelper.attach();
    }

    /**
     * The key is the upper-cased first character of sortKey when it falls in A–Z; a null or empty
     * key, or any other first character, goes to "#". For example, "zhang" lands under Z and "3rd"
     * under "#". A bucket is created only when an item arrives, so no list is empty, and input
     * order is kept within each bucket.
     */
    static Map<String, List<SelectableItem>> groupByLetter(final List<SelectableItem> items) {

        final Map<String, List<SelectableItem>> map = new HashMap<>();
        for (final SelectableItem item : items) {
            String letter = "#";
            if (item.sortKey != null && item.sortKey.length() > 0) {
                char c = Character.toUpperCase(item.sortKey.charAt(0));
                if (c >= 'A' && c <= 'Z') {
                    letter = String.valueOf(c);
                }
            }
            List<SelectableItem> mapItems = map.get(letter);
            if (mapItems == null) {
                mapItems = new ArrayList<>();
                map.put(letter, mapItems);
            }
            mapItems.add(item);
        }
        return map;
    }
}
