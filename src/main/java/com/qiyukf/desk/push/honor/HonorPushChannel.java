/*
 * Push channel that starts the Honor SDK only on supported devices, asks it for a push token and
 * passes any non-empty token to PushManager. Clearing goes through the system notification
 * manager, while cancelling one session's notification is left to HonorPushMessageHandler, which
 * owns the tag and id scheme.
 */
package com.qiyukf.desk.push.honor;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushManager;

import com.qiyukf.logmodule.Logger;

public class HonorPushChannel implements PushChannel {

    private static final String TAG = "HonorPushChannel";

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Passing false keeps SDK init from fetching a token, because the token is requested
        // explicitly below; on a false result no token is requested at all.
        if (!HonorPushInitializer.initIfSupport(appContext, false)) {
            return;
        }
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                Logger.debug(TAG, "getPushToken onSuccess");
                if (!TextUtils.isEmpty(token)) {
                    PushManager.getInstance().onTokenReceived(token);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                Logger.error(TAG, "getPushToken onFailure, errorCode=" + errorCode + ", message=" + errorString
                        + ", " + HonorPushInitializer.configSummary(appContext));
            }
        });
    }

    @Override
    public void bindNimAccount(Context context, String account) {
        // no-op
    }

    @Override
    public void clearNotification(Context context) {
        // Cancels every notification of the app, not only those posted under the Honor tag.
        NotificationManagerCompat.from(context).cancelAll();
    }

    @Override
    public void cancelNotification(Context context, long sessionId) {
        HonorPushMessageHandler.cancelNotification(context, sessionId);
    }
}
