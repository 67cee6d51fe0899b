/*
 * Edits a text-type work-sheet field in one EditText and either returns the new value to the
 * caller or saves it on the server. onCreate reads the launch extras. setupEditText picks a length
 * limit, line mode and input type from the field's type name, name and description code, then
 * shows the current value. setupConfirmButton then creates the "complete" button, and the watcher
 * attached in onFirstStart keeps its enabled state in step with the text. submit validates the
 * text, then either finishes with the field under "data" (editType 1) or calls modifyField and
 * finishes on code 200.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetFiledItem;

import app.ui.dialog.DialogUtils;

import app.error.ErrorHandler;

import com.qiyukf.rpcinterface.model.ApiResponse;

import util2.ToastUtil;

import app.annotation.FieldTag;

import app.worksheet.WorkSheetService;

/**
 * 自定义工单字段，单行/多行文本编辑界面
 */

public class WorkSheetCustomTextEditActivity extends LoadingDialogActivity implements View.OnClickListener {

    @FieldTag(R.id.edit_text)
    private EditText editText;


    /**
     * Work sheet passed to modifyField; 0 when the launcher gave no extra_id.
     */
    private long worksheetId;
    private WorkSheetFiledItem field;
    private TextView confirmButton;
    /**
     * Keeps confirm enabled on empty text; only launchForSelect sets it.
     */
    private boolean allowEmpty;
    /**
     * 1 means the edited field is returned without a server call.
     */
    private int editType = 0;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This uses confirmButton, which exists only after setupConfirmButton. The watcher
            // must not run earlier; setupConfirmButton sets the button's initial state.
            confirmButton.setEnabled(allowEmpty || !TextUtils.isEmpty(editText.getText()));
        }
    };

    /**
     * Built in code rather than bound from the layout; its first enabled state copies the
     * watcher's rule because the watcher is not attached yet.
     */
    private void setupConfirmButton() {
        confirmButton = createTextButtonRes(R.string.complete);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(allowEmpty || !TextUtils.isEmpty(editText.getText()));
    }

    private void confirmDiscard() {
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.worksheet_modify_field_condition), true, this::onDiscardConfirmed);
    }

    /**
     * Dialog callback: code 0 closes with RESULT_CANCELED, and any other code keeps editing.
     */
    private void onDiscardConfirmed(int retCode) {
        if (retCode == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Only code 200 stores the value in the field and returns it with RESULT_OK; other codes go to
     * ErrorHandler and the screen stays open.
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
     * Title fields get 100 whatever their description. Otherwise the description codes "0", "1"
     * and "2" map to 100, 50 and 5000, an empty description gives 500, and any other text gives
     * Integer.MAX_VALUE. For example, description "1" yields 50.
     */
    private int getMaxLength() {
        // 标题 最大限制100个字
        if ("title".equals(field.getTypename())){
            return 100;
        }
        // 普通文本类型限制500字
        if (TextUtils.isEmpty(field.getDescription())){
            return 500;
        } else if (field.getDescription().equals("0")){
           return 100;
        } else if (field.getDescription().equals("1")){
           return 50;
        } else if (field.getDescription().equals("2")){  // 多行文本类型限制5000字
            return 5000;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Mobile fields, by type name or by the fixed name literal, are matched first and become a
     * single numeric line; their limit still comes from getMaxLength, e.g. 500 with an empty
     * description. An unrecognised description code adds no length filter.
     */
    private void setupEditText() {
        //最大限制输入字数
        int maxLength = getMaxLength();
        //手机类型 或者 自定义字段名称为手机
        if ("mobile".equals(field.getTypename()) || "手机".equals(field.getName())) {
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if ("title".equals(field.getTypename())){ // 标题最大限制100个字
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else if (TextUtils.isEmpty(field.getDescription())){
            // 普通文本类型限制500字
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else if (field.getDescription().equals("0")) {
            // 单行文本 最大限制100
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else if (field.getDescription().equals("1")) {
            // 数字类型限制最大输入字数为50
            editText.setMaxLines(1);
            editText.setSingleLine();
            // The decimal flag lets numeric fields accept a decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else if (field.getDescription().equals("2")){ // 多行文本类型限制5000字
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        }
        // 如果等于空则取系统默认提示
        if (TextUtils.isEmpty(field.getHint())) {
            editText.setHint(getString(R.string.please_input_field, field.getName()));
        }else {
            editText.setHint(field.getHint());
        }

        // Cutting the value to maxLength keeps it within the filter, but the shown text then
        // differs from the stored value, so back will ask before discarding.
        String initValue = field.getValue();
        if (!TextUtils.isEmpty(initValue)) {
            //超过最大输入字数,则截取掉多余的字数
            if (initValue.length() > maxLength){
                initValue = initValue.substring(0,maxLength);
            }
            editText.setText(initValue);
            editText.setSelection(initValue.length());
        }
    }

    /**
     * Passes the caller's edit type through unchanged; worksheetId stays 0 on this path.
     */
    public static void launchFromActivity(Activity activity, int requestCode, WorkSheetFiledItem field, int editType) {
        Intent intent = new Intent(activity, WorkSheetCustomTextEditActivity.class);
        intent.putExtra("EDIT_TYPE", editType);
        intent.putExtra("extra_field", field);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in server-saving mode for the given work sheet; editType keeps its default of 0.
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, long worksheetId, WorkSheetFiledItem field) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomTextEditActivity.class);
        intent.putExtra("extra_id", worksheetId);
        intent.putExtra("extra_field", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens in return-only mode (EDIT_TYPE 1), so the text goes back to the fragment without a
     * server call.
     */
    public static void launchForSelect(Fragment fragment, int requestCode, WorkSheetFiledItem field, boolean allowEmpty) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomTextEditActivity.class);
        intent.putExtra("EDIT_TYPE", 1);
        intent.putExtra("extra_allow_empty", allowEmpty);
        intent.putExtra("extra_field", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Checks run in order: required but empty, then a title over 100 characters, then a mobile
     * value outside 5 to 15 characters. For example, a 4-digit number is rejected and a 5-digit
     * one passes. Each failure shows a toast and keeps the screen open. An unchanged value
     * finishes with RESULT_CANCELED and saves nothing.
     */
    private void submit() {
        String value = editText.getText().toString();
        if (field.getRequired() == 1 && TextUtils.isEmpty(value)) { // 自定义字段为必填项 且字段值为空
            ToastUtil.showShortRes(R.string.worksheet_field_can_not_be_empty);
            return;
        } else if (!TextUtils.isEmpty(value) && "title".equals(field.getTypename()) && value.length() > 100){
            // 标题字段不能超过100个字
            ToastUtil.showShortRes(R.string.worksheet_modify_field_over_max);
            return;
        } else if (!TextUtils.isEmpty(value) && ("mobile".equals(field.getTypename()) || "手机".equals(field.getName()))
                && (value.length() > 15 || value.length() < 5)){
            // 手机字段不能超过15个字,小于5
            ToastUtil.showShortRes(R.string.worksheet_modify_field_mobile);
            return;
        }
        if (!value.equals(field.getValue())) {
            if (editType == 1) {
                Intent data = new Intent();
                field.setValue(value);
                data.putExtra("data", field);
                setResult(RESULT_OK, data);
                finish();
            } else {
                showProgress();
                WorkSheetService.modifyField(worksheetId, field.getId(), 0, value, (code, response) -> onSaveResponse(value, code, response));
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Because the watcher is added here, the initial setText in setupEditText triggers no watcher
     * callback.
     */
    @Override
    protected void onFirstStart() {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Any difference between the text and the stored value makes back ask before discarding;
     * otherwise back closes normally.
     */
    @Override
    public void onBackPressed() {
        if (!editText.getText().toString().equals(field.getValue()))
            confirmDiscard();
        else
            super.onBackPressed();
    }

    /**
     * Only the confirm button uses this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_worksheet_field_text_edit);

        worksheetId = getIntent().getLongExtra("extra_id", 0);
        field = (WorkSheetFiledItem) getIntent().getSerializableExtra("extra_field");
        editType = getIntent().getIntExtra("EDIT_TYPE", 0);
        allowEmpty = getIntent().getBooleanExtra("extra_allow_empty", false);
        setTitle(field.getName());

        // setupConfirmButton reads the text that setupEditText put in, so this order decides the
        // button's first enabled state.
        setupEditText();
        setupConfirmButton();
    }


}
