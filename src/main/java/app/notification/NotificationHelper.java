/*
 * Static helpers that clear all message notifications and map long ids to notification ids.
 */
package app.notification;

/**
 * 通知栏消息管理帮助类
 */
public class NotificationHelper {
    /**
     * 清除所有通知栏消息
     */
    public static void clearNotifications() {
        MessageNotifier.cancelAll();
    }

    /**
     * 获取通知id
     */
    public static int toNotificationId(long id) {
        // Keeps the low 31 bits, so 0x100000005 gives 5 and -1 gives 2147483647.
        return (int) (id & 0x7fffffff);
    }
}
