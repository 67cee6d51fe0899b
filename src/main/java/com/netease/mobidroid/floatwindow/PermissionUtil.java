package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may show a window over other apps.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
