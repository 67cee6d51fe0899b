/*
 * Static store for app settings and login data, all kept in one SharedPreferences file that is
 * opened in multi-process mode on each access. init must run first; it keeps the application
 * context, which every getter and setter dereferences. Account records pass through AccountPersist
 * encryption. The staff record is kept as raw JSON and rebuilt through JsonableCreator. Other
 * values are plain ints, booleans and strings. Each write uses commit, so it is finished by the
 * time the setter returns.
 */
package com.qiyukf.desk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.common.serialize.JsonableCreator;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.model.UnicornStaff;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.util.UUID;

public class DeskPreferences {

    private static final String KEY_VERSION = "VERSION";
    private static final String KEY_DEVICE_ID = "did";
    private static final String KEY_ACCOUNT_NIM = "account0";
    private static final String KEY_ACCOUNT_UNICORN = "account1";
    private static final String KEY_STAFF_INFO = "YSF_STAFF";
    private static final String KEY_YSF_DRAFT = "YSF_DRAFT";
    private static final String KEY_YSF_AUDIO_EAR_PHONE_MODE = "YSF_EAR_PHONE_MODE";
    private static final String KEY_YSF_KEYBOARD_HEIGHT = "YSF_KEYBOARD_HEIGHT";
    private static final String KEY_INPUT_MODE = "INPUT_MODE";
    private static final String KEY_LAST_STATUS = "YSF_LAST_STATUS";
    private static final String KEY_CHECK_UPDATE_TIME = "YSF_CHK_UPDATE_T";
    private static final String KEY_AUTO_LOGIN = "AUTO_LOGIN";

    /**
     * Application context set by init; null until init has run.
     */
    private static Context context;

    public static void init(Context context) {
        DeskPreferences.context = context.getApplicationContext();
    }

    /**
     * On the first call this creates a 32-character hex id (a UUID with its dashes removed) and
     * saves it. AccountPersist mixes the id into its encryption key, so replacing it changes the
     * key used for stored accounts.
     */
    public static String getDeviceId() {
        String did = getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString().replace("-", "");
            saveDeviceId(did);
        }
        return did;
    }

    public static void saveDeviceId(String did) {
        saveString(KEY_DEVICE_ID, did);
    }

    public static UnicornAccount getUnicornLoginInfo() {
        String val = getString(KEY_ACCOUNT_UNICORN);
        return AccountPersist.deserialize(context, val);
    }

    public static void saveLoginInfo(UnicornAccount info) {
        // A null info makes serialize return null, and putString with a null value removes the
        // entry.
        saveString(KEY_ACCOUNT_UNICORN, AccountPersist.serialize(context, info));
    }

    public static LoginInfo getNimLoginInfo() {
        String val = getString(KEY_ACCOUNT_NIM);
        return AccountPersist.deserializeNim(context, val);
    }

    public static void saveNimLoginInfo(LoginInfo info) {
        saveString(KEY_ACCOUNT_NIM, AccountPersist.serializeNim(context, info));
    }

    public static UnicornStaff getStaffInfo() {
        String json = getString(KEY_STAFF_INFO);
        // Parsing happens outside JsonableCreator's try, so only errors while building the
        // UnicornStaff turn into a null result. A missing entry parses to null and so also gives
        // null.
        JSONObject jsonObject = JSONObject.parseObject(json);
        return JsonableCreator.getSingleObjectFromJson(jsonObject, UnicornStaff.class);
    }

    /**
     * The JSON text is stored as given and is not checked until getStaffInfo parses it.
     */
    public static void saveStaffInfo(String json) {
        saveString(KEY_STAFF_INFO, json);
    }

    public static boolean getAutoLogin() {
        // Defaults to true when never saved.
        return getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void saveAutoLogin(boolean autoLogin) {
        saveBoolean(KEY_AUTO_LOGIN, autoLogin);
    }

    public static int getVersion() {
        return getInt(KEY_VERSION, 0);
    }

    public static void saveVersion(int version) {
        saveInt(KEY_VERSION, version);
    }

    public static String getDraft(String exchange) {
        // Drafts are kept per exchange under keys such as YSF_DRAFT/abc. A null exchange maps to
        // YSF_DRAFT/null, so all null exchanges share one draft.
        return getString(KEY_YSF_DRAFT + "/" + exchange);
    }

    public static void saveDraft(String exchange, String txt) {
        saveString(KEY_YSF_DRAFT + "/" + exchange, txt);
    }

    public static boolean isEarPhoneMode() {
        return getBoolean(KEY_YSF_AUDIO_EAR_PHONE_MODE, false);
    }

    public static void setEarPhoneMode(boolean isEarPhoneModeEnable) {
        saveBoolean(KEY_YSF_AUDIO_EAR_PHONE_MODE, isEarPhoneModeEnable);
    }

    public static void setKeyboardHeight(int height) {
        saveInt(KEY_YSF_KEYBOARD_HEIGHT, height);
    }

    /**
     * The caller supplies the value returned when no height has been saved yet.
     */
    public static int getKeyboardHeight(int defaultHeight) {
        return getInt(KEY_YSF_KEYBOARD_HEIGHT, defaultHeight);
    }

    public static int getInputMode() {
        return getInt(KEY_INPUT_MODE, 0);
    }

    public static void saveInputMode(int mode) {
        saveInt(KEY_INPUT_MODE, mode);
    }

    public static int getLastStatus() {
        return getInt(KEY_LAST_STATUS, 0);
    }

    public static void saveLastStatus(int status) {
        saveInt(KEY_LAST_STATUS, status);
    }

    public static int getCheckUpdateTime() {
        // Stored as an int; 0 when never saved.
        return getInt(KEY_CHECK_UPDATE_TIME, 0);
    }

    public static void saveCheckUpdateTime(int time) {
        saveInt(KEY_CHECK_UPDATE_TIME, time);
    }

    private static SharedPreferences getPreferences() {
        // Looked up on each call. If init has not run, context is null and this throws
        // NullPointerException.
        return context.getSharedPreferences("Unicorn.Desk", Context.MODE_MULTI_PROCESS);
    }

    private static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    private static void saveString(String key, String value) {
        // commit writes synchronously and returns only after the value is saved; its success flag
        // is ignored.
        getPreferences().edit().putString(key, value).commit();
    }

    private static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    private static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    private static void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
