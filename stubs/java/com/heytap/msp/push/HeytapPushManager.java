// Stand-in for the OPPO push SDK (HeytapPushManager), which no registry serves: this machine has no OPPO push
// service, so push is reported as not supported and the app keeps its own notifications.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /**
     * No push service to register with: the callback hears a failed registration without a register id.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(-1, null, "push is not supported", null);
        }
    }

    /**
     * The vendor service shows no notifications here, so there are none to clear.
     */
    public static void clearNotifications() {
    }
}
