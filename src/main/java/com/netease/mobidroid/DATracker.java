/*
 * Serves as the single entry point of an analytics SDK. Most public calls check their arguments on
 * the caller's thread, wrap them in a Message and post it to a SessionHandler that runs on one
 * static background HandlerThread, so event, profile, super-property and session work runs there
 * one message at a time in posting order. One instance is created by the enable methods behind a
 * lock on the class and a volatile static field, and getInstance then returns it or null. A/B
 * variables are looked up first in a live visual-editing selection, then in a disk cache, and
 * optionally through a blocking remote fetch that refills that cache. Setup also registers
 * activity lifecycle callbacks, and the class offers a floating debug button, a WebView JavaScript
 * bridge and a crash reporter.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.mobidroid.abtest.Experiment;
import com.netease.mobidroid.abtest.ExperimentAsync;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.abtest.FloatActionButton;
import com.netease.mobidroid.abtest.OnExpReceived;
import com.netease.mobidroid.abtest.OnVariableReceived;
import com.netease.mobidroid.autotrack.AutoTrackLifecycleCallbacks;
import com.netease.mobidroid.autotrack.DynamicEventTracker;
import com.netease.mobidroid.floatwindow.FloatWindow;
import com.netease.mobidroid.floatwindow.PermissionListener;
import com.netease.mobidroid.pageview.PageManager;
import com.netease.mobidroid.pageview.ScreenLifecycleCallbacks;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.ViewUtil;
import com.netease.mobidroid.visualization.VTrack;
import com.netease.mobidroid.visualization.ViewCrawler;
import com.netease.mobidroid.visualization.proxy.ProxyConfig;
import com.netease.mobidroid.visualization.proxy.VisualDebugProxy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DATracker {

    private static final String TAG = "DA.DATracker";

    /**
     * Log tag shared by every method that refuses to run off the main thread.
     */
    private static final String THREAD_EXCEPTION = "DA.ThreadException";

    /**
     * Minimum API level for visual tracking; it matches the LOLLIPOP check in enableEditingVTrack
     * and the literal 21 used by startAbExperient and startVisualDebug.
     */
    static final int VTRACK_SUPPORTED_MIN_API = 21;

    /**
     * The enable factories pass the application context here, so holding it for the life of the
     * singleton does not pin an Activity.
     */
    private Context context = null;

    /**
     * Disk cache under the app cache directory in the folder "mobidroid.abtest". The constructors
     * hand it to the SessionHandler, and the variable lookups, experiment tasks and lifecycle
     * callbacks all read it.
     */
    private DiskBasedCache mCache;

    private DAClient mClient;

    private String mAppKey;

    private String mAppVersion;

    private String mAppChannel;

    /**
     * 当前 VTrack 实例
     */
    private VTrack mVTrack;

    /**
     * Declared as Handler but only ever built as a SessionHandler, which getSessionHandler,
     * getUserId, currentSuperProperties and currentTrackTimer cast back to. It stays null when a
     * constructor returns early.
     */
    private Handler sessionHandler;

    /**
     * Created and started during class initialisation, so its Looper already exists before any
     * constructor asks for it. Every instance's handler would share this one thread.
     */
    private static final HandlerThread sessionHandlerThread = makeHandlerThread(SessionHandler.class.getSimpleName());

    /**
     * Volatile so the double-checked lazy creation in the enable factories publishes a fully built
     * instance to other threads.
     */
    private static volatile DATracker tracker = null;

    /**
     * Stays null below API 14 or after an early constructor return; getCreateActivityCount then
     * reports 0.
     */
    private MainLifecycleCallbacks mLifecycleCallbacks;

    /**
     * 不进行自动埋点的 Activity
     */
    private final HashSet<String> mDisabledActivity = new HashSet<>();

    /**
     * Package-private profile facade. It is created last in each constructor, so it remains null
     * whenever the constructor returns early.
     */
    People mPeople;

    /**
     * Builds the tracker. The order matters: the cache must exist before the SessionHandler and
     * lifecycle callbacks receive it, and the handler must exist before any message is posted.
     */
    private DATracker(Context context, DAConfiguration config) {
        this.context = context;

        // With no context, every other field stays null, including sessionHandler and mPeople.
        if (context == null) {
            return;
        }

        final String cacheName = "mobidroid.abtest";
        // Example path: a cache dir of /data/.../cache gives /data/.../cache/mobidroid.abtest.
        mCache = new DiskBasedCache(context.getCacheDir() + File.separator + cacheName);

        // A null configuration falls back to a default DAConfiguration, so the config reads below
        // never dereference null.
        if (config == null) {
            config = new DAConfiguration();
        }

        mClient = config.client;
        mAppVersion = config.appVersion;
        mAppChannel = config.appChannel;
        // The app key always comes from the string resource hubble_app_key, never from the
        // configuration.
        mAppKey = context.getString(R.string.hubble_app_key);

        // An empty or null configured version is replaced by the package version name from
        // DeviceInfo.
        if (TextUtils.isEmpty(mAppVersion)) {
            mAppVersion = DeviceInfo.getVersionName(context);
        }

        // Binding the handler to the shared background Looper makes all later posted messages run
        // on that thread rather than the caller's.
        sessionHandler = new SessionHandler(context, mAppKey, mAppVersion, mAppChannel, sessionHandlerThread.getLooper(),
                config.isAutoUpload, config.sendOnWifi, mClient, mCache);

        // Message 0 is posted before anything else, so the handler processes it ahead of any
        // message a caller posts afterwards.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The constructor is given an application context by the factories; the cast to
            // Application needs it to resolve to the Application object to register callbacks.
            Application app = (Application) context.getApplicationContext();
            mLifecycleCallbacks = new MainLifecycleCallbacks(context, mCache);
            app.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            ScreenLifecycleCallbacks.initInstance(context);
            // 实现自动埋点注册
            AutoTrackLifecycleCallbacks.initInstance(context);

            // This tracker receives a Handler on the main Looper, so its posted work runs on the
            // UI thread.
            DynamicEventTracker.initInstance(new Handler(Looper.getMainLooper()));
            // 实现页面 Log 功能
            if (DAConfig.getInstance().isPageLog()) {
                PageManager.instance().init(context);
            }
        }

        // The floating window is prepared only when the A/B experiment flag was already set in
        // DAConfig before the tracker was built.
        if (DAConfig.getInstance().isAbExperimentEnabled()) {
            FloatWindow.init(context);
        }

        mPeople = new PeopleImpl();
    }

    /**
     * Legacy constructor that takes explicit values instead of a DAConfiguration. Here the app key
     * comes from the caller, and the version is not defaulted from the package.
     */
    @Deprecated
    private DATracker(Context context, String appKey, String appVersion, String appChannel, boolean isAutoUpload,
                      boolean sendOnWifi, DAClient client) {
        // A null context leaves even the context field unset. An empty app key returns after
        // context is stored but before the cache, handler and people object are built.
        if (context == null) {
            return;
        }

        this.context = context;

        if (appKey == null || appKey.length() == 0) {
            return;
        }

        final String cacheName = "mobidroid.abtest";
        mCache = new DiskBasedCache(context.getCacheDir() + File.separator + cacheName);

        mClient = client;
        mAppKey = appKey;
        mAppVersion = appVersion;
        mAppChannel = appChannel;

        sessionHandler = new SessionHandler(context, appKey, appVersion, appChannel, sessionHandlerThread.getLooper(),
                isAutoUpload, sendOnWifi, client, mCache);

        sessionHandler.sendMessage(sessionHandler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            mLifecycleCallbacks = new MainLifecycleCallbacks(context, mCache);
            app.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            ScreenLifecycleCallbacks.initInstance(context);
            // 实现自动埋点注册
            AutoTrackLifecycleCallbacks.initInstance(context);
            // 实现页面 Log 功能
            if (DAConfig.getInstance().isPageLog()) {
                PageManager.instance().init(context);
            }
        }

        // In this constructor DynamicEventTracker is set up outside the API-level check, unlike
        // the configuration-based constructor.
        DynamicEventTracker.initInstance(new Handler(Looper.getMainLooper()));

        mPeople = new PeopleImpl();
    }

    /**
     * Resolves an A/B variable in a fixed order: live selection, then disk cache, then (only when
     * isSync) a blocking remote fetch. Example: for key "color" with no live selection and "red"
     * cached, the cache returns "red", an exposure event is tracked, and "red" is returned. With
     * nothing found, the key is marked as defaulted in the cache and defaultVal comes back
     * untouched.
     */
    private <V> V getVarProxy(String key, V defaultValue, boolean isSync) {

        // When A/B testing is off, nothing is looked up or recorded; the caller's default is
        // returned.
        if (!DAConfig.getInstance().isEnableABTest()) {
            LogUtil.e(TAG, "Please call enableABTest() to enable AB Test first.");
            return defaultValue;
        }

        V result = null;

        // 1. 如果扫码连接成功，那么当前展示选中的变量
        result = this.getConnectedVariable(key);
        // The live value wins, so a cached value is read only when the editor has no matching
        // selection.
        if (result == null) {
            // 2. 从缓存中拿
            result = this.getCacheVariable(key);
        }

        // 3. 如果是同步方法，并且是第一次获取这个变量，则去同步获取，并且更新缓存
        if (isSync) {
            // Only the synchronous entry point reaches the network, and only after both local
            // lookups came back empty.
            if (result == null) {
                result = this.getSyncRemoteVariable(key);
            }
        }

        if (result == null) {
            // Records in the cache that this key fell back to its default.
            mCache.saveDefaultValue(key);
            return defaultValue;
        } else {

            //
            // 检测获取到的结果是否是默认值
            //
            if (mCache.isDefault(result)) {
                // The cache can hold a stored default marker; when it does, the caller's own
                // default is returned and no exposure event is sent.
                return defaultValue;
            }

            // An exposure event is sent only when a real value was found.
            trackExpVar(key, result);
        }

        return result;
    }

    /**
     * Sends an internal "da_abtest" event carrying the experiment and version ids plus the key
     * mapped to the value's string form. Nothing is sent when the cache names no experiment for
     * the key.
     */
    private <V> void trackExpVar(String key, V val) {
        Experiment exp = this.mCache.getTargetExp(key);
        if (exp != null) {
            Map<String, String> systemProperties = new HashMap<>();

            systemProperties.put("$experimentId", exp.getExperimentId());
            systemProperties.put("$versionId", exp.getVersionId());
            systemProperties.put(key, String.valueOf(val));

            trackInnerEvent("da_abtest", 0, 0, 0, "", "", systemProperties, false);
        }
    }

    /**
     * The URL is accepted only when experiments are enabled and no URL is stored yet.
     * releaseVTrack clears the stored URL, which makes room for a new one.
     */
    private void setVTrackServerUrl(String url) {

        if (!DAConfig.getInstance().isAbExperimentEnabled()) {
            LogUtil.e("DA.Experiment", "Cannot start ab test via experiment, please call enableAbExperiment first!");
        } else {
            if (TextUtils.isEmpty(DAConfig.getInstance().getVTrackServerUrl())) {
                DAConfig.getInstance().setVTrackServerUrl(url);
                // Editing starts right after the URL is stored, because enableEditingVTrack reads
                // the URL back from DAConfig.
                this.enableEditingVTrack();
            } else {
                LogUtil.e("DA.Experiment", "VTrackServerUrl has been set already, please restart the app via scanning the QR online.");
            }
        }
    }

    /**
     * Builds the floating debug button once; when FloatWindow already has a window, nothing is
     * rebuilt.
     */
    private void createFloatActionButton() {
        if (FloatWindow.get() != null) {
            return;
        }
        // Converts 59 dp to pixels with the system density, truncating. At density 3.0 this gives
        // 177 px, and the same value is used for both sides so the button is square.
        int widthPixels = (int) (Resources.getSystem().getDisplayMetrics().density * 59);
        FloatWindow
                .with(context)
                .setView(new FloatActionButton(context))
                .setWidth(widthPixels)
                .setHeight(widthPixels)
                .setX(0, 0.1f)
                .setY(1, 0.8f)
                .setMoveType(3, 100, 100)
                .setMoveStyle(500, new BounceInterpolator())
                .setFilter(false, ExperimentVarListActivity.class)
                .showDebugLog(true)
                .setDesktopShow(false)
                .setPermissionListener(new PermissionListener() {
                    // Called when the overlay permission is refused; only a toast is shown and no
                    // window is displayed.
                    @Override
                    public void onFail() {
                        Toast.makeText(context, "请到设置里面授权应用悬浮权限,或者卸载重装应用!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        DAScreenSharer.start(context);
                    }
                })
                .build();
    }

    /**
     * 校验属性，去掉 null 键
     */
    private boolean assertProperties(Map<String, String> properties) {
        // A null map makes the caller skip its post. An empty map still passes.
        if (properties == null) {
            return false;
        }

        // The null key is removed from the caller's own map, so the check changes what the caller
        // holds.
        if (properties.containsKey(null)) {
            properties.remove(null);
        }

        return true;
    }

    /**
     * Below API 21 only an info line is logged. Otherwise one ViewCrawler is created lazily and
     * reused, and it is pointed at whatever URL DAConfig currently holds.
     */
    private void enableEditingVTrack() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mVTrack == null) {
                mVTrack = new ViewCrawler(context, this.mAppKey);
            }

            mVTrack.setVTrackServer(DAConfig.getInstance().getVTrackServerUrl());
            mVTrack.enableEditingVTrack();

        } else {
            LogUtil.i(DATracker.class.getName(), "VTrack is not supported on this Android OS Version. Please use 21 or above version devices.");
        }
    }

    private <V> V getCacheVariable(String key) {
        // The unchecked cast means a stored value of another type is not detected here; a
        // ClassCastException appears where the caller uses the result as V.
        Object cacheVal = mCache.getVariable(key);
        if (cacheVal == null) {
            return null;
        }

        return (V) cacheVal;
    }

    /**
     * 获取当前 App 前端连接的时候展示的变量值
     *
     * @param key 变量名
     * @param <V> 返回类型
     * @return 如果没有或者不相等就返回 null
     */
    private <V> V getConnectedVariable(String key) {
        JSONObject selectVariable = DAConfig.getInstance().getCurrentSelectedVersion();
        if (selectVariable == null) {
            return null;
        }

        // A live value is used only while the editing connection is valid and the selected
        // variable name equals the key ignoring case. For example, "Color" matches a selection
        // named "color".
        if (mVTrack != null && mVTrack.isValid() && key.equalsIgnoreCase(selectVariable.optString("variable"))) {
            Object val = selectVariable.opt("varValue");
            if (val != null) {
                return (V) val;
            }
        }

        return null;
    }

    /**
     * 构建请求实验需要的参数
     *
     * @param isForce 是否强制同步获取
     * @return 请求参数
     */
    private ExperimentAsync.ExpRequestParam getExpParam(boolean isForce) {

        // Experiments are requested for the logged-in user id when there is one, and for the
        // device UDID otherwise.
        String uid = getUserId();
        if (TextUtils.isEmpty(uid)) {
            uid = getDeviceId();
        }

        ExperimentAsync.ExpRequestParam param = new ExperimentAsync.ExpRequestParam();
        param.isForce = isForce;
        param.uid = uid;
        param.appKey = mAppKey;
        param.appVersion = mAppVersion;
        param.appChannel = mAppChannel;

        // ExperimentAsync.getReqParam fills in the remaining request fields from the context and
        // these values.
        return ExperimentAsync.getReqParam(context, param);
    }

    private boolean isMainThread() {
        // Compares thread ids instead of Looper objects; the result is the same as
        // Looper.myLooper() == Looper.getMainLooper().
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    static public HandlerThread makeHandlerThread(String name) {
        // Uses background priority so tracking work competes less with the UI thread. The thread
        // is started before it is returned, so getLooper() can be called on it right away.
        final HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }

    /**
     * 封装同步获取的过程
     *
     * @param key 变量名
     * @param <V> 返回类型
     * @return 对应的值
     */
    private <V> V getSyncRemoteVariable(String key) {
        // Starts an experiment fetch without the force flag and no callback, then waits for it.
        // The variable is read back from the cache, since the task only updates the cache.
        ExperimentAsync task = new ExperimentAsync(this.mCache, mClient, getExpParam(false), null);
        task.execute();
        try {
            // Blocks the calling thread until the fetch ends. Any failure is only logged, and the
            // cache read below still runs and may return null.
            task.get();
        } catch (Exception e) {
            LogUtil.w(TAG, "readV", e);
        }

        // 获取变量值
        return getCacheVariable(key);
    }

    /**
     * User profile operations. The setters that return People can be chained.
     */
    public interface People {
        void clearCharges();

        void deleteUser();

        void set(String property, String value);

        void set(Map<String, String> properties);

        People setAccount(String account);

        People setBirthday(Date birthday);

        People setGender(int gender);

        void setLocation(String country, String region, String city);

        void setOnce(String property, String value);

        void setOnce(Map<String, String> properties);

        void setPopulationAttributes(String account, String realName, Date birthday, int gender);

        People setRealName(String realName);

        void trackCharge(double amount);

        void trackCharge(double amount, Map<String, String> properties);

        void unset(String property);
    }

    /**
     * Each method checks its inputs, then posts the work to the session handler; nothing is
     * written on the caller's thread.
     */
    private class PeopleImpl implements People {
        private static final String TAG = "DA.PeopleImpl";

        @Override
        public void deleteUser() {
            // Carries no payload; the session handler decides what deleting the user involves.
            sessionHandler.sendMessage(sessionHandler.obtainMessage(33));
        }

        @Override
        public People setRealName(String realName) {
            // A null argument is ignored silently, but this is still returned so a call chain
            // continues.
            if (realName == null) {
                return this;
            }

            try {
                JSONObject properties = new JSONObject();
                properties.put("$realName", realName);
                // The profile fields set through setRealName, setAccount, setBirthday, setGender,
                // setPopulationAttributes and setLocation all share this one message kind with a
                // JSONObject payload.
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setAccount(String account) {
            if (account == null) {
                return this;
            }

            try {
                JSONObject properties = new JSONObject();
                properties.put("$account", account);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            if (birthday == null) {
                return this;
            }

            try {
                JSONObject properties = new JSONObject();
                // Formats only the calendar day with the default locale and time zone. A new
                // formatter is made on each call, since SimpleDateFormat is not thread-safe.
                properties.put("$birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            // Any int is accepted; gender is passed on unchecked.
            try {
                JSONObject properties = new JSONObject();
                properties.put("$gender", gender);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public void setPopulationAttributes(String account, String realName, Date birthday, int gender) {
            // All-or-nothing: a null account, real name or birthday drops the whole update,
            // including the gender.
            if (account == null || realName == null || birthday == null) {
                return;
            }

            try {
                JSONObject properties = new JSONObject();
                properties.put("$account", account);
                properties.put("$realName", realName);
                properties.put("$birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
                properties.put("$gender", gender);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        @Override
        public void setLocation(String country, String region, String city) {
            // All three parts must be non-null, otherwise nothing is sent.
            if (country == null || region == null || city == null) {
                return;
            }

            try {
                JSONObject properties = new JSONObject();
                properties.put("$country", country);
                properties.put("$region", region);
                properties.put("$city", city);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(36, properties));
            } catch (JSONException e) {
                LogUtil.d(TAG, "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        @Override
        public void set(String property, String value) {
            if (property == null || value == null) {
                return;
            }

            // A single property is sent as a Pair, which is a different message from the map-based
            // set below.
            sessionHandler.sendMessage(sessionHandler.obtainMessage(29, new app.tuple.Pair(property, value)));
        }

        @Override
        public void set(Map<String, String> properties) {

            // The map is posted by reference after its null key is removed, so later changes by
            // the caller may still be seen when the handler processes it.
            if (!assertProperties(properties)) {
                return;
            }

            sessionHandler.sendMessage(sessionHandler.obtainMessage(28, properties));
        }

        @Override
        public void setOnce(String property, String value) {
            // setOnce mirrors set but uses its own message kinds. What "once" means is decided by
            // the session handler.
            if (property == null || value == null) {
                return;
            }

            sessionHandler.sendMessage(sessionHandler.obtainMessage(31,
                    new app.tuple.Pair(property, value)));
        }

        @Override
        public void setOnce(Map<String, String> properties) {
            if (!assertProperties(properties)) {
                return;
            }

            sessionHandler.sendMessage(sessionHandler.obtainMessage(30, properties));
        }

        @Override
        public void unset(String property) {
            // Only the property name is sent; a null name is ignored.
            if (property == null) {
                return;
            }

            sessionHandler.sendMessage(sessionHandler.obtainMessage(32, property));
        }

        //==============================================================================================
        @Override
        public void trackCharge(double amount) {
            // Passes a fresh empty map so the null check in the overload below always passes.
            this.trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> properties) {
            if (!assertProperties(properties)) {
                return;
            }

            // The amount is boxed into a Double and paired with the property map as the message
            // payload.
            sessionHandler.sendMessage(sessionHandler.obtainMessage(34,
                    new app.tuple.Pair(Double.valueOf(amount), properties)));
        }

        @Override
        public void clearCharges() {
            sessionHandler.sendMessage(sessionHandler.obtainMessage(35));
        }
    }

    /**
     * Never creates an instance. Before an enable method succeeds this logs and returns null, so
     * callers must check the result.
     */
    public static synchronized DATracker getInstance() {
        if (tracker == null) {
            LogUtil.d(TAG, "DATracker is not enabled, please call enableTracker first");
        }

        return tracker;
    }

    public static DATracker enable(Context context) {
        // Same as enableWithConfiguration with a default configuration.
        return enableWithConfiguration(context, new DAConfiguration());
    }

    public static DATracker enableWithConfiguration(Context context, DAConfiguration config) {
        // Double-checked creation. A null context leaves tracker null and returns null. Once
        // created, later calls return the existing instance and ignore their new configuration.
        if (tracker == null) {
            synchronized (DATracker.class) {
                if (tracker == null && context != null) {
                    tracker = new DATracker(context.getApplicationContext(), config);
                }
            }
        }
        return tracker;
    }

    //==============================================================================================
    @Deprecated
    public static DATracker enableTracker(Context context, String appKey, String appVersion, String appChannel) {
        // Uses a DefaultClient for uploads.
        return enableTracker(context, appKey, appVersion, appChannel, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Context context, String appKey, String appVersion, String appChannel, DAClient client) {
        // Legacy defaults: automatic upload on, and upload not limited to Wi-Fi.
        return enableTracker(context, appKey, appVersion, appChannel, true, false, client);
    }

    @Deprecated
    public static DATracker enableTracker(Activity context, String appKey, String appVersion, String appChannel) {
        return enableTracker(context, appKey, appVersion, appChannel, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Activity context, String appKey, String appVersion, String appChannel, DAClient client) {
        return enableTracker(context, appKey, appVersion, appChannel, true, false, client);
    }

    @Deprecated
    public static synchronized DATracker enableTracker(Context context, String appKey, String appVersion, String appChannel,
                                                       boolean isAutoUpload, boolean sendOnWifi) {
        return enableTracker(context, appKey, appVersion, appChannel, isAutoUpload, sendOnWifi, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Context context, String appKey, String appVersion, String appChannel,
                                          boolean isAutoUpload, boolean sendOnWifi,
                                          DAClient client) {
        // Holds the class lock for the whole check, so the nested lock and the second check add
        // nothing to ordering. A null context still returns null.
        synchronized (DATracker.class) {
            if (tracker == null) {
                synchronized (DATracker.class) {
                    if (tracker == null) {
                        if (context != null) {
                            tracker = new DATracker(context.getApplicationContext(), appKey, appVersion, appChannel, isAutoUpload, sendOnWifi, client);
                        }
                    }
                }
            }
            return tracker;
        }
    }

    @Deprecated
    public static synchronized DATracker enableTracker(Activity context, String appKey, String appVersion, String appChannel,
                                                       boolean isAutoUpload, boolean sendOnWifi) {
        return enableTracker(context, appKey, appVersion, appChannel, isAutoUpload, sendOnWifi, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Activity context, String appKey, String appVersion, String appChannel,
                                          boolean isAutoUpload, boolean sendOnWifi,
                                          DAClient client) {
        synchronized (DATracker.class) {
            if (tracker == null) {
                synchronized (DATracker.class) {
                    if (tracker == null) {
                        if (context != null) {
                            tracker = new DATracker(context.getApplicationContext(), appKey, appVersion, appChannel, isAutoUpload, sendOnWifi, client);
                        }
                    }
                }
            }
            return tracker;
        }
    }

    /**
     * 设置用户的唯一标识
     *
     * @param customId 不支持直接传 null
     */
    public void setCustomId(String customId) {
        // sendToTarget posts the message to sessionHandler, the same as sendMessage. Null is
        // passed through as the payload.
        sessionHandler.obtainMessage(39, customId).sendToTarget();
    }

    /**
     * Defaults the category to "e" for public events; trackInnerEvent uses "ie" for events the SDK
     * generates itself.
     */
    private void trackEvent(String eventId, int duration, double attr, double value, String refer,
                            String from, Map<String, String> extra,
                            boolean reqLocation) {
        trackEvent("e", eventId, duration, attr, value, refer, from, extra, reqLocation);
    }

    private void trackEvent(String category, String eventId, int duration, double attr, double value, String refer,
                            String from, Map<String, String> extra, boolean reqLocation) {

        // A null or empty id is logged and dropped before any record is built.
        if (eventId == null || eventId.length() == 0) {
            LogUtil.d(TAG, "Invalid event id");
            return;
        }

        // A tracker whose constructor returned early has no handler, so events are dropped quietly
        // here instead of failing.
        if (sessionHandler == null) {
            return;
        }

        // Negative durations are clamped, for example -5 becomes 0; positive values pass
        // unchanged.
        if (duration < 0) {
            duration = 0;
        }

        final DAEventRecord record = new DAEventRecord(category, eventId, duration, attr, value, refer, from, extra, reqLocation);
        // The record is built on the caller's thread but handled on the session thread.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(4, record));
    }
    //==============================================================================================

    public void trackEvent(String eventId) {
        // The public overloads fill unset fields with 0, empty refer and from strings, no extras
        // and no location request.
        trackEvent(eventId, 0, 0, 0, "", "", null, false);
    }

    public void trackEvent(String eventId, int duration) {
        trackEvent(eventId, duration, 0, 0, "", "", null, false);
    }

    public void trackEvent(String eventId, double attr, double value) {
        trackEvent(eventId, 0, attr, value, "", "", null, false);
    }

    public void trackEvent(String eventId, Map<String, String> extra) {
        trackEvent(eventId, 0, 0, 0, "", "", extra, false);
    }

    public void trackEvent(String eventId, int duration, Map<String, String> extra) {
        trackEvent(eventId, duration, 0, 0, "", "", extra, false);
    }

    public void trackEvent(String category, String eventId, int duration, double attr, double value, Map<String, String> extra) {
        trackEvent(category, eventId, duration, attr, value, "", "", extra, false);
    }

    public void trackEvent(String eventId, double attr, double value, Map<String, String> extra) {
        trackEvent(eventId, 0, attr, value, "", "", extra, false);
    }

    public void trackEvent(String eventId, int duration, double attr, double value, Map<String, String> extra) {
        trackEvent(eventId, duration, attr, value, "", "", extra, false);
    }

    @Deprecated
    public void trackEvent(String eventId, String attr, String refer) {
        // The string attr and refer move into the refer and from slots of the main overload, while
        // the numeric attr and value stay 0.
        trackEvent(eventId, 0, attr, refer, null);
    }

    @Deprecated
    public void trackEvent(String eventId, String attr, String refer, Map<String, String> extra) {
        trackEvent(eventId, 0, attr, refer, extra);
    }

    @Deprecated
    public void trackEvent(String eventId, int duration, String attr, String refer) {
        trackEvent(eventId, duration, attr, refer, null);
    }

    @Deprecated
    public void trackEvent(String eventId, int duration, String attr, String refer, Map<String, String> extra) {
        trackEvent(eventId, duration, 0, 0, attr, refer, extra, false);
    }

    @Deprecated
    public void trackEvent(String eventId, int duration, double attr, double value, String refer, String from,
                           Map<String, String> extra) {
        trackEvent(eventId, duration, attr, value, refer, from, extra, false);
    }

    @Deprecated
    public void trackEvent(String category, String eventId, int duration, double attr, double value, String refer,
                           String from, Map<String, String> extra) {
        // This is the only public overload that asks for location with the event (reqLocation
        // true).
        trackEvent(category, eventId, duration, attr, value, refer, from, extra, true);
    }

    public void trackTimer(String eventId) {
        // Defaults the timer unit to milliseconds.
        trackTimer(eventId, TimeUnit.MILLISECONDS);
    }

    public void trackTimer(String eventId, TimeUnit timeUnit) {
        // A null id or unit is ignored. The timer itself is stored by the session handler and read
        // back through currentTrackTimer.
        if (eventId == null || timeUnit == null) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(19, new app.tuple.Pair(eventId, timeUnit)));

    }

    public void setLocation(double latitude, double longitude) {
        // Both coordinates are boxed and sent as one Pair. There is no range check, so any double
        // value is accepted.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(17,
                new app.tuple.Pair(Double.valueOf(latitude), Double.valueOf(longitude))));
    }

    public void trackScreen(String screenName) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(18, screenName));
    }

    private void trackInnerEvent(String eventId, int duration, double attr, double value, String refer, String from,
                                 Map<String, String> extra, boolean reqLocation) {
        // The "ie" category marks events produced inside the SDK, such as A/B exposures, comments,
        // shares, searches and crashes.
        trackEvent("ie", eventId, duration, attr, value, refer, from, extra,
                reqLocation);
    }

    public void trackOrder(double totalValue, String currencyType, Map<String, String> properties) {
        // A null map is replaced with a new one. A non-null map is changed in place with
        // $totalValue and $currency added; for example 19.9 is stored as "19.9".
        if (properties == null) {
            properties = new HashMap<>();
        }

        properties.put("$totalValue", String.valueOf(totalValue));
        properties.put("$currency", currencyType);

        // The order is not checked for a null handler, unlike trackEvent.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(41, properties));
    }

    public void trackH5Event(String eventName) {
        // The H5 event name is posted as is, including null or empty values.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(38, eventName));
    }

    public void trackOnMissionBegan(String missionName) {
        // The mission calls each post one message; a failure sends the mission name and reason
        // together as a Pair.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(12, missionName));
    }

    public void trackOnMissionAccomplished(String missionName) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(13, missionName));
    }

    public void trackOnMissionFailed(String missionName, String reason) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(14, new app.tuple.Pair(missionName, reason)));
    }

    public void loginUser(String userId) {
        // Login and logout only post messages; getUserId reads the user id the handler currently
        // holds.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(10, userId));
    }

    public Context getContext() {
        return this.context;
    }

    public SessionHandler getSessionHandler() {
        return (SessionHandler) sessionHandler;
    }

    public String getUserId() {
        // Returns null before a handler exists. Otherwise the value is read on the caller's
        // thread, so it may not yet reflect a loginUser message still waiting in the queue.
        SessionHandler handler = (SessionHandler) sessionHandler;
        if (handler == null) {
            return null;
        } else {
            return handler.getUserId();
        }
    }

    public String getDeviceId() {
        // getExpParam falls back to this id when no user is logged in.
        return DeviceInfo.getUDID(context);
    }

    public People getPeople() {
        return mPeople;
    }

    public VTrack getVTrack() {
        return mVTrack;
    }

    /**
     * Clears the server URL together with the connection so setVTrackServerUrl accepts a new URL
     * afterwards. Calling this again with no connection does nothing.
     */
    public void releaseVTrack() {
        if (mVTrack != null) {
            mVTrack.disconnect();
            DAConfig.getInstance().setVTrackServerUrl(null);
            mVTrack = null;
        }
    }

    public int getCreateActivityCount() {
        return mLifecycleCallbacks != null ? mLifecycleCallbacks.getCreateActivityCount() : 0;
    }

    public HashSet<String> getDisabledActivity() {
        return mDisabledActivity;
    }

    public void filterAutoTrackActivities(HashSet<String> activities) {
        if (activities == null) {
            return;
        }

        // Null names are skipped. Names are added to the shared set and never taken out.
        for (String activity : activities) {
            if (activity != null) {
                mDisabledActivity.add(activity);
            }
        }
    }

    public void logoutUser() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(11));
    }

    /**
     * Super properties are handled on the session thread. register, registerOnce, unregister and
     * clear each post their own message kind.
     */
    public void registerSuperProperties(Map<String, String> properties) {
        if (!assertProperties(properties)) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(23, properties));
    }

    public void registerSuperPropertiesOnce(Map<String, String> properties) {
        if (!assertProperties(properties)) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(24, properties));
    }

    public void unregisterSuperProperty(String property) {
        if (property == null) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(25, property));
    }

    public void clearSuperProperties() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(26));
    }

    public Map<String, String> currentSuperProperties() {
        // Reads the handler's map on the caller's thread, so registrations still queued may not
        // show yet.
        return ((SessionHandler) sessionHandler).currentSuperProperties();
    }

    public void clearTimedEvents() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(22));
    }

    public Map<String, EventTimer> currentTrackTimer() {
        return ((SessionHandler) sessionHandler).currentTrackTimer();
    }

    public void trackComment(String content, String from) {
        // Builds the extras for a "da_comment" internal event; null content or from values are
        // stored as given.
        final Map<String, String> extra = new HashMap<>();
        extra.put("content", content);
        extra.put("from", from);

        trackInnerEvent("da_comment", 0, 0, 0, "", "", extra, false);
    }

    public void trackShare(String sharedText, String usedShareMethod, String eventId) {
        // The share method is stored under "from" and the eventId argument under "to".
        final Map<String, String> extra = new HashMap<>();
        extra.put("content", sharedText);
        extra.put("from", usedShareMethod);
        extra.put("to", eventId);

        trackInnerEvent("da_share", 0, 0, 0, "", "", extra, false);
    }

    public void trackFavorite(String category) {
        final Map<String, String> extra = new HashMap<>();
        extra.put("from", category);

        trackInnerEvent("da_favorite", 0, 0, 0, "", "", extra, false);
    }

    public void trackSearch(String keyWord, String scope) {
        final Map<String, String> extra = new HashMap<>();
        extra.put("keyword", keyWord);
        extra.put("searchType", scope);

        trackInnerEvent("da_search", 0, 0, 0, "", "", extra, false);
    }

    @Deprecated
    public DATracker setDebugMode(boolean enabled) {
        // Same effect as enableLog; both only toggle the DAConfig log flag.
        DAConfig.getInstance().enableLog(enabled);
        return this;
    }

    /**
     * 日志开关
     *
     * @param enabled true 开启，false 关闭
     */
    @Deprecated
    public DATracker enableLog(boolean enabled) {
        DAConfig.getInstance().enableLog(enabled);
        return this;
    }

    @Deprecated
    public DATracker setFlushBulkSize(int flushBulkSize) {
        // Flush size and interval are stored in DAConfig, and the session handler is left to apply
        // them.
        DAConfig.getInstance().setFlushBulkSize(flushBulkSize);
        return this;
    }

    @Deprecated
    public DATracker setFlushInterval(long milliseconds) {
        DAConfig.getInstance().setFlushInterval(milliseconds);
        return this;
    }

    public void upload() {
        // Asks the handler to upload; no null check on the handler is made here.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(3));
    }

    @Deprecated
    private void open() {

        // Private and never called in this class.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(1));
    }

    public void resume() {
        // Main-thread only; calls from other threads are logged and dropped before anything is
        // posted.
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "resume cannot be called outside main thread.");
            return;
        }

        if (sessionHandler == null) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(5));
    }

    public void startSession(Map properties) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "resume cannot be called outside main thread.");
            return;
        }
        if (sessionHandler == null) {
            return;
        }
        // Same message kind as resume, with the caller's properties attached as the message
        // object.
        Message message = sessionHandler.obtainMessage(5);
        message.obj = properties;
        sessionHandler.sendMessage(message);
    }

    public void close() {
        // Paired with resume; posts the close message kind, again only from the main thread.
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "close cannot be called outside main thread.");
            return;
        }

        if (sessionHandler == null) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler.obtainMessage(2));
    }

    public void stopSession(Map properties) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "close cannot be called outside main thread.");
            return;
        }

        if (sessionHandler == null) {
            return;
        }
        // Same message kind as close, carrying the properties so the handler can attach them.
        Message message = sessionHandler.obtainMessage(2);
        message.obj = properties;
        sessionHandler.sendMessage(message);
    }

    public void onFragmentResume(Fragment fragment) {
        // Fragment hooks check the thread here, then hand the fragment to PluginAgent.
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        PluginAgent.onFragmentResume(fragment);
    }

    public void onFragmentPause(Fragment fragment) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        PluginAgent.onFragmentPause(fragment);
    }

    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        PluginAgent.setFragmentUserVisibleHint(fragment, isVisibleToUser);
    }

    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        PluginAgent.onFragmentHiddenChanged(fragment, hidden);
    }

    /**
     * androidx overloads with the same main-thread check as the framework Fragment versions above.
     */
    public void onFragmentPause(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        PluginAgent.onFragmentPause(fragment);
    }

    public void onFragmentResume(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            LogUtil.e(THREAD_EXCEPTION, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        PluginAgent.onFragmentResume(fragment);
    }

    @Deprecated
    public void setAutoUploadOn(boolean autoUpload) {
        // The boolean is autoboxed into the message object.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(15, autoUpload));
    }

    @Deprecated
    public void setSendOnWifiOn(boolean sendOnWifi) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(16, sendOnWifi));
    }

    public void appForeground() {
        // appForeground and appBackground post the same message kinds that the lifecycle callbacks
        // send when the first activity starts and the last one stops.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(20));
    }

    public void appBackground() {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(21));
    }

    /**
     * Debug environment configuration
     */
    @Deprecated
    public DATracker enableRemoteDebug(boolean enable) {
        DAConfig.getInstance().enableRemoteDebug(enable);
        return this;
    }

    @Deprecated
    public void startRemoteDebug(Intent intent) {
        // Sets the debug token only when the URI host is "hubble.sdk", the token query parameter
        // is non-empty and remote debug is already enabled. An intent without data returns without
        // logging.
        if (intent == null) {
            LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();

            if (host == null || !"hubble.sdk".equals(host)) {
                LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
                return;
            }

            String token = data.getQueryParameter("token");

            if (!TextUtils.isEmpty(token)) {
                if (DAConfig.getInstance().isEnableRemoteDebug()) {
                    DAConfig.getInstance().setDebugToken(token);
                } else {
                    LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
                }
            } else {
                LogUtil.e("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
            }
        }
    }

    /**
     * 处理扫码事件
     *
     * @param intent 扫码回到 Scheme url
     */
    @Deprecated
    public void startAbExperient(Intent intent) {

        // Scheme handling requires API 21 or newer.
        if (Build.VERSION.SDK_INT < 21) {
            LogUtil.e("DA.Experiment", "Please use Android 5.0 or newer devices!");
            return;
        }

        // 拿到 Scheme 跳转时候到 Intent
        if (intent == null) {
            LogUtil.e("DA.Experiment", "Cannot start ab test via experiment; because intent is empty.");
        } else {
            Uri data = intent.getData();
            if (data != null) {
                String host = data.getHost();
                String dataId = data.getQueryParameter("type");
                String expectedApp = this.mAppKey;
                String token = data.getQueryParameter("token");
                // Accepts the link only when its type parameter is "abtest", its host equals this
                // app's key and it carries a non-empty token.
                if ("abtest".equals(dataId) && expectedApp.equals(host) && !TextUtils.isEmpty(token)) {
                    // The server URL is the configured base, a slash and the token, then passed
                    // through the same single-use check as startVisualDebug.
                    setVTrackServerUrl(Constants.VTRACK_SERVER_URL + "/" + token);
                } else {
                    LogUtil.e("DA.Experiment", "Cannot start ab test via experiment, because data is invalidate");
                }
            } else {
                LogUtil.e("DA.Experiment", "Cannot start ab test via experiment, because intent data is empty.");
            }
        }
    }

    /**
     * 启动可视化 Debug
     *
     * @param wsuri 令牌
     */
    public void startVisualDebug(String wsuri) {
        if (Build.VERSION.SDK_INT < 21) {
            LogUtil.e("DA.Experiment", "Please use Android 5.0 or newer devices!");
            return;
        }

        // The URI is passed to setVTrackServerUrl unchanged; there experiments must be enabled and
        // no earlier URL stored.
        this.setVTrackServerUrl(wsuri);
    }

    @Deprecated
    public DATracker enableABTest(boolean enable) {
        DAConfig.getInstance().enableABTest(enable);

        return this;
    }

    @Deprecated
    public DATracker enableABVisualization(boolean enable) {
        // Turns on both A/B flags together and prepares the floating window, even when enable is
        // false.
        enableABTest(enable);
        DAConfig.getInstance().setAbExperimentEnabled(enable);
        FloatWindow.init(context);
        return this;
    }

    @Deprecated
    public DATracker enableCodelessTrack(boolean enable) {
        DAConfig.getInstance().enableCodelessTrack(enable);
        return this;
    }

    @Deprecated
    public DATracker enableLocationAccess(boolean enable) {
        DAConfig.getInstance().enableLocationAccess(enable);
        return this;
    }

    public DATracker enablePluginTrack(boolean enable) {
        DAConfig.getInstance().enablePluginTrack(enable);
        return this;
    }

    /**
     * Measures time for a timed event. occurTime is fixed when the timer is created. Through its
     * setters, startTime can be moved and an already accumulated duration added on top.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;

        private long occurTime;

        private long startTime;

        private long eventAccumulatedDuration;

        public long getEventAccumulatedDuration() {
            return this.eventAccumulatedDuration;
        }

        public long getOccurTime() {
            return this.occurTime;
        }

        public long getStartTime() {
            return this.startTime;
        }

        EventTimer(TimeUnit timeUnit) {
            // occurTime and startTime come from two separate clock reads, so they can differ by a
            // millisecond.
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = timeUnit;
            this.eventAccumulatedDuration = 0;
        }

        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.eventAccumulatedDuration = eventAccumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        long duration() {
            // Elapsed milliseconds are now plus accumulated minus start. Example: start 1000, now
            // 4500 and accumulated 2000 give 5500 ms, which converts to 5 in SECONDS because
            // TimeUnit.convert truncates.
            long durationInMilliSecond = System.currentTimeMillis() + this.eventAccumulatedDuration - this.startTime;
            // Ensure duration value is nonnegative
            long duration = this.timeUnit.convert(durationInMilliSecond, TimeUnit.MILLISECONDS);
            // A start time set in the future would give a negative result, so it is clamped to 0.
            return duration < 0 ? 0 : duration;
        }

        public String toString() {
            // Builds a JSON-like string for logging; the unit is written unquoted.
            return "\"EventTimer\":{" +
                    "\"timeUnit\":" + timeUnit + ", " +
                    "\"occurTime\":" + occurTime + ", " +
                    "\"startTime\":" + startTime + ", " +
                    "\"eventAccumulatedDuration\":" + eventAccumulatedDuration +
                    "}";
        }
    }

    /**
     * 页面 Log 开关
     *
     * @param enable true 表示打开，false 表示关闭
     */
    @Deprecated
    public DATracker enablePageTrack(boolean enable) {
        // Only changes the DAConfig flag; the constructor reads that flag when deciding whether to
        // start PageManager.
        DAConfig.getInstance().enablePageLog(enable);
        return this;
    }

    public void trackException(Exception se) {
        final Map<String, String> extra = new HashMap<>();
        // Records the exception's toString and localized message, which may be null, as a
        // "da_except" internal event.
        extra.put("name", se.toString());
        extra.put("reason", se.getLocalizedMessage());

        trackInnerEvent("da_except", 0, 0, 0, "", "", extra, false);
    }

    public void trackExceptionWithCallstack(Exception se) {
        try {
            final Map<String, String> extra = new HashMap<>();
            extra.put("name", se.toString());
            extra.put("reason", se.getLocalizedMessage());

            // Writes the full stack trace into a string and adds it under "callstack".
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors, true);
            se.printStackTrace(pw);
            pw.flush();
            errors.flush();

            String stackTrace = errors.toString();
            extra.put("callstack", stackTrace);

            trackInnerEvent("da_except", 0, 0, 0, "", "", extra, false);
        } catch (Throwable e) {
            LogUtil.d(TAG, "Error occured during track exception with callstack");
        }
    }

    /**
     * Campaign feature
     */
    @Deprecated
    public void enableCampaign() {
        // Returns quietly when no handler exists, after logging.
        LogUtil.d(TAG, "Enable mobile campaign feature");
        if (sessionHandler == null) {
            return;
        }
        sessionHandler.sendMessage(sessionHandler.obtainMessage(8));
    }

    @Deprecated
    public DATracker enableVisualCircle(boolean enable) {
        DAConfig.getInstance().enableVisualCircle(enable);
        return this;
    }

    /**
     * 截屏授权回调
     */
    public interface OnScreenShotGrantListener {
        /**
         * Callback stored in DAConfig by enableAbExperiment; it is told when screen-shot
         * permission is granted.
         */
        void onGrant();
    }

    @Deprecated
    public DATracker enableAbExperiment(OnScreenShotGrantListener listener) {
        // Turns on A/B testing and experiments, stores the listener and prepares the floating
        // window.
        enableABTest(true);
        DAConfig.getInstance().setAbExperimentEnabled(true);
        DAConfig.getInstance().setShotGrantListener(listener);
        FloatWindow.init(context);
        return this;
    }

    /**
     * 通过调用当前方法显示悬浮窗
     */
    public void showFloatActionButton() {
        // When a scheme link set the type to "abtest_visual" with action "config", or set it to
        // "visual", screen sharing starts directly and no button is shown.
        String type = DAConfig.getInstance().getSchemeDataType();
        if (!TextUtils.isEmpty(type)) {
            if ("abtest_visual".equals(type)) {
                String action = DAConfig.getInstance().getSchemeDataAction();
                if (!TextUtils.isEmpty(action) && "config".equals(action)) {
                    DAScreenSharer.start(context);
                    return;
                }
            } else if ("visual".equals(type)) {
                // 说明正好需要联机启动可视化
                DAScreenSharer.start(context);
                return;
            }
        }
        // Builds the button once if needed, then shows it. FloatWindow.get() is expected to return
        // the window built by createFloatActionButton.
        createFloatActionButton();
        FloatWindow.get().show();
    }

    /**
     * Counts created and started activities to notice when the app moves between foreground and
     * background, and applies a visual experiment when a page has one.
     */
    @TargetApi(14)
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Created lazily for the first page that has a visual variable, and dropped when the app
         * goes to the background.
         */
        private VisualDebugProxy mProxy;

        /**
         * Counts started activities minus stopped ones. Crossing 1 means the app came to the
         * foreground; dropping to 0 means it went to the background.
         */
        private int startedActivityCount = 0;

        private int mCreateActivityCount = 0;

        // 当前页面存在可视化实验变量时，应用该实验版本
        private void handleVisualExp(Activity activity) {
            try {
                // Skipped while a scheme link is driving the session, so the scanned version is
                // not overridden by the cached one.
                if (!TextUtils.isEmpty(DAConfig.getInstance().getSchemeDataType())) {
                    return;
                }

                if (mCache == null) {
                    return;
                }

                Map<String, Object> variables = mCache.getVariables();
                if (variables == null) {
                    return;
                }

                // Visual variables are cached under "%" followed by the MD5 page id of the
                // activity.
                String key = "%" + ViewUtil.getPageIdMD5(activity);
                if (!variables.containsKey(key)) {
                    return;
                }

                // Goes through the normal variable path, so an exposure event is tracked and A/B
                // testing must be enabled; an empty result applies nothing.
                String variable = DATracker.getInstance().getVariable(key, "");
                if (!TextUtils.isEmpty(variable)) {
                    if (mProxy == null) {
                        mProxy = new VisualDebugProxy(new ProxyConfig());
                    }
                    mProxy.getConfig().activity = activity;
                    mProxy.handleRunningVersion(variable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCreateActivityCount() {
            return mCreateActivityCount;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Rises on create and falls on destroy, giving the number of live activities reported
            // by getCreateActivityCount.
            mCreateActivityCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mCreateActivityCount--;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Each pause closes and each resume reopens through the same main-thread methods apps
            // call directly.
            close();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resume();
            handleVisualExp(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the move from 0 to 1 sends the foreground message, so switching between
            // activities inside the app sends nothing.
            if (++startedActivityCount == 1) {
                sessionHandler.sendMessage(sessionHandler.obtainMessage(20));
                LogUtil.d(TAG, "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // On the last stop, background is reported and the visual editor connection and proxy
            // are torn down.
            if (--startedActivityCount == 0) {
                sessionHandler.sendMessage(sessionHandler.obtainMessage(21));
                LogUtil.d(TAG, "The app enters into the background");
                releaseVTrack();
                if (mProxy != null) {
                    mProxy.onDestroy();
                    mProxy = null;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Records an uncaught throwable as a "da_crash" internal event with the thread id and name and
     * the full stack trace. It then passes the throwable on, or ends the process.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * Captures whatever default handler was installed when this object is built, so it must be
         * created before being set as the default.
         */
        private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread th, Throwable ex) {
            try {
                final Map<String, String> extra = new HashMap<>();
                extra.put("name", ex.toString());
                extra.put("threadId", String.valueOf(th.getId()));
                extra.put("threadName", th.getName());

                StringWriter errors = new StringWriter();
                PrintWriter pw = new PrintWriter(errors, true);
                ex.printStackTrace(pw);
                pw.flush();
                errors.flush();

                String stackTrace = errors.toString();
                extra.put("callstack", stackTrace);

                // If no tracker exists, the crash is not recorded, but it is still passed on
                // below.
                DATracker tracker = DATracker.getInstance();
                if (tracker != null) {
                    tracker.trackInnerEvent("da_crash", 0, 0, 0, "", "", extra, false);
                }
            } catch (Throwable e) {
                LogUtil.d(TAG, "Error occured during track uncaught exception");
            }

            // Hands off to the earlier handler unless there is none or it is this same object,
            // which would otherwise call itself forever.
            if (mDefaultHandler != null && mDefaultHandler != this) {
                mDefaultHandler.uncaughtException(th, ex);
            } else {
                // Kills the process and exits with status 10 when no other handler takes the
                // throwable.
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }
    }

    /**
     * 让用户异步去获取变量
     *
     * @param key      变量名或正则表达式
     * @param listener 回调接口
     * @param <V>      变量类型
     */
    public <V> void asyncGetVariable(final String key, final V defaultVal, final OnVariableReceived<V> listener) {
        // Does nothing, not even invoke the listener, when A/B testing is disabled.
        if (!DAConfig.getInstance().isEnableABTest()) {
            LogUtil.e(TAG, "Please call enableABTest() to enable AB Test first.");
            return;
        }

        // Forces a fresh fetch; when it finishes, the callback resolves the variable from the
        // updated cache through getVariable.
        ExperimentAsync task = new ExperimentAsync(this.mCache, mClient, getExpParam(true), new OnExpReceived() {
            @Override
            public void onReceived() {
                // The listener receives the result of the normal non-blocking lookup, which
                // includes the exposure event and default handling.
                V variable = getVariable(key, defaultVal);
                listener.onReceived(variable);
            }
        });

        task.execute();
    }

    public <V> V getVariable(String key, V defaultVal) {
        // Never goes to the network; only the live selection and the cache are consulted.
        defaultVal = this.getVarProxy(key, defaultVal, false);
        return defaultVal;
    }

    public <V> V syncGetVariable(String key, V defaultVal) {
        // Refuses to run on the main thread because the remote fetch inside blocks until it
        // completes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtil.e(TAG, "This method cannot be invoked in main thread.");
            return defaultVal;
        }
        return this.getVarProxy(key, defaultVal, true);
    }

    public AppWebViewInterface getJavascriptInterface(JSONObject extraArgs) {
        // A new bridge is built on each call.
        return new AppWebViewInterface(context, extraArgs);
    }

    public String getInterfaceName() {
        // Must equal the name showUpWebView registers the bridge under, which pages use to reach
        // it.
        return "HubbleData_APP_JS_Bridge";
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean ignoreVersion) {
        showUpWebView(webView, ignoreVersion, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean ignoreVersion, JSONObject extraArgs) {
        // Below API 17 the bridge is not attached unless ignoreVersion is true. A null WebView is
        // skipped silently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !ignoreVersion) {
            LogUtil.i(TAG, "For applications targeted to API level JELLY_BEAN or below, this feature NOT SUPPORTED");
            return;
        }
        if (webView != null) {
            // JavaScript must be enabled for the page to reach the bridge registered next.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(
                    new AppWebViewInterface(context, extraArgs),
                    "HubbleData_APP_JS_Bridge");
        }
    }
}
