package common;

import android.app.Application;
import android.content.Context;

/**
 * Names the process the app runs in (the main one carries the package name), for the start-up
 * log.
 */
public final class ChannelHelper {

    public static String getChannelName(Context context) {
        return Application.getProcessName();
    }
}
