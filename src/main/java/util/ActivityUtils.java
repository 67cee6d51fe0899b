package util;

import android.app.Activity;

/**
 * Activity state checks.
 */
public final class ActivityUtils {

    /**
     * A null activity counts as destroyed, and so does one that is finishing.
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
