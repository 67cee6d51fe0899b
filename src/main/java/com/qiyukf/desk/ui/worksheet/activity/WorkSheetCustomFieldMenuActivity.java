/*
 * Lets the user pick values for a menu-type work-sheet field and either hands the result back to
 * the caller or saves it on the server. Type 1 fields take one value and type 2 fields take
 * several. onCreate reads the field and launch extras. setupList parses the options from the
 * field's description JSON and seeds selectedItems by splitting the current value on ';'. The
 * inner adapter reads menuItems and selectedItems from the activity to draw check marks. A
 * single-choice tap saves at once, while multi-choice taps toggle the set until confirm saves the
 * ';'-joined value through saveValue.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem;

import app.ui.dialog.DialogUtils;

import app.error.ErrorHandler;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;

import com.qiyukf.logmodule.Logger;

import com.qiyukf.rpcinterface.model.ApiResponse;

import util2.ToastUtil;

import app.annotation.FieldTag;

import app.worksheet.WorkSheetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义工单字段下拉菜单选择界面
 */

public class WorkSheetCustomFieldMenuActivity extends LoadingDialogActivity {

    @FieldTag(R.id.list_view)
    private ListView listView;
    @FieldTag(R.id.btn_confirm)
    private Button confirmButton;

    /**
     * Options in display order; for types 1 and 2, setupList puts a placeholder row at index 0.
     */
    private List<String> menuItems;
    private WorkSheetFiledItem field;
    private WorkSheetCustomFieldMenuActivity.MenuAdapter adapter;
    /**
     * Chosen option texts, seeded by splitting the stored value on ';', so order is lost and
     * duplicates collapse; buildSelectedValue restores menu order.
     */
    private Set<String> selectedItems;
    /**
     * Work sheet passed to modifyField; 0 when the launcher gave no extra_id.
     */
    private long worksheetId;
    /**
     * Keeps multi-choice confirm enabled with nothing selected; only launchForSelect sets it.
     */
    private boolean allowEmpty;
    /**
     * 1 means the edited field is returned to the caller without a server call; any other value
     * saves through WorkSheetService.
     */
    private int selectType = 0;

    /**
     * Returns true when back may proceed, and only multi-choice fields are checked. The selection
     * is joined in menu order: options A, B, C with C and B selected give "B;C". If that is
     * non-empty and differs from the stored value, a discard dialog is shown and false is
     * returned. An emptied selection never prompts.
     */
    private boolean checkUnsavedChanges() {
        if (field.getType() != 2)
            return true;

        StringBuilder sb = new StringBuilder();
        for (String s : menuItems) {
            if (selectedItems.contains(s)) {
                sb.append(s).append(";");
            }
        }

        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        String value = sb.toString();

        if (!TextUtils.isEmpty(value) && !value.equals(field.getValue())) {
            DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.worksheet_modify_field_condition), true, this::onDiscardConfirmed);
            return false;
        }

        return true;
    }

    /**
     * Dialog callback: code 0 closes with RESULT_CANCELED, and any other code keeps the user on
     * the screen.
     */
    private void onDiscardConfirmed(int retCode) {
        if (retCode == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * For multi-choice, the placeholder row toggles between select-all and clear. With 4 rows
     * (placeholder plus 3 options) and 3 selected, 4 - 3 = 1, so the set clears; otherwise every
     * missing option is added. Other rows toggle their own membership. For single choice, row 0
     * saves an empty value and any other row saves its text.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selected = menuItems.get(position);

        if (field.getType() == 2) {
            if (getString(R.string.do_not_choose).equals(selected)) { //点击了“不选”项
                if (menuItems.size() - selectedItems.size() == 1) {
                    selectedItems.clear();
                } else {
                    for (String s : menuItems) {
                        if (!getString(R.string.do_not_choose).equals(s) && !selectedItems.contains(s)) {
                            selectedItems.add(s);
                        }
                    }
                }
            } else {  //点击其他项
                if (selectedItems.contains(selected)) {
                    selectedItems.remove(selected);
                } else {
                    selectedItems.add(selected);
                }
            }

            // An empty selection disables confirm unless allowEmpty was passed.
            confirmButton.setEnabled(allowEmpty || selectedItems.size() > 0);
            adapter.notifyDataSetChanged();
        } else {
            saveValue(position == 0 ? "" : selected);//下拉菜单还是第一项清空单选值
        }
    }

    /**
     * An unchanged selection skips the network and closes with a success toast, without setting a
     * result.
     */
    private void onConfirmClick(View v) {
        String value = buildSelectedValue();
        if (!value.equals(field.getValue())) {
            saveValue(value);
        } else {
            ToastUtil.showShortRes(R.string.worksheet_modify_field_success);
            finish();
        }
    }

    /**
     * Called from the modifyField callback. Only code 200 writes the value into the field and
     * returns it under "data" with RESULT_OK; other codes go to ErrorHandler and the screen stays
     * open.
     */
    private void onSaveResponse(String value, int code, ApiResponse response) {
        dismissProgress();
        if (200 == code) {
            Intent data = new Intent();
            field.setValue(value);
            data.putExtra("data", field);
            setResult(RESULT_OK, data);
            ToastUtil.showShortRes(R.string.worksheet_modify_field_success);
            finish();
        } else {
            ErrorHandler.handle(code);
        }
    }

    /**
     * Expects a JSON array of objects and collects each object's "text". Any exception is logged
     * and whatever was gathered so far is returned, so a malformed description gives an empty or
     * partial list instead of a crash.
     */
    private List<String> parseMenuItems(String descValue) {
        List<String> items = new ArrayList<>();
        try {
            JSONArray list = JSON.parseArray(descValue);
            for (int i = 0; i < list.size(); i++) {
                items.add(list.getJSONObject(i).getString("text"));
            }
        } catch (Exception e) {
            Logger.log("WorkSheet", "parse menu items error: " + descValue);
        }
        return items;
    }

    /**
     * Needs field already read, because the placeholder row and the initial selection both depend
     * on it.
     */
    private void setupList() {
        menuItems = parseMenuItems(field.getDescription());
        if (field.getType() == 1) { // 下拉菜单单选，添加一个“请选择”项
            menuItems.add(0, getString(R.string.please_select));
        } else if (field.getType() == 2) {
            menuItems.add(0, getString(R.string.do_not_choose));
        }

        selectedItems = new HashSet<>();
        if (!TextUtils.isEmpty(field.getValue())) {
            String[] selected = field.getValue().split(";");
            Collections.addAll(selectedItems, selected);
        }

        // The adapter subclass is built with this activity as its enclosing instance, so
        // isItemChecked can read menuItems and selectedItems directly.
        adapter = new WorkSheetCustomFieldMenuAdapter(this, this, menuItems, new ViewHolderFactory(MenuItemHolder.class));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Only multi-choice fields show confirm; single choice saves on tap.
     */
    private void setupConfirmButton() {
        if (field.getType() == 2) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this::onConfirmClick);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the caller's selectType through unchanged; worksheetId stays 0 on this path.
     */
    public static void launchFromActivity(Activity activity, int requestCode, WorkSheetFiledItem field, int selectType) {
        Intent intent = new Intent(activity, WorkSheetCustomFieldMenuActivity.class);
        intent.putExtra("WORK_SHEET_FIELD_SELECT_TYPE", selectType);
        intent.putExtra("EXTRA_FIELD", field);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in server-saving mode for the given work sheet; selectType keeps its default of 0.
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, long worksheetId, WorkSheetFiledItem field) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomFieldMenuActivity.class);
        intent.putExtra("extra_id", worksheetId);
        intent.putExtra("EXTRA_FIELD", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in return-only mode (selectType 1), so the choice goes back to the fragment without a
     * server call.
     */
    public static void launchForSelect(Fragment fragment, int requestCode, WorkSheetFiledItem field, boolean allowEmpty) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomFieldMenuActivity.class);
        intent.putExtra("WORK_SHEET_FIELD_SELECT_TYPE", 1);
        intent.putExtra("extra_allow_empty", allowEmpty);
        intent.putExtra("EXTRA_FIELD", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A required field rejects an empty value with a toast and stays open. In return-only mode the
     * field is updated and returned at once. Otherwise a progress dialog is shown and modifyField
     * is called, and its callback ends in onSaveResponse.
     */
    private void saveValue(String value) {
        if (field.getRequired() == 1 && TextUtils.isEmpty(value)) {
            ToastUtil.showShortRes(R.string.worksheet_field_menu_can_not_be_empty);
            return;
        }
        if (selectType == 1) {
            Intent data = new Intent();
            field.setValue(value);
            data.putExtra("data", field);
            setResult(RESULT_OK, data);
            finish();
        } else {
            showProgress();
            WorkSheetService.modifyField(worksheetId, field.getId(), 0, value, (code, response) -> onSaveResponse(value, code, response));
        }
    }

    /**
     * Joins the selected options with ';' in menu order and drops the trailing separator; an empty
     * selection gives "".
     */
    private String buildSelectedValue() {
        StringBuilder sb = new StringBuilder();
        for (String s : menuItems) {
            if (selectedItems.contains(s)) {
                sb.append(s).append(";");
            }
        }

        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }


    /**
     * Back is held only while checkUnsavedChanges has shown the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (checkUnsavedChanges())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_worksheet_field_menu_edit);

        // Missing extras default to id 0, selectType 0 and allowEmpty false; EXTRA_FIELD must be
        // present, since setTitle and the setup methods read it.
        worksheetId = getIntent().getLongExtra("extra_id", 0);
        field = (WorkSheetFiledItem) getIntent().getSerializableExtra("EXTRA_FIELD");
        selectType = getIntent().getIntExtra("WORK_SHEET_FIELD_SELECT_TYPE", 0);
        allowEmpty = getIntent().getBooleanExtra("extra_allow_empty", false);

        setTitle(field.getName());

        setupList();
        setupConfirmButton();
    }

    /**
     * Takes its check state from the enclosing activity's fields, so it must be created as an
     * inner instance of a live activity.
     */
    class MenuAdapter extends BaseListAdapter<String> {

        public MenuAdapter(Context context, List<String> list, ViewHolderProvider factory) {
            super(context, list, factory);
        }

        /**
         * Row 0 of a single-choice field shows as checked while the field has no value. The "do
         * not choose" row is never checked. Any other row is checked when its text is in
         * selectedItems.
         */
        public boolean isItemChecked(int position) {
            if (position == 0 && field.getType() == 1 && TextUtils.isEmpty(field.getValue())) {
                return true;
            }

            if (context.getString(R.string.do_not_choose).equals(menuItems.get(position))) {
                return false;
            } else {
                return selectedItems.contains(menuItems.get(position));
            }
        }

    }

    /**
     * Row view for one option; bindData casts its adapter to MenuAdapter and asks it for the check
     * state at the row's position.
     */
    public static class MenuItemHolder extends BaseViewHolder<String> {

        @FieldTag(R.id.tv_name)
        private TextView label;

        @FieldTag(R.id.checked)
        private ImageView checkMark;

        @Override
        protected int getLayoutId() {
            return R.layout.item_worksheet_field_menu_1;
        }

        @Override
        protected void bindData(String item) {
            label.setText(item);

            if (((WorkSheetCustomFieldMenuActivity.MenuAdapter) getAdapter()).isItemChecked(position)) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }

        }
    }

}
