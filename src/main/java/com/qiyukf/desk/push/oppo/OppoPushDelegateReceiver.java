/*
 * Receives taps on notifications built by OppoPushMessageHandler. broadcastIntent packs the
 * session id together with the optional raw data and content strings. onReceive logs the intent
 * and lets PushNotificationRouter claim video-call intents first. Otherwise it opens the session
 * by id.
 */
package com.qiyukf.desk.push.oppo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.desk.push.PushNotificationRouter;

public class OppoPushDelegateReceiver extends BroadcastReceiver {

    private static final String TAG = "OppoPushDelegateReceiver";

    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_CONTENT = "content";

    static Intent broadcastIntent(Context context, long sessionId, String data, String content) {
        Intent intent = new Intent(context, OppoPushDelegateReceiver.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // Empty strings are left out, so those extras are absent rather than blank.
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra(EXTRA_DATA, data);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(EXTRA_CONTENT, content);
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLogger.logIntent(context, TAG, "onReceive", intent);
        // Routing runs before the null check, so the router receives the intent even when it is
        // null.
        if (PushNotificationRouter.routeVideoCallIntent(context, intent)) {
            return;
        }
        if (intent == null) {
            return;
        }
        // The key matches EXTRA_SESSION_ID. It reads -1 when the extra is absent, which happens
        // when the intent was not built by broadcastIntent.
        long sessionId = intent.getLongExtra("sessionId", -1);
        PushManager.getInstance().openSession(sessionId);
    }
}
