/*
 * Stores per-account sync time tags, the system-message unread count and the last client IP in a
 * SharedPreferences file whose name joins the app key and account taken from SDKCache, so each
 * account keeps its own values. Numbers all pass through saveLong and getLong, which read 0 when
 * nothing is stored, while strings read null. The roaming, friend-list and black/mute savers write
 * only when the new tag is larger than the stored one, so those tags never move backward, whereas
 * the team and unread-count savers overwrite.
 */
package com.qiyukf.desk.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.desk.nimlib.SDKCache;

public class UserPreferences {

    /**
     * ROAMING 相关
     */

    private static final String KEY_TINFO_TIMETAG = "k_tinfo_tt";
    private static final String KEY_TMEMBER_TIMETAG = "k_tmember_tt_";

    public static void saveTInfoTimetag(long timetag) {
        saveLong(KEY_TINFO_TIMETAG, timetag);
    }

    public static long getTInfoTimetag() {
        return getLong(KEY_TINFO_TIMETAG);
    }

    /**
     * Each team gets its own key: tid "123" is stored under "k_tmember_tt_123".
     */
    public static void saveTMemberTimetag(String tid, long timetag) {
        saveLong(KEY_TMEMBER_TIMETAG + tid, timetag);
    }

    public static long getTMemberTimetag(String tid) {
        return getLong(KEY_TMEMBER_TIMETAG + tid);
    }

    /**
     * 系统消息
     */
    private static final String KEY_SYS_MSG_UNREAD = "k_sys_msg_unread_c";

    public static void saveSysMsgUnreadCount(int unreadCount) {
        saveLong(KEY_SYS_MSG_UNREAD, unreadCount);
    }

    public static int getSysMsgUnreadCount() {
        // The count is stored widened to long, so narrowing it back returns the same int that was
        // saved.
        return (int) getLong(KEY_SYS_MSG_UNREAD);
    }

    /**
     * 会话与消息漫游
     */
    private static final String KEY_ROAMING_MSG = "k_roaming_msg";

    public static long getRoamingMsgTimeTag() {
        return getLong(KEY_ROAMING_MSG);
    }

    public static void saveRoamingMsgTimeTag(long timeTag) {
        // With nothing stored the current value reads 0, so any positive tag is saved; with 500
        // stored, a call with 400 or 500 leaves it unchanged.
        if (timeTag > getRoamingMsgTimeTag()) {
            saveLong(KEY_ROAMING_MSG, timeTag);
        }
    }

    /**
     * 好友关系网路漫游
     */
    private static final String KEY_FRIEND_LIST = "k_friend_list";

    public static long getFriendListTimeTag() {
        return getLong(KEY_FRIEND_LIST);
    }

    public static void saveFriendListTimeTag(long timeTag) {
        if (timeTag > getFriendListTimeTag()) {
            saveLong(KEY_FRIEND_LIST, timeTag);
        }
    }

    /**
     * 黑名单
     */
    private static final String KEY_BLACK_AND_MUTE = "k_black_mute";

    public static long getBlackAndMuteTimeTag() {
        return getLong(KEY_BLACK_AND_MUTE);
    }

    public static void saveBlackAndMuteTimeTag(long timeTag) {
        if (timeTag > getBlackAndMuteTimeTag()) {
            saveLong(KEY_BLACK_AND_MUTE, timeTag);
        }
    }

    /**
     * 同步信息
     */
    private static final String KEY_CLIENT_IP = "k_client_ip";

    public static String getClientIp() {
        return getString(KEY_CLIENT_IP);
    }

    public static void saveClientIp(String ip) {
        saveString(KEY_CLIENT_IP, ip);
    }

    /**
     * 数据读写
     */

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }

    private static String getString(String key) {
        return getSp().getString(key, null);
    }

    private static void saveLong(String key, long timetag) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putLong(key, timetag);
        editor.apply();
    }

    private static long getLong(String key) {
        return getSp().getLong(key, 0L);
    }

    static SharedPreferences getSp() {
        // The file is looked up on every access, so a change of account or app key in SDKCache
        // switches later reads and writes to a different file.
        return SDKCache.getContext().getSharedPreferences("NIMSDK_Config_" + SDKCache.getAppKey() + "_" + SDKCache.getAccount(), Context.MODE_MULTI_PROCESS);
    }
}
