/*
 * Lets the user pick a message template for a work sheet, fill in its placeholders, and send it. A
 * picked template arrives through onActivityResult with request code 52. renderTemplate then
 * splits its content at each "%s" or "%t" into literal components and variable slots, shows a
 * highlighted preview, and adds one input per slot. variableValues holds the current value of each
 * slot and is shared by the text watchers, the preview and sendMessage. sendMessage rejects a
 * preview that still contains a placeholder, builds a JSON body, and posts it; on a 200 response
 * it shows a toast and finishes.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.annotation.FieldTag;

import app.session.SessionManager2;

import app.session2.PrefsStore;

import app.ui.dialog.LoadingDialog;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetMsgTemplate;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.error.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import util2.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 工单模版消息
 */
public class WorkSheetSendMsgActivity extends BaseActivity implements View.OnClickListener {

    @FieldTag(R.id.layout_template_button)
    private LinearLayout templateButton;
    @FieldTag(R.id.template_text)
    private TextView templateText;
    @FieldTag(R.id.variablesTitle)
    private TextView variablesTitle;
    @FieldTag(R.id.variables_container)
    private LinearLayout variablesContainer;

    private LoadingDialog loadingDialog;

    private long workSheetId;
    private long templateId;
    private String templateContent;
    /**
     * One entry per placeholder in template order. An unfilled entry holds the placeholder itself,
     * so it stays visible in the preview and blocks sending.
     */
    List<String> variableValues = new ArrayList<>();

    /**
     * Started without a result request, so the caller learns nothing about sending.
     */
    public static void start(Fragment fragment, long workSheetId) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetSendMsgActivity.class);
        intent.putExtra("work_sheet_id", workSheetId);
        fragment.startActivity(intent);
    }

    /** 初始化提交按钮 */
    private void initSubmitButton() {
        WorkSheetSendMsgActivity activity = this;
        createTextButton("提交").setOnClickListener(v -> activity.sendMessage(v));
    }

    /** 获取选择的模板 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes the "result" extra is present whenever the code is RESULT_OK.
        if (requestCode == 52 && resultCode == Activity.RESULT_OK) {
            WorkSheetMsgTemplate.WorkSheetMsgTemplateItem item =
                (WorkSheetMsgTemplate.WorkSheetMsgTemplateItem) data.getSerializableExtra("result");
            templateId = item.getId();
            templateContent = item.getContent();
            renderTemplate();
        }
    }

    /** 渲染模板内容 */
    private void renderTemplate() {
        try {
            templateText.setText(templateContent);
            // A template without placeholders hides the variable inputs and clears the values, so
            // sendMessage sends an empty variables array.
            if ((TextUtils.isEmpty(templateContent) || (!templateContent.contains("%s") && !templateContent.contains("%t")))) {
                variablesTitle.setVisibility(View.GONE);
                variablesContainer.setVisibility(View.GONE);
                variableValues.clear();
                return;
            } else {
                variablesTitle.setVisibility(View.VISIBLE);
                variablesContainer.setVisibility(View.VISIBLE);
            }
            // Removes the inputs of any earlier template before adding new ones.
            variablesContainer.removeAllViews();
            /** 记录每个变量在模板字符串中的位置索引 */
            List<Integer> indexes = new ArrayList<>();
            /** 变量类型列表 */
            List<String> varList = new ArrayList<>();
            // Records where each placeholder starts and its kind. For "Hi %s, code %t" that gives
            // indexes [3, 12] and varList ["%s", "%t"]; a '%' as the last character is skipped by
            // the bounds check.
            for (int i = 0; i < templateContent.length(); i++) {
                char currentChar = templateContent.charAt(i);
                if (currentChar == '%' && i + 1 < templateContent.length() && (templateContent.charAt(i + 1) == 's'
                    || templateContent.charAt(i + 1) == 't')) {
                    indexes.add(i);
                    varList.add(templateContent.substring(i, i + 2));
                }
            }
            variableValues.clear();
            variableValues.addAll(varList);
            List<String> components = new ArrayList<>();
            // Builds the literal text between placeholders: each piece starts two characters after
            // the previous placeholder. The example gives "Hi " and ", code ".
            for (int i = 0; i < indexes.size(); i++) {
                if (i == 0) {
                    components.add(templateContent.substring(0, indexes.get(i)));
                } else {
                    components.add(templateContent.substring(indexes.get(i - 1) + 2, indexes.get(i)));
                }
            }
            // Adds the text after the last placeholder ("" in the example), so components always
            // has one element more than there are placeholders. The earlier contains check
            // guarantees indexes is not empty here.
            components.add(templateContent.substring(indexes.get(indexes.size() - 1) + 2));
            StringBuilder etString = new StringBuilder();
            // Interleaves the literals with values shown in blue; the same build is repeated in
            // each text watcher.
            for (int i = 0; i < components.size() - 1; i++) {
                etString.append(components.get(i));
                etString.append("<font color='#337EFE'>" + variableValues.get(i) + "</font>");
            }
            etString.append(components.get(components.size() - 1));
            templateText.setText(Html.fromHtml(etString.toString()));

            for (int index = 0; index < indexes.size(); index++) {
                View varView = View.inflate(this, R.layout.ysf_work_sheet_template_variables_layout, null);
                TextView tvVar = varView.findViewById(R.id.tv_variables_name);
                EditText etVarContent = varView.findViewById(R.id.et_variables_content);
                // A "%t" slot allows up to 100 characters and a "%s" slot up to 30.
                if (TextUtils.equals(varList.get(index), "%t")) {
                    etVarContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    etVarContent.setHint("最多输入100个字符");
                } else {
                    etVarContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    etVarContent.setHint("最多输入30个字符");
                }
                tvVar.setText("变量" + (index + 1));
                // Captures the slot number so each watcher updates only its own entry in
                // variableValues.
                final int finalIndex = index;
                etVarContent.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String content = etVarContent.getText().toString();
                        // Clearing an input restores the placeholder, so the preview and the send
                        // check treat the slot as unfilled again.
                        if (TextUtils.isEmpty(content)) {
                            content = varList.get(finalIndex);
                        }
                        variableValues.set(finalIndex, content);
                        StringBuilder etString = new StringBuilder();
                        for (int i = 0; i < components.size() - 1; i++) {
                            etString.append(components.get(i));
                            etString.append("<font color='#337EFE'>" + variableValues.get(i) + "</font>");
                        }
                        etString.append(components.get(components.size() - 1));
                        templateText.setText(Html.fromHtml(etString.toString()));
                    }
                });
                variablesContainer.addView(varView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 发送消息 */
    private void sendMessage(View v) {
        // No template has been chosen yet.
        if (TextUtils.isEmpty(templateContent)) {
            ToastUtil.showShort("请选择模板");
            return;
        }
        // Checks the rendered preview text rather than variableValues, so typed text that itself
        // contains "%s" or "%t" also blocks sending.
        String str = templateText.getText().toString().trim();
        if (templateContent.contains("%s") || templateContent.contains("%t")) {
            if (str.contains("%s") || str.contains("%t")) {
                ToastUtil.showShort("请填写变量内容");
                return;
            }
        }
        showLoading();
        // onFinish dismisses the dialog after both success and failure; a non-200 code goes to
        // ErrorHandler, and a transport failure is reported as 1003.
        ActivityCallback<QiyukfApiBase<Object>> cb = new ActivityCallback<QiyukfApiBase<Object>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<Object> res) {
                if (res.getCode() == 200) {
                    ToastUtil.showShort("发送成功");
                    finish();
                } else {
                    ErrorHandler.handle(res.getCode());
                }
            }

            @Override
            public void onFailure(Call<QiyukfApiBase<Object>> call, Throwable t) {
                super.onFailure(call, t);
                ErrorHandler.handle(1003);
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<Object>> call, boolean hasError) {
                super.onFinish(call, hasError);
                dismissLoading();
            }
        };
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        // Body shape: {"templateId", "variables": [{"type": 1, "value"} per slot in order],
        // "userInfos": [{"userId": workSheetId, "phone": session mobile number}]}.
        JSONArray variables = new JSONArray();
        JSONObject object = new JSONObject();
        JSONArray userInfos = new JSONArray();
        try {
            for (int i = 0; i < variableValues.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("type", 1);
                jo.put("value", variableValues.get(i));
                variables.put(jo);
            }
            JSONObject user = new JSONObject();
            user.put("userId", workSheetId);
            user.put("phone", SessionManager2.getInstance().getIpccMobileNumber());
            userInfos.put(user);
            object.put("templateId", templateId);
            object.put("variables", variables);
            object.put("userInfos", userInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as UTF-8 JSON, with the stored token passed alongside.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        api.sendMsgContent(requestBody, PrefsStore.getTokenValue()).enqueue(cb);
    }

    private void dismissLoading() {
        // Cancels only a dialog that is showing, so a call before showLoading has no effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // Not cancelable, so the user cannot dismiss it while the request runs; onFinish
            // closes it.
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.tip_loading));
        }
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the bound view, since only templateButton registers this
        // listener.
        if (v == templateButton) {
            WorkSheetSendMsgTemplateActivity.Companion.start(this, workSheetId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_work_sheet_send_msg_activity);
        setBackAndTitleVisibility(true, true);
        // Defaults to 0 when the extra is missing; the value is sent as userId and passed to the
        // template picker.
        workSheetId = getIntent().getLongExtra("work_sheet_id", 0);
        templateButton.setOnClickListener(this);
        initSubmitButton();
    }
}
