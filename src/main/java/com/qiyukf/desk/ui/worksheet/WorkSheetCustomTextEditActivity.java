/*
 * Edits a free-text custom field and saves it to the server. onCreate picks input limits from
 * field.config and preloads the current value. The text watcher keeps OK enabled only while the
 * box is non-empty, and OK leads to commit, which sends the text through WorkSheetApi.updateField.
 * onSaveResult returns the updated field under "data", and going back with unsaved edits asks for
 * confirmation first.
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import util2.ToastUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.CustomField;
import com.qiyukf.desk.inject.annotation.ViewInject;
import com.qiyukf.desk.ui.worksheet.util.WorkSheetErrorHandler;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;

public class WorkSheetCustomTextEditActivity extends LoadingActivity {

    @ViewInject(id = R.id.et_work_sheet_custom_field_text)
    private EditText editText;

    @ViewInject(id = R.id.btn_work_sheet_ok)
    private Button okButton;

    /**
     * Holds the "extra_id" extra, passed as the first argument of updateField.
     */
    private long fieldId;

    private CustomField field;

    public static void start(Fragment fragment, int requestCode, long id, CustomField field) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetCustomTextEditActivity.class);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_field", field);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_sheet_custom_text_edit);
        this.fieldId = getIntent().getLongExtra("extra_id", 0);
        this.field = (CustomField) getIntent().getSerializableExtra("extra_field");
        setTitle(field.name);

        // Config "0" allows 100 characters, "1" allows 50 and "2" allows 500; any other value
        // leaves the length unlimited.
        int maxLength = Integer.MAX_VALUE;
        if (field.config.equals("0")) {
            maxLength = 100;
        } else if (field.config.equals("1")) {
            maxLength = 50;
        } else if (field.config.equals("2")) {
            maxLength = 500;
        }

        // "0" and "1" are single-line, and "1" also takes only decimal numbers. "2" keeps the
        // layout's own line settings.
        if (field.config.equals("0")) {
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else if (field.config.equals("1")) {
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else if (field.config.equals("2")) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setHint(getString(R.string.work_sheet_custom_field_hint, field.name));
        String text = field.value;
        if (!TextUtils.isEmpty(text)) {
            // A stored value longer than the limit is cut to fit, so 120 characters under config
            // "0" shows only the first 100.
            if (text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }
            editText.setText(text);
            // Puts the cursor after the preloaded text.
            editText.setSelection(text.length());
        }

        okButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * A required field left empty is refused with a tip. Unchanged text closes with
     * RESULT_CANCELED and sends no request.
     */
    final void commit() {
        String value = editText.getText().toString();
        if (field.required == 1 && TextUtils.isEmpty(value)) {
            ToastUtil.showToast(R.string.work_sheet_content_required_tips);
        } else {
            if (!value.equals(field.value)) {
                showLoading();
                WorkSheetApi.updateField(fieldId, field.id, 0, value, new TextSubmitCallback(this, value));
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(editText.getText())) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * Attaching the watcher here lets the OK button follow every edit of the box.
     */
    @Override
    protected final void initViews() {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Any difference from the stored value, including an emptied box, opens the abort confirmation
     * instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (!editText.getText().toString().equals(field.value)) {
            ConfirmDialog.show(this, null, getString(R.string.work_sheet_custom_field_abort_commit_confirm), true, new TextAbortCommitCallback(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On code 200 it stores the saved text in the field and returns the field under "data". Other
     * codes show the error and keep the editor open.
     */
    final void onSaveResult(final String value, int code) {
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
