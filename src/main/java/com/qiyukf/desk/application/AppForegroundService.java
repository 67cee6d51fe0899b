/*
 * Android service that keeps the app in the foreground with a persistent notification. onCreate
 * builds a channel id scoped to the package and, on Android O and later, registers a
 * high-importance channel with that id. Each start command then posts notification id 1 through
 * startForeground; tapping it opens DeskActivity on top of its parent stack.
 */
package com.qiyukf.desk.application;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.qiyukf.desk.ui.main.DeskActivity;
import com.qiyukf.rpccommonlib.R;

import com.qiyukf.logmodule.Logger;

public class AppForegroundService extends Service {
    private String channelId;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {
        CharSequence channelName = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public void startForegroundNotification() {
        try {
            Intent targetIntent = new Intent(this, DeskActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // addParentStack inserts DeskActivity's declared parent activities, so Back from the
            // opened screen follows the app hierarchy.
            stackBuilder.addParentStack(DeskActivity.class);
            stackBuilder.addNextIntent(targetIntent);
            // Android 12 and later require an explicit mutability flag on PendingIntents;
            // FLAG_UPDATE_CURRENT updates the extras of an existing intent with request code 1.
            PendingIntent pi = stackBuilder.getPendingIntent(1,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Logger.log("AppForegroundService",channelId);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("示例云客工作台正在运行")
                    .setContentTitle("示例云客")
                    .setSmallIcon(R.drawable.ic_notice_icon)
                    .setContentText("示例云客工作台正在运行")
                    .setContentIntent(pi)
                    .build();

            // Exceptions are only printed, so a failure leaves the service started but not
            // promoted to foreground.
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        channelId = getPackageName() + "#AppForegroundService";

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();

        // The return value is left to Service, so restart behaviour follows the platform default.
        return super.onStartCommand(intent, flags, startId);
    }
}
