/*
 * Holds process-wide SDK settings in one lazily created singleton: tracking switches,
 * batched-upload thresholds, remote-debug and A/B test state, scheme data and the socket factory
 * for network calls. DAConfiguration's builder methods write into it through getInstance, and
 * other components read values back through plain getters. The flush setters raise input below a
 * lower bound to that bound and turn their matching enable flag on. Turning on codeless tracking
 * or plugin tracking turns the other off.
 */
package com.netease.mobidroid;

import com.netease.mobidroid.utils.LogUtil;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class DAConfig {

    public static final String TAG = "DA.DAConfig";

    /**
     * Static, unlike the other flags, so the value lives on the class; because only one instance
     * exists, reads through it see the same value.
     */
    private static boolean isEnableLocationAccess;

    /**
     * Lower bound in milliseconds enforced by setFlushInterval.
     */
    public static final long MIN_FLUSH_INTERVAL = 1000;
    /**
     * Defaults are 15000 ms and 100 entries; 100 is also the smallest bulk size setFlushBulkSize
     * keeps.
     */
    private static final long DEFAULT_FLUSH_INTERVAL = 15 * 1000;
    private static final int DEFAULT_FLUSH_SIZE = 100;
    private long mFlushInterval = DEFAULT_FLUSH_INTERVAL;
    private int mFlushBulkSize = DEFAULT_FLUSH_SIZE;
    private boolean isEnableCodelessTrack = false;
    private boolean isEnableVisualCircle = false;
    private boolean isEnablePluginTrack = false;
    private boolean mEnableFlushInterval = true;
    private boolean mEnableFlushBulkSize = true;
    private boolean mPageLog = true;
    private boolean mEnableRemoteDebug = true;
    private boolean mEnableABTest = false;
    private boolean mIsMultiProcess;
    /**
     * Written only by setDebugToken, which also raises isRemoteDebugging.
     */
    private String sDebugToken;
    private boolean isRemoteDebugging;
    private long mUpdateInterval = 0;
    private long mAbTestInterval = 0;
    private long mExpModTime = 0;
    private long mConfigModTime = 0;

    /**
     * Public, so it can be assigned directly as well as through setShotGrantListener.
     */
    public DATracker.OnScreenShotGrantListener mShotGrantListener;
    private JSONArray mCurrentVarVersionList;
    private JSONObject mCurrentConfigVersion;
    private JSONObject mCurrentSelectedVersion;
    private boolean mIsDebuggingUpload;
    private boolean mIsThumbnail;

    /**
     * Returns the same object on every call; the first call loads SingletonHolder, which runs the
     * private constructor.
     */
    public static DAConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private String mVTrackServerUrl;
    private String mSchemeDataAction;
    private String mSchemeDataType;

    private SSLSocketFactory mSSLSocketFactory;
    private boolean mIsAbExperimentEnabled;

    private DAConfig() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            // On failure the factory stays null, and getSSLSocketFactory returns null until
            // setSSLSocketFactory supplies one.
            LogUtil.i("DAConfig.Conf", "System has no SSL support. Built-in events editor will not be available", e);
        }
        mSSLSocketFactory = socketFactory;
    }

    /**
     * The JVM initializes this holder once, on first access, so the instance is built lazily
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static final DAConfig INSTANCE = new DAConfig();
    }

    public synchronized void enableABTest(boolean enable) {
        mEnableABTest = enable;
    }

    /**
     * Example: enablePluginTrack(true) then enableCodelessTrack(true) leaves codeless on and
     * plugin off; enableCodelessTrack(false) leaves plugin tracking as it was.
     */
    public synchronized void enableCodelessTrack(boolean enable) {
        isEnableCodelessTrack = enable;
        if (enable) {
            isEnablePluginTrack = false;
        }
    }

    public void enableDebuggingUpload(boolean isDebugUpload) {
        mIsDebuggingUpload = isDebugUpload;
    }

    public synchronized void enableLocationAccess(boolean enable) {
        isEnableLocationAccess = enable;
    }

    /**
     * Only forwards to LogUtil; no flag is stored here.
     */
    public synchronized void enableLog(boolean enable) {
        LogUtil.enableLog(enable);
    }

    public void enableMultiProcess(boolean isMultiProcess) {
        mIsMultiProcess = isMultiProcess;
    }

    public synchronized void enablePageLog(boolean enable) {
        mPageLog = enable;
    }

    /**
     * Mirror of enableCodelessTrack: turning this on clears codeless tracking, turning it off
     * changes nothing else.
     */
    public synchronized void enablePluginTrack(boolean enable) {
        isEnablePluginTrack = enable;
        if (enable) {
            isEnableCodelessTrack = false;
        }
    }

    public void enableRemoteDebug(boolean enable) {
        mEnableRemoteDebug = enable;
    }

    public synchronized void enableVisualCircle(boolean enable) {
        isEnableVisualCircle = enable;
    }

    public long getAbTestInterval() {
        return mAbTestInterval;
    }

    public long getConfigModTime() {
        return mConfigModTime;
    }

    public JSONObject getCurrentConfigVersion() {
        return mCurrentConfigVersion;
    }

    public JSONObject getCurrentSelectedVersion() {
        return mCurrentSelectedVersion;
    }

    public JSONArray getCurrentVarVersionList() {
        return mCurrentVarVersionList;
    }

    public String getDebugToken() {
        return sDebugToken;
    }

    public long getExpModTime() {
        return mExpModTime;
    }

    public int getFlushBulkSize() {
        return mFlushBulkSize;
    }

    public long getFlushInterval() {
        return mFlushInterval;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public String getSchemeDataAction() {
        return mSchemeDataAction;
    }

    public String getSchemeDataType() {
        return mSchemeDataType;
    }

    public DATracker.OnScreenShotGrantListener getShotGrantListener() {
        return mShotGrantListener;
    }

    public long getUpdateInterval() {
        return mUpdateInterval;
    }

    public String getVTrackServerUrl() {
        return mVTrackServerUrl;
    }

    public boolean isAbExperimentEnabled() {
        return mIsAbExperimentEnabled;
    }

    public boolean isDebuggingUpload() {
        return mIsDebuggingUpload;
    }

    public boolean isEnableABTest() {
        return mEnableABTest;
    }

    public boolean isEnableCodelessTrack() {
        return isEnableCodelessTrack;
    }

    public boolean isEnableFlushBulkSize() {
        return mEnableFlushBulkSize;
    }

    public boolean isEnableFlushInterval() {
        return mEnableFlushInterval;
    }

    public boolean isEnableLocationAccess() {
        return isEnableLocationAccess;
    }

    public boolean isEnableMultiProcess() {
        return mIsMultiProcess;
    }

    public boolean isEnablePluginTrack() {
        return isEnablePluginTrack;
    }

    public boolean isEnableRemoteDebug() {
        return mEnableRemoteDebug;
    }

    public boolean isEnableVisualCircle() {
        return isEnableVisualCircle;
    }

    public boolean isPageLog() {
        return mPageLog;
    }

    public boolean isRemoteDebugging() {
        return isRemoteDebugging;
    }

    public boolean isThumbnail() {
        return mIsThumbnail;
    }

    public void setAbExperimentEnabled(boolean isAbExperimentEnabled) {
        mIsAbExperimentEnabled = isAbExperimentEnabled;
    }

    public synchronized void setAbTestInterval(long abTestInterval) {
        mAbTestInterval = abTestInterval;
    }

    public synchronized void setConfigModTime(long modTime) {
        mConfigModTime = modTime;
    }

    public void setCurrentConfigVersion(JSONObject currentConfigVersion) {
        mCurrentConfigVersion = currentConfigVersion;
    }

    public void setCurrentSelectedVersion(JSONObject currentSelectedVersion) {
        mCurrentSelectedVersion = currentSelectedVersion;
    }

    public void setCurrentVarVersionList(JSONArray currentVarVersionList) {
        mCurrentVarVersionList = currentVarVersionList;
    }

    /**
     * Storing a token also marks remote debugging active; setRemoteDebugging(false) later clears
     * the flag but keeps the token.
     */
    public void setDebugToken(String debugToken) {
        sDebugToken = debugToken;
        isRemoteDebugging = true;
    }

    public synchronized void setExpModTime(long expModTime) {
        mExpModTime = expModTime;
    }

    /**
     * Example: 50 is below 100, so 100 is stored and an error is logged; 250 is stored as given.
     */
    public synchronized void setFlushBulkSize(int bulk) {
        if (bulk < DEFAULT_FLUSH_SIZE) {
            mFlushBulkSize = DEFAULT_FLUSH_SIZE;
            LogUtil.e(TAG,
                    String.format("FlushBulkSize shoul not be less than %d entries." +
                            " The SDK will set FlushBulkSize to default value: %d entries.",
                            DEFAULT_FLUSH_SIZE, DEFAULT_FLUSH_SIZE));
        } else {
            mFlushBulkSize = bulk;
        }
        // Set whether or not the value was raised; no method in this class turns it off again.
        mEnableFlushBulkSize = true;
    }

    /**
     * Example: 500 becomes 1000 and an error is logged; 1000 and 20000 are stored as given.
     */
    public synchronized void setFlushInterval(long interval) {
        if (interval < MIN_FLUSH_INTERVAL) {
            mFlushInterval = MIN_FLUSH_INTERVAL;
            LogUtil.e(TAG,
                    String.format("FlushInterval shoul not be less than %d ms." +
                            " The SDK will set FlushInterval to default value: %d ms.",
                            DEFAULT_FLUSH_INTERVAL, DEFAULT_FLUSH_INTERVAL));
        } else {
            mFlushInterval = interval;
        }
        // Like the bulk-size flag, only ever set to true here.
        mEnableFlushInterval = true;
    }

    public void setRemoteDebugging(boolean remoteDebugging) {
        isRemoteDebugging = remoteDebugging;
    }

    /**
     * Replaces the factory built in the constructor; a null argument is stored as is.
     */
    public synchronized void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        mSSLSocketFactory = sslSocketFactory;
    }

    public void setSchemeDataAction(String schemeDataAction) {
        mSchemeDataAction = schemeDataAction;
    }

    public void setSchemeDataType(String schemeDataType) {
        mSchemeDataType = schemeDataType;
    }

    public void setShotGrantListener(DATracker.OnScreenShotGrantListener shotGrantListener) {
        mShotGrantListener = shotGrantListener;
    }

    public void setThumbnail(boolean thumbnail) {
        mIsThumbnail = thumbnail;
    }

    public synchronized void setUpdateInterval(long updateInterval) {
        mUpdateInterval = updateInterval;
    }

    public void setVTrackServerUrl(String VTrackServerUrl) {
        mVTrackServerUrl = VTrackServerUrl;
    }
}
