/*
 * Stores and reads chat messages, the recent-session list and system messages in the account's
 * message database, using the tables msghistory, lstmsg and system_msg. Every method is static and
 * reaches the database through database(), so all calls go to whatever MsgDatabase NimDatabases
 * hands back at that moment. Writes use either ContentValues built by toValues or SQL text built
 * here, with escapeQuotes wrapped around string values; reads run raw SQL and map cursor columns
 * by position, so each select list must stay in step with the method that reads it.
 * migrateMessages is the only path that opens a second database of its own, copying message rows
 * from one account's file into another account's database.
 */
package com.qiyukf.desk.nimlib.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.database.MsgDatabase;
import com.qiyukf.desk.nimlib.database.NimDatabases;
import com.qiyukf.desk.nimlib.database.common.DatabaseHelper;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgDBHelper {

    /**
     * Twelve msghistory columns copied by migrateMessages; messageid, sessionid, sessiontime,
     * foreignid, visitorid and sort are not in the list, so migrated rows get the target table's
     * values for those columns.
     */
    private static final String MSG_COLUMNS = "uuid,serverid,time,content,msgtype,sessiontype,fromid,"
            + "id,direct,status,status2,attach";
    /**
     * Appended to the recent-list select, so queryRecentContacts returns at most the 100 newest
     * rows.
     */
    private static final String LST_MSG_ORDER_SQL = " order by time desc limit 100";
    /**
     * The order here is the order of the values in saveRecent and of the positional reads in
     * recentFromCursor; change all three together.
     */
    private static final String RECENT_COLUMNS = "uid,fromuid,messageId,msgstatus,unreadnum,"
            + "content,time,sessiontype,tag,msgtype,attach";
    /**
     * messageid comes first because systemMsgFromCursor reads index 0 as the message id and then
     * the other seven columns in this order.
     */
    private static final String SYSTEM_MSG_COLUMNS = "messageid, id, fromid, type, time, status, content, attach";

    /**
     * Save message.
     */
    public static void saveMessage(IMMessageImpl msg) {
        saveMessage(msg, null);
    }

    /**
     * A non-null status replaces the message's own status in the stored row only; the
     * IMMessageImpl object keeps its old status.
     */
    public static void saveMessage(IMMessageImpl msg, MsgStatusEnum status) {
        ContentValues values = toValues(msg);
        if (status != null) {
            //save message with status
            values.put("status", status.getValue());
        }

        // The row id returned by the insert is written back to msg, which is what later
        // updateMessage and status calls use as messageid.
        long messageId = database().insert("msghistory", null, values);
        msg.setMessageId(messageId);
    }

    public static void saveMessages(List<IMMessageImpl> msgList) {
        // All inserts share one transaction, so if any saveMessage throws, endTransaction runs
        // without the success mark and none of the list is kept.
        database().getDatabase().beginTransaction();
        try {
            for (IMMessageImpl msg : msgList) {
                saveMessage(msg);
            }
            database().getDatabase().setTransactionSuccessful();
        } finally {
            database().getDatabase().endTransaction();
        }
    }

    public static void updateMessage(IMMessageImpl msg) {
        updateMessage(msg, null);
    }

    public static void updateMessage(IMMessageImpl msg, MsgStatusEnum status) {
        ContentValues values = toValues(msg);
        // toValues leaves messageid out; adding it here carries the stored id into the replace
        // call.
        values.put("messageid", msg.getMessageId());
        if (status != null) {
            //save message with status
            values.put("status", status.getValue());
        }
        database().replace("msghistory", null, values);
    }

    private static ContentValues toValues(IMMessageImpl msg) {
        // Builds the seventeen msghistory columns shared by insert and replace; the capacity
        // argument only sizes the map at the start.
        ContentValues values = new ContentValues(16);
        values.put("uuid", msg.getUuid());
        values.put("serverid", msg.getServerId());
        values.put("time", msg.getTime());
        values.put("content", msg.getContent());
        values.put("msgtype", msg.getMsgTypeInner());
        values.put("sessiontype", msg.getSessionType().getValue());
        values.put("fromid", msg.getFromAccount());
        values.put("id", msg.getNimId());
        values.put("direct", msg.getDirect().getValue());
        values.put("status", msg.getStatus().getValue());
        values.put("status2", msg.getAttachStatus().getValue());
        values.put("attach", msg.getAttachStr(false));
        // These five columns are written on save but are not in MSG_COLUMNS, so a migration does
        // not carry them across.
        values.put("sessionid", msg.getSessionId());
        values.put("sessiontime", msg.getSessionTime());
        values.put("foreignid", msg.getForeignId());
        values.put("visitorid", msg.getVisitorId());
        values.put("sort", msg.getSortTime());
        return values;
    }

    /**
     * Save the recent.
     */
    public static void saveRecent(RecentContactImpl msg) {
        StringBuilder sb = new StringBuilder();
        // Every value is written as a quoted literal in RECENT_COLUMNS order; the four free-text
        // fields go through escapeQuotes, and insert or replace overwrites a row that clashes on
        // the table's unique key.
        sb.append("insert or replace into lstmsg(").append(RECENT_COLUMNS).append(") values ")
                .append("('").append(msg.getSessionId())
                .append("','").append(DatabaseHelper.escapeQuotes(msg.getFromAccount()))
                .append("','").append(DatabaseHelper.escapeQuotes(msg.getRecentMessageId()))
                .append("','").append(msg.getMsgStatus().getValue())
                .append("','").append(msg.getUnreadCount())
                .append("','").append(DatabaseHelper.escapeQuotes(msg.getContent()))
                .append("','").append(msg.getTime())
                .append("','").append(msg.getSessionType().getValue())
                .append("','").append(msg.getTag())
                .append("','").append(msg.getTypeOfMsg())
                .append("','").append(DatabaseHelper.escapeQuotes(msg.getAttachStr()))
                .append("')");

        database().exeSQL(sb.toString());
    }

    /**
     * Delete and reinsert run in one transaction, so a failure partway leaves the old list in
     * place; each element must be a RecentContactImpl or the cast throws ClassCastException.
     */
    public static void replaceRecentList(List<RecentContact> recentList) {
        database().getDatabase().beginTransaction();
        try {
            String sql = "DELETE FROM lstmsg";
            database().exeSQL(sql);
            for (RecentContact r : recentList) {
                saveRecent((RecentContactImpl) r);
            }
            database().getDatabase().setTransactionSuccessful();
        } finally {
            database().getDatabase().endTransaction();
        }

    }

    /**
     * Only for QUERY_NEW & QUERY_OLD.
     */
    public static ArrayList<IMMessageImpl> queryMessageListEx(IMMessageImpl anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        if (anchor.getMessageId() > 0) {
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(msgHistoryColumnStr())
                .append(" FROM ").append("msghistory").append(" where ");

        // With no foreign id the match is on visitorid alone; otherwise a row matches on either
        // visitorid or foreignid, and the or is bracketed so the sort condition added below
        // applies to both.
        if (TextUtils.isEmpty(anchor.getForeignId())) {
            sb.append("visitorid").append("='").append(anchor.getVisitorId()).append("'");
        } else {
            sb.append("(").append("visitorid").append("='").append(anchor.getVisitorId()).append("'");
            sb.append(" or ").append("foreignid").append("='").append(DatabaseHelper.escapeQuotes(anchor.getForeignId())).append("')");
        }

        // Any direction other than QUERY_NEW is handled as a query for older messages.
        boolean isNew = direction == QueryDirectionEnum.QUERY_NEW;
        long sort = anchor.getSortTime();
        if (isNew) {
            sb.append(" and ").append("sort").append(">").append(sort);
        } else if (anchor.getTime() > 0) {
            sb.append(" and ").append("sort").append("<").append(sort);
        }

        // Newer rows are taken ascending from the anchor and older rows descending, so limit
        // always keeps the rows closest to the anchor. For example, QUERY_NEW with asc false
        // fetches ascending and then reverses below.
        sb.append(" ORDER BY ").append("sort")
                .append(isNew ? " ASC" : " DESC")
                .append(" limit ").append(limit);

        ArrayList<IMMessageImpl> msgList = queryMsgHistories(database(), sb.toString());
        // the query runs in its own order; flip it when the caller asked for the other one
        if (isNew != asc) {
            Collections.reverse(msgList);
        }
        return msgList;
    }

    public static IMMessageImpl queryMessageByUuid(String uuid) {
        String sql = "SELECT " + msgHistoryColumnStr()
                + " FROM msghistory where uuid='" + DatabaseHelper.escapeQuotes(uuid) + "'";
        List<IMMessageImpl> msgList = queryMsgHistories(database(), sql);
        // Returns null both when no row has this uuid and when more than one row does;
        // queryMsgHistories itself never returns null.
        return (msgList == null || msgList.size() != 1) ? null : msgList.get(0);
    }

    public static List<IMMessageImpl> queryAllMessages(int limit) {
        // There is no ORDER BY, so which rows the limit keeps, and their order, is left to SQLite.
        String sql = "SELECT " + msgHistoryColumnStr() + " FROM msghistory limit " + limit;
        return queryMsgHistories(database(), sql);
    }

    public static long queryMessageIdByUuid(String uuid) {
        String sql = "SELECT messageid FROM msghistory where uuid='" + DatabaseHelper.escapeQuotes(uuid) + "'";
        Cursor cursor = database().rawQuery(sql);
        long result = 0;
        // Returns 0 when the cursor is null or no row matches; with several matches only the first
        // row's id is used.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static int queryStatus(String uuid, boolean isAttach) {
        // isAttach picks status2, the attachment status column, rather than the message status;
        // the result is 0 when no row matches.
        String sql = "SELECT " + (isAttach ? "status2" : "status") + " FROM msghistory where uuid='"
                + DatabaseHelper.escapeQuotes(uuid) + "'";
        Cursor cursor = database().rawQuery(sql);
        int result = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static List<IMMessageImpl> searchMessageHistory(String keyword, List<String> from, IMMessage anchor, int limit) {
        String id = anchor.getNimId();
        int sessionType = anchor.getSessionType().getValue();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(msgHistoryColumnStr())
                .append(" FROM ").append("msghistory")
                .append(" where id='").append(DatabaseHelper.escapeQuotes(id)).append("'")
                .append(" and sessiontype='").append(sessionType).append("'");

        // The anchor's time is compared as a quoted value; an anchor time of 0 or less searches
        // the whole conversation.
        if (anchor.getTime() > 0) {
            sb.append(" and time<'").append(anchor.getTime()).append("'");
        }

        // Only text messages are searched, and the bracket opened here holds the sender filter and
        // the keyword match joined by or.
        sb.append(" and msgtype='").append(MsgTypeEnum.text.getValue()).append("' and (");
        if (from != null && from.size() > 0) {
            sb.append("fromid in (");
            for (String uid : from) {
                sb.append("'").append(DatabaseHelper.escapeQuotes(uid)).append("',");
            }
            // Swaps the trailing comma for the closing bracket plus or. For example, from = [a, b]
            // yields fromid in ('a','b') or content like …, so a row matches by sender or by
            // keyword.
            sb.replace(sb.length() - 1, sb.length(), ") or");
        }
        sb.append(" content like ").append(DatabaseHelper.escapeLike(keyword)).append(")")
                .append(" ORDER BY time desc")
                .append(" limit ").append(limit);
        return queryMsgHistories(database(), sb.toString());
    }

    /**
     * The column order must match the seventeen positional reads in queryMsgHistories; sort is
     * written but never read back.
     */
    private static String msgHistoryColumnStr() {
        return "messageid,uuid,serverid,time,content,msgtype,sessiontype,fromid,id,direct,status,status2,attach,"
                + "sessionid,sessiontime,foreignid,visitorid";
    }

    /**
     * A null cursor gives an empty list, so callers always get a list back.
     */
    public static ArrayList<IMMessageImpl> queryMsgHistories(MsgDatabase database, String sql) {
        Cursor cursor = database.rawQuery(sql);
        ArrayList<IMMessageImpl> msgList;
        if (cursor == null) {
            msgList = new ArrayList<>();
        } else {
            msgList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The index restarts at 0 for each row and steps through the columns in
                // msgHistoryColumnStr order.
                int index = 0;
                IMMessageImpl item = new IMMessageImpl();
                item.setMessageId(cursor.getLong(index++));
                item.setUuid(cursor.getString(index++));
                item.setServerId(cursor.getLong(index++));
                item.setTime(cursor.getLong(index++));
                item.setContent(cursor.getString(index++));
                item.setMsgType(cursor.getInt(index++));
                item.setSessionType(SessionTypeEnum.typeOfValue(cursor.getInt(index++)));
                item.setFromAccount(cursor.getString(index++));
                item.setNimId(cursor.getString(index++));
                item.setDirect(MsgDirectionEnum.directionOfValue(cursor.getInt(index++)));
                item.setStatus(MsgStatusEnum.statusOfValue(cursor.getInt(index++)));
                item.setAttachStatus(AttachStatusEnum.statusOfValue(cursor.getInt(index++)));
                item.setAttachStr(cursor.getString(index++));
                item.setSessionId(cursor.getLong(index++));
                item.setSessionTime(cursor.getLong(index++));
                item.setForeignId(cursor.getString(index++));
                item.setVisitorId(cursor.getLong(index++));
                msgList.add(item);
            }
            // The cursor is closed only on the path that received one; nothing is closed if an
            // exception escapes the loop.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return msgList;
    }

    public static RecentContactImpl queryRecentContact(long sessionId, SessionTypeEnum typeEnum) {
        // The two %d placeholders are filled by String.format below with the session id and the
        // session type value.
        String sql = "select " + RECENT_COLUMNS + " from lstmsg"
                + " where uid='%d' and sessiontype='%d'";
        return queryRecentContact(String.format(sql, sessionId, typeEnum.getValue()));
    }

    private static RecentContactImpl queryRecentContact(String sql) {
        Cursor cursor = database().rawQuery(sql);
        RecentContactImpl recent = null;
        // Only the first matching row is used; null comes back when the cursor is null or empty.
        if (cursor != null && cursor.moveToNext()) {
            recent = recentFromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return recent;
    }

    public static List<RecentContact> queryRecentContacts() {
        String sql = "select " + RECENT_COLUMNS + " from lstmsg"
                + LST_MSG_ORDER_SQL;
        return queryRecentContacts(sql);
    }

    private static List<RecentContact> queryRecentContacts(String sql) {
        Cursor cursor = database().rawQuery(sql);
        List<RecentContact> result = new ArrayList<>();
        if (cursor != null) {
            // Rows arrive newest first and capped at 100 because of LST_MSG_ORDER_SQL.
            while (cursor.moveToNext()) {
                RecentContactImpl recent = recentFromCursor(cursor);
                if (recent != null) {
                    result.add(recent);
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private static RecentContactImpl recentFromCursor(Cursor cursor) {
        RecentContactImpl recent = new RecentContactImpl();
        int index = 0;
        // Reads follow RECENT_COLUMNS order: uid becomes the session id and messageId the recent
        // message id.
        try {
            recent.setSessionId(cursor.getLong(index++));
            recent.setFromAccount(cursor.getString(index++));
            recent.setRecentMessageId(cursor.getString(index++));
            recent.setMsgStatus(MsgStatusEnum.statusOfValue(cursor.getInt(index++)));
            recent.setUnreadCount(cursor.getInt(index++));
            recent.setContent(cursor.getString(index++));
            recent.setTime(cursor.getLong(index++));
            recent.setSessionType(SessionTypeEnum.typeOfValue(cursor.getInt(index++)));
            recent.setTag(cursor.getLong(index++));
            recent.setTypeOfMsg(cursor.getInt(index++));
            recent.setAttachStr(cursor.getString(index++));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recent;
    }

    public static void setMessageStatus(long msgId, int status, long localTime, long serverId) {
        // A positive localTime also rewrites time, sort and serverid; otherwise only status
        // changes and serverId is ignored.
        if (localTime > 0) {
            updateMessageStatusAndTime(msgId, status, localTime, serverId);
        } else {
            updateMessageStatus(msgId, status);
        }
    }

    private static void updateMessageStatusAndTime(long msgId, int status, long localTime, long serverId) {
        // The sort value is rebuilt from the stored sessiontime and the new local time with
        // IMMessageImpl.sortTime; a missing row gives sessiontime 0.
        long sessionTime = getSessionTime(msgId);
        long sort = IMMessageImpl.sortTime(sessionTime, localTime);
        String sql = "UPDATE msghistory set " + "status='" + status + "', time='" + localTime + "', sort='" + sort
                + "', serverid='" + serverId + "' where messageid='" + msgId + "'";
        database().exeSQL(sql);
    }

    private static long getSessionTime(long msgId) {
        String sql = "SELECT sessiontime FROM msghistory where messageid='" + msgId + "'";
        Cursor cursor = database().rawQuery(sql);
        long result = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static void updateMessageStatus(IMMessageImpl msg) {
        boolean needUpdate = false;
        StringBuilder sb = new StringBuilder("UPDATE msghistory set");
        // Each non-null part adds one assignment ending in a comma, so the set list grows only
        // with the fields present.
        if (msg.getStatus() != null) {
            sb.append(" status='").append(msg.getStatus().getValue()).append("',");
            needUpdate = true;
        }

        if (msg.getAttachStatus() != null) {
            sb.append(" status2='").append(msg.getAttachStatus().getValue()).append("',");
            needUpdate = true;
        }

        if (msg.getAttachment() != null) {
            sb.append(" attach='").append(DatabaseHelper.escapeQuotes(msg.getAttachment().toJson(false))).append("',");
            needUpdate = true;
        }

        // When none of the three parts is set no SQL runs. For example, status and attach status
        // set but no attachment gives set status='x', status2='y' where uuid=….
        if (needUpdate) {
            // drop the trailing comma
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" where uuid='").append(DatabaseHelper.escapeQuotes(msg.getUuid())).append("'");
            database().exeSQL(sb.toString());
        }
    }

    /**
     * Updates by row id rather than uuid; this is the path setMessageStatus takes when localTime
     * is 0 or less.
     */
    public static void updateMessageStatus(long id, int status) {
        String sql = "UPDATE msghistory set " + "status='" + status + "' where messageid='" + id + "'";
        database().exeSQL(sql);
    }

    /**
     * Writes status2, the attachment status column, for the row with this id.
     */
    public static void updateAttachStatus(long id, int status) {
        String sql = "UPDATE msghistory set status2='" + status
                + "' where messageid='" + id + "'";
        database().exeSQL(sql);
    }

    public static void setRecentStatus(String recentMsgId, int status, long localTime) {
        String sql;
        // A localTime of 0 or less leaves the recent entry's time unchanged and updates only its
        // status.
        if (localTime <= 0) {
            sql = "UPDATE lstmsg"
                    + " set msgstatus='%d' where messageId='%s'";
            sql = String.format(sql, status, DatabaseHelper.escapeQuotes(recentMsgId));
        } else {
            sql = "UPDATE lstmsg"
                    + " set msgstatus='%d',time='%d' where messageId='%s'";
            sql = String.format(sql, status, localTime, DatabaseHelper.escapeQuotes(recentMsgId));
        }
        database().exeSQL(sql);
    }

    public static void setRecentRead(long sessionId, int sessionType) {
        // Resets the unread count of one session, matched by uid and session type.
        String sql = "update lstmsg set unreadnum = 0"
                + " where uid='" + sessionId + "' and sessiontype='" + sessionType + "'";
        database().exeSQL(sql);
    }

    public static void replaceRecent(RecentContact recent) {
        // Only the tag column is written; the entry is matched by its recent message id, not by
        // session.
        String sql = "UPDATE lstmsg set tag='" + recent.getTag()
                + "' where messageId='" + DatabaseHelper.escapeQuotes(recent.getRecentMessageId()) + "'";
        database().exeSQL(sql);
    }

    public static void deleteMessage(IMMessageImpl msg) {
        String sql = "DELETE FROM msghistory where uuid = '" + DatabaseHelper.escapeQuotes(msg.getUuid()) + "'";
        database().exeSQL(sql);
    }

    public static void clearMessage(String id, int sessionType) {
        // Removes every message whose id and session type both match; lstmsg entries stay
        // untouched.
        String sql = "DELETE FROM msghistory where (id='"
                + DatabaseHelper.escapeQuotes(id) + "' and sessiontype='"
                + sessionType + "')";
        database().exeSQL(sql);
    }

    public static void clearAllMessages(boolean clearRecent) {
        String sql = "DELETE FROM msghistory";
        database().exeSQL(sql);

        // The recent list is only emptied when asked; system_msg is never touched here.
        if (clearRecent) {
            sql = "DELETE FROM lstmsg";
            database().exeSQL(sql);
        }
    }

    public static void deleteRecentContact(long sessionId, SessionTypeEnum sessionType) {
        String sql = "DELETE FROM lstmsg where uid = '"
                + sessionId + "' and sessiontype='" + sessionType.getValue() + "'";
        database().exeSQL(sql);
    }

    public static void saveSystemMessage(SystemMessage message) {
        // messageid is not set, so the insert assigns it and the returned row id is copied back
        // into the message.
        ContentValues values = new ContentValues(8);
        values.put("id", message.getTargetId());
        values.put("fromid", message.getFromAccount());
        values.put("type", message.getType().getValue());
        values.put("time", message.getTime());
        values.put("status", message.getStatus().getValue());
        values.put("content", message.getContent());
        values.put("attach", message.getAttach());
        long messageId = database().insert("system_msg", null, values);
        message.setMessageId(messageId);
    }

    public static ArrayList<SystemMessage> querySystemMessages(int offset, int limit) {
        // Pages newest first; for example, offset 20 and limit 20 returns the 21st to 40th newest
        // system messages.
        String sql = "SELECT " + SYSTEM_MSG_COLUMNS + " FROM system_msg"
                + " ORDER BY time desc"
                + " LIMIT " + limit + " OFFSET " + offset;
        Cursor cursor = database().rawQuery(sql);
        ArrayList<SystemMessage> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SystemMessage message = systemMsgFromCursor(cursor);
                result.add(message);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static void setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        String sql = "UPDATE system_msg"
                + " SET status='" + status.getValue() + "'"
                + " WHERE messageid='" + messageId + "'";
        database().exeSQL(sql);
    }

    public static void deleteSystemMessage(long messageId) {
        String sql = "DELETE FROM system_msg"
                + " WHERE messageid='" + messageId + "'";
        database().exeSQL(sql);
    }

    public static void clearSystemMessages() {
        String sql = "DELETE FROM system_msg";
        database().exeSQL(sql);
    }

    public static void migrateMessages(Context context, String oldId, String newId, boolean replace) {
        // 打开目标数据库
        MsgDatabase other = new MsgDatabase(context, SDKCache.getAppKey() + "/" + newId, null);

        // 吧之前的数据附加到新的数据库中
        String sql = "ATTACH DATABASE '" + dbPath(oldId) + "' AS src";
        // The source file path comes from dbPath, so the old account's msg.db must already exist
        // under AppDirs.dataDir.
        other.exeSQL(sql);

        // 导入数据
        sql = "INSERT INTO msghistory("
                + MSG_COLUMNS + ") SELECT " + MSG_COLUMNS
                + " FROM src.msghistory";
        // Target rows get fresh messageid values, so row ids from the old database are not kept.
        other.exeSQL(sql);

        // 取消附加
        sql = "DETACH DATABASE src";
        // The fromid update below runs on the target's own msghistory, so it does not need the
        // attached source.
        other.exeSQL(sql);

        // 替换fromid
        if (replace) {
            // Rows sent by the old account are relabelled to the new one; rows from other senders
            // keep their fromid.
            sql = "UPDATE msghistory"
                    + " SET fromid='" + DatabaseHelper.escapeQuotes(newId)
                    + "' WHERE fromid='" + DatabaseHelper.escapeQuotes(oldId) + "'";
            other.exeSQL(sql);
        }

        // The temporary MsgDatabase is opened only for this copy and is closed once all steps have
        // run.
        other.close();
    }

    private static SystemMessage systemMsgFromCursor(Cursor cursor) {
        int index = 0;
        SystemMessage message = new SystemMessage();
        // Reads SYSTEM_MSG_COLUMNS by position: the id column becomes the target id and fromid the
        // sender.
        message.setMessageId(cursor.getLong(index++));
        message.setTargetId(cursor.getString(index++));
        message.setFromAccount(cursor.getString(index++));
        message.setType(cursor.getInt(index++));
        message.setTime(cursor.getLong(index++));
        message.setStatus(SystemMessageStatus.statusOfValue(cursor.getInt(index++)));
        message.setContent(cursor.getString(index++));
        message.setAttach(cursor.getString(index++));
        return message;
    }

    private static String dbPath(String account) {
        // Builds the per-account file path; for example, account abc gives AppDirs.dataDir
        // followed by /abc/msg.db.
        return AppDirs.dataDir + "/" + account + "/msg.db";
    }

    private static MsgDatabase database() {
        // Looked up on every call rather than cached, so each helper uses whatever message
        // database NimDatabases currently holds.
        return NimDatabases.getInstance().getMsgDb();
    }
}
