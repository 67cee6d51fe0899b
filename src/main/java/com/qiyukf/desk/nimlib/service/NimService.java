package com.qiyukf.desk.nimlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.push.PushClient;

/**
 * 长连接服务。与界面同进程：保持推送客户端运行，前台时提升优先级。
 */
public class NimService extends Service {

    public static Intent serviceIntent(Context context) {
        return new Intent(context, NimService.class);
    }

    public static Intent auxServiceIntent(Context context) {
        return new Intent(context, Foreground.AuxService.class);
    }

    /**
     * from: 1 the SDK start, other values a receiver.
     */
    public static void startService(Context context, int from) {
        try {
            Intent intent = serviceIntent(context);
            intent.putExtra("from", from);
            context.startService(intent);
        } catch (Exception e) {
            // background start not allowed: the push client runs in this process anyway
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKState.serviceActive(true);
        PushClient.sharedInstance().startup(getApplicationContext());
        Foreground.startForegroundCompat(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SDKState.serviceActive(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
