/*
 * Turns Honor data messages into status-bar notifications. processMessage logs the payload, lets
 * PushNotificationRouter take it first, then parses session and work-sheet ids from the JSON data;
 * postNotification posts only while the app is in the background and only when the payload carries
 * text. A positive route id, session first, keys both the notification id and the PendingIntent
 * request code, and cancelNotification reuses the same tag and id mapping to remove a session's
 * notification.
 */
package com.qiyukf.desk.push.honor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushNotificationRouter;
import com.qiyukf.rpccommonlib.R;

import com.qiyukf.logmodule.Logger;

import app.core.AppContext;
import com.qiyukf.desk.nimlib.StatusBarNotificationConfig;

import org.json.JSONObject;

import app.notification.NotificationHelper;

class HonorPushMessageHandler {

    private static final String TAG = "HonorPushMessageHandler";
    private static final int VOIP_MESSAGE_TYPE = 2;
    private static final String EXTRA_SESSION_ID_SHORT = "sessionId";
    private static final String EXTRA_WORK_SHEET_ID = "workSheetId";
    private static final String NOTIFICATION_TAG = "HONOR_PUSH";

    private HonorPushMessageHandler() {
    }

    static void cancelNotification(Context context, long sessionId) {
        // This only matches notifications whose route id was this session id; ids of zero or below
        // are skipped because they are never used as notification keys.
        if (sessionId > 0) {
            NotificationManagerCompat.from(context)
                    .cancel(NOTIFICATION_TAG, NotificationHelper.toNotificationId(sessionId));
        }
    }

    static void processMessage(Context context, HonorPushDataMsg msg) {
        if (context == null || msg == null) {
            return;
        }
        String data = msg.getData();
        PushLogger.log(context, TAG,
                "processMessage, type=" + msg.getType() + ", msgId=" + msg.getMsgId() + ", data=" + data);
        // A true result means the router handled the payload, so no Honor notification is posted.
        if (PushNotificationRouter.routeJsonPayload(data)) {
            return;
        }
        long sessionId = parseSessionId(data);
        long workSheetId = parseWorkSheetId(data);
        Logger.debug(TAG, "receive message, type=" + msg.getType()
                + ", msgId=" + msg.getMsgId()
                + ", sessionId=" + sessionId
                + ", workSheetId=" + workSheetId);
        // Messages of this type only get extra logging; they still continue to the normal
        // notification path.
        if (msg.getType() == VOIP_MESSAGE_TYPE) {
            Logger.debug(TAG, "receive honor voip message, data=" + data);
        }
        postNotification(context.getApplicationContext(), msg, sessionId, workSheetId);
    }

    private static void postNotification(Context context, @NonNull HonorPushDataMsg msg,
                                        long sessionId, long workSheetId) {
        if (AppStatusHelper.isForeground()) {
            return;
        }
        String data = msg.getData();
        // Title falls back to the app name; content tries content, description, then desc, and a
        // payload with none of them posts nothing.
        String title = firstNonEmpty(parseString(data, "title"), context.getString(R.string.app_name));
        String content = firstNonEmpty(
                parseString(data, "content"),
                parseString(data, "description"),
                parseString(data, "desc")
        );
        PushLogger.log(context, TAG, "postNotification, sessionId=" + sessionId
                + ", workSheetId=" + workSheetId
                + ", title=" + title
                + ", content=" + content
                + ", data=" + data);
        if (TextUtils.isEmpty(content)) {
            Logger.debug(TAG, "ignore honor push without notification content, data=" + data);
            return;
        }
        // Session id wins over work-sheet id: session -1 and work sheet 42 give 42, session 7 and
        // work sheet 42 give 7, both non-positive give -1.
        long routeId = firstPositive(sessionId, workSheetId);
        PendingIntent intent = pendingIntent(context, routeId, sessionId, data);
        int notifyId = notificationId(msg, routeId);
        String channelId = ensureNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_default_notification)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title));
        StatusBarNotificationConfig statusBarConfig = notificationConfig();
        // Without a config both ring and vibrate are on, giving DEFAULT_VIBRATE, DEFAULT_LIGHTS
        // and DEFAULT_SOUND; a custom sound URI replaces DEFAULT_SOUND rather than adding to it.
        boolean ring = statusBarConfig == null || statusBarConfig.ring;
        boolean vibrate = statusBarConfig == null || statusBarConfig.vibrate;
        int defaults = vibrate
                ? Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS
                : Notification.DEFAULT_LIGHTS;
        if (ring) {
            if (statusBarConfig != null && statusBarConfig.notificationSound != null) {
                builder.setSound(Uri.parse(statusBarConfig.notificationSound));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
        }
        builder.setDefaults(defaults);
        NotificationManagerCompat.from(context)
                .notify(NOTIFICATION_TAG, notifyId, builder.build());
    }

    private static int notificationId(@NonNull HonorPushDataMsg msg, long routeId) {
        if (routeId > 0) {
            return NotificationHelper.toNotificationId(routeId);
        }
        String msgId = String.valueOf(msg.getMsgId());
        if (!TextUtils.isEmpty(msgId)) {
            // Masking with Integer.MAX_VALUE clears the sign bit so the id is never negative, e.g.
            // a hash of -5 becomes 2147483643.
            return msgId.hashCode() & Integer.MAX_VALUE;
        }
        return 0;
    }

    /**
     * Equal route ids give equal request codes, so with FLAG_UPDATE_CURRENT a new message for the
     * same route refreshes the extras of the existing PendingIntent instead of adding another.
     */
    private static int notificationRequestCode(long routeId) {
        if (routeId > 0) {
            return NotificationHelper.toNotificationId(routeId);
        }
        return 0;
    }

    private static PendingIntent pendingIntent(Context context, long routeId, long sessionId, String data) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23; with it, whoever fires the PendingIntent cannot fill
        // in or change the broadcast intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(
                context,
                notificationRequestCode(routeId),
                HonorPushDelegateReceiver.broadcastIntent(context, sessionId, data),
                flags
        );
    }

    private static String ensureNotificationChannel(Context context) {
        // The package name serves as channel id; re-creating a channel with an existing id on each
        // post does not reset settings the user has changed.
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                );
                manager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    private static long parseSessionId(String data) {
        // The full key is preferred over the short sessionId key; a missing key yields an empty
        // string from optString and is skipped.
        String sessionId = firstNonEmpty(
                parseString(data, "com.qiyukf.desk.session_id"),
                parseString(data, EXTRA_SESSION_ID_SHORT)
        );
        return parseLong(sessionId, data);
    }

    private static long parseWorkSheetId(String data) {
        return parseLong(parseString(data, EXTRA_WORK_SHEET_ID), data);
    }

    /**
     * Returns -1 for empty or non-numeric values such as "abc" or "12.5", so callers treat any
     * value of zero or below as no id.
     */
    private static long parseLong(@Nullable String value, String data) {
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            Logger.debug(TAG, "parse route id failed, data=" + data);
            return -1L;
        }
    }

    @Nullable
    private static String parseString(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The payload is parsed anew on every lookup; malformed or empty JSON gives null
            // instead of an exception.
            JSONObject object = new JSONObject(json);
            return object.optString(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String firstNonEmpty(@Nullable String... values) {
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

    private static long firstPositive(long... values) {
        if (values == null) {
            return -1L;
        }
        for (long value : values) {
            if (value > 0) {
                return value;
            }
        }
        return -1L;
    }

    @Nullable
    private static StatusBarNotificationConfig notificationConfig() {
        try {
            // Any failure reading app options yields null, which the caller treats as ring and
            // vibrate both on.
            return AppContext.getOptions().statusBarNotificationConfig;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
