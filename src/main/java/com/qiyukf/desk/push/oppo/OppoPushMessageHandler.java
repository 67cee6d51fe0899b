/*
 * Handles Heytap data messages. It logs each one and, while the app is in the foreground, lets
 * PushNotificationRouter consume the JSON payload; otherwise it posts a local notification, but
 * only while the app is in the background. The session id parsed from the data extra or the
 * content sets the notification id, the pending-intent request code and the tap target in
 * OppoPushDelegateReceiver. Notifications are posted under one tag on a high-importance channel
 * named after the package. Sound and vibration follow StatusBarNotificationConfig when it is
 * available.
 */
package com.qiyukf.desk.push.oppo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.notification.NotificationHelper;

import com.heytap.msp.push.mode.DataMessage;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushNotificationRouter;
import com.qiyukf.rpccommonlib.R;

import com.qiyukf.logmodule.Logger;

import app.core.AppContext;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;

class OppoPushMessageHandler {

    private static final String TAG = "OppoPushMessageHandler";
    private static final String EXTRA_SESSION_ID_SHORT = "sessionId";
    /**
     * A single tag, so cancelNotification can reach a session's notification through the tag plus
     * the id derived from the session.
     */
    private static final String NOTIFICATION_TAG = "OPPO_PUSH";

    private OppoPushMessageHandler() {
    }

    static void cancelNotification(Context context, long sessionId) {
        // Non-positive ids come from failed parsing and never match a notification posted for a
        // session.
        if (sessionId > 0) {
            NotificationManagerCompat.from(context)
                    .cancel(NOTIFICATION_TAG, NotificationHelper.toNotificationId(sessionId));
        }
    }

    static void clearNotification(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    static void processMessage(Context context, DataMessage message) {
        if (context == null || message == null) {
            return;
        }
        PushLogger.log(context, TAG, "processMessage, messageId=" + message.getMessageID()
                + ", notifyId=" + message.getNotifyID()
                + ", title=" + message.getTitle()
                + ", description=" + message.getDescription()
                + ", dataExtra=" + message.getDataExtra()
                + ", content=" + message.getContent());
        // The data extra is tried before the content. If neither routes, or the app is not in the
        // foreground, processing falls through to postNotification.
        if (AppStatusHelper.isForeground()
                && (PushNotificationRouter.routeJsonPayload(message.getDataExtra())
                || PushNotificationRouter.routeJsonPayload(message.getContent()))) {
            return;
        }
        long sessionId = parseSessionId(message);
        Logger.d(TAG, "receive message, messageId=" + message.getMessageID()
                + ", sessionId=" + sessionId
                + ", title=" + message.getTitle());
        postNotification(context.getApplicationContext(), message, sessionId);
    }

    private static void postNotification(Context context, DataMessage message, long sessionId) {
        // Foreground messages that the router declined are dropped here instead of being shown.
        if (AppStatusHelper.isForeground()) {
            return;
        }

        // The title falls back to the app name, and the content falls back to the description and
        // then the title. Content is therefore empty only if the title is.
        String title = firstNonEmpty(message.getTitle(), context.getString(R.string.app_name));
        String content = firstNonEmpty(message.getContent(), message.getDescription(), title);
        PushLogger.log(context, TAG, "postNotification, sessionId=" + sessionId
                + ", title=" + title
                + ", content=" + content
                + ", dataExtra=" + message.getDataExtra());
        PendingIntent pendingIntent = pendingIntent(context, message, sessionId);
        int id = notificationId(message, sessionId);
        String channelId = ensureNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_notify_bar_logo)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(content)
                .setWhen(System.currentTimeMillis());
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(content)
                .setBigContentTitle(title));

        StatusBarNotificationConfig config = notificationConfig();
        // Without a config, ring and vibrate both default to on, and lights are set in every case.
        boolean ring = config == null || config.ring;
        boolean vibrate = config == null || config.vibrate;
        // For example, with ring on, vibrate off and no custom sound, defaults end up as
        // DEFAULT_LIGHTS | DEFAULT_SOUND.
        int defaults = vibrate ? Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS;
        if (ring) {
            // When a custom sound URI is set, DEFAULT_SOUND is left out of defaults, because that
            // flag would make the system use the default sound instead.
            if (config != null && config.notificationSound != null) {
                builder.setSound(Uri.parse(config.notificationSound));
            }
            else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);

        Notification notification;
        notification = builder.build();
        NotificationManagerCompat.from(context).notify(NOTIFICATION_TAG, id, notification);
    }

    private static long parseSessionId(DataMessage message) {
        // The data extra wins when it gives a positive id; otherwise the content is tried. The
        // result is -1 when neither parses.
        long sessionId = parseSessionId(message.getDataExtra());
        if (sessionId > 0) {
            return sessionId;
        }
        return parseSessionId(message.getContent());
    }

    private static long parseSessionId(String data) {
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            // The long key wins over the short one. If both are empty, firstNonEmpty returns null,
            // Long.parseLong throws, and the method returns -1; malformed JSON takes the same
            // path.
            String value = firstNonEmpty(
                    json.optString("com.qiyukf.desk.session_id"),
                    json.optString(EXTRA_SESSION_ID_SHORT)
            );
            return Long.parseLong(value);
        } catch (Exception e) {
            Logger.d(TAG, "parse sessionId failed, extra=" + data);
            return -1;
        }
    }

    /**
     * Order of choice: the id derived from the session, then the SDK notify id, then a
     * non-negative hash of the message id, and 0 as the last resort.
     */
    private static int notificationId(DataMessage message, long sessionId) {
        if (sessionId > 0) {
            return NotificationHelper.toNotificationId(sessionId);
        }
        if (message.getNotifyID() > 0) {
            return message.getNotifyID();
        }
        String messageId = message.getMessageID();
        if (!TextUtils.isEmpty(messageId)) {
            // Masking the sign bit keeps the id non-negative. For example, a hash of -5 becomes
            // 2147483643.
            return messageId.hashCode() & Integer.MAX_VALUE;
        }
        return 0;
    }

    /**
     * Messages without a session all share request code 0. With FLAG_UPDATE_CURRENT, a later
     * message therefore replaces the extras in an earlier message's pending intent.
     */
    private static int notificationRequestCode(long sessionId) {
        if (sessionId > 0) {
            return NotificationHelper.toNotificationId(sessionId);
        }
        return 0;
    }

    private static PendingIntent pendingIntent(Context context, DataMessage message, long sessionId) {
        Intent intent = OppoPushDelegateReceiver.broadcastIntent(context, sessionId,
                message.getDataExtra(), message.getContent());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is only defined from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, notificationRequestCode(sessionId), intent, flags);
    }

    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String ensureNotificationChannel(Context context) {
        // The package name serves as the channel id. Creating a channel that already exists does
        // not reset its user settings, so calling this on every post is harmless.
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    private static StatusBarNotificationConfig notificationConfig() {
        try {
            // Any failure while reading options gives null, which postNotification treats as ring
            // and vibrate both on.
            return AppContext.getOptions().statusBarNotificationConfig;
        } catch (Throwable t) {
            return null;
        }
    }
}
