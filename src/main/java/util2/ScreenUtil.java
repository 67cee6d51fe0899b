/*
 * Converts units and reports screen and system-bar sizes from the application context stored by
 * init. init must run first, because every method reads that static context. Sizes are in pixels
 * for the current display metrics.
 */
package util2;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    private static Context appContext;

    public static int dpToPx(float dp) {
        float scaled = dp * appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, which gives 28.
        return (int)(0.5f + scaled);
    }

    public static int getDialogWidth() {
        double size = ScreenUtil.getMinScreenSize();
        // 85% of the shorter screen side, truncated: 1080 px gives 918.
        return (int)(size * 0.85);
    }

    public static int getCoverWidth() {
        double width = ScreenUtil.getScreenWidth();
        // At 1080 px wide, 1080 × 0.515625 = 556.875, which is truncated to 556.
        return (int)(width * 0.515625);
    }

    public static int getCoverHeight() {
        double width = ScreenUtil.getScreenWidth();
        // At 1080 px wide, 1080 × 0.2375 = 256.5, which is truncated to 256.
        return (int)(width * 0.2375);
    }

    public static int getNavigationBarHeight() {
        int height;
        Resources resources = appContext.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource is absent, so the height falls back to
        // 0; the status bar below works the same way.
        if (identifier > 0) {
            height = resources.getDimensionPixelSize(identifier);
            return height;
        }
        height = 0;
        return height;
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getMinScreenSize() {
        return Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        int height;
        Resources resources = appContext.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            height = resources.getDimensionPixelSize(identifier);
            return height;
        }
        height = 0;
        return height;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int pxToDp(float px) {
        float scaled = px / appContext.getResources().getDisplayMetrics().density;
        return (int)(0.5f + scaled);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
