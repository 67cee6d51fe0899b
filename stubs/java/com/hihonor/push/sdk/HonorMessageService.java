// Stand-in for the Honor push SDK's message service (not served by a registry): no Honor push service runs here
// to deliver tokens or messages, so it binds to nothing and its two callbacks are the hooks the app overrides.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
