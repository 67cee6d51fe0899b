/*
 * Turns a tap on an Honor push notification into an app launch. The handler builds a broadcast
 * intent carrying the session id and raw payload, and when that PendingIntent fires, onReceive
 * copies the extras onto an intent that opens SplashActivity.
 */
package com.qiyukf.desk.push.honor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.ui.main.SplashActivity;

public class HonorPushDelegateReceiver extends BroadcastReceiver {

    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_DATA = "data";

    static Intent broadcastIntent(@NonNull Context context, long sessionId, String data) {
        Intent intent = new Intent(context, HonorPushDelegateReceiver.class);
        intent.setAction("com.qiyukf.desk.push.action.HONOR_NOTIFICATION_CLICK");
        // Ids of zero or below are left out, so the receiver gets no session extra; a positive id
        // goes under both the short key and the full key that the handler also reads from
        // payloads.
        if (sessionId > 0) {
            intent.putExtra(EXTRA_SESSION_ID, sessionId);
            intent.putExtra("com.qiyukf.desk.session_id", sessionId);
        }
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra(EXTRA_DATA, data);
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLogger.logIntent(context, "HonorPushDelegateReceiver", "onReceive", intent);
        Intent launchIntent = new Intent(context, SplashActivity.class);
        launchIntent.setAction("com.qiyukf.desk.push.action.HONOR_NOTIFICATION_CLICK");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                launchIntent.putExtras(extras);
            }
        }
        // NEW_TASK is required when starting an activity from a receiver context; CLEAR_TOP with
        // SINGLE_TOP reuses a SplashActivity already on top instead of stacking another.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntent);
    }
}
