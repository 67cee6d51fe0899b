/*
 * Provides one text-entry screen for four work sheet actions, chosen by the action extra (default
 * ACTION_CREATE), which decides the title, hint, length limit, exit prompt and which
 * WorkSheetService call submit makes. initViews picks the confirm control and wires a TextWatcher,
 * then setupEditText fills the field. Each submit shows a non-cancelable progress dialog; its
 * callback dismisses it, shows a toast and finishes with RESULT_OK on code 200, or passes other
 * codes to ErrorHandler. Back asks for confirmation when hasChanges reports unsaved text.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import app.annotation.FieldTag;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import app.worksheet.WorkSheetService;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.error.ErrorHandler;

import util2.ToastUtil;

public class WorkSheetUpdateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Action codes come from the caller; ACTION_CREATE submits through reopenSheet, ACTION_REWORD
     * through rejectSheet, ACTION_EDIT_TITLE through modifyField and ACTION_EDIT_IN_RECEIVE
     * through rebornSheet.
     */
    private static final int ACTION_CREATE = 1;
    private static final int ACTION_EDIT_TITLE = 2;
    private static final int ACTION_REWORD = 3;
    private static final int ACTION_EDIT_IN_RECEIVE = 4;

    @FieldTag(R.id.comment_edittext)
    private EditText editText;

    @FieldTag(R.id.bottom_button)
    private Button bottomButton;

    /**
     * Points at either the bottom button or a title-bar text button, chosen in initViews; enabling
     * and click checks all go through it.
     */
    private TextView confirmButton;

    private int action;

    private LoadingDialog progressDialog;

    private WorkSheetItem worksheet;

    /**
     * Unknown actions yield 0 here; getTitleResId does the same, and onCreate skips setTitle for
     * 0.
     */
    private int getHintResId() {
        int hint = 0;
        switch (action) {
            case ACTION_CREATE:
                hint = R.string.create_exit_tip;
                break;
            case ACTION_REWORD:
                hint = R.string.comment_exit_tip;
                break;
            case ACTION_EDIT_TITLE:
                hint = R.string.edit_exit_tip;
                break;
            case ACTION_EDIT_IN_RECEIVE:
                hint = R.string.revison_not_submitted;
                break;

            default:
                break;
        }
        return hint;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Title edits compare the trimmed text with the original title, so reverting to it counts as
     * no change; other actions count any non-blank text as a change, read from the confirm
     * button's enabled state.
     */
    private boolean hasChanges() {
        if (action == ACTION_EDIT_TITLE) {
            return !TextUtils.equals(worksheet.getTitle(), editText.getText().toString().trim());
        }
        return confirmButton.isEnabled();
    }

    private void showExitConfirm() {
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(getHintResId()),
                true, which -> onExitConfirmed(which));
    }

    private int getTitleResId() {
        int title = 0;
        switch (action) {
            case ACTION_CREATE:
                title = R.string.create_worksheet;
                break;
            case ACTION_REWORD:
                title = R.string.reject;
                break;
            case ACTION_EDIT_TITLE:
                title = R.string.edit_title;
                break;
            case ACTION_EDIT_IN_RECEIVE: //编辑
                title = R.string.revison;
                break;
            default:
                break;
        }
        return title;
    }

    private int getMaxLength() {
        // 5000 is the default, kept for ACTION_REWORD and ACTION_EDIT_IN_RECEIVE; create allows
        // 3000 characters and title 100.
        int maxLength = 5000;
        switch (action) {
            case ACTION_CREATE:
                maxLength = 3000;
                break;
            case ACTION_REWORD:
                break;
            case ACTION_EDIT_TITLE:
                maxLength = 100;
                break;
            default:
                break;
        }
        return maxLength;
    }

    private void setupEditText() {
        switch (action) {
            case ACTION_CREATE:
                editText.setHint(R.string.create_tip);
                break;
            case ACTION_REWORD:
                editText.setHint(R.string.comment_tip);
                break;
            case ACTION_EDIT_TITLE:
                editText.setHint(R.string.title_tip);
                // The watcher is already attached, so this setText also enables the confirm button
                // when the title is non-blank.
                editText.setText(worksheet.getTitle());
                editText.setSelection(editText.getText().length());
                break;
            case ACTION_EDIT_IN_RECEIVE:
                editText.setHint(R.string.work_sheet_comment_hint);
                break;
            default:
                break;
        }
        // The length filter is installed after any preset text, so it bounds later input.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(getMaxLength())
        });
    }

    /**
     * Only for title edits. It walks from the end and removes every "\n", so "a\nb\n" becomes
     * "ab". Going backwards keeps the earlier indices valid. The edit re-enters afterTextChanged,
     * and that pass may remove earlier newlines, so the index is kept within the text.
     */
    private void trimNewlines(Editable s) {
        if (action == ACTION_EDIT_TITLE) {
            int len = s.length();
            while (len > 0) {
                int start = len - 1;
                CharSequence sub = s.subSequence(start, len);
                if (sub.toString().equals("\n")) {
                    s.replace(start, len, "");
                }
                len = Math.min(len - 1, s.length());
            }
        }
    }

    private void onExitConfirmed(int index) {
        // Only index 0 leaves, with RESULT_CANCELED; other indexes keep the screen open.
        if (index == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void onRevisionResult(int code, ApiResponse response) {
        dismissProgress();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.submitted_successfully);
            setResult(RESULT_OK);
            finish();
        } else {
            ErrorHandler.handle(code);
        }
    }

    private void onCompleteResult(int code, ApiResponse response) {
        dismissProgress();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.rejected_successfully);
            setResult(RESULT_OK);
            finish();
        } else {
            ErrorHandler.handle(code);
        }
    }

    private void onReopenResult(String reopenText, int code, ApiResponse response) {
        dismissProgress();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.open_successfully);
            setResult(RESULT_OK);
            finish();
        } else {
            ErrorHandler.handle(code);
            // For 8808 the error is still shown, but the screen also returns RESULT_OK with the
            // typed text under extra_reopen_text, the key WorkSheetTransmitActivity reads to enter
            // reopen mode.
            if (code == 8808) {
                Intent data = new Intent();
                data.putExtra("extra_reopen_text", reopenText);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void onEditTitleResult(String value, int code, ApiResponse response) {
        dismissProgress();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.title_changed_successfully);
            Intent intent = new Intent();
            // The updated sheet is returned under the same data key used to pass it in.
            worksheet.setTitle(value);
            intent.putExtra("data", worksheet);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ErrorHandler.handle(code);
        }
    }

    private void submitRevision() {
        showProgress();
        long id = worksheet.getId();
        String value = editText.getText().toString().trim();
        Long processId = null;
        // The process instance id is sent only when autoFlowType equals 2; otherwise null.
        if (worksheet.getAutoFlowType() == 2) {
            processId = worksheet.getProcessInstanceExeId();
        }
        WorkSheetService.rebornSheet(id, value, processId, (code, response) -> onRevisionResult(code, response));
    }

    private void submitComplete() {
        showProgress();
        WorkSheetService.rejectSheet(worksheet.getId(), editText.getText().toString().trim(), (code, response) -> onCompleteResult(code, response));
    }

    private void submitCreate() {
        showProgress();
        String value = editText.getText().toString().trim();
        // Create submits a reopen with holder and target ids 0, and passes the text on so the 8808
        // path in onReopenResult can return it.
        WorkSheetService.reopenSheet(worksheet.getId(), value, 0, 0, (code, response) -> onReopenResult(value, code, response));
    }

    private void initViews() {
        Intent intent = getIntent();
        // A true bottom_btn uses the layout's bottom button; otherwise the title bar is shown with
        // a text button and the bottom one is hidden.
        if (intent.getBooleanExtra("bottom_btn", false)) {
            confirmButton = bottomButton;
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            setBackAndTitleVisibility(true, true);
            confirmButton = createTextButtonRes(R.string.confirm);
            bottomButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(this);
        // Starting state reflects whatever text the field holds before setupEditText runs.
        confirmButton.setEnabled(editText.getText().toString().trim().length() > 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Newlines are stripped first (title mode only) so the enabled check sees the
                // final text.
                trimNewlines(s);
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
        // Runs after the watcher is added so preset title text passes through it.
        setupEditText();
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(getString(R.string.submitting));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }


    private void submitEditTitle() {
        showProgress();
        String value = editText.getText().toString().trim();
        // The trimmed value also goes to the callback so the returned sheet carries the saved
        // title.
        WorkSheetService.modifyField(worksheet.getId(), 0, 1, value, (code, response) -> onEditTitleResult(value, code, response));
    }

    public static void start(Fragment fragment, WorkSheetItem worksheet, int action, int requestCode) {
        // Opens with the title-bar confirm button rather than the bottom one.
        startWithBottomButton(fragment, worksheet, action, requestCode, false);
    }

    public static void startWithBottomButton(Fragment fragment, WorkSheetItem worksheet, int action, int requestCode, boolean bottomBtn) {
        Intent intent = new Intent(fragment.getActivity(), WorkSheetUpdateActivity.class);
        intent.putExtra("data", worksheet);
        intent.putExtra("action", action);
        intent.putExtra("bottom_btn", bottomBtn);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            switch (action) {
                case ACTION_CREATE:
                    submitCreate();
                    break;
                case ACTION_REWORD:
                    submitComplete();
                    break;
                case ACTION_EDIT_TITLE:
                    submitEditTitle();
                    break;
                case ACTION_EDIT_IN_RECEIVE:
                    submitRevision();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sheet_exit_comment_edit_activity);
        worksheet = (WorkSheetItem) getIntent().getSerializableExtra("data");
        action = getIntent().getIntExtra("action", ACTION_CREATE);
        int title = getTitleResId();
        if (title > 0) {
            setTitle(title);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing progress dialog before the activity goes away.
        dismissProgress();
        super.onDestroy();
    }
}
