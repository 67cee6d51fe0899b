/*
 * Ends a login session in one of two ways; each one notifies listeners, clears AppProfile state
 * and opens the login screen.
 */
package com.qiyukf.desk.application;

import com.qiyukf.desk.main.launch.LoginActivity;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.log.NimLog;

public class AppQuit {

    public static final int REASON_COOKIE = 1;
    public static final int REASON_OTHER_NIM = 2;
    public static final int REASON_OTHER_UNICORN = 3;
    // 调用 logout 主动退出
    public static final int REASON_LOGOUT = 4;
    // 账号被删除
    public static final int REASON_ACCOUNT_DELETED = 5;


    public static void onKicked(int reason) {
        NimLog.i("Status", "Kicked, reason is: " + reason);
        // Listeners are told before profile state is reset, and the reason is passed on to the
        // login screen.
        NotificationCenter.notifyLogout(reason);
        AppProfile.onLogout();
        LoginActivity.start(AppProfile.getContext(), reason);
    }


    public static void logout() {
        // The value 4 equals REASON_LOGOUT.
        NotificationCenter.notifyLogout(4);
        AppProfile.logout();
        LoginActivity.start(AppProfile.getContext());
    }
}
