/*
 * Lets the user pick a worksheet category from a tree using five level tabs, a list of the
 * categories at the current level, and a breadcrumb text. selectedPath holds the chosen nodes from
 * the root down, and selectedLevel is the tab being shown: level 0 lists rootCategories and level
 * n lists the children of selectedPath[n - 1]. Item and tab clicks change these two values and
 * then call refresh, which redraws the tabs, list and breadcrumb from them. setCategories loads
 * the tree and preselects a node by id, and callers read the result through getLastNode or
 * getSelectedPath.
 */
package com.qiyukf.desk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;

import java.util.ArrayList;
import java.util.List;

import util2.ScreenUtil;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;

public class SheetCategoryView extends RelativeLayout {

    public SheetCategoryView(Context context) {
        this(context, null);
    }

    public SheetCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the layout into this view, then builds the tabs before the list because refresh
     * later walks the tab children.
     */
    private void initViews() {
        if (context == null) {
            return;
        }
        removeAllViews();

        final View view = LayoutInflater.from(context).inflate(R.layout.layout_sheet_category, this, false);
        addView(view);

        levelContainer = view.findViewById(R.id.ll_level_container);
        listView = view.findViewById(R.id.lv_category);
        txtPath = view.findViewById(R.id.txt_path);
        okBtn = view.findViewById(R.id.btn_ok);

        createLevelTabs();
        setupList();
    }

    /**
     * Disabled tabs ignore clicks; an enabled one only changes the visible level and leaves the
     * selected path as it is.
     */
    private void onLevelClicked(int level, View v) {
        if (!v.isEnabled()) {
            return;
        }

        selectedLevel = level;
        refresh();
    }

    /**
     * Cuts the path to the levels above the current one and then appends the clicked item. With
     * path [A, B, C] at level 1, clicking D gives [A, D]; if D has children the list moves on to
     * level 2, otherwise it stays and the mark moves to D.
     */
    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        WorkSheetCategory category = currentItems.get(position);
        if (selectedLevel == 0) {
            selectedPath.clear();
        } else {
            selectedPath = selectedPath.subList(0, selectedLevel);
        }
        selectedPath.add(category);

        if (category.getChildren() != null && category.getChildren().size() > 0) {
            selectedLevel++;
        }

        refresh();
    }

    private void refresh() {
        updateLevelTabs();
        updateList();
        updatePathText();
    }

    /**
     * Builds the breadcrumb after the title string: names longer than 5 characters become their
     * first 4 plus "..." (so "Hardware" becomes "Hard..."), parts are joined by ">", and the
     * trailing ">" is removed.
     */
    private void updatePathText() {
        StringBuilder builder = new StringBuilder(context.getString(R.string.sheet_category));

        for (WorkSheetCategory category : selectedPath) {
            String name = category.getName();
            if (name.length() > 5) {
                builder.append(name.substring(0, 4));
                builder.append("...");
            } else {
                builder.append(name);
            }
            builder.append(">");
        }

        if (selectedPath.size() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        txtPath.setText(builder.toString());
    }

    /**
     * A tab is enabled for each level already chosen, plus the next one when the last chosen node
     * has children. With a path of two nodes whose last node has children, tabs 0 to 2 are enabled
     * and tabs 3 and 4 are disabled.
     */
    private void updateLevelTabs() {
        for (int i = 0; i < levelContainer.getChildCount(); i++) {
            TextView textView = (TextView) levelContainer.getChildAt(i);

            if (selectedPath.size() == 0) {
                // 如果没有选中的类目，则第一个tab也不可点击
                textView.setEnabled(false);
            } else {
                if (i < selectedPath.size()) {
                    // 选中的类目，可点击
                    textView.setEnabled(true);
                } else if (i == selectedPath.size()) {
                    // 选中类目的最后一级后面一个tab
                    WorkSheetCategory selectedNode = selectedPath.get(selectedPath.size() - 1);
                    textView.setEnabled(selectedNode.getChildren() != null && selectedNode.getChildren().size() > 0);
                } else {
                    // 其它tab不可点击
                    textView.setEnabled(false);
                }
            }

            // The shown level always takes the selected colour, even when that tab is disabled.
            if (i == selectedLevel) {
                textView.setTextColor(getResources().getColor(R.color.tab_text_color_selected));
            } else {
                if (textView.isEnabled()) {
                    textView.setTextColor(getResources().getColor(R.color.tab_text_color_enable));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.tab_text_color_disable));
                }
            }
        }
    }

    /**
     * Rebuilds the shared currentItems list in place, because the adapter was created with this
     * same list and only needs to be told that it changed.
     */
    private void updateList() {
        currentItems.clear();
        if (selectedLevel == 0) {
            if (rootCategories != null) {
                currentItems.addAll(rootCategories);
            }
        } else {
            currentItems.addAll(selectedPath.get(selectedLevel - 1).getChildren());
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void createLevelTabs() {
        final int[] tabNames = new int[]{
                R.string.sheet_category_level1,
                R.string.sheet_category_level2,
                R.string.sheet_category_level3,
                R.string.sheet_category_level4,
                R.string.sheet_category_level5
        };

        // Splits the shorter screen side minus 60 px evenly over the five tabs; for 1080 that
        // gives 1020 / 5 = 204 px each.
        int width = ScreenUtil.getMinScreenSize() - 60;
        int each = width / 5;

        for (int i = 0; i < tabNames.length; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabNames[i]);
            textView.setTextSize(16);
            textView.setLayoutParams(new LinearLayout.LayoutParams(each, LinearLayout.LayoutParams.MATCH_PARENT));

            levelContainer.addView(textView);

            // Copies the index for the lambda, so each tab reports its own level.
            int index = i;
            textView.setOnClickListener((v) -> onLevelClicked(index, v));
        }
    }

    private void setupList() {
        // The adapter and the view share currentItems, so updateList changes what the list shows.
        categoryAdapter = new CategoryAdapter(context, currentItems, new ViewHolderFactory(CategoryItemHolder.class));
        listView.setAdapter(categoryAdapter);

        listView.setOnItemClickListener(this::onItemClicked);
    }

    /**
     * Returns the deepest chosen category, or null when nothing is chosen yet.
     */
    public WorkSheetCategory getLastNode() {
        if (selectedPath == null || selectedPath.size() == 0) {
            return null;
        } else {
            return selectedPath.get(selectedPath.size() - 1);
        }
    }

    /**
     * Returns the internal list itself and not a copy.
     */
    public List<WorkSheetCategory> getSelectedPath() {
        return selectedPath;
    }

    /**
     * Loads the roots and preselects the path to id from the first root whose findPath gives a
     * non-empty result. The view then opens on the level of that node: for a path [A, B] it shows
     * level 1, which lists A's children with B marked. A null list leaves the current state
     * unchanged.
     */
    public void setCategories(List<WorkSheetCategory> list, long id) {
        if (list == null) {
            return;
        }

        rootCategories.clear();
        rootCategories.addAll(list);

        for (WorkSheetCategory category : rootCategories) {
            selectedPath = category.findPath(id);
            if (selectedPath != null && selectedPath.size() > 0) {
                break;
            }
        }

        // Makes sure selectedPath is never null after loading, since the last root's findPath
        // result is kept even when it is null.
        if (selectedPath == null) {
            selectedPath = new ArrayList<>();
        }

        if (selectedPath.size() > 0) {
            selectedLevel = selectedPath.size() - 1;
        } else {
            selectedLevel = 0;
        }

        if (selectedLevel == 0) {
            currentItems.addAll(rootCategories);
        } else {
            currentItems.addAll(selectedPath.get(selectedLevel - 1).getChildren());
        }

        refresh();
    }

    /**
     * A null listener leaves any existing OK handler in place.
     */
    public void setOkBtn(View.OnClickListener listener) {
        if (listener != null) {
            okBtn.setOnClickListener(listener);
        }
    }

    private final Context context;
    private LinearLayout levelContainer;
    private TextView txtPath;

    private CategoryAdapter categoryAdapter;
    private ListView listView;

    private final List<WorkSheetCategory> currentItems = new ArrayList<>();
    /**
     * Chosen categories from the root down; index i is the node picked at level i.
     */
    private List<WorkSheetCategory> selectedPath = new ArrayList<>();
    private final WorkSheetCategory EMPTY_CATEGORY = new WorkSheetCategory();
    private final ArrayList<WorkSheetCategory> rootCategories = new ArrayList<>();

    /**
     * Index of the visible tab and list level, from 0 to at most the path size.
     */
    private int selectedLevel;

    private Button okBtn;

    private class CategoryAdapter extends BaseListAdapter<WorkSheetCategory> {

        public CategoryAdapter(Context context, List<WorkSheetCategory> list, ViewHolderProvider factory) {
            super(context, list, factory);
        }

        /**
         * Marks an item only when a node is already chosen at the visible level and has the same
         * id; at a level past the end of the path nothing is marked.
         */
        public boolean isSelectedCategory(WorkSheetCategory category) {

            if (selectedLevel >= selectedPath.size()) {
                return false;
            }

            final WorkSheetCategory curCategory = selectedPath.get(selectedLevel);

            return category.getId() == (curCategory.getId());
        }

    }

    public static class CategoryItemHolder extends BaseViewHolder<WorkSheetCategory> {

        @FieldTag(R.id.iv_select_mark)
        private ImageView ivSelectMark;

        @FieldTag(R.id.txt_name)
        private TextView txtName;

        @Override
        protected int getLayoutId() {
            return R.layout.item_sheet_category;
        }

        @Override
        protected void bindData(WorkSheetCategory category) {
            txtName.setText(category.getName());

            // The holder casts its adapter to CategoryAdapter, so it only works inside this view's
            // list.
            CategoryAdapter categoryAdapter = (CategoryAdapter) getAdapter();
            if (categoryAdapter.isSelectedCategory(category)) {
                ivSelectMark.setVisibility(VISIBLE);
            } else {
                ivSelectMark.setVisibility(GONE);
            }
        }
    }
}
