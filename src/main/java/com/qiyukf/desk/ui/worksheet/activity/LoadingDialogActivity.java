/*
 * Shows one reusable loading dialog while work is in progress and hides it again. The dialog is
 * built on first use, so the message given on that first call stays for all later calls.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import app.ui.dialog.LoadingDialog;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;

public class LoadingDialogActivity extends BaseActivity {

    private LoadingDialog progressDialog;

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        showProgress(getString(R.string.worksheet_please_wait));
    }
    protected void showProgress(String msg) {
        // The dialog is created once and kept; the user can cancel it, and any later call only
        // shows it again.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }
}
