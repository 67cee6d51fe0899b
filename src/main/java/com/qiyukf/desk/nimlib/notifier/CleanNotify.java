/*
 * Gives a static clear() that forwards to app.notification.MessageNotifier.cancelNotification().
 */
package com.qiyukf.desk.nimlib.notifier;

/**
 * 清理通知栏消息。
 */
public class CleanNotify {
    public static void clear() {
        app.notification.MessageNotifier.cancelNotification();
    }
}
