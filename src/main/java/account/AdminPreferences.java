/*
 * Keeps per-account desk settings in a SharedPreferences file chosen by init, behind static typed
 * getters and setters. Every accessor goes through the static prefs field, so init must run before
 * any of them, or they throw NullPointerException. Setters write with apply(), which updates the
 * in-memory values at once and saves to disk in the background. Several public methods are aliases
 * that share a stored key with another method, so writing through one name changes what the other
 * returns.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AdminPreferences {
    /**
     * Set only by init, and replaced when init is called again with another account.
     */
    private static SharedPreferences prefs;

    private static boolean getBooleanPref(String str, boolean z) {
        return prefs.getBoolean(str, z);
    }

    private static int getIntPref(String str, int i) {
        return prefs.getInt(str, i);
    }

    private static long getLongPref(String str, long j) {
        return prefs.getLong(str, j);
    }

    public static void init(Context context, String account, String password) {
        // The file name embeds both account and password, so each distinct pair gets its own
        // private file (mode 0). A new pair starts with every setting at its default.
        prefs = context.getApplicationContext().getSharedPreferences(String.format("Unicorn.Admin#%1$s#%2$s", new Object[]{account, password}), 0);
    }

    public static boolean isAdminSwitchPrompt() {
        return getBooleanPref("KEY_ADMIN_SWITCH_PROMPT", false);
    }

    public static boolean isCallWeb() {
        return getBooleanPref("KEY_CALL_WEB", false);
    }

    public static boolean isClearDialPad() {
        return getBooleanPref("KEY_CLEAR_DIAL_PAD", false);
    }

    public static boolean isCalendarCustomizeType() {
        return getBooleanPref("KEY_CALENDAR_CUSTOMIZE_TYPE", false);
    }

    public static boolean isFirstEnterManager() {
        // Defaults to true, so an account that has never stored this key reads as a first entry.
        return getBooleanPref("KEY_FIRST_ENTER_MANAGER", true);
    }

    public static boolean isItemVisible(String str) {
        // The key is built from the caller's string, so each distinct name has its own entry,
        // which reads as hidden until stored.
        return getBooleanPref("KEY_ITEM_VISIBLE_" + str, false);
    }

    /**
     * Tells a stored false apart from no entry at all, which isItemVisible cannot do because both
     * cases read false there.
     */
    public static boolean hasItemVisible(String str) {
        return prefs.contains("KEY_ITEM_VISIBLE_" + str);
    }

    public static boolean isKnowledgeSwitch() {
        return getBooleanPref("KEY_KNOWLEDGE_SWITCH", true);
    }

    public static boolean isQuickReplySwitch() {
        return getBooleanPref("KEY_QUICK_REPLY_SWITCH", true);
    }

    public static boolean isUsualTermSwitch() {
        return getBooleanPref("KEY_USUAL_TERM_SWITCH", true);
    }

    public static void setAdminSwitchPrompt(boolean z) {
        putBooleanPref("KEY_ADMIN_SWITCH_PROMPT", z);
    }

    public static void setCallWebEnabled(boolean z) {
        putBooleanPref("KEY_CALL_WEB", z);
    }

    public static void setClearDialPadEnabled(boolean z) {
        putBooleanPref("KEY_CLEAR_DIAL_PAD", z);
    }

    public static void setFirstEnterManager(boolean z) {
        putBooleanPref("KEY_FIRST_ENTER_MANAGER", z);
    }

    public static void setItemVisible(String str, boolean z) {
        putBooleanPref("KEY_ITEM_VISIBLE_" + str, z);
    }

    private static void putBooleanPref(String str, boolean z) {
        prefs.edit().putBoolean(str, z).apply();
    }

    /**
     * The caller supplies the default, which is returned when no day count has been stored or
     * after clearCalendarSettings.
     */
    public static int getCalendarDays(int i) {
        return getIntPref("KEY_CALENDAR_DAYS", i);
    }

    /**
     * Returns 0 when nothing is set or after a null was stored, so 0 stands for no chosen day.
     * Otherwise the value is epoch milliseconds from Calendar.getTimeInMillis.
     */
    public static long getCalendarEndDay() {
        return getLongPref("KEY_CALENDAR_END_DAY", 0);
    }

    public static long getCalendarStartDay() {
        return getLongPref("KEY_CALENDAR_START_DAY", 0);
    }

    public static void setCalendarDays(int i) {
        putIntPref("KEY_CALENDAR_DAYS", i);
    }

    public static void setCalendarEndDay(Calendar calendar) {
        // A null calendar is stored as 0, matching the getter's default.
        putLongPref("KEY_CALENDAR_END_DAY", calendar == null ? 0 : calendar.getTimeInMillis());
    }

    public static void setCalendarStartDay(Calendar calendar) {
        putLongPref("KEY_CALENDAR_START_DAY", calendar == null ? 0 : calendar.getTimeInMillis());
    }

    public static void clearCalendarSettings() {
        // Removes all four calendar keys in one edit, so each calendar getter falls back to its
        // default afterward.
        prefs.edit().remove("KEY_CALENDAR_CUSTOMIZE_TYPE").remove("KEY_CALENDAR_DAYS").remove("KEY_CALENDAR_START_DAY").remove("KEY_CALENDAR_END_DAY").apply();
    }

    public static void setCalendarCustomizeType(boolean z) {
        putBooleanPref("KEY_CALENDAR_CUSTOMIZE_TYPE", z);
    }

    private static void putIntPref(String str, int i) {
        prefs.edit().putInt(str, i).apply();
    }

    public static void setKnowledgeSwitch(boolean z) {
        putBooleanPref("KEY_KNOWLEDGE_SWITCH", z);
    }

    private static void putLongPref(String str, long j) {
        prefs.edit().putLong(str, j).apply();
    }

    public static void setQuickReplySwitch(boolean z) {
        putBooleanPref("KEY_QUICK_REPLY_SWITCH", z);
    }

    public static void setUsualTermSwitch(boolean z) {
        putBooleanPref("KEY_USUAL_TERM_SWITCH", z);
    }

    /**
     * The input bar's common phrases (usual terms) and knowledge-base entries.
     */
    public static boolean isCommonPhrasesSwitch() {
        return isUsualTermSwitch();
    }

    /**
     * Shares KEY_KNOWLEDGE_SWITCH with isKnowledgeSwitch and setKnowledgeSwitch, and defaults to
     * on.
     */
    public static boolean isKnowledgeBaseSwitch() {
        return isKnowledgeSwitch();
    }

    /**
     * The settings screen's switches. Shortcut is the quick-reply (快捷回复) switch; sound,
     * vibration and notification default to on, hiding to off. Auto-enter is the first-desk
     * choice that DeskActivity reads (isFirstEnterManager), on until it is switched off.
     */
    public static boolean isShortcutEnabled() {
        return isQuickReplySwitch();
    }

    public static void setShortcutEnabled(boolean z) {
        setQuickReplySwitch(z);
    }

    public static boolean isSoundEnabled() {
        return getBooleanPref("KEY_SOUND_ENABLED", true);
    }

    public static void setSoundEnabled(boolean z) {
        putBooleanPref("KEY_SOUND_ENABLED", z);
    }

    public static boolean isVibrateEnabled() {
        return getBooleanPref("KEY_VIBRATE_ENABLED", true);
    }

    public static void setVibrateEnabled(boolean z) {
        putBooleanPref("KEY_VIBRATE_ENABLED", z);
    }

    public static boolean isNotifyEnabled() {
        return getBooleanPref("KEY_NOTIFY_ENABLED", true);
    }

    public static void setNotifyEnabled(boolean z) {
        putBooleanPref("KEY_NOTIFY_ENABLED", z);
    }

    public static boolean isHideEnabled() {
        return getBooleanPref("KEY_HIDE_ENABLED", false);
    }

    public static void setHideEnabled(boolean z) {
        putBooleanPref("KEY_HIDE_ENABLED", z);
    }

    public static boolean isAutoEnterEnabled() {
        return isFirstEnterManager();
    }

    public static void setAutoEnterEnabled(boolean z) {
        setFirstEnterManager(z);
    }
}
