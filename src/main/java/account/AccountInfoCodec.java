/*
 * Turns two kinds of login credentials into AES-encrypted JSON strings and back, using one key
 * derived from the device and app. The encoders write short single-character JSON keys and the
 * decoders read the same keys. A string therefore decodes only with the decoder that matches its
 * encoder, and only while the derived key is unchanged.
 */
package account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import app.crypto.Md5Util;
import app.session2.PrefsStore;
import app.util2.AesUtil;
import app.api.LoginCredentials;
import com.qiyukf.logmodule.Logger;

/**
 * 账号变量编码解码
 */
public class AccountInfoCodec {
    /**
     * Returns null for null or empty input, and also when the decrypted text does not parse as a
     * JSON object. Only a "%" value of exactly 1 sets the flag, and an absent key reads as 0.
     * Credentials encoded while disabled therefore come back with the flag false and a null token.
     */
    public static LoginCredentials decodeUnicornAccount(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String decrypt = AesUtil.decrypt(buildAccountKey(context), str);
        try {
            JSONObject parseObject = JSON.parseObject(decrypt);
            if (parseObject != null) {
                String account = parseObject.getString("@");
                String token = parseObject.getString("!");
                String appKey = parseObject.getString("$");
                boolean z = true;
                if (parseObject.getIntValue("%") != 1) {
                    z = false;
                }
                return new LoginCredentials(account, token, appKey, z);
            }
        } catch (Exception e) {
            Logger.error("AP", "unicorn account info is invalid");
        }
        return null;
    }

    public static LoginInfo decodeNimAccount(Context context, String str) {
        String decrypt = AesUtil.decrypt(buildAccountKey(context), str);
        try {
            JSONObject parseObject = JSON.parseObject(decrypt);
            if (parseObject != null) {
                String account = parseObject.getString("@");
                String token = parseObject.getString("!");
                // In this format the app key is stored under "#", not "$" as in the other account
                // format.
                String appKey = parseObject.getString("#");
                return new LoginInfo(account, token, appKey);
            }
        } catch (Exception e) {
            Logger.error("AP", "nim account info is invalid");
        }
        return null;
    }

    /**
     * The key is the MD5 string of the value from PrefsStore.getOrCreateDid(), Build.ID and the
     * package name joined together. A change in any of them yields a different key, and strings
     * stored earlier stop decoding.
     */
    private static String buildAccountKey(Context context) {
        return Md5Util.md5String(PrefsStore.getOrCreateDid() + Build.ID + context.getPackageName());
    }

    public static String encodeUnicornAccount(Context context, LoginCredentials credentials) {
        if (credentials == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("@", credentials.getAccount());
        jSONObject.put("$", credentials.getAppKey());
        if (credentials.isEnabled()) {
            jSONObject.put("%", 1);
            jSONObject.put("!", credentials.getToken());
        }
        return AesUtil.encrypt(buildAccountKey(context), jSONObject.toJSONString());
    }

    public static String encodeNimAccount(Context context, LoginInfo nimAccount) {
        if (nimAccount == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("@", nimAccount.getAccount());
        jSONObject.put("!", nimAccount.getToken());
        jSONObject.put("#", nimAccount.getAppKey());
        return AesUtil.encrypt(buildAccountKey(context), jSONObject.toJSONString());
    }
}
