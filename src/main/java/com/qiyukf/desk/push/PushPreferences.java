/*
 * Static accessors for the SharedPreferences file "Unicorn.push", which holds the push token and
 * an account value. init must run before any getter or saver, because getPreferences dereferences
 * appContext. Keeping only the application context means no Activity is retained.
 */
package com.qiyukf.desk.push;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PrefsUtils;

/**
 * 存储Push相关信息
 *
 */
public class PushPreferences {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("Unicorn.push", Context.MODE_PRIVATE);
    }

    public static String getAccount() {
        return getPreferences().getString("account", null);
    }

    public static String getToken() {
        return getPreferences().getString("token", null);
    }

    public static void saveToken(String token) {
        PrefsUtils.putString(getPreferences(), "token", token);
    }
}
