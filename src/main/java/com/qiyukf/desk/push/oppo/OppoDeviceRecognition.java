/*
 * Decides whether the Heytap push channel applies to this device and supplies a new
 * OppoPushChannel when it does. matches asks the SDK whether push is supported, and any Throwable
 * counts as unsupported, for example an SDK class that cannot be loaded. disableComponents turns
 * off both SDK message callback services in this app's package.
 */
package com.qiyukf.desk.push.oppo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.msp.push.HeytapPushManager;
import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushChannelProvider;

public class OppoDeviceRecognition implements PushChannelProvider {

    @Override
    public boolean matches(Context context) {
        try {
            // Catching Throwable rather than Exception also covers linkage errors raised while the
            // SDK is loaded.
            return HeytapPushManager.isSupportPush(context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public PushChannel getChannel() {
        return new OppoPushChannel();
    }

    @Override
    public void disableComponents(Context context) {
        PackageManager pm = context.getPackageManager();
        disableComponent(pm, context, "com.heytap.msp.push.service.DataMessageCallbackService");
        disableComponent(pm, context, "com.heytap.msp.push.service.CompatibleDataMessageCallbackService");
    }

    private void disableComponent(PackageManager pm, Context context, String name) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), name), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
