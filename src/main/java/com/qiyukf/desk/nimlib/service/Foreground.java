/*
 * Helper that can put a Service into the foreground on Android versions before N. It starts the
 * service in the foreground with a fixed notification id, then starts AuxService. AuxService posts
 * a notification under the same id, removes it and stops itself.
 */
package com.qiyukf.desk.nimlib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import util2.AppUtil;

public class Foreground {

    /**
     * Shared by both startForeground calls, so AuxService's stopForeground(true) removes the
     * notification posted under that same id.
     */
    private static final int NOTIFICATION_ID = -317045405;

    private static Notification buildNotification(Context context) {
        return new NotificationCompat.Builder(context).build();
    }

    public static void startForegroundCompat(Service service) {
        if (service == null) {
            return;
        }
        // On N and later this method does nothing at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
            AppUtil.startServiceSafely(service, new Intent(service, AuxService.class));
        }
    }

    public static final class AuxService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Foreground#AuxService Not yet implemented");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // AuxService must call startForeground before stopForeground(true) can remove the
            // shared-id notification. stopSelf then ends this service at once.
            startForeground(NOTIFICATION_ID, buildNotification(this));
            stopForeground(true);
            stopSelf();
        }
    }
}
