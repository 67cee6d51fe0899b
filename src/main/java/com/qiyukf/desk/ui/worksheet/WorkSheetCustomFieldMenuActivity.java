/*
 * Edits a custom field whose options come from a JSON list, either as a single choice (type 1) or
 * as a multiple choice (type 2). onCreate parses the options, prepends a "none" or "all" row, and
 * loads the current value into the selected set; the value is stored as option texts joined by
 * ";". For type 1 a tap submits at once; for type 2 taps toggle the set and the OK button commits
 * it. Saving goes through submit to WorkSheetApi.updateField, and onSaveResult returns the updated
 * field to the caller under "data".
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import util2.ToastUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.CustomField;
import com.qiyukf.desk.common.adapter.HolderFactory;
import com.qiyukf.desk.common.adapter.HolderType;
import com.qiyukf.desk.common.adapter.ItemAdapter;
import com.qiyukf.desk.common.adapter.ItemViewHolder;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.worksheet.util.WorkSheetErrorHandler;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;
import com.qiyukf.logmodule.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkSheetCustomFieldMenuActivity extends LoadingActivity {

    @ViewInject(id = R.id.lv_work_sheet_select)
    private ListView listView;

    @ViewInject(id = R.id.btn_work_sheet_ok)
    private Button okButton;

    /**
     * Id from the "extra_id" extra, passed as the first argument of updateField.
     */
    private long itemId;

    private CustomField field;

    private List<String> items;

    /**
     * Option texts currently chosen. When joined, their order comes from items, not from this set.
     */
    private Set<String> selected;

    private CustomFieldMenuAdapter adapter;

    public static void start(Fragment fragment, int requestCode, long id, CustomField field) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomFieldMenuActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_field", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_sheet_custom_field_menu);
        this.itemId = getIntent().getLongExtra("extra_id", 0);
        this.field = (CustomField) getIntent().getSerializableExtra("extra_field");
        setTitle(field.name);

        this.items = parseMenuItems(field.config);

        // Type 1 starts with a "none" row and type 2 with an "all" row, so for these types index 0
        // is that extra row.
        if (field.type == 1) {
            items.add(0, getString(R.string.work_sheet_menu_item_none));
        } else if (field.type == 2) {
            items.add(0, getString(R.string.work_sheet_menu_item_all));
        }
        // An empty value splits into one empty string, which is no choice, so it is left out.
        String[] selectedItems = field.value.split(";");
        this.selected = new HashSet<>();
        if (!TextUtils.isEmpty(field.value)) {
            Collections.addAll(selected, selectedItems);
        }

        adapter = new CustomFieldMenuAdapter(this, this.items, new HolderType(CustomFieldMenuViewHolder.class)) {
            @Override
            public final boolean isEnabled(int position) {
                return super.isEnabled(position);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        // Only multiple choice needs a confirm step; single choice saves on tap.
        if (field.type == 2) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new MenuOkClickListener(this));
        } else {
            okButton.setVisibility(View.GONE);
        }
    }

    class CustomFieldMenuAdapter extends ItemAdapter<String> {

        public CustomFieldMenuAdapter(Context context, List<String> items, HolderFactory factory) {
            super(context, items, factory);
        }

        /**
         * Decides whether a row shows the check icon. The "none" row of a type 1 field is checked
         * when the value is empty, the "all" row is never checked, and any other row is checked
         * when its text is in selected.
         */
        public final boolean isSelectable(int position) {
            if (position == 0 && field.type == 1 && TextUtils.isEmpty(field.value)) {
                return true;
            } else if (context.getString(R.string.work_sheet_menu_item_all).equals(items.get(position))) {
                return false;
            } else {
                return selected.contains(items.get(position));
            }
        }
    }

    /**
     * Row view showing an option's text, with a check icon driven by
     * CustomFieldMenuAdapter.isSelectable for its position.
     */
    public static class CustomFieldMenuViewHolder extends ItemViewHolder {
        @ViewInject(id = R.id.tv_work_sheet_item_name)
        private TextView nameView;
        @ViewInject(id = R.id.iv_select)
        private ImageView selectIcon;

        @Override
        protected final int getResId() {
            return R.layout.view_holder_work_sheet_menu;
        }

        @Override
        protected final void refresh(Object o) {
            String data = (String) o;
            this.nameView.setText(data);

            if (((CustomFieldMenuAdapter) getAdapter()).isSelectable(position)) {
                this.selectIcon.setVisibility(View.VISIBLE);
            } else {
                this.selectIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For type 2 it asks for confirmation only when the joined selection is non-empty and differs
     * from the stored value. A cleared or unchanged selection goes straight back without saving.
     */
    @Override
    public void onBackPressed() {
        boolean canBack = true;
        if (field.type != 2) {
            canBack = true;
        } else {
            StringBuilder builder = new StringBuilder();
            for (String item : items) {
                if (selected.contains(item)) {
                    builder.append(item).append(";");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            String result = joinSelected();
            if (!TextUtils.isEmpty(result) && !result.equals(field.value)) {
                ConfirmDialog.show(this, null, getString(R.string.work_sheet_custom_field_abort_commit_confirm), true, new MenuAbortCommitCallback(this));
                canBack = false;
            }
        }
        if (canBack) {
            super.onBackPressed();
        }
    }

    /**
     * For type 2, tapping "all" clears the set when every other option is already chosen, and
     * otherwise adds each missing option. With items [all, A, B, C] and selected {A, B, C}, 4 - 3
     * = 1, so the set is cleared. Other rows toggle their own membership.
     */
    final void onItemClick(int position) {
        String item = items.get(position);
        if (field.type == 2) {
            if (getString(R.string.work_sheet_menu_item_all).equals(item)) {
                if (items.size() - selected.size() == 1) {
                    selected.clear();
                } else {
                    for (String menuItem : items) {
                        if (!getString(R.string.work_sheet_menu_item_all).equals(menuItem) && !selected.contains(menuItem)) {
                            selected.add(menuItem);
                        }
                    }
                }
            } else {
                if (selected.contains(item)) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
            }

            // OK is disabled while nothing is chosen.
            if (selected.size() == 0) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Single choice: the first row is "none" and submits an empty value, and any other row
            // submits its own text.
            submit(position == 0 ? "" : item);
        }
    }

    /**
     * An unchanged selection skips the request but still shows the success toast and closes,
     * without setting a result.
     */
    final void commit() {
        String result = joinSelected();
        if (!result.equals(field.value)) {
            submit(result);
        } else {
            ToastUtil.showToast(R.string.work_sheet_custom_field_commit_success);
            finish();
        }
    }

    /**
     * Joins the chosen options in list order with ";". With items [all, A, B, C] and selected {C,
     * A} it returns "A;C", and it returns "" when nothing is chosen.
     */
    private String joinSelected() {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (selected.contains(item)) {
                builder.append(item).append(";");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Reads the "text" of each object in the config array. On any parse error it logs and returns
     * the options read so far, which may be none.
     */
    private static List<String> parseMenuItems(String jsonArray) {
        List<String> menuItems = new ArrayList<>();
        try {
            JSONArray array = JSONArray.parseArray(jsonArray);
            for (int i = 0; i < array.size(); i++) {
                String text = array.getJSONObject(i).getString("text");
                menuItems.add(text);
            }
        } catch (Exception e) {
            LogUtil.error("WorkSheet", "parse menu items error: " + jsonArray);
        }

        return menuItems;
    }

    /**
     * A required field with an empty value is refused with a tip, and no request is sent.
     */
    private void submit(String value) {
        if (field.required == 1 && TextUtils.isEmpty(value)) {
            ToastUtil.showToast(R.string.work_sheet_menu_required_tips);
        } else {
            showLoading();
            WorkSheetApi.updateField(itemId, field.id, 0, value, new MenuSubmitCallback(this, value));
        }
    }

    /**
     * On code 200 the field takes the saved value and is returned under "data". Other codes show
     * the error and leave the screen open.
     */
    final void onSaveResult(String value, int code) {
        hideLoading();
        if (code == 200) {
            Intent intent = new Intent();
            field.value = value;
            intent.putExtra("data", field);
            setResult(RESULT_OK, intent);
            ToastUtil.showToast(R.string.work_sheet_custom_field_commit_success);
            finish();
        } else {
            WorkSheetErrorHandler.showError(code);
        }
    }
}
