/*
 * Persists the token list and per-file upload contexts in a SharedPreferences file named after the
 * app key, committing each write synchronously.
 */
package com.qiyukf.desk.nimlib.net.http.upload;

import android.content.SharedPreferences;

import com.qiyukf.desk.nimlib.SDKCache;

public class UploadCache {

    /**
     * File contexts are keyed by this prefix plus the file path, keeping them apart from the
     * tokens key.
     */
    private static final String KEY_FILE_CONTEXT_PREFIX = "fc/";

    public UploadCache() {

    }

    private static final String KEY_TOKENS = "tokens";

    public String queryTokens() {
        SharedPreferences sp = getSp();
        return sp.getString(KEY_TOKENS, null);
    }

    public void saveTokens(String tokens) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKENS, tokens);
        editor.commit();
    }

    public String queryFileContext(String filepath) {
        SharedPreferences sp = getSp();
        return sp.getString(KEY_FILE_CONTEXT_PREFIX + filepath, null);
    }

    public void saveFileContext(String filepath, String context) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_FILE_CONTEXT_PREFIX + filepath, context);
        editor.commit();
    }

    public void removeFileContext(String filepath) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_FILE_CONTEXT_PREFIX + filepath);
        editor.commit();
    }

    /**
     * The preferences file is looked up on every call, giving each app key its own store; mode 0
     * is MODE_PRIVATE.
     */
    private SharedPreferences getSp() {
        return SDKCache.getContext().getSharedPreferences("NimSDK_NOS_" + SDKCache.getAppKey(), 0);
    }
}
