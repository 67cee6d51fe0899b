/*
 * Lets the user pick one node from a category tree, shown one level at a time under five level
 * tabs, and either hands the choice back to the caller or saves it to the worksheet first.
 * onCreate builds the tabs and list, starts the path with a synthetic root node, and then reads
 * WorkSheetModifyParams from the intent. If those params hold no categories, they are fetched, and
 * restoreSelection rebuilds the path to the last chosen id. Three pieces of state drive the
 * screen: selectedPath (the chain of chosen nodes), selectedLevel (the active tab) and
 * currentItems (the adapter's rows); refreshViews redraws the tabs, the list and the path text
 * from them. On confirm the result is a JSON description of the last node in the path.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.annotation.FieldTag;
import app.session2.PrefsStore;
import app.worksheet.WorkSheetService;
import app.worksheet.model.WorkSheetModifyParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.error.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import util2.ScreenUtil;
import util2.ToastUtil;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

public class WorkSheetCategoryActivity extends LoadingDialogActivity {

    /**
     * Intent key for the WorkSheetModifyParams extra; the result intent separately uses the
     * literal "data" for the JSON result.
     */
    private static final String EXTRA_WORK_SHEET_CATEGORY_PAGE= "data";
    /**
     * Optional id of the last chosen category; when the intent lacks it, restoreSelection falls
     * back to pageInfo.getLastNode().
     */
    private static final String EXTRA_EXTRA_NODE = "extra_node";
    /**
     * Result key that carries pageInfo's field id back to the caller next to the JSON result.
     */
    private static final String EXTRA_EXTRA_FIELD = "EXTRA_FIELD";

    /**
     * 分类列表
     */
    @FieldTag(R.id.list)
    private ListView categoryList;

    /**
     * 五个标签
     */
    @FieldTag(R.id.tab)
    private LinearLayout tabLayout;

    /**
     * Shows the chosen chain of names, rebuilt by updatePathText on each refresh.
     */
    @FieldTag(R.id.path_text)
    private TextView pathText;

    @FieldTag(R.id.confirm)
    private Button confirmButton;

    /**
     * 空的root节点
     */
    private final WorkSheetCategory rootCategory = new WorkSheetCategory();

    /**
     * 当前选中的值
     */
    private List<WorkSheetCategory> selectedPath;

    /**
     * Backing list shared with categoryAdapter; it is cleared and refilled in place, so the
     * adapter sees each change after notifyDataSetChanged.
     */
    private final List<WorkSheetCategory> currentItems = new ArrayList<>();

    /**
     * 当前选中的标签index
     */
    private int selectedLevel = 0;

    private CategoryAdapter categoryAdapter;
    /**
     * Set by readIntentData; loading, the confirm behaviour and every result builder read it.
     */
    private WorkSheetModifyParams pageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worksheet_category);

        // The tabs and the adapter must exist before updateLevelTabs below and before any load
        // callback calls refreshViews.
        createLevelTabs();
        setupCategoryList();
        // The synthetic root (id 0) gives the path one entry before any data arrives, so the tab
        // and path code can read its last element.
        rootCategory.setName(getString(R.string.worksheet_layer_addr_all));
        rootCategory.setId(0L);
        selectedPath = new ArrayList<>();
        selectedPath.add(rootCategory);
        updateLevelTabs();
        // readIntentData sets pageInfo, which setupConfirmButton reads next, so these two calls
        // must stay in this order.
        readIntentData();
        setupConfirmButton();
    }

    private void setupConfirmButton() {
        // fromPage 1 only hands the selection back to the caller; any other value saves it through
        // submit before returning.
        if (pageInfo.getFromPage() == 1) {
            confirmButton.setOnClickListener(v -> confirmSelection(v));

        } else {
            confirmButton.setOnClickListener(v -> submit(v));
        }
    }


    public static void start(Activity activity, int requestCode, WorkSheetModifyParams data) {
        Intent intent = new Intent(activity, WorkSheetCategoryActivity.class);
        intent.putExtra(EXTRA_WORK_SHEET_CATEGORY_PAGE, data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting from the fragment makes the result go back to that fragment rather than to its host
     * activity.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, WorkSheetModifyParams data) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCategoryActivity.class);
        intent.putExtra(EXTRA_WORK_SHEET_CATEGORY_PAGE, data);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void setupCategoryList() {
        categoryAdapter = new CategoryAdapter(this, currentItems, new ViewHolderFactory(CategoryViewHolder.class));
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener((parent, view, position, id) -> onCategoryItemClick(parent, view, position, id));
    }

    private void createLevelTabs() {
        int[] texts = new int[]{
                R.string.worksheet_address_list_first_title,
                R.string.worksheet_address_list_second_title,
                R.string.worksheet_address_list_third_title,
                R.string.worksheet_address_list_fourth_title,
                R.string.worksheet_address_list_fifth_title
        };
        int width = ScreenUtil.getMinScreenSize();
        for (int i = 0; i < texts.length; i++) {
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setText(texts[i]);
            tab.setTextSize(16);
            // Each of the five tabs gets a fifth of the smaller screen side minus 60 px; for
            // example, a 1080 px side gives (1080 - 60) / 5 = 204 px per tab.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width - 60) / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            tabLayout.addView(tab, params);

            // Copied to a final local so each click lambda captures its own tab index.
            final int index = i;
            tab.setOnClickListener(v -> onLevelTabClick(index, v));
        }
    }

    private void readIntentData() {
        pageInfo = (WorkSheetModifyParams) getIntent().getSerializableExtra(EXTRA_WORK_SHEET_CATEGORY_PAGE);
        if (pageInfo == null) {
            ToastUtil.showLong("获取信息失败，请稍后重试");
            return;
        }
        // Categories are fetched only when the params carry none; a non-empty list is reused as it
        // is, and only the selection is rebuilt.
        if (pageInfo.getWorkSheetCategoryList() == null || pageInfo.getWorkSheetCategoryList().size() == 0) {
            // Ensures a list exists, so the load callbacks can addAll into it.
            if (pageInfo.getWorkSheetCategoryList() == null) {
                pageInfo.setWorkSheetCategoryList(new ArrayList<>());
            }
            showProgress();
            // modifyType 1 asks the remote API for the categories of this field id; other types
            // use WorkSheetService.getCategories.
            if (pageInfo.getModifyType() == 1) {
                loadCategoriesFromServer();
            } else {
                WorkSheetService.getCategories((code, data) -> onCategoriesLoaded(code, data));
            }
        } else {
            restoreSelection();
        }
    }

    /**
     * 加载分类列表
     */
    private void loadCategoriesFromServer() {
        ActivityCallback<QiyukfApiBase<List<WorkSheetCategory>>> callback = new ActivityCallback<QiyukfApiBase<List<WorkSheetCategory>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<WorkSheetCategory>> response) {
                List<WorkSheetCategory> data = response.getResult();
                // On code 200 the result is appended to the params list and the selection is
                // rebuilt; any other code shows an error.
                if (response.getCode() == 200) {
                    pageInfo.getWorkSheetCategoryList().addAll(data);
                    restoreSelection();
                } else {
                    ErrorHandler.showError(response.getCode());
                }
            }

            @Override
            public void onFailure(Call<QiyukfApiBase<List<WorkSheetCategory>>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<WorkSheetCategory>>> call, boolean flag) {
                super.onFinish(call, flag);
                // Hides the progress dialog that readIntentData showed before the request.
                dismissProgress();
            }
        };
        // Sends the field id together with the stored token, and delivers the answer to the
        // callback above.
        RPCApiFactory.create(QiyukfApi.class).selectWorkSheetCategoryFieldList(pageInfo.getFieldId(), PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Callback for WorkSheetService.getCategories; data is a raw List whose items are added as
     * categories, and it mirrors the remote callback above.
     */
    private void onCategoriesLoaded(int code, List data) {
        dismissProgress();
        if (code == 200) {
            pageInfo.getWorkSheetCategoryList().addAll(data);
            restoreSelection();
        } else {
            ErrorHandler.showError(code);
        }
    }

    /**
     * Rebuilds the chosen chain for the last node id by calling findPath on each top-level
     * category; the first non-empty path wins. With no match, the path falls back to the root
     * alone. selectedLevel becomes the last path index, so the visible list holds the chosen node
     * and its siblings: for a path [A, B, C], the level is 2 and the list shows B's children.
     */
    private void restoreSelection() {
        //上次选中的cagetory id
        long lastNode = getIntent().getLongExtra(EXTRA_EXTRA_NODE, pageInfo.getLastNode());
        for (WorkSheetCategory temp : pageInfo.getWorkSheetCategoryList()) {
            // Each call replaces selectedPath, even with null or an empty list, which is why the
            // checks below restore a non-empty path.
            selectedPath = temp.findPath(lastNode);
            if (selectedPath != null && selectedPath.size() > 0) {
                break;
            }
        }
        if (selectedPath == null) {
            selectedPath = new ArrayList<>();
        }
        if (selectedPath.size() == 0) {
            selectedPath.add(rootCategory);
        }
        selectedLevel = selectedPath.size() - 1;
        if (selectedLevel == 0) {
            currentItems.addAll(pageInfo.getWorkSheetCategoryList());
        } else {
            currentItems.addAll(selectedPath.get(selectedLevel - 1).getChildren());
        }
        refreshViews();
    }

    private void refreshViews() {
        updateLevelTabs();
        updateItemList();
        updatePathText();
    }

    private void updatePathText() {
        // Appends each name after the prefix, followed by '>', and then drops the last '>'. Names
        // longer than 5 characters are cut to 4 plus "..."; for a path [A, Electronics], the text
        // is prefix + "A>Elec...".
        StringBuilder path = new StringBuilder(getString(R.string.worksheet_address_select_desc));
        for (WorkSheetCategory item : selectedPath) {
            //太长了精简显示
            String name = item.getName();
            if (name.length() > 5) {
                path.append(name.substring(0, 4)).append("...");
            } else {
                path.append(name);
            }
            path.append(">");
        }
        if (path.length() > 0) {
            path.deleteCharAt(path.length() - 1);
        }
        pathText.setText(path.toString());
    }

    private void onLevelTabClick(int index, View view) {
        // A disabled tab ignores clicks; an enabled one only switches which level's list is shown
        // and leaves selectedPath unchanged.
        if (!view.isEnabled()) {
            return;
        }
        selectedLevel = index;
        refreshViews();
    }

    /**
     * Tabs below the path length are clickable, and so is the tab right after the path, but only
     * when the last chosen node has children; every later tab is disabled. For example, a path of
     * 2 ending in a leaf enables tabs 0 and 1 only. The active tab is red; the others are dark
     * when enabled and grey when not.
     */
    private void updateLevelTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            //enable 代表可以被点击
            if (i < selectedPath.size()) {
                tab.setEnabled(true);
            } else {
                if (i == selectedPath.size()) {
                    WorkSheetCategory item = selectedPath.get(selectedPath.size() - 1);
                    tab.setEnabled(item.getChildren() != null && item.getChildren().size() > 0);
                } else {
                    tab.setEnabled(false);
                }
            }
            if (i == selectedLevel) {
                tab.setTextColor(getResources().getColor(R.color.qiyu_color_red));
            } else {
                if (tab.isEnabled()) {
                    tab.setTextColor(getResources().getColor(R.color.qiyu_color_222222));
                } else {
                    tab.setTextColor(getResources().getColor(R.color.qiyu_color_c8c9cb));
                }
            }
        }
    }

    /**
     * Level 0 lists the synthetic root followed by the top-level categories; a deeper level lists
     * the children of the node chosen one level up.
     */
    private void updateItemList() {
        currentItems.clear();
        if (selectedLevel == 0) {
            //添加为空的根节点
            currentItems.add(rootCategory);
            if (pageInfo.getWorkSheetCategoryList() != null) {
                currentItems.addAll(pageInfo.getWorkSheetCategoryList());
            }
        } else {
            currentItems.addAll(selectedPath.get(selectedLevel - 1).getChildren());
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * A pick at level 0 restarts the path. Deeper down, the path is cut to its first selectedLevel
     * entries, so the pick replaces the node at this level and drops any below it. Only a node
     * with children moves to the next tab; for example, path [A, B, C] at level 1, picking a leaf
     * D, gives [A, D] and stays on tab 1.
     */
    private void onCategoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkSheetCategory item = currentItems.get(position);
        if (selectedLevel == 0) {
            selectedPath.clear();
        } else {
            // subList returns a view of the previous list, so the add below writes through that
            // view into the backing list.
            selectedPath = selectedPath.subList(0, selectedLevel);
        }
        selectedPath.add(item);
        if (item.getChildren() != null && item.getChildren().size() > 0) {
            selectedLevel++;
        }
        refreshViews();
    }

    /**
     * 确定选择的分类，将结果返回给调用方
     */
    private void confirmSelection(View view) {
        // Returns the JSON result and the field id to the caller without any server call.
        Intent intent = new Intent();
        intent.putExtra("data", buildResultJson());
        intent.putExtra(EXTRA_EXTRA_FIELD, pageInfo.getFieldId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Binds a row's name and shows the check icon only for the item that the adapter reports as
     * chosen at the current level.
     */
    public static class CategoryViewHolder extends BaseViewHolder<WorkSheetCategory> {

        @FieldTag(R.id.select_icon)
        private ImageView checkIcon;

        @FieldTag(R.id.name)
        private TextView nameText;


        @Override
        protected int getLayoutId() {
            return R.layout.item_worksheet_category;
        }

        @Override
        protected void bindData(WorkSheetCategory item) {
            nameText.setText(item.getName());
            // The cast assumes this holder is used only by CategoryAdapter, where it gets
            // isSelected.
            CategoryAdapter adapter = (CategoryAdapter) getAdapter();
            if (adapter.isSelected(item)) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 修改字段的提交结果
     */
    private void onModifyResult(int code, ApiResponse response){
        // Result of the field modification for modifyType 1; on code 200 it returns the same
        // extras as confirmSelection, shows a toast and closes.
        dismissProgress();
        if (code == 200) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson());
            intent.putExtra(EXTRA_EXTRA_FIELD, pageInfo.getFieldId());
            setResult(Activity.RESULT_OK, intent);
            ToastUtil.showShortRes(R.string.worksheet_commit_success);
            finish();
        } else {
            ErrorHandler.showError(code);
        }
    }

    /**
     * 提交分类的结果
     */
    private void onAddResult(int code, ApiResponse r){
        // Result of the save for other modify types; on success it returns the same extras as
        // onModifyResult.
        dismissProgress();
        if (code == 200) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson());
            intent.putExtra(EXTRA_EXTRA_FIELD, pageInfo.getFieldId());
            setResult(Activity.RESULT_OK, intent);
            ToastUtil.showShortRes(R.string.worksheet_commit_success);
            finish();
        } else {
            ErrorHandler.showError(code);
        }
    }

    /**
     * 提交
     */
    private void submit(View view) {
        // modifyType 1 sends, for the custom field, a JSON string with the last node's id as text,
        // the '/'-joined names and the id path, passing 0 as the third argument. Other types send
        // only the last id as text, with 0L and 3.
        if (pageInfo.getModifyType() == 1) {//修改字段
            JSONObject cat = new JSONObject();
            // Unlike buildResultJson, the id here is written as a string.
            cat.put("id", String.valueOf(selectedPath.get(selectedPath.size() - 1).getId()));
            cat.put("path", buildPathName());
            JSONArray path = new JSONArray();
            for (WorkSheetCategory item : selectedPath) {
                path.add(item.getId());
            }
            cat.put("idpath", path);
            WorkSheetService.modifyField(pageInfo.getWorksheetId(), pageInfo.getCustomFieldId(), 0, cat.toString(), this::onModifyResult);
        } else {
            WorkSheetService.modifyField(pageInfo.getWorksheetId(), 0L, 3, String.valueOf(selectedPath.get(selectedPath.size() - 1).getId()), this::onAddResult);
        }
    }

    //以"/"连接各级名称
    private String buildPathName() {
        StringBuilder path = new StringBuilder();
        for (WorkSheetCategory item : selectedPath) {
            path.append(item.getName()).append('/');
        }
        // Drops the trailing '/'; for example, [A, B] gives "A/B", and an empty path gives "".
        if (path.length() > 0) {
            path.deleteCharAt(path.length() - 1);
        }
        return path.toString();
    }

    /**
     * Describes the last chosen node by its numeric id, its name, the '/'-joined path and the list
     * of ids along the path. It adds a parent id only when the path has at least two entries; for
     * example, path [A(1), B(7)] gives id 7, path "A/B", idpath [1, 7] and parent 1.
     */
    private String buildResultJson() {
        WorkSheetCategory item = selectedPath.get(selectedPath.size() - 1);
        JSONObject cat = new JSONObject();
        cat.put("id", item.getId());
        cat.put("name", item.getName());
        cat.put("path", buildPathName());
        JSONArray path = new JSONArray();
        for (WorkSheetCategory temp : selectedPath) {
            path.add(temp.getId());
        }
        cat.put("idpath", path);
        if (selectedPath.size() > 1) {
            cat.put("parent", selectedPath.get(selectedPath.size() - 2).getId());
        }
        return cat.toJSONString();
    }

    /**
     * Declared as an inner class so that isSelected can read the activity's selectedPath and
     * selectedLevel directly.
     */
    private class CategoryAdapter extends BaseListAdapter<WorkSheetCategory> {

        public CategoryAdapter(Context context, List<WorkSheetCategory> items, ViewHolderProvider viewHolderCreator) {
            super(context, items, viewHolderCreator);
        }


        public boolean isSelected(WorkSheetCategory item) {
            // When the active tab lies past the end of the path, as after picking a node that has
            // children, no row in the list is marked.
            if (selectedLevel >= selectedPath.size()) {
                return false;
            }
            WorkSheetCategory selectedItem = selectedPath.get(selectedLevel);
            return item.getId() == selectedItem.getId();
        }
    }

}
