package util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether the app already runs a desk below the given screen: the splash screen then only closes
 * and the running desk comes back.
 */
public class SessionChecker {

    public static boolean hasSession(Context context) {
        return context instanceof Activity && !((Activity) context).isTaskRoot();
    }
}
