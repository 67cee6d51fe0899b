package com.qiyukf.desk.nimlib.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 唤起长连接服务的广播接收器；隐私授权撤回时 stop 关掉它
 */
public class NimReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NimService.startService(context, 2);
    }

    public static void stop(Context context) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, NimReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
