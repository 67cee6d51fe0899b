/*
 * Shows the alert dialogs used around the VTrack connection: a connection-failure notice, a
 * disconnect confirmation, an experiment-version switch notice and a request for permission to
 * display over other apps. Each dialog is an AlertDialog built with no title. Three of them are
 * shown only when the activity is neither finishing nor destroyed, while the disconnect
 * confirmation is shown unconditionally. Button handlers dismiss the dialog, and the confirm and
 * permission handlers then call into the DATracker singleton.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.mobidroid.visualization.VTrack;

import org.json.JSONObject;

/**
 * isDestroyed, which three methods check before showing a dialog, exists only from API 17, the
 * level this annotation marks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Dialogs {

    /**
     * Despite its name, returns the application's user-visible label loaded through
     * PackageManager. That label is inserted into the permission message.
     */
    private static String getPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public static void showConnectErrorInfo(Activity activity) {
        String connectError = "连接失败，请尝试重新连接";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(null)
                .setMessage(connectError)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Showing a dialog for a finishing or destroyed activity would fail because its window is
        // going away. So the dialog is built here but shown only while the activity is alive.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void showExitConfirmDialog(final Activity context) {
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage("您确定要断开连接吗？")
                .setPositiveButton("断开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DATracker tracker = DATracker.getInstance();
                        VTrack vTrack = tracker.getVTrack();
                        // Only a present and valid VTrack leads to finishing the activity and then
                        // disconnecting. Otherwise the tap just closes the dialog.
                        if (vTrack != null && vTrack.isValid()) {
                            context.finish();
                            vTrack.disconnect();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    public static void showExperimentVersionSelectedDialog(Activity activity, JSONObject proxyVersion) {
        // opt returns null for a missing name, and the string concatenation then renders it as the
        // text null.
        String text = "当前版本已经切换到\n" + "\"" + proxyVersion.opt("name") + "\"";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(null)
                .setMessage(text)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    public static void showRequestPermissionInfo(Activity activity) {
        String authorizationError = String.format("打开“权限授予”来允许“%s”在您手机上其他应用显示", Dialogs.getPackageName(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(null)
                .setMessage(authorizationError)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // After dismissing, the settings button asks the DATracker singleton to
                        // show its floating action button.
                        DATracker.getInstance().showFloatActionButton();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
