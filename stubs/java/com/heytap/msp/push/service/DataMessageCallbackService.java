// Stand-in for the OPPO push SDK's message service (not served by a registry): no OPPO push service runs here to
// deliver messages, so it binds to nothing and processMessage is the hook the app overrides.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }
}
