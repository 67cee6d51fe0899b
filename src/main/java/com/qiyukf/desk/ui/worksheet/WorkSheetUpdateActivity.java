/*
 * Edits one text field to act on a work sheet, and the action code picks the title, hint, length
 * limit and API call. Going by the strings and calls used, 1 reopens, 2 changes the title, 3
 * rejects and 4 calls reborn. The confirm button is either the bottom button or a title-bar
 * button, chosen at launch, and it stays enabled only while the trimmed text is non-empty. On
 * click, a progress dialog is shown and the matching WorkSheetApi call runs with its callback; the
 * dialog is dismissed when the activity is destroyed.
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.WorkSheetItem;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.util.annotation.ViewInject;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;
import com.qiyukf.desk.widget.dialog.LoadingDialog;

public class WorkSheetUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed in under "data"; its id goes to every API call, and in title mode its content
     * prefills the field and is compared against on back.
     */
    WorkSheetItem workSheet;
    int action;

    @ViewInject(id = R.id.et_work_sheet_update_content)
    private EditText contentInput;

    @ViewInject(id = R.id.btn_work_sheet_ok)
    private Button bottomButton;

    /**
     * Points to whichever button onCreate picked, so the other handlers need not know which one is
     * shown.
     */
    TextView confirmButton;
    private LoadingDialog progressDialog;

    /**
     * Launches with the confirm button in the title bar.
     */
    public static void start(Fragment fragment, WorkSheetItem workSheet, int action, int requestCode) {
        startWithBottomButton(fragment, workSheet, action, requestCode, false);
    }

    public static void startWithBottomButton(Fragment fragment, WorkSheetItem workSheet, int action, int requestCode, boolean bottomButton) {
        Intent intent = new Intent(fragment.getActivity(), WorkSheetUpdateActivity.class);
        intent.putExtra("data", workSheet);
        intent.putExtra("action", action);
        intent.putExtra("bottom_btn", bottomButton);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_update);
        workSheet = (WorkSheetItem) getIntent().getSerializableExtra("data");
        // A missing action reads as 1.
        action = getIntent().getIntExtra("action", 1);

        int titleResId = 0;
        switch (action) {
            case 1:
                titleResId = R.string.work_sheet_action_reopen;
                break;
            case 2:
                titleResId = R.string.work_sheet_info_label_title;
                break;
            case 3:
                titleResId = R.string.work_sheet_action_reject;
                break;
            case 4:
                titleResId = R.string.work_sheet_action_reborn;
                break;
        }
        // An unknown action keeps the default title.
        if (titleResId > 0) {
            setTitle(titleResId);
        }

        if (getIntent().getBooleanExtra("bottom_btn", false)) {
            confirmButton = bottomButton;
            bottomButton.setVisibility(View.VISIBLE);
        } else {
            setTitleBarOptions(true, true);
            confirmButton = addTitleBarTextButton(R.string.ysf_ok);
            bottomButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(this);
        // Reflects the still-empty field; in title mode, the prefilled text updates it later
        // through the watcher.
        confirmButton.setEnabled(contentInput.getText().toString().trim().length() > 0);

        // Added before the title is prefilled, so the setText below runs this watcher and enables
        // the button.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title must stay on one line, so line breaks are stripped
                if (action == 2) {
                    // Walks from the end so removals do not shift characters not yet checked; for
                    // example, "a\nb" loses the newline at index 1 and becomes "ab".
                    for (int i = s.length(); i > 0; i--) {
                        // s.replace inside afterTextChanged runs this watcher again, which can
                        // shorten s below i, so indexes past the end are skipped.
                        if (i > s.length()) {
                            continue;
                        }
                        CharSequence ch = s.subSequence(i - 1, i);
                        if (ch.toString().equals("\n")) {
                            s.replace(i - 1, i, "");
                        }
                    }
                }
                confirmButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        switch (action) {
            case 1:
                contentInput.setHint(R.string.work_sheet_reopen_editor_hint);
                break;
            case 2:
                contentInput.setHint(R.string.work_sheet_info_update_hint_title);
                contentInput.setText(workSheet.content);
                // Puts the cursor after the prefilled title.
                contentInput.setSelection(contentInput.getText().length());
                break;
            case 3:
                contentInput.setHint(R.string.work_sheet_reject_editor_hint);
                break;
            case 4:
                contentInput.setHint(R.string.work_sheet_reborn_editor_hint);
                break;
        }

        // The limit is 3000 characters for action 1, 30 for action 2 and 5000 for the rest.
        int len = 5000;
        if (action == 1) {
            len = 3000;
        } else if (action == 2) {
            len = 30;
        }
        // Set after the prefill, so the limit applies to later edits of the text.
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean changed;
        // In title mode only a change from the original title counts; for other actions any
        // non-blank text does.
        if (action == 2) {
            changed = ! TextUtils.equals(workSheet.content, contentInput.getText().toString().trim());
        } else {
            changed = confirmButton.isEnabled();
        }
        if (changed) {
            int titleResId = 0;
            switch (action) {
                case 1:
                    titleResId = R.string.work_sheet_reopen_cancel_confirm;
                    break;
                case 2:
                    titleResId = R.string.work_sheet_update_title_cancel_confirm;
                    break;
                case 3:
                    titleResId = R.string.work_sheet_reject_cancel_confirm;
                    break;
                case 4:
                    titleResId = R.string.work_sheet_reborn_cancel_confirm;
                    break;
            }
            ConfirmDialog.show(this, null, getString(titleResId), true, new UpdateExitConfirmListener(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view != confirmButton) {
            return;
        }
        switch (action) {
            case 1:
                showProgress();
                // The trimmed text is also handed to the callback.
                final String content = contentInput.getText().toString().trim();
                WorkSheetApi.reopen(workSheet.id, content, 0L, 0L, new ReopenCallback(this, content));
                break;
            case 2:
                showProgress();
                final String title = contentInput.getText().toString().trim();
                WorkSheetApi.updateTitle(workSheet.id, 0L, 1, title, new UpdateTitleCallback(this, title));
                break;
            case 3:
                showProgress();
                WorkSheetApi.reject(workSheet.id, contentInput.getText().toString().trim(),
                        new RejectCallback(this));
                break;
            case 4:
                showProgress();
                WorkSheetApi.reborn(workSheet.id, contentInput.getText().toString().trim(),
                        new RebornCallback(this));
                break;
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(getString(R.string.ysf_committing));
            // Not cancelable, so the user waits for the API result.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
