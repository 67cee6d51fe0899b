package app.core;

import android.content.Context;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import account.AccountInfoCodec;
import app.session2.PrefsStore;

/**
 * The app-wide context, IM account and IM options, as the IM client (SDKCache) holds them, and
 * the IM login stored in preferences (account0) for processes that start before the client.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return SDKCache.getContext();
    }

    public static String getAccount() {
        return SDKCache.getAccount();
    }

    public static SDKOptions getOptions() {
        return SDKCache.getOptions();
    }

    /**
     * The login the IM client runs with, or else the stored one.
     */
    public static LoginInfo getLoginInfo() {
        LoginInfo info = SDKCache.getAuthInfo();
        return info != null ? info : getCachedLoginInfo();
    }

    public static LoginInfo getCachedLoginInfo() {
        Context context = getContext();
        String stored = context == null ? null : PrefsStore.getAccount();
        return stored == null ? null : AccountInfoCodec.decodeNimAccount(context, stored);
    }

    /**
     * Stores the login (null removes it) and hands it to the IM client when that runs.
     */
    public static void setLoginInfo(LoginInfo info) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        PrefsStore.setAccount(AccountInfoCodec.encodeNimAccount(context, info));
        SDKCache.setAuthInfo(info);
    }

    /**
     * The app's private data directory.
     */
    public static String getDataDir() {
        return getContext().getApplicationInfo().dataDir;
    }
}
