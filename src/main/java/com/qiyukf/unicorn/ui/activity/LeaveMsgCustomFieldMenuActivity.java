/*
 * Lets the user pick a value for a leave-message custom field from a list of options and returns
 * the updated field to the caller. startForResult passes the field as a serializable extra.
 * onCreate reads it, then calls findView, setupListView and setBtnClick in that order, since the
 * later two use the views and lists set up earlier. Options come from the field's JSON options:
 * type 1 works as single choice and submits on tap, and type 2 works as multi choice with an all
 * row and an OK button. Chosen items live in selectItems, are joined with ';' in menu order, and
 * go back under the "data" extra with RESULT_OK.
 */
package com.qiyukf.unicorn.ui.activity;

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

import com.qiyukf.nimlib.util.JsonUtil;
import com.qiyukf.uikit.common.adapter.ClassViewHolderProvider;
import com.qiyukf.uikit.common.adapter.ListItemAdapter;
import com.qiyukf.uikit.common.adapter.ViewHolderProvider;
import com.qiyukf.uikit.common.adapter.ListViewHolder;
import com.qiyukf.uikit.common.activity.BaseFragmentActivity;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.model.LeaveMsgCustomField;
import com.qiyukf.unicorn.util.ToastHelper;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 留言自定义字段-菜单界面
 */
public class LeaveMsgCustomFieldMenuActivity extends BaseFragmentActivity {

    /**
     * Intent extra key under which startForResult stores the field and onCreate reads it back.
     */
    private static final String EXTRA_FIELD = "extra_field";
    private static final String EXTRA_ID = "extra_id";


    // top bar
    private ImageView ysfTvLeaveMsgFieldClose;
    private TextView ysfTvLeaveMsgFieldTitle;

    private MenuAdapter adapter;
    private ListView ysfLvLeaveMsgFieldSelect;
    private Button ysfBtnLeaveMsgFieldOk;

    /**
     * Option texts currently chosen, seeded by splitting the stored value on ';' (so "A;C" yields
     * {"A","C"}) and changed by list taps in multi-choice mode.
     */
    private Set<String> selectItems;
    /**
     * Holds a header row (please-choose or all) at index 0 followed by the parsed option texts;
     * list positions index straight into it, and its order fixes the order of the joined value.
     */
    private List<String> menuItems;

    /**
     * The field being edited; submit writes the new value into this same object before returning
     * it.
     */
    private LeaveMsgCustomField leaveMsgGetModelResponse;
    private final Logger mLogger = LoggerFactory.getLogger(LeaveMsgCustomFieldMenuActivity.class);


    /**
     * The screen draws its own top bar with a title and close icon from the layout, so the base
     * title bar is turned off.
     */
    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ysf_activity_leave_msg_custom_field_menu);

        leaveMsgGetModelResponse = (LeaveMsgCustomField) getIntent().getSerializableExtra(EXTRA_FIELD);
        // Finishing alone would not stop the remaining setup, which dereferences the field, so
        // return right away.
        if (leaveMsgGetModelResponse == null) {
            finish();
            return;
        }

        findView();
        setupListView();
        setBtnClick();
    }

    @Override
    public void onBackPressed() {

        // Back proceeds only when confirmCancel allows it; otherwise the confirm dialog decides
        // whether to finish.
        if (confirmCancel())
            super.onBackPressed();
    }

    /**
     * Returns true to allow leaving. In multi choice, a non-empty selection that differs from the
     * stored value instead shows a confirm dialog and returns false. An empty selection, or any
     * other type, leaves without asking.
     */
    private boolean confirmCancel() {
        // 判断是否改变，没改变直接finish

        if (leaveMsgGetModelResponse.getType() == 2) {

            StringBuilder selectBuilder = new StringBuilder();
            for (String item : menuItems) {
                if (selectItems.contains(item)) {
                    selectBuilder.append(item);
                    selectBuilder.append(";");
                }
            }
            if (selectBuilder.length() > 0) {
                selectBuilder.deleteCharAt(selectBuilder.length() - 1);
            }

            String selectValue = valueOfMenuItems();
            if (!TextUtils.isEmpty(selectValue) && !selectValue.equals(leaveMsgGetModelResponse.getValue())) {

                UnicornDialog.showDoubleBtnDialog(this, null, getString(R.string.ysf_leave_msg_custom_field_abort_commit_confirm), true, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Only button 0 closes the screen, using RESULT_CANCELED so the caller
                        // keeps its old value.
                        if (which == 0) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                });

                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * The caller receives the edited field in onActivityResult under the "data" extra, with the
     * given request code.
     */
    public static void startForResult(Activity activity, int requestCode, LeaveMsgCustomField leaveMsgGetModelResponse) {
        Intent intent = new Intent(activity, LeaveMsgCustomFieldMenuActivity.class);
        intent.putExtra(EXTRA_FIELD, leaveMsgGetModelResponse);
        activity.startActivityForResult(intent, requestCode);
    }

    public void findView() {
        ysfLvLeaveMsgFieldSelect = (ListView) findViewById(R.id.ysf_lv_leave_msg_field_select);
        ysfBtnLeaveMsgFieldOk = (Button) findViewById(R.id.ysf_btn_leave_msg_field_ok);


        ysfTvLeaveMsgFieldTitle = (TextView) findViewById(R.id.ysf_tv_leave_msg_field_title);
        ysfTvLeaveMsgFieldTitle.setText(leaveMsgGetModelResponse.getName());
        ysfTvLeaveMsgFieldClose = (ImageView) findViewById(R.id.ysf_tv_leave_msg_field_close);

    }

    private void setBtnClick() {
        // Only multi choice needs an explicit OK button; the other types submit on tap.
        if (leaveMsgGetModelResponse.getType() == 2) {
            ysfBtnLeaveMsgFieldOk.setVisibility(View.VISIBLE);
            ysfBtnLeaveMsgFieldOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = valueOfMenuItems();
                    // An unchanged selection still shows the success toast but finishes without
                    // setting a result, so the caller gets the Activity default of
                    // RESULT_CANCELED.
                    if (!value.equals(leaveMsgGetModelResponse.getValue())) {
                        submit(value);
                    } else {
                        ToastHelper.showToast(R.string.ysf_leave_custom_field_commit_success);
                        finish();
                    }

                }
            });
        } else {
            ysfBtnLeaveMsgFieldOk.setVisibility(View.GONE);
        }

        // Close finishes directly and skips the back-press confirmation.
        ysfTvLeaveMsgFieldClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void setupListView() {
        // 加载item
        menuItems = parseMenuItems(leaveMsgGetModelResponse.getOptions());

        // Index 0 becomes a header row: please-choose for single choice and all for multi choice.
        // isSelected and the click handler both rely on it sitting at position 0.
        if (leaveMsgGetModelResponse.getType() == 1) {
            menuItems.add(0, getString(R.string.ysf_please_choose_str));
        } else if (leaveMsgGetModelResponse.getType() == 2) {
            menuItems.add(0, getString(R.string.ysf_leave_msg_menu_item_all));
        }

        selectItems = new HashSet<String>();
        if (leaveMsgGetModelResponse.getValue() != null) {
            String[] selectedDepartmentIds = leaveMsgGetModelResponse.getValue().split(";");
            Collections.addAll(selectItems, selectedDepartmentIds);
        }

        adapter = new MenuAdapter(LeaveMsgCustomFieldMenuActivity.this, menuItems,
                new ClassViewHolderProvider(ViewHolderMenuItem.class)) {
            @Override
            public boolean isEnabled(int position) {
                return super.isEnabled(position);
            }
        };
        ysfLvLeaveMsgFieldSelect.setAdapter(adapter);
        ysfLvLeaveMsgFieldSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String clickedItem = menuItems.get(position);

                if (leaveMsgGetModelResponse.getType() == 2) {
                    if (getString(R.string.ysf_leave_msg_menu_item_all).equals(clickedItem)) {
                        // A gap of exactly one means every option except the all row is selected.
                        // With options A, B and C the list holds 4 rows, so a selection of 3
                        // counts as full and tapping all clears it; otherwise all missing options
                        // are added.
                        if (menuItems.size() - selectItems.size() == 1) {
                            // 全部选中了，全部不选
                            selectItems.clear();
                        } else {
                            // 未全部选中，全部选中
                            for (String item : menuItems) {
                                if (!getString(R.string.ysf_leave_msg_menu_item_all).equals(item) && !selectItems.contains(item))
                                    selectItems.add(item);
                            }
                        }
                    } else {
                        if (selectItems.contains(clickedItem)) {
                            selectItems.remove(clickedItem);
                        } else {
                            selectItems.add(clickedItem);
                        }
                    }

                    // OK stays disabled while nothing is chosen, so an empty multi-choice value
                    // cannot be submitted through it.
                    if (selectItems.size() == 0) {
                        ysfBtnLeaveMsgFieldOk.setEnabled(false);
                    } else {
                        ysfBtnLeaveMsgFieldOk.setEnabled(true);
                    }

                    // Redraws the rows so the check marks follow selectItems.
                    adapter.notifyDataSetChanged();

                } else {
                    String selectItem;
                    // Position 0 is the please-choose row, which is submitted as an empty string
                    // to clear the value.
                    if (position == 0) {
                        selectItem = "";
                    } else
                        selectItem = clickedItem;
                    submit(selectItem);
                }
            }
        });
    }

    /**
     * Stores the value into the field, returns the field with RESULT_OK and closes; every path
     * that changes the value ends here.
     */
    private void submit(String selectValue) {
        Intent intent = new Intent();
        leaveMsgGetModelResponse.setValue(selectValue);
        intent.putExtra("data", leaveMsgGetModelResponse);
        setResult(Activity.RESULT_OK, intent);

        ToastHelper.showToast(R.string.ysf_leave_custom_field_commit_success);
        finish();
    }

    /**
     * Joins the selected options in menu order, not tap order, and drops the trailing ';'. For
     * example, menu [all, A, B, C] with {C, A} gives "A;C", and an empty selection gives "".
     */
    private String valueOfMenuItems() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : menuItems) {
            if (selectItems.contains(item)) {
                stringBuilder.append(item);
                stringBuilder.append(";");
            }
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Expects a JSON array of objects that each carry a "text" key. Any exception is logged and
     * the items read before it are returned, so bad input yields a shorter or empty menu.
     */
    private List<String> parseMenuItems(String menuStr) {
        List<String> items = new ArrayList<>();
        try {
            JSONArray params = JsonUtil.parseArray(menuStr);

            for (int i = 0; i < params.length(); i++) {
                String item = params.getJSONObject(i).getString("text");
                items.add(item);
            }
        } catch (Exception e) {
            mLogger.error("parse menu items error: " + menuStr);
        }

        return items;
    }

    /**
     * Row holder for one option: shows its text plus a check image whenever the adapter reports
     * that row as selected.
     */
    public static class ViewHolderMenuItem extends ListViewHolder<String> {

        private TextView tvLeaveMsgFieldItemName;
        private ImageView ysfLvLeaveMsgFieldSelect;

        @Override
        protected int getResId() {
            return R.layout.ysf_view_holder_leave_msg_field_menu;
        }

        @Override
        protected void inflate() {
            tvLeaveMsgFieldItemName = (TextView) findView(R.id.tv_leave_msg_field_item_name);
            ysfLvLeaveMsgFieldSelect = (ImageView) findView(R.id.ysf_lv_leave_msg_field_select);
        }

        @Override
        protected void refresh(String item) {
            tvLeaveMsgFieldItemName.setText(item);

            // Selection state lives in the activity, so the holder reaches it through the adapter
            // it is bound to.
            MenuAdapter menuAdapter = (MenuAdapter) getAdapter();
            // 选中Item要特殊处理
            if (menuAdapter.isSelected(position)) {
                ysfLvLeaveMsgFieldSelect.setVisibility(View.VISIBLE);
            } else {
                ysfLvLeaveMsgFieldSelect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 菜单项列表适配器
     */
    private class MenuAdapter extends ListItemAdapter<String> {
        public MenuAdapter(Context context, List<String> data, ViewHolderProvider holderWrapper) {
            super(context, data, holderWrapper);
        }

        /**
         * Decides the check mark for a row. In single choice with an empty stored value, row 0 is
         * checked so please-choose appears chosen. The all row never shows a check, and other rows
         * are checked when their text is in selectItems.
         */
        public boolean isSelected(int position) {
            // 单选模式默认选中请选择/不选择
            if (position == 0 && leaveMsgGetModelResponse.getType() == 1 && TextUtils.isEmpty(leaveMsgGetModelResponse.getValue())) {
                return true;
            }
            // 是全部按钮
            if (context.getString(R.string.ysf_leave_msg_menu_item_all).equals(menuItems.get(position))) {
                return false;
            }

            return selectItems.contains(menuItems.get(position));
        }
    }

}
