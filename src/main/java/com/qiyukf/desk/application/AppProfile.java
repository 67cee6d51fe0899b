/*
 * Holds app-wide state in one eagerly created instance that is reached through static methods: the
 * application context, the UI customization, and the session and status managers. onCreate must
 * run before any getter, since the context and managers are created only in init. logout and
 * onLogout both reset the session manager but then call different StatusManager methods. AppQuit
 * uses logout for a user-started exit and onLogout for a kick.
 */
package com.qiyukf.desk.application;

import android.content.Context;

import com.qiyukf.desk.config.UICustomization;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.model.UnicornStaff;
import com.qiyukf.desk.ui.imageview.ImageLoaderKit;

public class AppProfile {

    private static AppProfile instance = new AppProfile();

    private Context context;

    private UICustomization customization;

    private StatusManager statusManager;
    private UnicornSessionManager sessionManager;


    private AppProfile() {
    }

    public static void onCreate(Context context) {
        instance.init(context);
    }

    public static void logout() {
        if (instance != null) {
            instance.sessionManager.reset();
            instance.statusManager.logout();
        }
    }

    public static void onLogout() {
        if (instance != null) {
            instance.reset();
        }
    }

    private void init(Context context) {
        // Stores the application context rather than the caller's, so the static reference does
        // not hold an activity.
        this.context = context.getApplicationContext();

        sessionManager = new UnicornSessionManager();
        statusManager = new StatusManager();

        ImageLoaderKit.init(context);
    }

    private void reset() {
        sessionManager.reset();
        statusManager.onLogout();
    }

    public static Context getContext() {
        return instance.context;
    }

    public static String getAccount() {
        UnicornAccount loginInfo = getStatusManager().getAccount();
        // Returns null when the status manager has no account.
        return loginInfo == null ? null : loginInfo.getAccount();
    }

    public static String getCode() {
        UnicornAccount loginInfo = getStatusManager().getAccount();
        return loginInfo == null ? null : loginInfo.getCode();
    }

    public static UnicornSessionManager getSessionManager() {
        return instance.sessionManager;
    }

    public static StatusManager getStatusManager() {
        return instance.statusManager;
    }

    public static UICustomization getCustomization() {
        // Null until setCustomization is called, because init does not set it.
        return instance.customization;
    }

    public static UnicornStaff getStaffInfo() {
        return getStatusManager().getStaffInfo();
    }


    public static void setCustomization(UICustomization customization) {
        instance.customization = customization;
    }
}
