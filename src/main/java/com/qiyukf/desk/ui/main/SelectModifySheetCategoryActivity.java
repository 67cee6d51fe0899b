/*
 * Lets the user pick a new category for a session. The category tree is loaded from the server
 * with the incoming filter's last node preselected, and the OK button submits the chosen leaf for
 * the session id passed by start. On success it returns a JSON description of the chosen category
 * to the caller through setResult and closes. Any failure only shows a toast.
 */
package com.qiyukf.desk.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.error.ErrorHandler;
import app.filter.CategoryFilterParam;
import app.session2.PrefsStore;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.worksheet.activity.LoadingDialogActivity;
import com.qiyukf.desk.widget.SheetCategoryView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;
import com.qiyukf.rpcinterface.services.QiyukfApi;
import util2.ToastUtil;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class SelectModifySheetCategoryActivity extends LoadingDialogActivity {


    private SheetCategoryView categoryView;
    /**
     * The filter passed in as the "data" extra. The OK button does nothing while it is null.
     */
    private CategoryFilterParam initialData;

    /**
     * Does nothing unless a category is selected and a nonzero session id was passed. A selected
     * category that still has children is rejected with a hint, so only leaves are submitted.
     */
    private void submitCategoryChange() {
        Long sessionId = getIntent().getLongExtra("sessionId", 0);
        WorkSheetCategory selectedCategory = categoryView.getLastNode();
        if (selectedCategory == null || sessionId == 0L) {
            return;
        }
        if (selectedCategory.getChildren() != null && selectedCategory.getChildren().size() > 0) {
            ToastUtil.showShortRes(R.string.choose_category_hint);
            return;
        }
        ActivityCallback<QiyukfApiBase<Object>> callback = new ActivityCallback<QiyukfApiBase<Object>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<Object> response) {
                // Only code 200 returns a result, and the JSON is built from the view's selection
                // at the moment the response arrives.
                if (response.getCode() == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("data", buildResultJson());
                    setResult(RESULT_OK, intent);
                    ToastUtil.showShortRes(R.string.categoryediter_success);
                    finish();
                } else {
                    ToastUtil.showShort("更新咨询分类失败");
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<Object>> call, Throwable throwable) {
                super.onFail(call, throwable);
                ToastUtil.showShort("更新咨询分类失败");
            }
        };
        RPCApiFactory.create(QiyukfApi.class).modifySessionCategory(sessionId, selectedCategory.getId(), PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * finalLastNode is 0 when no filter was passed. It is handed to the view together with the
     * list so the view can preselect that node.
     */
    private void loadCategories() {
        showProgress(getString(R.string.loading));
        CategoryFilterParam param = (CategoryFilterParam) getIntent().getSerializableExtra("data");
        this.initialData = param;
        long lastNode = 0L;
        if (this.initialData != null) {
            lastNode = this.initialData.getLastNode();
        }
        final long finalLastNode = lastNode;
        ActivityCallback<QiyukfApiBase<List<WorkSheetCategory>>> categoryCallback = new ActivityCallback<QiyukfApiBase<List<WorkSheetCategory>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<WorkSheetCategory>> data) {
                // The result is read before the code check but used only when the code is 200.
                List<WorkSheetCategory> categoryList = data.getResult();
                if (data.getCode() == 200) {
                    categoryView.setCategories(categoryList, finalLastNode);
                } else {
                    ErrorHandler.handle(data.getCode());
                }
            }

            @Override
            public void onFailure(Call<QiyukfApiBase<List<WorkSheetCategory>>> call, Throwable throwable) {
                super.onFailure(call, throwable);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<WorkSheetCategory>>> call, boolean hasError) {
                // hasError tells whether the call failed, and progress is dismissed either way.
                super.onFinish(call, hasError);
                dismissProgress();
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getCategoryList(PrefsStore.getTokenValue()).enqueue(categoryCallback);
    }

    /**
     * Joins the names along the selected path with "/". For example, A, B, C gives "A/B/C". The
     * trailing slash is removed only when something was appended, so an empty path yields "" just
     * as a null one does.
     */
    private String buildSelectedPathText() {
        List<WorkSheetCategory> path = categoryView.getSelectedPath();
        if (path == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<WorkSheetCategory> iterator = path.iterator();
        while (iterator.hasNext()) {
            WorkSheetCategory cat = iterator.next();
            sb.append(cat.getName());
            sb.append("/");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * With no selection the result is the empty object "{}". Otherwise id, name and path are
     * written. When the path has at least two levels, parent is also written as the id of the
     * next-to-last element; for path A/B/C, parent is B's id.
     */
    private String buildResultJson() {
        WorkSheetCategory selected = categoryView.getLastNode();
        JSONObject json = new JSONObject();
        if (selected == null) {
            return json.toJSONString();
        }
        json.put("id", selected.getId());
        json.put("name", selected.getName());
        json.put("path", buildSelectedPathText());
        List<WorkSheetCategory> path = categoryView.getSelectedPath();
        if (path != null && path.size() > 1) {
            WorkSheetCategory parentCat = path.get(path.size() - 2);
            json.put("parent", parentCat.getId());
        }
        return json.toJSONString();
    }

    private void setupOkButton() {
        categoryView.setOkBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initialData == null) {
                    return;
                }
                submitCategoryChange();
            }
        });
    }

    /**
     * The caller receives the outcome under requestCode, with the chosen category as a JSON string
     * in the "data" extra.
     */
    public static void start(Activity activity, int requestCode, Long sessionId, CategoryFilterParam param) {
        Intent intent = new Intent(activity, SelectModifySheetCategoryActivity.class);
        intent.putExtra("data", param);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * loadCategories sets initialData synchronously before its request starts, so the OK listener
     * sees it as soon as it is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.categoryView = new SheetCategoryView(this);
        setContentView(this.categoryView);
        loadCategories();
        setupOkButton();
    }
}
