/*
 * Static key-value store over one SharedPreferences file opened in private, multi-process mode.
 * init must run before any other call, because getPrefs reads appContext. Typed get and put
 * helpers wrap named keys; some keys are prefixes joined with a session id, worksheet id or URL,
 * so each entity gets its own entry. Single writes go through PrefsUtils, while
 * commitNotificationGuide, commitPrivacyAuth and clearLoginData put several values in one editor
 * and return the commit result. reset and clearLoginData both clear login state; clearLoginData
 * also drops privacy consent, the secondary account, the token and the login code.
 */
package app.session2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.BaseApplication;

import prefs.PrefsUtils;

import java.util.UUID;

/**
 * 配置仓库
 */
public class PrefsStore {
    /**
     * Name of the one preferences file that every accessor in this class reads and writes.
     */
    private static final String FILE_NAME = "Unicorn.Desk";

    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String VERSION = "VERSION";
    private static final String VERSION_NAME = "VERSION_NAME";
    /**
     * Prefix key: the session id is appended directly, so the draft for session "42" is stored
     * under "YSF_DRAFT/42".
     */
    private static final String YSF_DRAFT = "YSF_DRAFT/";
    private static final String INPUT_MODE = "INPUT_MODE";
    private static final String DID = "did";
    private static final String YSF_CHK_UPDATE_TIME = "YSF_CHK_UPDATE_TIME";
    private static final String YSF_EAR_PHONE_MODE = "YSF_EAR_PHONE_MODE";
    private static final String KEY_READ_SWITCH_OPEN = "KEY_READ_SWITCH_OPEN";
    /**
     * Prefix key with no separator: the URL is appended directly, giving one entry per URL.
     */
    private static final String KEY_FREE_AND_CORP_PERMISSION_ENTRY = "KEY_FREE_AND_CORP_PERMISSION_ENTRY";
    private static final String YSF_LAST_STATUS = "YSF_LAST_STATUS";
    private static final String KEY_LAST_STATUS_INDEX = "KEY_LAST_STATUS_INDEX";
    private static final String YSF_STAFF = "YSF_STAFF";
    /**
     * Primary account read by getAccount and written by setAccount; KEY_ACCOUNT_UNICORN below
     * holds the secondary one.
     */
    private static final String KEY_ACCOUNT_NIM = "account0";
    private static final String KEY_ACCOUNT_UNICORN = "account1";
    private static final String EVALUATOR_IS_OPEN = "EVALUATOR_IS_OPEN/";
    private static final String SESSION_EVALUATOR_TYPE = "SESSION_EVALUATOR_TYPE/";
    private static final String YSF_KEYBOARD_HEIGHT = "YSF_KEYBOARD_HEIGHT";
    private static final String KEY_PRIVACY_AUTHED = "KEY_PRIVACY_AUTHED";
    private static final String KEY_PRIVACY_AUTHED_AT = "KEY_PRIVACY_AUTHED_AT";
    private static final String KEY_PRIVACY_POLICY_VERSION = "KEY_PRIVACY_POLICY_VERSION";
    private static final String KEY_LOGIN_CODE = "KEY_LOGIN_CODE";
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_IFRAME_DATA = "KEY_IFRAME_DATA";
    /**
     * Prefix key: worksheet "w1" and key "k" are stored under this prefix followed by "w1/k".
     */
    private static final String KEY_IFRAME_PAGE_ORDER = "KEY_IFRAME_PAGE_ORDER";
    private static final String KEY_NOTIFICATION_PERMISSION_GUIDE_SHOWN = "KEY_NOTIFICATION_PERMISSION_GUIDE_SHOWN";
    private static final String KEY_NOTIFICATION_PERMISSION_GUIDE_CONFIRMED = "KEY_NOTIFICATION_PERMISSION_GUIDE_CONFIRMED";
    private static final String KEY_VIDEO_LIVE_WALL_SWITCH = "KEY_VIDEO_LIVE_WALL_SWITCH";

    private static final String KEY_WORKSHEET_THIRD_SYSTEM_HOME_URL = "KEY_WORKSHEET_THIRD_SYSTEM_HOME_URL";

    private static final String KEY_COMMON_PHRASES_TAB = "KEY_COMMON_PHRASES_TAB";
// 是否允许读取
    private static final String READ_PERMISSION = "READ_PERMISSION";
    private static final String KEY_DRAG_CONTROL_LOCATION = "KEY_DRAG_CONTROL_LOCATION";

    /**
     * Set only by init; while it is null, getPrefs throws NullPointerException, so every accessor
     * fails.
     */
    private static Context appContext;

    /**
     * Returns null when the key was never stored or has been removed; all string getters in this
     * class go through here.
     */
    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    public static String getTokenValue() {
        return getString(KEY_TOKEN);
    }

    public static String getSecondaryAccount() {
        return getString(KEY_ACCOUNT_UNICORN);
    }

    public static boolean isLiveWallpaperEnabled() {
        return getBooleanPref(KEY_VIDEO_LIVE_WALL_SWITCH, false);
    }

    public static String getWorksheetHomeUrl() {
        return getString(KEY_WORKSHEET_THIRD_SYSTEM_HOME_URL);
    }


    /**
     * Must run once before any read or write; it takes the context from the BaseApplication
     * instance.
     */
    public static void init() {
        appContext = BaseApplication.getInstance();
    }

    public static boolean isEarPhoneMode() {
        return getBooleanPref(YSF_EAR_PHONE_MODE, false);
    }

    public static boolean isNotificationGuideConfirmed() {
        return getBooleanPref(KEY_NOTIFICATION_PERMISSION_GUIDE_CONFIRMED, false);
    }

    public static boolean isNotificationGuideShown() {
        return getBooleanPref(KEY_NOTIFICATION_PERMISSION_GUIDE_SHOWN, false);
    }

    public static boolean isPrivacyAuthed() {
        return getBooleanPref(KEY_PRIVACY_AUTHED, false);
    }

    public static void setAutoLogin(boolean auto) {
        putBooleanPref(AUTO_LOGIN, auto);
    }

    /**
     * PrefsUtils decides how the write is persisted; the commit methods below use the editor
     * directly and report success.
     */
    public static void putBooleanPref(String key, boolean value) {
        PrefsUtils.putBoolean(getPrefs(), key, value);
    }

    public static void setChkUpdateTime(long time){
        putLongPref(YSF_CHK_UPDATE_TIME, time);
    }

    public static void setCommonPhrasesTab(int level) {
        putIntPref(KEY_COMMON_PHRASES_TAB, level);
    }

    public static void setDid(String did){
        putStringPref(DID, did);
    }

    /**
     * A null sessionId is still concatenated, giving the key "YSF_DRAFT/null"; getDraft builds the
     * same key, so the pair stays consistent.
     */
    public static void setDraft(String sessionId, String draft){
        putStringPref(YSF_DRAFT + sessionId, draft);
    }

    public static void setDragControlLocation(String locationStr) {
        putStringPref(KEY_DRAG_CONTROL_LOCATION, locationStr);
    }

    /**
     * The parameters come key first, but the stored key puts worksheetId first; getIframePageOrder
     * builds the identical string from the same two values.
     */
    public static void setIframePageOrder(String key, String worksheetId, String value) {
        putStringPref(KEY_IFRAME_PAGE_ORDER + worksheetId + "/" + key, value);
    }

    public static void setInputMode(int inputMode){
        putIntPref(INPUT_MODE, inputMode);
    }

    private static void putIntPref(String key, int value) {
        PrefsUtils.putInt(getPrefs(), key, value);
    }


    public static void setLastStatus(int status){
        putIntPref(YSF_LAST_STATUS, status);
    }

    public static void setLastStatusIndex(int status){
        putIntPref(KEY_LAST_STATUS_INDEX, status);
    }

    public static void setLoginCode(String code) {
        putStringPref(KEY_LOGIN_CODE, code);
    }

    private static void putLongPref(String key, long value) {
        PrefsUtils.putLong(getPrefs(), key, value);
    }

    public static void setAccount(String account) {
        putStringPref(KEY_ACCOUNT_NIM, account);
    }

    /**
     * Writes shown=true and the confirmed flag in one editor, committed synchronously, so both
     * values change together. Afterwards isNotificationGuideShown returns true whatever confirmed
     * was. The boolean result is whether the commit succeeded.
     */
    public static boolean commitNotificationGuide(boolean confirmed) {
        return getPrefs().edit()
                .putBoolean(KEY_NOTIFICATION_PERMISSION_GUIDE_SHOWN, true)
                .putBoolean(KEY_NOTIFICATION_PERMISSION_GUIDE_CONFIRMED, confirmed)
                .commit();
    }

    /**
     * Clears login state through the single-value setters. The worksheet URL is set to "" rather
     * than removed, so getWorksheetHomeUrl then returns "" instead of null. Token, login code,
     * secondary account and privacy consent are left as they were; clearLoginData clears those.
     */
    public static void reset() {
        setAutoLogin(false);
        setAccount(null);
        setStaff(null);
        setLastStatus(0);
        setLastStatusIndex(0);
        setAccount(null);
        setWorksheetHomeUrl("");
    }

    /**
     * Records consent, policy version and timestamp in one commit, so they are written together.
     * Returns false if writing to disk fails.
     */
    public static boolean commitPrivacyAuth(int privacyVer, long privacyAt) {
        return getPrefs().edit()
                .putBoolean(KEY_PRIVACY_AUTHED, true)
                .putInt(KEY_PRIVACY_POLICY_VERSION, privacyVer)
                .putLong(KEY_PRIVACY_AUTHED_AT, privacyAt)
                .commit();
    }

    /**
     * Logout in one synchronous commit. Removed keys read back as their getter defaults: null for
     * strings, false for the privacy flag, 0 for the timestamp. Auto login and both status values
     * are written explicitly as false and 0, which read the same as their defaults.
     */
    public static boolean clearLoginData() {
        return getPrefs().edit()
                .remove(KEY_PRIVACY_AUTHED)
                .remove(KEY_PRIVACY_POLICY_VERSION)
                .remove(KEY_PRIVACY_AUTHED_AT)
                .putBoolean(AUTO_LOGIN, false)
                .remove(KEY_ACCOUNT_NIM)
                .remove(KEY_ACCOUNT_UNICORN)
                .remove(YSF_STAFF)
                .remove(KEY_TOKEN)
                .remove(KEY_LOGIN_CODE)
                .putInt(YSF_LAST_STATUS, 0)
                .putInt(KEY_LAST_STATUS_INDEX, 0)
                .remove(KEY_WORKSHEET_THIRD_SYSTEM_HOME_URL)
                .commit();
    }

    public static void setStaff(String json){
        putStringPref(YSF_STAFF, json);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static boolean getBooleanPref(String key, boolean defaultValue){
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void putStringPref(String key, String value) {
        PrefsUtils.putString(getPrefs(), key, value);
    }

    public static int getCommonPhrasesTab() {
        return getIntPref(KEY_COMMON_PHRASES_TAB, 0);
    }

    public static void setToken(String token) {
        putStringPref(KEY_TOKEN, token);
    }

// 获得did
    public static String getOrCreateDid(){
        // If no id is stored, or the stored one is empty, creates a random UUID with its four
        // hyphens removed, leaving 32 hex characters, and saves it. Later calls return that same
        // value.
        String did = getString(DID);
        if(TextUtils.isEmpty(did)){
            did = UUID.randomUUID().toString().replace("-", "");
            setDid(did);
        }
        return did;
    }


    public static void setSecondaryAccount(String account) {
        putStringPref(KEY_ACCOUNT_UNICORN, account);
    }

    public static String getDraft(String sessionId){
        return getString(YSF_DRAFT + sessionId);
    }



    public static void setVersionCode(int versionCode){
        putIntPref(VERSION, versionCode);
    }

    public static void setVersionName(String versionName){
        putStringPref(VERSION_NAME, versionName);
    }

    public static String getDragControlLocation() {
        return getString(KEY_DRAG_CONTROL_LOCATION);
    }

    /**
     * The URL is appended to the prefix with no separator, matching setFreeAndCorpPermissionEntry.
     */
    public static String getFreeAndCorpPermissionEntry(String url) {
        return getString(KEY_FREE_AND_CORP_PERMISSION_ENTRY + url);
    }

    public static void setLiveWallpaperEnabled(boolean enabled) {
        putBooleanPref(KEY_VIDEO_LIVE_WALL_SWITCH, enabled);
    }

    public static String getIframeData(String worksheetId) {
        return getString(KEY_IFRAME_DATA + worksheetId);
    }

    public static void setWorksheetHomeUrl(String worksheetHomeUrl) {
        putStringPref(KEY_WORKSHEET_THIRD_SYSTEM_HOME_URL, worksheetHomeUrl);
    }

    public static String getIframePageOrder(String key, String worksheetId) {
        return  getString(KEY_IFRAME_PAGE_ORDER + worksheetId + "/" + key);
    }

    public static void setEarPhoneMode(boolean earPhoneMode) {
        putBooleanPref(YSF_EAR_PHONE_MODE, earPhoneMode);
    }


   /**
    * Returns 0 when no input mode has been saved.
    */
   public static int getInputMode(){
       return getIntPref(INPUT_MODE, 0);
   }

    public static void setFreeAndCorpPermissionEntry(String url, String str) {
        putStringPref(KEY_FREE_AND_CORP_PERMISSION_ENTRY + url, str);
    }

    private static int getIntPref(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void setIframeData(String worksheetId, String data) {
        putStringPref(KEY_IFRAME_DATA + worksheetId, data);
    }

    public static boolean isReadPermission(){
        return getBooleanPref(READ_PERMISSION, false);
    }

    public static void setReadPermission(boolean permission){
        putBooleanPref(READ_PERMISSION, permission);
    }

    public static String getVersionName(){
        return getString(VERSION_NAME);
    }


    public static void setKeyboardHeight(int height){
        putIntPref(YSF_KEYBOARD_HEIGHT, height);
    }


    /**
     * The caller supplies the fallback used until setKeyboardHeight has stored a value.
     */
    public static int getKeyboardHeight(int defaultHeight) {
        return PrefsStore.getIntPref(PrefsStore.YSF_KEYBOARD_HEIGHT, defaultHeight);
    }

    /*
    * 设置已读开关否
    * */
    public static void setReadSwitchOpen(boolean open) {
        putBooleanPref(KEY_READ_SWITCH_OPEN, open);
    }


      public static int getLastStatus(){
        return getIntPref(YSF_LAST_STATUS, 0);
    }


    /**
     * A null sessionId produces the key "EVALUATOR_IS_OPEN/null". A boxed Long and a primitive
     * long of the same number produce the same key text, so setters and getters that use different
     * types still match.
     */
    public static void setEvaluatorOpen(Long sessionId, String evaluatorText) {
        putStringPref(EVALUATOR_IS_OPEN + sessionId, evaluatorText);
    }

    public static int getLastStatusIndex(){
        return getIntPref(KEY_LAST_STATUS_INDEX, 0);
    }

    public static void setSessionEvaluatorType(long sessionId, int sessionEvaluatorType) {
        putIntPref(SESSION_EVALUATOR_TYPE + sessionId, sessionEvaluatorType);
    }


    public static String getLoginCode() {
        return getString(KEY_LOGIN_CODE);
    }

    private static long getLongPref(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static String getAccount(){
        return getString(KEY_ACCOUNT_NIM);
    }



    /**
     * Fetches the preferences on every call. MODE_MULTI_PROCESS asks the platform to reload the
     * file if another process changed it.
     */
    private static SharedPreferences getPrefs() {
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns 0 when consent was never recorded or was removed by clearLoginData.
     */
    public static long getPrivacyAuthedAt() {
        return getLongPref(KEY_PRIVACY_AUTHED_AT, 0);
    }

    public static boolean isReadSwitchOpen() {
        return getBooleanPref(KEY_READ_SWITCH_OPEN, false);
    }

    public static String getEvaluatorOpen(Long sessionId) {
        return getString(EVALUATOR_IS_OPEN + sessionId);
    }

    /**
     * Returns 0 when no evaluator type is stored for this session.
     */
    public static int getSessionEvaluatorType(Long sessionId) {
        return getIntPref(SESSION_EVALUATOR_TYPE + sessionId, 0);
    }

    public static String getStaff() {
        return getString(YSF_STAFF);
    }

    /**
     * Names other screens use: the login token, a raw string value, and the read-receipt
     * switches.
     */
    public static String getToken() {
        return getTokenValue();
    }

    /**
     * Reads the same KEY_TOKEN value as getToken, not the account written by setAccount.
     */
    public static String getAccountId() {
        return getTokenValue();
    }

    public static String getStringPref(String key) {
        return getString(key);
    }

    /**
     * Reads KEY_READ_SWITCH_OPEN; isReadStatusShown below reads READ_PERMISSION instead.
     */
    public static boolean isReadReceiptOn() {
        return isReadSwitchOpen();
    }

    public static boolean isReadStatusShown() {
        return isReadPermission();
    }
}
