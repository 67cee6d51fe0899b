/*
 * Opens the system dialer with a number filled in, without placing the call; a null or empty
 * number, or a failure to start the dialer, is reported by a toast instead.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import util2.ToastUtil;

/**
 * 拨打电话工具类
 */
public class DialUtil {

    /**
     * 拨打电话
     *
     * @param activity
     * @param phoneNumber 电话号码
     */
    public static void dial(Activity activity, String phoneNumber) {

        try {
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.showLong("电话号码没有获取！");
                return;
            }
            startDialIntent(activity, phoneNumber);
        } catch (Exception e) {
            ToastUtil.showLong("无法打开拨号界面！");
        }
    }

    /**
     * 打开拨号界面，填充号码
     *
     * @param activity Activity/Fragemnt启动Intent
     * @param number   号码
     */
    private static void startDialIntent(Activity activity, String number) {

        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        try {
            // A SecurityException is swallowed here with no toast; other exceptions, such as no
            // app handling ACTION_DIAL, reach the caller's catch and its toast.
            activity.startActivity(intent);
        } catch (SecurityException ex) {
        }
    }
}
