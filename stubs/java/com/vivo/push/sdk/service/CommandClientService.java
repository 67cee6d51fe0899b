// Stand-in for the vivo push SDK's command service (not served by a registry): the component that
// VivoDeviceRecognition disables by name on other devices. No vivo push service runs here to command it.
package com.vivo.push.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CommandClientService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
