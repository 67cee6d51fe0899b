/*
 * Serializes an analytics pipeline on one Looper: callers post messages whose what codes (the
 * MESSAGE_* constants) handleMessage routes to methods that build event JSON, stamp it with user,
 * session, location and super properties, and store it through DADatabase. Stored events leave
 * through upload(), which in one database transaction writes a header record and marks pending
 * rows under it, then passes the payload to an UploadHandler running on a shared background
 * thread. The isUploading flag, the timer map and the super-property map are shared state across
 * these paths. init should run first so userId and super properties are loaded from the database,
 * and the foreground and background messages pause and resume timers, location updates and a
 * periodic upload loop.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.abtest.ConfigAsync;
import com.netease.mobidroid.abtest.ExperimentAsync;
import com.netease.mobidroid.multiprocess.MultiProcessManager;
import com.netease.mobidroid.utils.LogUtil;
import app.tuple.Pair;
import com.netease.mobidroid.visualization.VTrack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler extends Handler {
    public static final String TAG = "DA.SessionHandler";
    /**
     * Codes carried in Message.what and switched on in handleMessage; senders place each case's
     * expected payload type in msg.obj.
     */
    public static final int MESSAGE_INIT = 0;
    public static final int MESSAGE_OPEN = 1;
    public static final int MESSAGE_CLOSE = 2;
    public static final int MESSAGE_UPLOAD = 3;
    public static final int MESSAGE_EVENT = 4;
    public static final int MESSAGE_RESUME = 5;
    public static final int MESSAGE_UPLOAD_SUCCEED = 6;
    public static final int MESSAGE_UPLOAD_FAILED = 7;
    public static final int MESSAGE_ACTIVATION = 8;
    public static final int MESSAGE_ACTIVATION_SUCCEED = 9;
    public static final int MESSAGE_LOGIN_USER = 10;
    public static final int MESSAGE_LOGOUT_USER = 11;
    public static final int MESSAGE_MISSION_BEGAN = 12;
    public static final int MESSAGE_MISSION_ACCOMPLISHED = 13;
    public static final int MESSAGE_MISSION_FAILED = 14;
    public static final int MESSAGE_SET_AUTOUPLOAD = 15;
    public static final int MESSAGE_SET_SENDONWIFI = 16;
    public static final int MESSAGE_SET_LOCATION = 17;
    public static final int MESSAGE_TRACK_SCREEN = 18;
    public static final int MESSAGE_TRACK_TIME = 19;
    public static final int MESSAGE_APP_FOREGROUND = 20;
    public static final int MESSAGE_APP_BACKGROUND = 21;
    public static final int MESSAGE_TRACK_TIME_CLEAR = 22;
    public static final int MESSAGE_REGISTER_SUPERPROPERTIES = 23;
    public static final int MESSAGE_REGISTER_SUPERPROPERTIES_ONCE = 24;
    public static final int MESSAGE_UNREGISTER_SUPERPROPERTY = 25;
    public static final int MESSAGE_CLEAR_SUPERPROPERTIES = 26;
    public static final int MESSAGE_SET_PROFILES = 28;
    public static final int MESSAGE_SET_PROFILE = 29;
    public static final int MESSAGE_SETONCE_PROFILES = 30;
    public static final int MESSAGE_SETONCE_PROFILE = 31;
    public static final int MESSAGE_UNSET_PROFILE = 32;
    public static final int MESSAGE_DELETE_PROFILE = 33;
    public static final int MESSAGE_TRACK_CHARGE = 34;
    public static final int MESSAGE_CLEAR_CHARGE = 35;
    public static final int MESSAGE_SET_PROFILE_SUPERPROPERTIES = 36;
    public static final int MESSAGE_APP_ACTIVATION_SUCCEED = 37;
    public static final int MESSAGE_H5_EVENT = 38;
    public static final int MESSAGE_SET_CUSTOMID = 39;
    public static final int MESSAGE_UPLOAD_BY_INTERVAL = 40;
    public static final int MESSAGE_TRACK_ORDER = 41;
    /**
     * Class-wide thread created once at class load; every SessionHandler builds its UploadHandler
     * on this thread's looper, so network work stays off this handler's looper.
     */
    private static final HandlerThread uploadHandlerThread = DATracker.makeHandlerThread(UploadHandler.class.getSimpleName());
    /**
     * When true, startSession, appEnterBackground and resume call upload() right away instead of
     * waiting for the batch or interval triggers.
     */
    boolean isAutoUpload;
    /**
     * When true, upload() returns early unless DeviceInfo.getNetworkType reports "wifi".
     */
    boolean sendOnWifi;
    /**
     * Previous screen name from MESSAGE_TRACK_SCREEN, sent as the lastScreenName attribute of the
     * next screen event; starts as "".
     */
    private String lastScreenName;
    /**
     * Empty string stands for no logged-in user; loaded in init, replaced by loginUser and
     * logoutUser, and persisted through setUserID on each change.
     */
    private String userId;
    private String appKey;
    private String appVersion;
    private String appChannel;
    /**
     * Assigned only in open(); trackEvent, trackH5Event and trackAppActivation stamp events with
     * whatever this holds at that moment.
     */
    private String sessionUUID;
    /**
     * Set by MESSAGE_SET_CUSTOMID and written into the header metrics built by upload() and
     * trackAppActivation.
     */
    private String customId;
    private Context context;
    /**
     * Read and written by the deprecated open, close and resume path; startSession and stopSession
     * do not consult it.
     */
    private boolean isSessionOpen;
    /**
     * Guards against overlapping uploads: set in upload(), cleared by the upload result messages,
     * by a failed preparation or send, and by the catch-all in handleMessage.
     */
    private boolean isUploading;
    /**
     * Both timestamps are in seconds, taken as System.currentTimeMillis() / 1000.
     */
    private long lastSessionStartTimestamp;
    private long lastSessionCloseTimestamp;
    private Handler uploadHandler;
    private DAClient mClient;
    private DiskBasedCache mCache;
    /**
     * Maps an event id to the timer started by trackTimer; the entry is removed when trackEvent
     * records an event with that id, and every access here locks on the map.
     */
    private final Map<String, DATracker.EventTimer> mTrackTimer;

    /**
     * Merged into the attributes of each event whose dataType is "e"; after each change the whole
     * map is written back to the database as JSON so init can reload it.
     */
    private final Map<String, String> mSuperProperties;
    /**
     * Last fix from the listener or from getLastKnownLocation; trackEvent uses it only when the
     * caller passes 0 for both coordinates.
     */
    private Location mLocation = null;
    private LocationManager mLocManager = null;

    /**
     * Defaults to automatic upload on and Wi-Fi-only sending off.
     */
    public SessionHandler(Context context, String appKey, String appVersion,
                          String appChannel, Looper looper, DAClient client,
                          DiskBasedCache cache) {
        this(context, appKey, appVersion, appChannel, looper, true, false, client, cache);
    }

    /**
     * Each instance gets its own UploadHandler, bound to the shared upload thread and given this
     * handler and the client.
     */
    public SessionHandler(Context context, String appKey, String appVersion,
                          String appChannel, Looper looper, boolean isAutoUploadOn,
                          boolean isSendOnWifiOn, DAClient client, DiskBasedCache cache) {
        super(looper);

        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.isAutoUpload = isAutoUploadOn;
        this.sendOnWifi = isSendOnWifiOn;
        this.userId = "";
        this.lastScreenName = "";
        this.isSessionOpen = false;
        this.isUploading = false;
        mClient = client;
        mCache = cache;
        uploadHandler =
                new UploadHandler(this, uploadHandlerThread.getLooper(), mClient);

        this.mTrackTimer = new HashMap<String, DATracker.EventTimer>();
        this.mSuperProperties = new HashMap<String, String>();
    }

    @Override
    public void handleMessage(Message msg) {
        // MultiProcessManager gets the message first; when it returns true the message counts as
        // consumed and none of the cases below run.
        super.handleMessage(msg);
        if(MultiProcessManager.getInstance().handleMsg(context, msg)){
            LogUtil.e("MultiProcess", "Handle msg in sub process type: " + msg.what);
            return;
        } else {
            LogUtil.e("MultiProcess", "Handle msg in main process. type: " + msg.what);
        }
        // Every case runs inside one try so any Throwable only logs and resets isUploading;
        // without that reset a failure after upload() set the flag would leave all later uploads
        // refused as already in progress.
        try {
            switch (msg.what) {
                // Accepted and ignored; session opening arrives as MESSAGE_RESUME and is handled
                // by startSession.
                case MESSAGE_OPEN:
                    break;
                case MESSAGE_CLOSE:
                    stopSession((Map) msg.obj);
                    break;
                case MESSAGE_INIT:
                    init();
                    break;
                case MESSAGE_UPLOAD:
                    upload();
                    break;
                // Unpacks a DAEventRecord into the long trackEvent form, keeping the record's own
                // dataType.
                case MESSAGE_EVENT:
                    DAEventRecord event = (DAEventRecord) msg.obj;
                    String dataType = event.getDataType();
                    String key = event.getEventId();

                    int costTime = event.getCostTime();
                    double latitude = event.getLatitude();
                    double longitude = event.getLongitude();
                    String category = event.getCategory();
                    String label = event.getLabel();
                    Map<String, String> attributes = event.getAttributes();
                    boolean mustInSession = event.isMustInSession();

                    trackEvent(dataType, key, costTime, latitude, longitude, category, label, attributes, mustInSession);
                    break;
                case MESSAGE_RESUME:
                    startSession((Map) msg.obj);
                    break;
                // The rows sent in the finished upload are deleted, the flag is cleared, and
                // checkUploadFailTimes reruns upload() if any upload request was refused while
                // this one was in flight.
                case MESSAGE_UPLOAD_SUCCEED:
                    DADatabase database = DADatabase.getDatabase(context);
                    database.deleteUploadedData();
                    LogUtil.d(TAG, "Uploaded data is deleted from db");
                    setUploadingOn(false);

                    checkUploadFailTimes();
                    break;
                // Uploaded rows are kept for a later attempt; only the flag is cleared before the
                // retry check.
                case MESSAGE_UPLOAD_FAILED:
                    setUploadingOn(false);
                    checkUploadFailTimes();
                    break;
                case MESSAGE_ACTIVATION:
                    sendActivationMessage();
                    break;
                // The campaign activation flag is set here, so sendActivationMessage stops sending
                // once this has run.
                case MESSAGE_ACTIVATION_SUCCEED:
                    database = DADatabase.getDatabase(context);
                    database.markCampaignAsActivated();
                    LogUtil.d(TAG, "Mark app as activated");
                    break;
                case MESSAGE_APP_ACTIVATION_SUCCEED:
                    database = DADatabase.getDatabase(context);
                    database.markAppAsActivated();
                    LogUtil.d(TAG, "Mark app as app_activated");
                    break;
                case MESSAGE_LOGIN_USER:
                    String userId = (String) msg.obj;
                    loginUser(userId);
                    LogUtil.d(TAG, "Login as " + userId);
                    // Sent with fixed JSONObject, Pair and Map payloads; each profile message ends
                    // as a da_user_profile event whose $type names the operation.
                    break;
                case MESSAGE_LOGOUT_USER:
                    logoutUser();
                    LogUtil.d(TAG, "Login out");
                    break;
                case MESSAGE_MISSION_BEGAN:
                    String missionId = (String) msg.obj;
                    trackOnMissionBegan(missionId);
                    LogUtil.i(TAG, "Mission " + missionId + " began");
                    break;
                case MESSAGE_MISSION_ACCOMPLISHED:
                    missionId = (String) msg.obj;
                    trackOnMissionAccomplished(missionId);
                    LogUtil.i(TAG, "Mission " + missionId + " accomplished");
                    break;
                case MESSAGE_MISSION_FAILED:
                    Pair<String, String> pair = (Pair<String, String>) msg.obj;
                    missionId = pair.first;
                    String reason = pair.second;
                    trackOnMissionFailed(missionId, reason);
                    LogUtil.i(TAG, "Mission " + missionId + " failed");
                    break;
                case MESSAGE_SET_AUTOUPLOAD:
                    Boolean isAutoUploadOn = (Boolean) msg.obj;
                    setAutoUploadOn(isAutoUploadOn);
                    LogUtil.d(TAG, "Set auto upload on as " + isAutoUploadOn);
                    break;
                case MESSAGE_SET_SENDONWIFI:
                    Boolean isSendOnOn = (Boolean) msg.obj;
                    setSendOnWifiOn(isSendOnOn);
                    LogUtil.d(TAG, "Set send on wifi on as " + isSendOnOn);
                    break;
                // Passes the reported coordinates explicitly; trackEvent only substitutes
                // mLocation when both are exactly 0.
                case MESSAGE_SET_LOCATION:
                    Pair<Double, Double> loc = (Pair<Double, Double>) msg.obj;
                    double latt = loc.first;
                    double longi = loc.second;
                    trackEvent("ie", "da_location", 0, latt, longi, "", "", null, false);
                    break;
                // The old lastScreenName is copied into the attributes before being replaced, so
                // screen A then B sends lastScreenName "" then "A".
                case MESSAGE_TRACK_SCREEN:
                    String screenName = (String) msg.obj;
                    Map<String, String> screenNameMap = new HashMap<String, String>();
                    screenNameMap.put("screenName", screenName);
                    screenNameMap.put("lastScreenName", this.lastScreenName);
                    lastScreenName = screenName;
                    trackEvent("ie", "da_screen", 0, 0, 0, "", "", screenNameMap, false);
                    break;
                case MESSAGE_TRACK_TIME:
                    Pair<String, TimeUnit> trackTime = (Pair<String, TimeUnit>) msg.obj;
                    String eventId = trackTime.first;
                    TimeUnit timeUnit = trackTime.second;
                    trackTimer(eventId, timeUnit);
                    break;
                case MESSAGE_APP_FOREGROUND:
                    appBecomeActive();
                    break;
                case MESSAGE_APP_BACKGROUND:
                    appEnterBackground();
                    break;
                case MESSAGE_TRACK_TIME_CLEAR:
                    clearTrackTimer();
                    break;
                case MESSAGE_REGISTER_SUPERPROPERTIES:
                    Map<String, String> properties = (Map<String, String>) msg.obj;
                    registerSuperProperties(properties);
                    break;
                case MESSAGE_REGISTER_SUPERPROPERTIES_ONCE:
                    properties = (Map<String, String>) msg.obj;
                    registerSuperPropertiesOnce(properties);
                    break;
                case MESSAGE_UNREGISTER_SUPERPROPERTY:
                    String propertyName = (String) msg.obj;
                    unregisterSuperProperty(propertyName);
                    break;
                case MESSAGE_CLEAR_SUPERPROPERTIES:
                    clearSuperProperties();
                    break;
                case MESSAGE_SET_PROFILES:
                    properties = (Map<String, String>) msg.obj;
                    setProfile(properties, "profile_set");
                    break;
                case MESSAGE_SET_PROFILE:
                    pair = (Pair<String, String>) msg.obj;
                    propertyName = pair.first;
                    String propertyValue = pair.second;
                    setProfile(propertyName, propertyValue, "profile_set");
                    break;
                case MESSAGE_SETONCE_PROFILES:
                    properties = (Map<String, String>) msg.obj;
                    setProfile(properties, "profile_set_once");
                    break;
                case MESSAGE_SETONCE_PROFILE:
                    pair = (Pair<String, String>) msg.obj;
                    propertyName = pair.first;
                    propertyValue = pair.second;
                    setProfile(propertyName, propertyValue, "profile_set_once");
                    break;
                case MESSAGE_UNSET_PROFILE:
                    propertyName = (String) msg.obj;
                    unsetProfile(propertyName);
                    break;
                case MESSAGE_DELETE_PROFILE:
                    deleteProfile();
                    break;
                // The payload pairs the amount with attributes that become the charge record's
                // properties.
                case MESSAGE_TRACK_CHARGE:
                    Pair<Double, Map<String, String>> chargePair = (Pair<Double, Map<String, String>>) msg.obj;
                    double amount = chargePair.first;
                    Map<String, String> attri = chargePair.second;
                    trackCharge(amount, attri);
                    break;
                case MESSAGE_CLEAR_CHARGE:
                    clearCharges();
                    break;
                case MESSAGE_SET_PROFILE_SUPERPROPERTIES:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    setProfileSuperProperties(jsonObj);
                    break;
                case MESSAGE_H5_EVENT:
                    String h5Msg = (String) msg.obj;
                    trackH5Event(h5Msg);
                    break;
                case MESSAGE_SET_CUSTOMID:
                    String newId = (String) msg.obj;
                    setCustomId(newId);
                    break;
                case MESSAGE_UPLOAD_BY_INTERVAL:
                    uploadByInterval();
                    break;
                case MESSAGE_TRACK_ORDER:
                    Map<String, String> orderMap = (Map<String, String>) msg.obj;
                    trackOrder(orderMap);
                    break;
                default:
                    LogUtil.d(SessionHandler.class.getName(), String.format("Can't handle this message：%d", msg.what));
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "Exception occurs, name: " + e.toString() + " reason: " + e.getLocalizedMessage());
            setUploadingOn(false);
        }
    }

    /**
     * Cancels the pending self-rescheduled interval upload so the loop stops while the app is in
     * the background.
     */
    private void removeUploadByIntervalMsg(){
        this.removeMessages(MESSAGE_UPLOAD_BY_INTERVAL);
    }

    private void setCustomId(String newId){
        this.customId = newId;
    }

    /**
     * Falls back to the device UDID when no user is logged in, so experiment requests always carry
     * some id.
     */
    private String getUserIdAnyway(){
        String uid = getUserId();
        if(TextUtils.isEmpty(uid)){
            uid = DeviceInfo.getUDID(context);
        }
        return uid;
    }
    @SuppressLint("MissingPermission")
    public void startLocationService() {
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) != 0
                && context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) != 0) {
            return;
        }

        mLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocManager == null) {
            return;
        }

        // Only enabled providers are listed; GPS is tried first and asked for updates every 15 s
        // or 10 m of movement.
        List<String> prodiverList = mLocManager.getProviders(true);
        Location netloc = null;
        if (prodiverList.contains(LocationManager.GPS_PROVIDER)) {
            netloc = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mLocManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    15000,     // 15-second interval.
                    10,         // 10 meters.
                    mLocationListener);
            LogUtil.d(TAG, "Location service is provided by gps");
        }
        // The network provider is consulted only when GPS yielded no cached fix, so both providers
        // can end up registered to the same listener.
        if (netloc == null && prodiverList.contains(LocationManager.NETWORK_PROVIDER)) {
            netloc = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mLocManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1000,     // 1-second interval.
                    10,         // 10 meters.
                    mLocationListener);
            LogUtil.d(TAG, "Location service is provided by network");
        }

        // A missing fix leaves any earlier mLocation in place rather than clearing it.
        if (netloc != null) {
            mLocation = netloc;
        }
    }

    @SuppressLint("MissingPermission")
    public void stopLocationService() {
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) != 0
                && context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) != 0) {
            return;
        }

        if (mLocManager == null) {
            return;
        }

        mLocManager.removeUpdates(mLocationListener);
        mLocManager = null;
        LogUtil.d(TAG, "Location service is stopped.");
    }

    /**
     * Shared listener for both providers; only onLocationChanged changes state, and it ignores
     * null fixes.
     */
    private LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null) {
                mLocation = location;
            }
            LogUtil.d(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d(LocationListener.class.getSimpleName(), "onStatusChanged is called. provider: " + provider + ", status: " + status);
        }

        public void onProviderEnabled(String provider) {
            LogUtil.d(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);
        }

        public void onProviderDisabled(String provider) {
            LogUtil.d(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }
    };

    /**
     * Parses a JSON event string from a web page, so malformed input throws JSONException, which
     * handleMessage catches. The page's "time" in milliseconds becomes occurTime in seconds, e.g.
     * 1700000001500 → 1700000001. Only "e" events get super properties merged into their
     * attributes, and the rest of the fields are device, session and app values added here,
     * overwriting same-named fields from the page.
     */
    private void trackH5Event(String event) throws JSONException {
        JSONObject jsonObject = new JSONObject(event);
        String dataType = jsonObject.optString("dataType");
        long occurTime = jsonObject.optLong("time") / 1000;
        if("e".equals(dataType)){
            String atts = jsonObject.optString("attributes");
            HashMap<String, Object> attMaps = new HashMap<>();
            JsonFormatter.transferJsonToHashMapObj(atts, attMaps);
            synchronized (mSuperProperties){
                JsonFormatter.mergeMapObj(mSuperProperties, attMaps, false);
            }
            jsonObject.put("attributes", new JSONObject(attMaps));
        }
        // Latitude and longitude from the page are overwritten only when this handler has a fix.
        if (mLocation != null) {
            double lat = mLocation.getLatitude();
            double lon = mLocation.getLongitude();
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
        }
        jsonObject.put("userId", userId);
        jsonObject.put("occurTime", occurTime);
        jsonObject.put("sessionUuid", sessionUUID);
        DADatabase database = DADatabase.getDatabase(context);
        long persistedTime = database.getPersistedTimestamp();
        jsonObject.put("persistedTime", persistedTime);
        jsonObject.put("appKey", appKey);
        jsonObject.put("sdkType", DeviceInfo.getSdkType());
        jsonObject.put("sdkVersion", DeviceInfo.getSdkVersion());
        jsonObject.put("deviceUdid",DeviceInfo.getUDID(context));
        jsonObject.put("deviceModel",DeviceInfo.getModel());
        jsonObject.put("deviceOs", DeviceInfo.getOS());
        jsonObject.put("devicePlatform",DeviceInfo.getPlatform(context));
        jsonObject.put("deviceOsVersion",DeviceInfo.getOSVersion());
        if (DAConfig.getInstance().isRemoteDebugging()) {
            jsonObject.put("isDebug", "1");
        }
        // A newline is appended to the serialized object before it is dispatched.
        String jsonString = jsonObject.toString();
        jsonString += "\n";

        dispatchData(jsonString);

    }

    /**
     * Routes one serialized event three ways. With A/B experiments enabled and a valid VTrack, it
     * goes only to the upload thread as an experiment debug event and is never stored. Under
     * remote debugging it is sent as a debug event and stored only if debug uploading is on.
     * Otherwise it is stored and the batch check runs.
     */
    private void dispatchData(String eventJsonString) {
        VTrack vTrack = DATracker.getInstance().getVTrack();
        if(DAConfig.getInstance().isAbExperimentEnabled()
                && vTrack != null&& vTrack.isValid()
        ){
            LogUtil.d("DA.Experiment", "Event is prepared for remote ab test:\n" + eventJsonString);
            sendAbExperimentDebugEvent(eventJsonString);
            return;
        }
        if (DAConfig.getInstance().isRemoteDebugging()) {
            sendRemoteDebugEvent(eventJsonString);
            if (DAConfig.getInstance().isDebuggingUpload()) {
                LogUtil.e(TAG, "isDebuggingUpload");
                DADatabase database = DADatabase.getDatabase(context);
                database.saveEventWithJsonString(eventJsonString);
                postUpload();
            }
        } else {
            DADatabase database = DADatabase.getDatabase(context);
            database.saveEventWithJsonString(eventJsonString);
            postUpload();
        }
    }

    /**
     * mUploadRequestFailTimes counts upload() calls refused because one was in progress; after an
     * upload finishes, any nonzero count is reset and answered by exactly one new upload, e.g.
     * three refused calls lead to one retry.
     */
    private void checkUploadFailTimes() {
        LogUtil.i(TAG, "checkUploadFailTimes: " + mUploadRequestFailTimes);
        if (mUploadRequestFailTimes > 0) {
            mUploadRequestFailTimes = 0;
            upload();
        }
    }

    private int mUploadRequestFailTimes;

    /**
     * Uploads now, then posts itself again after the flush interval, forming a loop that runs
     * until removeUploadByIntervalMsg cancels the pending message; appBecomeActive starts it and
     * appEnterBackground stops it.
     */
    private void uploadByInterval(){
        LogUtil.d(TAG, "Upload by interval strategy");
        upload();
        Message message = Message.obtain(this, MESSAGE_UPLOAD_BY_INTERVAL);
        this.sendMessageDelayed(message, DAConfig.getInstance().getFlushInterval());
    }

    /**
     * The map supplies session_start_time (a Long), session_uuid and session_start_type. Updating
     * the stored start time, bumping the session number and saving the open event share one
     * transaction, and endTransaction in finally runs whether or not commit was reached. The
     * interval is the gap from the previous stored start, e.g. 1600 after 1000 gives 600, and
     * stays 0 when nothing was stored before.
     */
    private void startSession(Map sessionInfo) {
        DADatabase database = DADatabase.getDatabase(context);
        database.beginTransaction();
        try {
            long lastSessionStartTimestamp = database.getLastSessionStartTimestamp();
            long sessionStartTime = (Long) sessionInfo.get("session_start_time");
            database.setLastSessionStartTimestamp(sessionStartTime);

            long sessionNumber = database.incrementSessionNumberByOneAsNewSessionNumber();

            String sessionUuid = (String) sessionInfo.get("session_uuid");
            long sessionInterval = 0;
            if (lastSessionStartTimestamp > 0) {
                sessionInterval = sessionStartTime - lastSessionStartTimestamp;
            }
            String sessionStartType = (String) sessionInfo.get("session_start_type");
            Map<String, String> attri = new HashMap<String, String>();
            attri.put("session_start_type", sessionStartType);
            String openEventJsonString = JsonFormatter.formatOpenEvent(sessionUuid, this.userId, sessionStartTime, sessionNumber, sessionInterval, .0, .0, attri);
            LogUtil.d(TAG, "Open session event is generated as: \n" + openEventJsonString);

            database.saveEventWithJsonString(openEventJsonString);

            database.commitTransaction();
            LogUtil.d(TAG, "Finish openning session");
        } finally {
            database.endTransaction();
        }
        if (isAutoUpload) {
            upload();
        }
    }

    /**
     * Builds the close event from the map's uuid, start and stop times and saves it directly, with
     * no transaction and no upload triggered.
     */
    private void stopSession(Map sessionInfo) {
        LogUtil.d(TAG, "Begin to stop session");
        long sessionStopTime = (Long) sessionInfo.get("session_stop_time");
        long sessionStartTime = (Long) sessionInfo.get("session_start_time");
        String closeJson = JsonFormatter.formatCloseEvent((String) sessionInfo.get("session_uuid"), sessionStartTime, sessionStopTime, this.userId, .0, .0);
        LogUtil.d(TAG, "Close session event is generated as:\n" + closeJson);
        DADatabase database = DADatabase.getDatabase(context);
        database.saveEventWithJsonString(closeJson);
    }

    /**
     * Folds time spent in the foreground into each running timer before the app leaves, e.g.
     * accumulated 2000 ms, started at 10000, now 13000 gives 5000 ms, and moves startTime to now.
     * Afterwards it stops location updates if enabled, uploads if auto upload is on, and stops the
     * interval loop.
     */
    protected void appEnterBackground() {
        synchronized (mTrackTimer) {
            try {
                Iterator iter = mTrackTimer.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (entry != null) {
                        DATracker.EventTimer eventTimer = (DATracker.EventTimer) entry.getValue();
                        if (eventTimer != null) {
                            long eventAccumulatedDuration = eventTimer.getEventAccumulatedDuration() +
                                    System.currentTimeMillis() - eventTimer.getStartTime();
                            eventTimer.setEventAccumulatedDuration(eventAccumulatedDuration);
                            eventTimer.setStartTime(System.currentTimeMillis());
                            LogUtil.d(TAG, String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d",
                                    (String) entry.getKey(), eventAccumulatedDuration));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), "appEnterBackground error:" +e.getMessage());
            }
        }
        DAConfig config = DAConfig.getInstance();
        if (config.isEnableLocationAccess()) {
            stopLocationService();
        }
        if (isAutoUpload) {
            upload();
        }
        removeUploadByIntervalMsg();
    }

    /**
     * Resets each timer's startTime to now so time spent in the background is not counted, since
     * appEnterBackground already saved the accumulated part.
     */
    protected void appBecomeActive() {
        synchronized (mTrackTimer) {
            try {
                Iterator iter = mTrackTimer.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (entry != null) {
                        DATracker.EventTimer eventTimer = (DATracker.EventTimer) entry.getValue();
                        if (eventTimer != null) {
                            eventTimer.setStartTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }

        DAConfig config = DAConfig.getInstance();
        if (config.isEnableLocationAccess()) {
            startLocationService();
        }
        // Config and experiment data are refreshed only when their last modification is older than
        // the configured interval, both measured against currentTimeMillis.
        long now = System.currentTimeMillis();
        long cfgModTime = config.getConfigModTime();
        long expModTime = config.getExpModTime();
        long cfgInterval = config.getUpdateInterval();
        long exInterval = config.getAbTestInterval();
        if ((now - cfgModTime) > cfgInterval) {
            new ConfigAsync(mCache, mClient, appKey)
                    .executeOnExecutor(DAExecutor.executor());
        }
        if ((now - expModTime) > exInterval) {
            getExpDataFromRemote();
        }
        // Restarts the interval loop, which also uploads immediately.
        uploadByInterval();
    }

    /**
     * Does nothing outside the main process. It stores the app key, tries app activation, restores
     * userId unless it is null or the literal string "null", reloads super properties into the
     * in-memory map and initializes the cache.
     */
    void init() {
        if(!MultiProcessManager.getInstance().isMainProcess(context)){
            return;
        }
        LogUtil.d(TAG, "Initializing ...");
        DADatabase database = DADatabase.getDatabase(context);
        database.setAppKey(appKey);
        trackAppActivation();
        String userId = database.getUserID();
        if (userId != null && !"null".equals(userId)) {
            this.userId = userId;
            LogUtil.d(TAG, "read userId from db: " + userId);
        }

        String superProperties = database.readSuperProperties();
        JsonFormatter.transferJsonToHashMap(superProperties, this.mSuperProperties);
        LogUtil.d(TAG, "read SuperProperties from db: " + JsonFormatter.formatSuperProperties(this.mSuperProperties));

        mCache.initialize();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Runs only when A/B testing is enabled; the request is built from the user or device id plus
     * app key, version and channel, then completed by ExperimentAsync.getReqParam.
     */
    public void getExpDataFromRemote() {
        DAConfig config = DAConfig.getInstance();
        if (!config.isEnableABTest()) {
            return;
        }
        String uid = getUserIdAnyway();
        ExperimentAsync.ExpRequestParam param = new ExperimentAsync.ExpRequestParam();
        param.uid = uid;
        param.appKey = appKey;
        param.appVersion = appVersion;
        param.appChannel = appChannel;
        param = ExperimentAsync.getReqParam(context, param);
        new ExperimentAsync(mCache, mClient, param, null).execute();
    }

    /**
     * The close event is queued rather than saved, so open() can later store it ahead of the next
     * open event, or resume() can drop it if the session is resumed within 60 seconds.
     */
    @Deprecated
    void close() {
        LogUtil.d(TAG, "Begin to close session");

        if (!isSessionOpen()) {
            LogUtil.d(TAG, "Session is not opened, abort");
            return;
        }

        lastSessionCloseTimestamp = System.currentTimeMillis() / 1000;
        String closeJson = JsonFormatter.formatCloseEvent(this.sessionUUID, this.lastSessionStartTimestamp, lastSessionCloseTimestamp, this.userId, .0, .0);
        LogUtil.d(TAG, "Close session event is generated as:\n" + closeJson);

        DADatabase database = DADatabase.getDatabase(context);
        if (database.queueCloseEvent(closeJson)) {
            LogUtil.d(TAG, "Close session is queued to db");
            LogUtil.d(TAG, "Finish closing session");
        } else {
            LogUtil.d(TAG, "Failed to close session");
        }

        setSessionOpen(false);
    }

    boolean isSessionOpen() {
        return isSessionOpen;
    }

    /**
     * The logout event is tracked before userId is cleared, so it still carries the departing
     * user's id; cached experiments are then dropped and fetched again for the device id.
     */
    void logoutUser() {
        trackEvent("ie", "da_u_logout", 0, .0, .0, "", "", null, false);
        this.userId = "";
        DADatabase database = DADatabase.getDatabase(context);
        database.setUserID(this.userId);
        mCache.clearExp();
        getExpDataFromRemote();
    }

    /**
     * Null or empty ids are stored as "". The login event is tracked after the new id is set, so
     * it carries that id. A changed id, e.g. "" to "u1", also sends a da_u_signup event with
     * oldUserId "" and newUserId "u1" and drops cached experiments; either way experiments are
     * fetched again.
     */
    void loginUser(String userId) {
        String oldUserId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        this.userId = userId;
        DADatabase database = DADatabase.getDatabase(context);
        database.setUserID(this.userId);

        trackEvent("ie", "da_u_login", 0, .0, .0, "", "", null, false);
        if (!oldUserId.equals(userId)) {
            Map<String, String> attri = new HashMap<String, String>();
            attri.put("oldUserId", oldUserId);
            attri.put("newUserId", userId);
            trackEvent("ie", "da_u_signup", 0, .0, .0, "", "", attri, false);
            mCache.clearExp();
            getExpDataFromRemote();
        } else {
            getExpDataFromRemote();
        }
    }

    /**
     * Refuses to open when getDbSize() exceeds 5000000. Any close event queued by close() is saved
     * first so the previous session's close precedes the new open, and it is queued again if
     * saving fails.
     */
    void open() {
        LogUtil.d(TAG, "Begin to open session");

        if (isSessionOpen()) {
            LogUtil.d(TAG, "Session is already opened, abort");
            return;
        }

        DADatabase database = DADatabase.getDatabase(context);

        if (database.getDbSize() > 5000000) {
            LogUtil.d(TAG, "Database is over size, abort open");
            return;
        }

        String queuedCloseEventString = database.dequeueCloseEvent();
        if (queuedCloseEventString != null) {
            if (!database.saveEventWithJsonString(queuedCloseEventString)) {
                LogUtil.d(TAG, "Failed to save the queued close session event to db, restore it to queue");
                database.queueCloseEvent(queuedCloseEventString);
            }
            LogUtil.d(TAG, "Queued close session event is saved to db");
        }

        // The stored start time, session number and open event are changed in one transaction;
        // isSessionOpen becomes true only after commit, so a failure leaves the session closed.
        database.beginTransaction();
        try {
            long lastSessionStartTimestamp = database.getLastSessionStartTimestamp();

            this.lastSessionStartTimestamp = System.currentTimeMillis() / 1000;
            database.setLastSessionStartTimestamp(this.lastSessionStartTimestamp);

            long sessionNumber = database.incrementSessionNumberByOneAsNewSessionNumber();

            this.sessionUUID = UUID.randomUUID().toString().toUpperCase();
            long sessionInterval = 0;
            if (lastSessionStartTimestamp > 0) {
                sessionInterval = this.lastSessionStartTimestamp - lastSessionStartTimestamp;
            }
            String openEventJsonString = JsonFormatter.formatOpenEvent(this.sessionUUID, this.userId, this.lastSessionStartTimestamp, sessionNumber, sessionInterval, .0, .0);
            LogUtil.d(TAG, "Open session event is generated as: \n" + openEventJsonString);

            database.saveEventWithJsonString(openEventJsonString);

            database.commitTransaction();

            setSessionOpen(true);
            LogUtil.d(TAG, "Finish openning session");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Batch trigger run after an event is stored: when bulk sizing is enabled it uploads only once
     * the count exceeds the bulk size, e.g. with size 100 the 101st stored event triggers it but
     * the 100th does not.
     */
    void postUpload() {
        DADatabase database = DADatabase.getDatabase(context);
        long eventsCount = database.getEventCount();
        DAConfig config = DAConfig.getInstance();
        if (config.isEnableFlushBulkSize() && eventsCount > config.getFlushBulkSize()) {
            LogUtil.d(TAG, "upload by batch strategy");
            upload();
        }
    }

    /**
     * Measures seconds since the last close: within 60, e.g. closed at 1000 and resumed at 1045,
     * the old session is reopened and null is passed to queueCloseEvent to drop the queued close
     * event; after that, e.g. 1061, a new session is opened and uploaded if auto upload is on.
     */
    @Deprecated
    void resume() {
        LogUtil.d(TAG, "Begin to resume session");

        if (this.isSessionOpen()) {
            LogUtil.d(TAG, "Session is already opened, abort");
            return;
        }

        long interval = System.currentTimeMillis() / 1000 - this.lastSessionCloseTimestamp;
        if (interval <= 60) {
            this.setSessionOpen(true);
            DADatabase database = DADatabase.getDatabase(context);
            database.queueCloseEvent(null);
            LogUtil.d(TAG, "Resume decides to reopen the session, queued closed session event is removed.");
        } else {
            LogUtil.d(TAG, "Resume decides to open a new session");
            this.open();
            if (isAutoUpload) {
                this.upload();
            }
        }
    }

    /**
     * Returns early once the campaign is marked activated or when the campaign info is null or
     * empty; otherwise it hands the info to the upload thread.
     */
    void sendActivationMessage() {
        DADatabase database = DADatabase.getDatabase(context);
        if (database.hasCampaignActivated()) {
            LogUtil.d(TAG, "This App has already been activated, abort");
            return;
        }

        String campaignInfo = JsonFormatter.formatCampaignInfo(context, appKey, appVersion, appChannel);
        LogUtil.d(TAG, "Generate campaign info as " + campaignInfo);

        if (campaignInfo == null || campaignInfo.length() == 0) {
            LogUtil.d(TAG, "Campaign info is invalid, abort");
            return;
        }

        // what = 1: campaign activation upload
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(1, campaignInfo))) {
            LogUtil.d(TAG, "Sending activation message ...");
        } else {
            LogUtil.d(TAG, "Failed to start sending activation message");
        }
    }

    void setAutoUploadOn(Boolean isAutoUploadOn) {
        isAutoUpload = isAutoUploadOn;
    }

    void setLastSessionCloseTimestamp(long timestamp) {
        lastSessionCloseTimestamp = timestamp;
    }

    void setSendOnWifiOn(Boolean isSendOnWifiOn) {
        sendOnWifi = isSendOnWifiOn;
    }

    void setSessionOpen(boolean isSessionOpen) {
        this.isSessionOpen = isSessionOpen;
    }

    void setUploadingOn(boolean isUploading) {
        this.isUploading = isUploading;
        LogUtil.i(TAG, "setUploadingOn: " + isUploading);
    }

    /**
     * The attributes are copied into a JSON object before $type, $amount and $time (milliseconds)
     * are put, so caller keys with those names are overwritten.
     */
    public void trackCharge(double amount, Map<String, String> properties) throws JSONException {
        JSONObject jsonObject = new JSONObject(properties);
        jsonObject.put("$type", "profile_charges");
        jsonObject.put("$amount", amount);
        jsonObject.put("$time", System.currentTimeMillis());
        trackUserProfile(jsonObject);
    }

    public void clearCharges() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", "profile_charges_clear");
        trackUserProfile(jsonObject);
    }

    /**
     * Shorthand for ordinary "e" events, the only data type that receives super properties.
     */
    void trackEvent(String key, int costTime, double latitude, double longitude, String category, String label, Map<String, String> properties, boolean mustInSession) {
        trackEvent("e", key, costTime, latitude, longitude, category, label, properties, mustInSession);
    }

    /**
     * Removes any pending timer for the key whatever the data type. A caller-supplied nonzero
     * costTime wins, but the timer is still discarded. With costTime 0 and a timer present, the
     * timer's duration and occur time replace costTime and the current millisecond timestamp.
     */
    void trackEvent(String dataType, String key, int costTime, double latitude, double longitude, String category, String label, Map<String, String> properties, boolean mustInSession) {
        DATracker.EventTimer timer = null;
        if (key != null) {
            synchronized (mTrackTimer) {
                timer = mTrackTimer.get(key);
                mTrackTimer.remove(key);
            }
        }
        long timestamp = System.currentTimeMillis();
        if (costTime == 0 && timer != null) {
            costTime = (int) timer.duration();
            timestamp = timer.getOccurTime();
        }
        // Attributes start from a fresh map, so the caller's map is not changed when super
        // properties are merged in.
        HashMap<String, String> attributes = new HashMap<String, String>();
        JsonFormatter.mergeMap(properties, attributes, true);
        if(dataType.equals("e")){
            synchronized (mSuperProperties){
                JsonFormatter.mergeMap(mSuperProperties,attributes,false);
            }
        }
        // Coordinates are replaced by the last fix only when both are exactly 0, so a real point
        // on one axis is kept.
        if (latitude == 0 && longitude == 0) {
            if (mLocation != null) {
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
            }
        }
        String eventJsonString =
                JsonFormatter.formatEvent(dataType, key,sessionUUID, timestamp,
                        costTime, userId, latitude, longitude, category, label, attributes);

        dispatchData(eventJsonString);
    }

    /**
     * Sends an app activation record at most three times across launches. The attempt count lives
     * in shared preferences under "da_activate"/"activate", defaulting to "0", and an unparseable
     * value counts as 0. The count is raised before sending, e.g. stored "2" means one more
     * attempt and then "3" stops later tries. Sending also stops once the database marks the app
     * activated, which the MESSAGE_APP_ACTIVATION_SUCCEED case does.
     */
    private void trackAppActivation() {
        int num = 0;
        DASharePref sharePref=DASharePref.getInstance(context);
        String s=sharePref.get("da_activate","activate","0");
        LogUtil.i(TAG, "da_activate :" + s);
        try {
            num=Integer.valueOf(s);
        } catch (Exception e) {
            LogUtil.w(TAG, "trackActive", e);
        }
        DADatabase database = DADatabase.getDatabase(context);
        if (num<3&&!database.hasAppActivated()){
            num++;
            sharePref.put("da_activate","activate",String.valueOf(num));
            long persistedTime = database.getPersistedTimestamp();
            // The header uses upload number 0 and the current time in seconds, and the activation
            // event is appended after it to form the payload.
            String headMetrics = JsonFormatter.formatHeader(0, persistedTime,
                    System.currentTimeMillis() / 1000, this.appKey, this.appVersion, this.appChannel, this.customId, context);
            LogUtil.d(TAG, "Generate app activation headMetrics as " + headMetrics);

            String eventJsonString = JsonFormatter.formatActivation(context, this.appKey, this.appVersion, this.appChannel, this.sessionUUID);
            LogUtil.d(TAG, "Generate app activation info as " + eventJsonString);

            String jsonStringForUploading = headMetrics + eventJsonString;
            LogUtil.d(TAG, "Generate app activation data as " + jsonStringForUploading);

            if (jsonStringForUploading == null || jsonStringForUploading.length() == 0) {
                LogUtil.d(TAG, "app activation data is invalid, abort");
                return;
            }
            // what = 3: app activation upload
            uploadHandler.sendMessage(uploadHandler.obtainMessage(3, new Pair<String, String>(jsonStringForUploading, "https://hubble.netease.com/track/m/receiver")));
        } else {
            LogUtil.d(TAG, "This App has already been app_activated, abort");
        }
    }

    /**
     * Tags the caller's JSON object in place with $type profile_common before it is sent as a
     * profile record.
     */
    void setProfileSuperProperties(JSONObject jsonObject) throws JSONException {
        jsonObject.put("$type", "profile_common");
        LogUtil.d(TAG, "ProfileSuperProperties are updated: " + jsonObject.toString());
        trackUserProfile(jsonObject);
    }

    /**
     * Each mission call becomes an "ie" event keyed by mission stage, carrying missionId; failures
     * also carry the reason.
     */
    void trackOnMissionAccomplished(String missionId) {
        Map<String, String> attri = new HashMap<String, String>();
        attri.put("missionId", missionId);
        trackEvent("ie", "da_c_mission", 0, .0, .0, "", "", attri, false);
    }

    void trackOnMissionBegan(String missionId) {
        Map<String, String> attri = new HashMap<String, String>();
        attri.put("missionId", missionId);
        trackEvent("ie", "da_s_mission", 0, .0, .0, "", "", attri, false);
    }

    void trackOnMissionFailed(String missionId, String reason) {
        Map<String, String> attri = new HashMap<String, String>();
        attri.put("missionId", missionId);
        attri.put("reason", reason);
        trackEvent("ie", "da_f_mission", 0, .0, .0, "", "", attri, false);
    }

    /**
     * Replaces any timer already running for the id, so calling it again restarts the measurement
     * from zero.
     */
    public void trackTimer(String eventId, TimeUnit timeUnit) {
        synchronized (mTrackTimer) {
            DATracker.EventTimer timer = new DATracker.EventTimer(timeUnit);
            mTrackTimer.put(eventId, timer);
            LogUtil.d(TAG, String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    /**
     * Returns the live map, not a copy; the lock covers only the return, so code iterating the
     * result has to lock on it to stay consistent with the timer code here.
     */
    public Map<String, DATracker.EventTimer> currentTrackTimer() {
        synchronized (mTrackTimer) {
            return mTrackTimer;
        }
    }

    public void clearTrackTimer() {
        synchronized (mTrackTimer) {
            mTrackTimer.clear();
            LogUtil.d(TAG, "all TrackTimers are cleared.");
        }
    }

    /**
     * Adds or overwrites each entry, storing null keys or values as the string "null", then
     * persists the whole merged map. A null argument changes nothing.
     */
    public void registerSuperProperties(Map<String, String> properties) {
        synchronized (mSuperProperties) {
            if (properties != null) {
                String key;
                String val;
                Iterator<String> idx = properties.keySet().iterator();
                while (idx.hasNext()) {
                    key = idx.next();
                    if (key == null) {
                        key = "null";
                    }
                    val = properties.get(key);
                    if(val == null){
                        val = "null";
                    }
                    mSuperProperties.put(key, val);
                }
                String json = JsonFormatter.formatSuperProperties(mSuperProperties);
                DADatabase database = DADatabase.getDatabase(context);
                database.setSuperProperties(json);
                LogUtil.d(TAG, "SuperProperties are registered: " + json);
            }
        }
    }

    /**
     * Returns the live map held under the same lock the event paths use, not a snapshot.
     */
    public Map<String, String> currentSuperProperties() {
        synchronized (mSuperProperties) {
            LogUtil.d(TAG, "Current SuperProperties are " + JsonFormatter.formatSuperProperties(mSuperProperties));
            return mSuperProperties;
        }
    }

    /**
     * Like registerSuperProperties, but keys already present keep their current value, e.g.
     * registering {a=2} over {a=1} leaves a=1.
     */
    public void registerSuperPropertiesOnce(Map<String, String> properties) {
        synchronized (mSuperProperties) {
            if (properties != null) {
                String key;
                String val;
                Iterator<String> idx = properties.keySet().iterator();
                while (idx.hasNext()) {
                    key = idx.next();
                    if (key == null) {
                        key = "null";
                    }
                    if (mSuperProperties.containsKey(key)) {
                        continue;
                    }
                    val = properties.get(key);
                    if(val == null){
                        val = "null";
                    }
                    mSuperProperties.put(key, val);
                }

                String json = JsonFormatter.formatSuperProperties(mSuperProperties);
                DADatabase database = DADatabase.getDatabase(context);
                database.setSuperProperties(json);
                LogUtil.d(TAG, "SuperProperties are registered Once: " + json);
            }
        }
    }

    /**
     * Writes to the database only when the key was present, so removing an absent key has no
     * effect.
     */
    public void unregisterSuperProperty(String key) {
        synchronized (mSuperProperties) {
            if (mSuperProperties.containsKey(key)) {
                mSuperProperties.remove(key);
                String json = JsonFormatter.formatSuperProperties(mSuperProperties);
                DADatabase database = DADatabase.getDatabase(context);
                database.setSuperProperties(json);
                LogUtil.d(TAG, String.format("%s in SuperProperties is unregistered: %s ", key, json));
            }
        }
    }
    /**
     * Sent as an "ie" event, so the order map goes out without super properties.
     */
    public void trackOrder(Map<String, String> map){
        trackEvent("ie", "da_orderPay", 0, .0, .0, "", "", map, false);
    }
    /**
     * Persists "{}" so init reloads an empty map.
     */
    public void clearSuperProperties() {
        synchronized (mSuperProperties) {
            mSuperProperties.clear();
            DADatabase database = DADatabase.getDatabase(context);
            database.setSuperProperties("{}");
            LogUtil.d(TAG, "SuperProperties are cleared: {}");
        }
    }

    /**
     * The whole profile object is serialized into one attribute, $userProfile, of a
     * da_user_profile event.
     */
    private void trackUserProfile(JSONObject jsonObject) throws JSONException {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("$userProfile", jsonObject.toString());
        trackEvent("ie", "da_user_profile", 0, .0, .0, "", "", properties, false);
    }

    /**
     * $type is put after the caller's entries are copied, so it overrides any "$type" key in the
     * map.
     */
    void setProfile(Map<String, String> properties, String profileKey) throws JSONException {
        JSONObject jsonObject = new JSONObject(properties);
        jsonObject.put("$type", profileKey);
        trackUserProfile(jsonObject);
    }

    void setProfile(String key, String value, String profileKey) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", profileKey);
        jsonObject.put(key, value);
        trackUserProfile(jsonObject);
    }

    /**
     * The key is sent with an empty value under the profile_unset type.
     */
    void unsetProfile(String key) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", "profile_unset");
        jsonObject.put(key, "");
        trackUserProfile(jsonObject);
    }

    void deleteProfile() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", "profile_delete");
        trackUserProfile(jsonObject);
    }

    /**
     * Refused calls are counted for checkUploadFailTimes; Wi-Fi-only mode without Wi-Fi, or no
     * events waiting to be marked, end it quietly. Preparation is one transaction: raise the
     * upload number, save a header record and mark pending events under its id. Commit happens
     * only if both succeed, otherwise the flag is cleared and endTransaction in finally closes the
     * transaction without commit.
     */
    void upload() {
        LogUtil.d(TAG, "Begin to upload");

        if (isUploading()) {
            ++mUploadRequestFailTimes;
            LogUtil.d(TAG, "Uploading is already in progress, abort");
            return;
        }

        if (sendOnWifi && !DeviceInfo.getNetworkType(context).equals("wifi")) {
            LogUtil.d(TAG, "Cancel uploading because wifi is not on, abort");
            return;
        }

        DADatabase database = DADatabase.getDatabase(context);

        if (database.unmarkEventCount() <= 0) {
            LogUtil.d(TAG, "No marked for uploading events exists, abort");
            return;
        }

        database.beginTransaction();
        try {
            setUploadingOn(true);
            boolean isPrepared = true;

            long uploadNumber = database.incrementUploadNumberByOneAsNewUploadNumber();
            LogUtil.d(TAG, "Upload number is increased to " + Long.toString(uploadNumber));

            long persistedTime = database.getPersistedTimestamp();
            String jsonStringMetrics = JsonFormatter.formatHeader(uploadNumber, persistedTime, System.currentTimeMillis() / 1000, this.appKey, this.appVersion, this.appChannel, this.customId, context);
            long metricsId = database.saveMetricsWithJsonString(jsonStringMetrics, uploadNumber);
            if (metricsId == -1) {
                LogUtil.d(TAG, "Failed to save metrics to db");
                isPrepared = false;
            }
            LogUtil.d(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));

            if (isPrepared) {
                isPrepared = database.markEventsForUpload(metricsId);
                LogUtil.d(TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            if (isPrepared) {
                database.commitTransaction();
            } else {
                LogUtil.d(TAG, "Failed to prepare uploading, rollback");
                setUploadingOn(false);
                return;
            }
        } finally {
            database.endTransaction();
        }

        // The payload is read after the transaction ends. isUploading stays true after a
        // successful handoff until an upload result message clears it.
        String jsonStringForUploading = database.jsonStringForUploading();
        LogUtil.d(TAG, "Generate json string for uploading:\n" + jsonStringForUploading);

        // what = 0: event upload
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(0, new Pair<>(jsonStringForUploading, "https://hubble.netease.com/track/m/receiver")))) {
            LogUtil.d(TAG, "Finish preparing, launch real uploading ...");
        } else {
            LogUtil.d(TAG, "Failed to launch real uploading, abort");
            setUploadingOn(false);
        }
    }

    boolean isUploading() {
        return isUploading;
    }

    /**
     * Hands the event to the upload thread without storing it, so a send failure loses the debug
     * copy.
     */
    private void sendRemoteDebugEvent(String eventJsonString) {
        // what = 2: remote debug event
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(2, eventJsonString))) {
            LogUtil.d(TAG, "Sending Remote Debug Event ...");
        } else {
            LogUtil.d(TAG, "Failed to start sending Remote Debug Event");
        }
    }

    /**
     * Used only by dispatchData's experiment route; the event is not stored in the database.
     */
    private void sendAbExperimentDebugEvent(String eventJsonString) {
        // what = 4: ab experiment debug event
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(4, eventJsonString))) {
            LogUtil.d(TAG, "Sending ab Remote Debug Event ...");
        } else {
            LogUtil.d(TAG, "Failed to start sending ab Remote Debug Event");
        }
    }
}
