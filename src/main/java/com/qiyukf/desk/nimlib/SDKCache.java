/*
 * Holds process-wide SDK state in one static instance: application context, package name, login
 * info, SDK options, server addresses, the notification switch and the proxy cache used for
 * service lookups. init first tags the current Android process by comparing its name with the
 * package name and with the process declared for NimService. It then builds the instance only in
 * the main or the service process, sets up storage, logging and directories, and runs the startup
 * for each matching process kind. Static accessors read and write the instance afterwards. Some
 * accessors return null or false before init, while those going through instance() throw.
 */
package com.qiyukf.desk.nimlib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.UserPreferences;
import com.qiyukf.desk.nimlib.database.NimDatabases;
import app.event.CallDispatcher;
import app.event.ProxyCache;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.PushClient;
import com.qiyukf.desk.nimlib.sdk.SDKOptions;
import com.qiyukf.desk.nimlib.sdk.ServerAddresses;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.desk.nimlib.service.NimService;
import com.qiyukf.desk.util.storage.FileStorage;

/**
 * 说明：缓存SDK的一些数据，包括上下文等
 */
public class SDKCache {

    private static final String TAG = SDKCache.class.getSimpleName();

    /**
     * Created only by init and only in the main or service process; in any other process it stays
     * null.
     */
    private static SDKCache instance;

    private Context context;

    private String packageName;

    private LoginInfo authInfo;

    /**
     * 用以标识当前用户在其他端的在线状态
     */
    private Integer userState;

    // SDK 初始化配置
    private SDKOptions options;

    /**
     * Starts on, but isSbNotifyOn still reports false while no instance exists.
     */
    private boolean sbNotifyOn = true;

    // 服务器配置信息
    private ServerAddresses addresses;

    /**
     * Built only in initMainProcess, so getService works only in a process tagged as main.
     */
    private ProxyCache serviceManager;

    private SDKCache() {
    }

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        // Must run first, since the checks below read the process bits it sets in SDKState.
        determineProcess(context);
        if (SDKState.isMainProcess() || SDKState.isServiceProcess()) {
            instance = new SDKCache();
            // Keeping the application context means the cache does not hold on to the activity or
            // service that called init.
            instance.context = context.getApplicationContext();
            instance.options = options;
            instance.authInfo = loginInfo;
            instance.packageName = context.getPackageName();

            // A null root path is passed on when no options were given.
            FileStorage.init(context, options == null ? null : options.sdkStorageRootPath);
            SDKLog.init();
            AppDirs.init(context);

            // Both branches run when NimService has no process of its own: its process name then
            // equals the package name, so both bits are set.
            if (SDKState.isMainProcess()) {
                initMainProcess(context);
            }
            if (SDKState.isServiceProcess()) {
                initSDKProcess(context);
            }
        }
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    public static String getAccount() {
        return (instance != null && instance.authInfo != null) ? instance.authInfo.getAccount() : null;
    }

    public static Integer getUserState() {
        return instance().userState;
    }

    public static void setUserState(Integer userState) {
        instance().userState = userState;
    }

    public static SDKOptions getOptions() {
        // Falls back to SDKOptions.DEFAULT when options are null, as happens after initSDKProcess
        // clears them.
        return (instance().options == null) ? SDKOptions.DEFAULT : instance.options;
    }

    public static void setOptions(SDKOptions options) {
        instance().options = options;
    }

    public static LoginInfo getAuthInfo() {
        return instance == null ? null : instance.authInfo;
    }

    public static void setAuthInfo(LoginInfo authInfo) {
        instance().authInfo = authInfo;
    }

    public static boolean isSbNotifyOn() {
        return (instance != null) && instance.sbNotifyOn;
    }

    public static void setSbNotifyOn(boolean sbNotifyOn) {
        instance().sbNotifyOn = sbNotifyOn;
    }

    public static <T> T getService(Class<T> serviceInterface) {
        // A process tagged only as the service process never gets a proxy cache, so calls there
        // always throw.
        if (instance == null || instance.serviceManager == null) {
            throw new IllegalStateException("SDK not initialized or invoked in wrong process!");
        }
        return instance.serviceManager.getProxy(serviceInterface);
    }

    public static String getPackageName() {
        return instance().packageName;
    }

    public static String getAppKey() {
        return (instance != null && instance.authInfo != null) ? instance.authInfo.getAppKey() : null;
    }

    public static void toggleNotification(boolean on) {
        setSbNotifyOn(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        if (config != null) {
            // When no options are set, this writes into the shared SDKOptions.DEFAULT object that
            // getOptions returns.
            getOptions().statusBarNotificationConfig = config;
        }
    }

    public static String getClientIp() {
        return UserPreferences.getClientIp();
    }

    /**
     * Used by the accessors that must fail fast; getContext, getAccount, getAuthInfo, getAppKey
     * and isSbNotifyOn check the field directly and return null or false instead.
     */
    private static SDKCache instance() {
        if (instance == null) {
            throw new IllegalStateException("SDK not initialized, call NimClient.init() first!");
        }

        return instance;
    }


    /**
     * 主进程初始化
     */
    private static void initMainProcess(Context context) {
        NimLog.i("NIM", "**** SDK Start **** Version: 1.0.0/1/1f61b29 ****");

        instance.serviceManager = new ProxyCache();

        UICore.sharedInstance().startup();
        // The database is keyed by account, so it is opened only when login info was passed to
        // init.
        if (instance.authInfo != null) {
            NimDatabases.getInstance().open(context, instance.authInfo.getAccount());
        }

        CallDispatcher.init(context);

        // 启动 Service
        NimService.startService(context, 1);
    }

    /**
     * SDK 进程初始化
     */
    private static void initSDKProcess(Context context) {
        PushClient.sharedInstance().startup(context);
        // 非主进程不保留配置
        if (!SDKState.isMainProcess()) {
            // Options are kept only when this process is also the main one.
            instance.options = null;
        }
    }


    // 用于当前进程的判断
    private static void determineProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);//判断进程是否为默认进程
        // Null when NimService is not found in the package, so the service bit is then never set.
        String sdkProcessName = sdkProcess(context);

        NimLog.i(TAG, "SDK init, packageName=" + packageName + ", processName=" + processName + ", sdk process name=" + sdkProcessName);

        // 主进程标记
        if (packageName.equals(processName)) {
            // Tags are ORed, so a process can be both main (2) and service (1), giving 3.
            SDKState.setProcessTag(2);
        }

        // SDK 服务进程标记
        if (processName.equals(sdkProcessName)) {
            SDKState.setProcessTag(1);
        }
    }

    private static String sdkProcess(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        String serviceName = null;
        try {
            ServiceInfo servInfo = pkgMgr.getServiceInfo(new ComponentName(context, NimService.class),
                    PackageManager.GET_META_DATA);
            serviceName = servInfo.processName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return serviceName;
    }

    public static final String getProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Retries every 100 ms until the running-process list holds this pid with a non-empty
        // name; the method returns only from inside the loop.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            // take a rest and again
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                // An interrupt is only printed, and the loop keeps retrying.
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取服务器配置
     */
    public static ServerAddresses getAddresses() {
        return instance().addresses;
    }

    public static void setAddresses(ServerAddresses addresses) {
        instance().addresses = addresses;
    }
}
