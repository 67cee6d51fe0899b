package app.util2;

import android.content.Context;
import android.os.Build;

public final class VersionUtil {

    /**
     * 获取应用的 targetSdkVersion。
     *
     * @param context 上下文对象
     * @return 应用的 targetSdkVersion，若上下文为 null 或应用信息为 null，则返回 0
     */
    public static int getTargetSdkVersion(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return 0;
        }
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 检查设备的 SDK 版本和应用的 targetSdkVersion 是否至少为指定的版本。
     *
     * @param context     上下文对象
     * @param minSdkLevel 要比较的最小 SDK 版本
     * @return 如果设备和应用的 targetSdkVersion 都大于等于指定版本，则返回 true，否则返回 false
     */
    public static boolean isSdkAtLeast(Context context, int minSdkLevel) {
        return Build.VERSION.SDK_INT >= minSdkLevel && getTargetSdkVersion(context) >= minSdkLevel;
    }
}
