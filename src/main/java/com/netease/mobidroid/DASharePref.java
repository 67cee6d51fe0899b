/*
 * Stores string and long values in SharedPreferences, picked by file name and key, through one
 * lazily created instance. Each getInstance call replaces the static context used by every later
 * read and write. Writes use commit, so they finish before put returns.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;

public class DASharePref {

    private DASharePref() {
    }

    /**
     * Holder idiom: the instance is created on first access to getInstance, and the class loader
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final DASharePref INSTANCE = new DASharePref();
    }

    /**
     * Shared by all callers; the context from the latest getInstance call is used.
     */
    private static Context mContext;

    private static final String TAG = "DASharePref";

    /**
     * Preference file and keys for session data.
     */
    public final static String FILE_SESSION = "da_session";

    public final static String KEY_SESSION_UUID = "session_uuid";
    public final static String KEY_SESSION_START_TIME = "session_start_time";
    public final static String KEY_SESSION_STOP_TIME = "session_stop_time";
    public final static String KEY_START_TYPE = "session_start_type";

    /**
     * Values stored under KEY_START_TYPE.
     */
    public final static String START_TYPE_NORMAL = "normal";
    public final static String START_TYPE_BACKGROUND = "background";
    public final static String START_TYPE_CRASH = "crash";

    public final static String DA_ACTIVATE = "da_activate";
    public final static String KEY_ACTIVATE = "activate";

    public static final DASharePref getInstance(Context context) {
        mContext = context;
        return SingletonHolder.INSTANCE;
    }

    private SharedPreferences getSP(String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String fileName, String key, String defaultValue) {
        SharedPreferences sharedPreferences = getSP(fileName);
        return sharedPreferences.getString(key, defaultValue);
    }

    public void put(String fileName, String key, String value) {
        SharedPreferences sharedPreferences = getSP(fileName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }

    public long get(String fileName, String key, long defaultValue) {
        SharedPreferences sharedPreferences = getSP(fileName);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void put(String fileName, String key, long value) {
        SharedPreferences sharedPreferences = getSP(fileName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
