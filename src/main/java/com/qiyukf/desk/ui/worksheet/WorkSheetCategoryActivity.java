/*
 * Lets the user pick a category from a tree of up to five levels and saves the choice to the
 * server. onCreate builds one tab per level, then gets the root categories from the "data" extra
 * or from WorkSheetApi.queryCategories, and buildPath preselects the chain leading to the
 * "extra_node" id. selectedPath holds the chosen chain from the root down, selectedIndex the
 * active tab, and visibleItems the rows shown; refreshLevels recomputes tabs, rows and summary
 * from these after each change. loadChildren sends the deepest selected id, and onSaveResult
 * returns the choice to the caller as JSON.
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import util2.ScreenUtil;
import util2.ToastUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.WorkSheetCategory;
import com.qiyukf.desk.common.adapter.HolderFactory;
import com.qiyukf.desk.common.adapter.HolderType;
import com.qiyukf.desk.common.adapter.ItemAdapter;
import com.qiyukf.desk.common.adapter.ItemViewHolder;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.worksheet.util.WorkSheetErrorHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkSheetCategoryActivity extends LoadingActivity {

    @ViewInject(id = R.id.ll_work_sheet_category)
    private LinearLayout levelContainer;
    @ViewInject(id = R.id.lv_work_sheet_select)
    private ListView listView;
    @ViewInject(id = R.id.tv_work_sheet_category_summary)
    private TextView summaryView;
    @ViewInject(id = R.id.btn_work_sheet_ok)
    private Button okButton;
    /**
     * Chain of categories from a root down to the current choice. After buildPath it holds at
     * least one entry, and that entry is noneItem when nothing was found.
     */
    List<WorkSheetCategory> selectedPath;
    /**
     * Index of the active level tab. Rows come from that level, so 0 lists the roots and k lists
     * the children of selectedPath[k-1].
     */
    int selectedIndex;
    private List<WorkSheetCategory> rootCategories;
    private long categoryId;
    /**
     * Placeholder row with id 0, shown first at the root level to mean no category.
     */
    private final WorkSheetCategory noneItem = new WorkSheetCategory();
    /**
     * Backing list owned by the adapter. It is cleared and refilled in place, so the adapter sees
     * the changes after notifyDataSetChanged.
     */
    final List<WorkSheetCategory> visibleItems = new ArrayList<>();

    public static void start(Fragment fragment, int requestCode, long id, long extraNode) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCategoryActivity.class);
        intent.putExtra("id", id);
        // "data" is always null here, so an activity started this way fetches the categories
        // itself in onCreate.
        intent.putExtra("data", (Serializable) null);
        intent.putExtra("extra_node", extraNode);
        fragment.startActivityForResult(intent, requestCode);
    }

    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_sheet_category);
        int[] levelTvs = new int[]{R.string.work_sheet_category_one,
                R.string.work_sheet_category_two,
                R.string.work_sheet_category_three,
                R.string.work_sheet_category_four,
                R.string.work_sheet_category_five};
        // Each of the five tabs gets an equal share of the screen width less 60 px; on a 1080 px
        // screen that is (1080 - 60) / 5 = 204 px.
        int width = (ScreenUtil.getScreenWidth() - 60) / 5;
        for (int i = 0; i < 5; i++) {
            TextView levelView = new TextView(this);
            levelView.setGravity(Gravity.CENTER);
            levelView.setText(levelTvs[i]);
            levelView.setTextSize(16);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            levelView.setLayoutParams(layoutParams);
            levelContainer.addView(levelView);
            // The listener gets the tab's level index, 0 to 4.
            levelView.setOnClickListener(new CategoryLevelClickListener(this, i));
        }
        adapter = new CategoryAdapter(this, visibleItems, new HolderType(CategoryViewHolder.class));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        okButton.setOnClickListener(new CategoryOkClickListener(this));

        // noneItem's name comes from resources, so it is set here, before buildPath can place it
        // in selectedPath.
        noneItem.name = getString(R.string.work_sheet_category_none);
        noneItem.id = 0;

        categoryId = getIntent().getLongExtra("id", 0);
        rootCategories = (List<WorkSheetCategory>) getIntent().getSerializableExtra("data");
        if (rootCategories == null) {
            showLoading();
            // The adapter is already attached, so the list stays empty behind the loading view
            // until the callback builds the path. On a non-200 code the error is shown and no path
            // is built.
            WorkSheetApi.queryCategories((code, data) -> {
                hideLoading();
                if (code == 200) {
                    rootCategories = data;
                    buildPath();
                } else {
                    WorkSheetErrorHandler.showError(code);
                }
            });
        } else {
            buildPath();
        }
    }

    /**
     * Finds the chain to the "extra_node" id by asking each root in turn and stopping at the first
     * non-empty result.
     */
    private void buildPath() {
        long extraNode = getIntent().getLongExtra("extra_node", 0);
        for (WorkSheetCategory item : this.rootCategories) {
            selectedPath = item.findPath(extraNode);
            if (selectedPath != null && selectedPath.size() > 0) {
                break;
            }
        }
        // If no root holds the node, the path falls back to [noneItem], so selectedIndex becomes 0
        // and the root level is shown.
        if (selectedPath == null) {
            selectedPath = new ArrayList<>();
        }
        if (selectedPath.size() == 0) {
            selectedPath.add(noneItem);
        }
        // The deepest chosen level becomes active; for a path [A, B] that is tab 1, which lists
        // A's children.
        selectedIndex = selectedPath.size() - 1;
        if (selectedIndex == 0) {
            visibleItems.addAll(rootCategories);
        } else {
            WorkSheetCategory lastCategory = selectedPath.get(selectedIndex - 1);
            visibleItems.addAll(lastCategory.children);
        }
        refreshLevels();
    }

    /**
     * Sends the id of the deepest category in selectedPath through WorkSheetApi.updateField, for
     * the item given by the "id" extra. ChildrenLoadCallback receives the response.
     */
    final void loadChildren() {
        showLoading();
        WorkSheetApi.updateField(categoryId, 0L, 3, String.valueOf(selectedPath.get(selectedPath.size() - 1).id), new ChildrenLoadCallback(this));
    }

    /**
     * On code 200 it hands the choice back under "data" as the JSON from buildResultJson and
     * closes. Any other code shows an error and keeps the screen open.
     */
    final void onSaveResult(int code) {
        hideLoading();
        if (code == 200) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson());
            setResult(RESULT_OK, intent);
            ToastUtil.showToast(R.string.work_sheet_custom_field_commit_success);
            finish();
        } else {
            WorkSheetErrorHandler.showError(code);
        }
    }

    /**
     * Tabs within the path length are enabled, the next tab only if the deepest chosen category
     * has children, and the rest are disabled. With path [A, B] where B has children, tabs 0 to 2
     * are enabled and 3 and 4 are not. The active tab is blue, other enabled tabs black and
     * disabled ones grey.
     */
    final void refreshLevels() {
        for (int i = 0; i < levelContainer.getChildCount(); i++) {
            TextView levelView = (TextView) levelContainer.getChildAt(i);
            if (i < selectedPath.size()) {
                levelView.setEnabled(true);
            } else if (i == selectedPath.size()) {
                WorkSheetCategory currentCategory = selectedPath.get(selectedPath.size() - 1);
                levelView.setEnabled(currentCategory.children != null && currentCategory.children.size() > 0);
            } else {
                levelView.setEnabled(false);
            }
            if (i == selectedIndex) {
                levelView.setTextColor(getResources().getColor(R.color.ysf_blue_61a7ea));
            } else if (levelView.isEnabled()) {
                levelView.setTextColor(getResources().getColor(R.color.ysf_black));
            } else {
                levelView.setTextColor(getResources().getColor(R.color.ysf_grey_b3b3b3));
            }
        }
        visibleItems.clear();
        // Only the root level offers noneItem as a row; deeper levels list the children of the
        // category chosen one level up.
        if (selectedIndex == 0) {
            visibleItems.add(noneItem);
            if (rootCategories != null) {
                visibleItems.addAll(rootCategories);
            }
        } else {
            WorkSheetCategory category = selectedPath.get(selectedIndex - 1);
            visibleItems.addAll(category.children);
        }
        adapter.notifyDataSetChanged();

        StringBuilder summary = new StringBuilder(getString(R.string.work_sheet_category_selected_prefix));
        for (WorkSheetCategory selected : selectedPath) {
            String title = selected.name;
            // Names longer than five characters keep their first four followed by "...", so
            // "Hardware" becomes "Hard...".
            if (title.length() > 5) {
                summary.append(title.substring(0, 4)).append("...");
            } else {
                summary.append(title);
            }

            summary.append(">");
        }
        // Drops the trailing ">" after the last name.
        if (summary.length() > 0) {
            summary.deleteCharAt(summary.length() - 1);
        }
        summaryView.setText(summary.toString());
    }

    /**
     * Returns the deepest chosen category with its full name path and, when it has one, its parent
     * id. For path A (id 1) then B (id 7) the fields are id 7, name "B", path "A/B" and parent 1.
     * A single-entry path has no "parent" key.
     */
    private String buildResultJson() {
        WorkSheetCategory category = selectedPath.get(selectedPath.size() - 1);
        JSONObject w = new JSONObject();
        w.put("id", category.id);
        w.put("name", category.name);
        StringBuilder builder = new StringBuilder();
        for (WorkSheetCategory selected : selectedPath) {
            builder.append(selected.name).append("/");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        w.put("path", builder.toString());
        if (selectedPath.size() > 1) {
            WorkSheetCategory parent = selectedPath.get(selectedPath.size() - 2);
            w.put("parent", parent.id);
        }
        return w.toJSONString();
    }

    private final class CategoryAdapter extends ItemAdapter<WorkSheetCategory> {

        // Outer activity, read by the view holder to find the current selection
        final WorkSheetCategoryActivity activity = WorkSheetCategoryActivity.this;

        public CategoryAdapter(Context context, List<WorkSheetCategory> items, HolderFactory factory) {
            super(context, items, factory);
        }

    }

    /**
     * Row view showing a category name, with a check icon when it matches the category chosen at
     * the active level.
     */
    public static class CategoryViewHolder extends ItemViewHolder {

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
            WorkSheetCategory category = (WorkSheetCategory) o;
            this.nameView.setText(category.name);
            CategoryAdapter adapter = (CategoryAdapter) getAdapter();
            boolean selected = false;
            // selectedIndex can equal the path length when the tab just past the path is active.
            // There is then no chosen entry at that level, so no row is checked.
            if (adapter.activity.selectedIndex < adapter.activity.selectedPath.size()) {
                WorkSheetCategory selectedCategory = adapter.activity.selectedPath.get(adapter.activity.selectedIndex);
                // Rows are matched by id, so noneItem (id 0) is checked at the root level when the
                // path is [noneItem].
                selected = category.id == selectedCategory.id;
            }
            if (selected) {
                this.selectIcon.setVisibility(View.VISIBLE);
            } else {
                this.selectIcon.setVisibility(View.GONE);
            }
        }
    }
}
