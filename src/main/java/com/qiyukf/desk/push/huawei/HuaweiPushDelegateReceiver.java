/*
 * Turns a notification tap into opening a session in PushManager, using the session id carried as
 * an intent extra.
 */
package com.qiyukf.desk.push.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.desk.push.PushManager;

public class HuaweiPushDelegateReceiver extends BroadcastReceiver {

    // 通知点击时投递给本接收器的 Intent，带上会话 ID
    public static Intent makeIntent(Context context, long sessionId) {
        return new Intent(context, HuaweiPushDelegateReceiver.class).putExtra("sessionId", sessionId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, and that value is still passed to openSession.
        long sessionId = intent.getLongExtra("sessionId", -1);
        PushManager.getInstance().openSession(sessionId);
    }
}
