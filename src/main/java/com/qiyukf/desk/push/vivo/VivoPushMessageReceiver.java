/*
 * Handles callbacks from the vendor push SDK: a tapped notification becomes either a video-call
 * route or a session to open, and a new registration id becomes the device token. Click handling
 * lets PushNotificationRouter claim the message params first. Otherwise it parses the session id
 * param and falls back to -1.
 */
package com.qiyukf.desk.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.desk.push.PushLogger;
import com.qiyukf.desk.push.PushManager;
import com.qiyukf.desk.push.PushNotificationRouter;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import com.qiyukf.logmodule.Logger;

import java.util.Map;

/**
 * Vivo 厂商推送消息接收器。
 */
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    private static final String TAG = "VivoPushReceiver";

    /**
     * Parses decimal text, so "12345" gives 12345. Null, non-numeric or out-of-range text such as
     * "abc" is logged and gives -1.
     */
    private static long parseSessionId(String messageContent) {
        try {
            return Long.parseLong(messageContent);
        } catch (Exception e) {
            Logger.debug(TAG, "wrong sessionId: " + messageContent);
            return -1;
        }
    }

    // =========================================================================
    // onNotificationMessageClicked - use message params to open session
    // =========================================================================

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        Logger.debug(TAG, "onNotificationMessageClicked, msgId=" + message.getMsgId());
        Map<String, String> params = message.getParams();
        PushLogger.logParams(context, TAG, "onNotificationMessageClicked, msgId=" + message.getMsgId(), params);

        // Stays -1 when params are null, and openSession is then still called with -1.
        long sessionId = -1;
        if (params != null) {
            // When the router takes the params as a video call, no session is opened.
            if (PushNotificationRouter.routeVideoCallParams(context, params)) {
                return;
            }
            sessionId = parseSessionId(params.get("com.qiyukf.desk.session_id"));
        }
        PushManager.getInstance().openSession(sessionId);
    }

    // =========================================================================
    // onReceiveRegId - update token
    // =========================================================================

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.debug(TAG, "onReceiveRegId: " + regId);
        // Null or empty ids are not passed on to PushManager.
        if (!TextUtils.isEmpty(regId)) {
            PushManager.getInstance().onTokenReceived(regId);
        }
    }

}
