/*
 * Entry point the Honor SDK calls for new tokens and incoming data messages. Non-empty tokens go
 * to PushManager, the same path HonorPushChannel uses after getPushToken, and non-null messages
 * are handed to HonorPushMessageHandler with the application context.
 */
package com.qiyukf.desk.push.honor;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.qiyukf.desk.push.PushManager;

import com.qiyukf.logmodule.Logger;

public class HonorPushMessageService extends HonorMessageService {

    private static final String TAG = "HonorPushMessageService";

    @Override
    public void onNewToken(String token) {
        Logger.debug(TAG, "onNewToken");
        if (!TextUtils.isEmpty(token)) {
            PushManager.getInstance().onTokenReceived(token);
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        if (message == null) {
            return;
        }
        Logger.debug(TAG, "onMessageReceived, type=" + message.getType()
                + ", msgId=" + message.getMsgId()
                + ", data=" + message.getData());
        HonorPushMessageHandler.processMessage(getApplicationContext(), message);
    }
}
