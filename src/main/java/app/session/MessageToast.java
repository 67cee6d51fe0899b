package app.session;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import util2.ToastUtil;

/**
 * Tells the user that the account was logged out and why: the IM state, a kick (cmd 10), a changed
 * session cookie (cmd 85), an admin's forced logout (cmd 87), an invalid token (HTTP code 8001) or
 * an expired service. The reason is the kick reason that LoginActivity shows. The desk registers
 * the logout itself (SessionManager2), so the HTTP and IM layers below reach it through here.
 */
public class MessageToast {

    public interface LogoutHandler {
        void onLogout(int reason, String message);
    }

    private static LogoutHandler logoutHandler;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setLogoutHandler(LogoutHandler handler) {
        logoutHandler = handler;
    }

    public static void showAction(int reason) {
        showMessage(reason, null);
    }

    public static void onLogout(int reason) {
        showMessage(reason, null);
    }

    public static void handleTokenInvalid(int reason) {
        showMessage(reason, null);
    }

    public static void show(int reason, String message) {
        showMessage(reason, message);
    }

    /**
     * The user's own logout: back to the login screen without a kick notice.
     */
    public static void onLoggedOut() {
        showMessage(0, null);
    }

    /**
     * Runs on the main thread. Without a registered desk only the message is shown.
     */
    public static void showMessage(final int reason, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogoutHandler handler = logoutHandler;
                if (handler != null) {
                    handler.onLogout(reason, message);
                } else if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLong(message);
                }
            }
        });
    }
}
