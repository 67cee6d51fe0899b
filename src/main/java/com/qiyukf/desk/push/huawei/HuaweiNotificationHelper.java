/*
 * Clears this channel's notifications through the shared NotificationHelper; the context argument
 * is not used.
 */
package com.qiyukf.desk.push.huawei;

import android.content.Context;

import app.notification.NotificationHelper;

public class HuaweiNotificationHelper {

    static void clearNotification(Context context) {
        NotificationHelper.clearNotifications();
    }
}
