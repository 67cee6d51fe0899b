/*
 * Shows toasts through one shared Toast instance. Every show method posts a Runnable to the
 * handler obtained from HandlerFactory. That Runnable either updates the text and duration of the
 * existing toast or creates it on first use with the context set by init. A new message therefore
 * changes the one toast object instead of creating another. init must run before the first toast
 * is created.
 */
package util2;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.BaseApplication;
import app.thread.HandlerFactory;

public class ToastUtil {
    private static Context context;
    private static Handler handler;
    /**
     * Created lazily inside a posted Runnable and reused by every later call.
     */
    private static Toast toast;

    private static Handler getHandler() {
        // Fetched once on first use and then cached.
        if (handler == null) {
            handler = HandlerFactory.getHandler();
        }
        return handler;
    }

    public static void init() {
        context = BaseApplication.getInstance();
    }

    public static void showLongRes(final int resId) {
        ToastUtil.getHandler().post(new Runnable(){

            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(resId);
                    // 1 is LENGTH_LONG. The duration is reset because the reused toast keeps
                    // whatever duration the previous call set.
                    toast.setDuration(1);
                } else {
                    toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });
    }

    public static void showLong(final String message) {
        ToastUtil.getHandler().post(new Runnable(){

            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(message);
                    toast.setDuration(1);
                } else {
                    toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });
    }

    public static void showShortRes(final int resId) {
        ToastUtil.getHandler().post(new Runnable(){

            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(resId);
                    // 0 is LENGTH_SHORT, set for the same reason as in the long variants.
                    toast.setDuration(0);
                } else {
                    toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    public static void showShort(final String message) {
        ToastUtil.getHandler().post(new Runnable(){

            @Override
            public void run() {
                if (toast != null) {
                    toast.setText(message);
                    toast.setDuration(0);
                } else {
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    /**
     * Names other screens use for the short toast.
     */
    public static void show(String message) {
        showShort(message);
    }

    public static void showText(String message) {
        showShort(message);
    }

    public static void showToast(String message) {
        showShort(message);
    }

    public static void showToastText(String message) {
        showShort(message);
    }

    public static void showMessage(String message) {
        showShort(message);
    }

    /**
     * Resource-id aliases for showShortRes, matching the string aliases above.
     */
    public static void showToast(int resId) {
        showShortRes(resId);
    }

    public static void showResource(int resId) {
        showShortRes(resId);
    }
}
