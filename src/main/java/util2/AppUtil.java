/*
 * Small app helpers: the channel name comes from ChannelHelper, and service starts are wrapped so
 * that errors are logged instead of thrown.
 */
package util2;

import android.content.Context;
import android.content.Intent;

import common.ChannelHelper;
import com.qiyukf.logmodule.Logger;

public class AppUtil {
    public static String getChannelName(Context context) {
        return ChannelHelper.getChannelName(context);
    }

    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        }
        catch (Throwable throwable) {
            Logger.log("service", "start service: " + intent.getComponent() + "error: " + throwable);
            throwable.printStackTrace();
        }
    }
}
