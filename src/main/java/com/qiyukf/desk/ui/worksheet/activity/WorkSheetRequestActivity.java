/*
 * Lets subclasses show and hide one cancelable loading dialog; it is built on the first show with
 * the request-loading message and reused afterwards, and dismissing before any show does nothing.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import app.ui.dialog.LoadingDialog;

public class WorkSheetRequestActivity extends BaseActivity {
    private LoadingDialog progressDialog;

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.request_loading));
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
