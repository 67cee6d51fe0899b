/*
 * Registers with the Heytap push SDK and reports the returned register id to PushManager as the
 * device token. init stops early when push is unsupported or when the key or secret is empty;
 * otherwise it registers with the application context. Only onRegister acts on its result, and the
 * other callbacks only log. Cancelling one notification and clearing all of them both clear every
 * SDK notification, and account binding does nothing.
 */
package com.qiyukf.desk.push.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushManager;

import com.qiyukf.logmodule.Logger;

public class OppoPushChannel implements PushChannel {

    private static final String TAG = "OppoPushChannel";

    private static final String APP_KEY = "YOUR_OPPO_APP_KEY";

    private static final String APP_SECRET = "YOUR_OPPO_APP_SECRET";

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void init(Context context) {
        if (!HeytapPushManager.isSupportPush(context)) {
            Logger.d(TAG, "oppo push is not supported");
            return;
        }
        if (TextUtils.isEmpty(APP_KEY) || TextUtils.isEmpty(APP_SECRET)) {
            Logger.warn(TAG, "oppo push appKey/appSecret is empty");
            return;
        }

        // The application context is used so that the long-lived callback does not hold a
        // shorter-lived context.
        HeytapPushManager.register(context.getApplicationContext(), APP_KEY, APP_SECRET, new ICallBackResultService() {
            @Override
            public void onRegister(int code, String registerId, String message, String token) {
                // Success means code 0 and a non-empty register id. The register id, not the token
                // argument, goes to PushManager.
                if (code == 0 && !TextUtils.isEmpty(registerId)) {
                    Logger.d(TAG, "register success, registerID=" + registerId);
                    PushManager.getInstance().onTokenReceived(registerId);
                }
                else {
                    Logger.error(TAG, "register failed, responseCode=" + code);
                }
            }

            @Override
            public void onUnRegister(int code, String branch, String token) {
                Logger.d(TAG, "onUnRegister, responseCode=" + code);
            }

            @Override
            public void onGetPushStatus(int code, int push) {
                Logger.d(TAG, "onGetPushStatus, responseCode=" + code + ", status=" + push);
            }

            @Override
            public void onError(int code, String message, String branch, String token) {
                Logger.error(TAG, "onError, errorCode=" + code + ", message=" + message);
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                Logger.d(TAG, "onGetNotificationStatus, responseCode=" + code + ", status=" + status);
            }

            @Override
            public void onSetPushTime(int code, String token) {
                Logger.d(TAG, "onSetPushTime, responseCode=" + code + ", pushTime=" + token);
            }
        });
    }

    @Override
    public void cancelNotification(Context context, long sessionId) {
        // Ignores sessionId and clears every notification shown through the SDK, the same as
        // clearNotification.
        HeytapPushManager.clearNotifications();
    }

    @Override
    public void clearNotification(Context context) {
        HeytapPushManager.clearNotifications();
    }

    @Override
    public void bindNimAccount(Context context, String account) {
        // Do nothing
    }
}
