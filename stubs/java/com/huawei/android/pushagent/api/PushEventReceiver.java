// Stand-in for the older Huawei push-agent SDK's event receiver (not served by a registry): no push agent runs
// here to send it broadcasts, so onReceive has nothing to decode and the two callbacks are the hooks the app overrides.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String extras) {
    }
}
