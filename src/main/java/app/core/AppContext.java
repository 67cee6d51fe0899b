package app.core;

import android.content.Context;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;

/**
 * The name the app's lower layers give the IM client's cache (SDKCache): the app context, the IM
 * account and the IM options.
 */
public final class AppContext {

    public static Context getContext() {
        return SDKCache.getContext();
    }

    public static String getAccount() {
        return SDKCache.getAccount();
    }

    public static SDKOptions getOptions() {
        return SDKCache.getOptions();
    }
}
