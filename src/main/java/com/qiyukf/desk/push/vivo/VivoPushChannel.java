/*
 * Starts the vendor push client and passes the registration id it yields to PushManager as the
 * device token. init first initializes the client with privacy consent set, then turns push on.
 * Only when that reports state 0 does it query the registration id, and a successful query
 * forwards it. Clearing notifications cancels all of the app's notifications, while binding an
 * account and cancelling one session's notification do nothing here.
 */
package com.qiyukf.desk.push.vivo;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import com.qiyukf.logmodule.Logger;

public class VivoPushChannel implements PushChannel {

    private static final String TAG = "VivoPushChannel";

    @Override
    public int getType() {
        // Fixed type value reported through the PushChannel interface.
        return 3;
    }

    @Override
    public void init(Context context) {
        try {
            PushConfig config = new PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build();
            // If initialization throws, the error is only printed and turnOnPush below still runs.
            PushClient.getInstance(context).initialize(config);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }

        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Logger.debug(TAG, "turnOnPush onStateChanged: " + state);
                // Only state 0 leads to the registration id query; any other state is logged and
                // no token comes from this path.
                if (state == 0) {
                    PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            Logger.debug(TAG, "getRegId onSuccess: " + regId);
                            // VivoPushMessageReceiver.onReceiveRegId also feeds onTokenReceived,
                            // so a token can arrive by either route.
                            PushManager.getInstance().onTokenReceived(regId);
                        }

                        @Override
                        public void onFail(Integer code) {
                            Logger.debug(TAG, "getRegId onFail, errorCode: " + code);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void bindNimAccount(Context context, String accid) {
    }

    @Override
    public void clearNotification(Context context) {
        // Cancels every notification this app has posted, not only those from push.
        NotificationManagerCompat.from(context).cancelAll();
    }

    @Override
    public void cancelNotification(Context context, long sessionId) {
    }
}
