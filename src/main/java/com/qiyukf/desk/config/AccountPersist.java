/*
 * Turns saved login credentials into encrypted strings and back. Each serialize method packs
 * fields into a JSON object under one-character keys and encrypts the JSON text with a key derived
 * from the device and app. Each deserialize method decrypts, parses and rebuilds the object. Two
 * record kinds are handled: the desk UnicornAccount and the nimlib LoginInfo. A parse error is
 * logged and gives null.
 */
package com.qiyukf.desk.config;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.utils.AESUtils;
import com.qiyukf.desk.utils.string.MD5;

public class AccountPersist {

    private static final String TAG = "AP";

    /**
     * These one-character field names are shared by both record kinds. Renaming one makes strings
     * stored earlier read back with that field missing.
     */
    private static final String ACCOUNT = "@";
    private static final String TOKEN = "!";
    private static final String APP_KEY = "#";
    private static final String CODE = "$";
    private static final String REMEMBER = "%";

    public static String serialize(Context context, UnicornAccount info) {
        if (info == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put(ACCOUNT, info.getAccount());
        json.put(CODE, info.getCode());
        // The token is written only when remember is set, so a reloaded account without it has a
        // null token.
        if (info.isRemember()) {
            json.put(REMEMBER, 1);
            json.put(TOKEN, info.getToken());
        }

        return AESUtils.encrypt(key(context), json.toJSONString());
    }

    public static UnicornAccount deserialize(Context context, String s) {
        // Decryption runs before the try, so only errors from parsing or construction are caught
        // here.
        String content = AESUtils.decrypt(key(context), s);
        try {
            JSONObject json = JSONObject.parseObject(content);
            if (json != null) {
                String account = json.getString(ACCOUNT);
                String token = json.getString(TOKEN);
                String code = json.getString(CODE);
                // A missing REMEMBER field reads as 0, which gives false.
                boolean remember = json.getIntValue(REMEMBER) == 1;
                return new UnicornAccount(account, token, code, remember);
            }
        } catch (Exception e) {
            NimLog.i(TAG, "unicorn account info is invalid");
        }
        return null;
    }

    public static String serializeNim(Context context, LoginInfo info) {
        if (info == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put(ACCOUNT, info.getAccount());
        // Unlike the desk account, the NIM token is always stored, together with the app key.
        json.put(TOKEN, info.getToken());
        json.put(APP_KEY, info.getAppKey());

        return AESUtils.encrypt(key(context), json.toJSONString());
    }

    public static LoginInfo deserializeNim(Context context, String s) {
        String content = AESUtils.decrypt(key(context), s);
        try {
            JSONObject json = JSONObject.parseObject(content);
            if (json != null) {
                String account = json.getString(ACCOUNT);
                String token = json.getString(TOKEN);
                String appKey = json.getString(APP_KEY);
                return new LoginInfo(account, token, appKey);
            }
        } catch (Exception e) {
            NimLog.i(TAG, "nim account info is invalid");
        }
        return null;
    }

    // AES key derived from the stored device id, build id and package name
    private static String key(Context context) {
        // getDeviceId creates and saves a new id when none is stored. So if the stored id is lost,
        // or Build.ID changes, this key differs from the one used for earlier strings.
        return MD5.getStringMD5(DeskPreferences.getDeviceId() + Build.ID + context.getPackageName());
    }
}
