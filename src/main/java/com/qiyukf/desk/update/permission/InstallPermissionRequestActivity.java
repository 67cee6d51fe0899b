/*
 * Shows a dialog asking the user to allow installs from unknown sources, opens the system settings
 * screen for that on confirm, and reports the outcome through the callback that
 * PermissionRequestManager holds under InstallRequestCode.REQUEST_CODE. onCreate builds and shows
 * the dialog; onActivityResult runs when the settings screen returns, checks the actual permission
 * state and finishes the activity. The callback must be registered with the manager before this
 * activity starts, or the outcome is only logged.
 */
package com.qiyukf.desk.update.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.qiyukf.desk.R;

public class InstallPermissionRequestActivity extends Activity {
    private boolean isInstallPermissionGranted() {
        return getPackageManager().canRequestPackageInstalls();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant decision comes from querying the package manager after the settings screen
        // returns, not from resultCode.
        if (requestCode == InstallRequestCode.REQUEST_CODE) {
            Log.d("InstallPermission", "requestCode = " + requestCode + " resultCode = " + resultCode);
            InstallPermissionCallback installPermissionCallback = PermissionRequestManager.getInstance().getCallback(requestCode);
            if (installPermissionCallback != null) {
                if (isInstallPermissionGranted()) {
                    installPermissionCallback.onGranted(requestCode, null, null);
                } else {
                    installPermissionCallback.onDenied(requestCode, null, null);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != 26)
            setRequestedOrientation(1);
        // Window features must be requested before any content is added, so this runs before the
        // dialog is built and shown.
        getWindow().requestFeature(1);
        (new AlertDialog.Builder(this)).setMessage("请您授权允许安装应用").setPositiveButton(R.string.ysf_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                InstallPermissionRequestActivity.this.startActivityForResult(intent, InstallRequestCode.REQUEST_CODE);
            }
        }).setNegativeButton(R.string.install_permission_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                InstallPermissionRequestActivity.this.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Runs on back press or touch outside, since the dialog is cancelable; dismiss() from
            // the negative button does not reach this listener.
            public void onCancel(DialogInterface dialog) {
                InstallPermissionCallback installPermissionCallback = PermissionRequestManager.getInstance().getCallback(InstallRequestCode.REQUEST_CODE);
                if (installPermissionCallback != null) {
                    installPermissionCallback.onDenied(InstallRequestCode.REQUEST_CODE, null, null);
                }
                InstallPermissionRequestActivity.this.finish();
            }
        }).setCancelable(true).create().show();
    }
}
