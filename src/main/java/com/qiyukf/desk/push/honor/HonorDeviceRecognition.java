/*
 * Reports whether this device supports Honor push, hands out a new HonorPushChannel when it does,
 * and can turn off the Honor message service component.
 */
package com.qiyukf.desk.push.honor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushChannelProvider;

public class HonorDeviceRecognition implements PushChannelProvider {

    @Override
    public boolean matches(Context context) {
        return HonorPushInitializer.isSupport(context);
    }

    @Override
    public void disableComponents(Context context) {
        // The class name is given as text, so it must match HonorPushMessageService's full name;
        // DONT_KILL_APP keeps the running process alive while the component is disabled.
        ComponentName component = new ComponentName(context.getPackageName(),
                "com.qiyukf.desk.push.honor.HonorPushMessageService");
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public PushChannel getChannel() {
        return new HonorPushChannel();
    }
}
