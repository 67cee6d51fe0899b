/*
 * Decides from the device manufacturer whether this push channel applies, and hands out a channel
 * when asked. It can also switch off one service component of the vendor push SDK inside the app's
 * own package.
 */
package com.qiyukf.desk.push.vivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushChannelProvider;

public class VivoDeviceRecognition implements PushChannelProvider {

    @Override
    public boolean matches(Context context) {
        try {
            String brand = Build.MANUFACTURER;
            // Case is ignored, so "VIVO" or "iQOO" also match; a null manufacturer gives false.
            return brand != null && (brand.equalsIgnoreCase("vivo") || brand.equalsIgnoreCase("iqoo"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when reading or comparing the manufacturer threw, and the device then
        // counts as not matching.
        return false;
    }

    @Override
    public PushChannel getChannel() {
        // Each call builds a new channel; nothing is cached here.
        return new VivoPushChannel();
    }

    /**
     * 禁用 Vivo 推送 SDK 中的 CommandClientService 组件，不结束应用进程。
     */
    @Override
    public void disableComponents(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                "com.vivo.push.sdk.service.CommandClientService");
        // DONT_KILL_APP keeps the running process alive while the component's enabled state is
        // changed to disabled.
        context.getPackageManager().setComponentEnabledSetting(
                comp,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
