package app.core;

import android.content.Context;

import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

/**
 * The name the app's lower layers give the IM client's cache (SDKCache): the app context, the IM
 * account and login, the IM options and the data folder.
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

    public static LoginInfo getLoginInfo() {
        return SDKCache.getAuthInfo();
    }

    public static LoginInfo getCachedLoginInfo() {
        return SDKCache.getAuthInfo();
    }

    public static void setLoginInfo(LoginInfo info) {
        SDKCache.setAuthInfo(info);
    }

    public static String getDataDir() {
        return AppDirs.dataDir;
    }
}
