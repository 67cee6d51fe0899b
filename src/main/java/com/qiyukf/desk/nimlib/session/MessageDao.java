/*
 * Stores and reads chat data in the message database supplied by NimDatabases: the message history
 * (msghistory), the recent-contact list (lstmsg), system messages (system_msg) and quick replies
 * (quickreply). Every method is static and goes through getDatabase(), either building SQL text or
 * filling ContentValues. Readers map cursor columns by position, so each SELECT column list must
 * stay in the order its reader expects. Inserts write the generated row id back into the message
 * object, and later status and attachment updates key on that id. Reading a recent contact also
 * looks up its latest stored message, so recent-list reads depend on msghistory.
 */
package com.qiyukf.desk.nimlib.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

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

import app.database.SqlUtils;
import app.model3.QuickReply;
import app.model3.SessionMessageUtils;
import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.database.NimDatabases;
import com.qiyukf.desk.nimlib.database.common.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields; every call fetches the database helper again, so no state is kept between
 * calls.
 */
public class MessageDao {

    /**
     * Turns only the first row into a RecentContactImpl and returns null when there is no cursor
     * or no row. The SQL must select the eleven lstmsg columns in the order readRecentContact
     * reads them.
     */
    private static RecentContactImpl queryRecentContactBySql(String sql) {
        RecentContactImpl recentContact = null;
        Cursor cursor = getDatabase().rawQuery(sql);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                recentContact = readRecentContact(cursor);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return recentContact;
    }

    /**
     * Resolved on each call, so each operation uses whichever message database NimDatabases holds
     * at that moment.
     */
    private static DatabaseHelper getDatabase() {
        return NimDatabases.getInstance().getMsgDb();
    }

    /**
     * For account "a1" this gives dataDir + "/a1/msg.db"; migrateMessages attaches this file as
     * the copy source.
     */
    private static String getMsgDbPath(String account) {
        return AppDirs.dataDir + "/" + account + "/msg.db";
    }

    /**
     * Searches quick replies of one type. Keyword matches come first, then content matches not
     * already listed, and mergeQuickReplies caps the result at 20 entries.
     */
    public static List<QuickReply> queryQuickReplies(String key, long type) {
        List<QuickReply> keywordList = queryQuickRepliesByType(key, type, true);
        List<QuickReply> contentList = queryQuickRepliesByType(key, type, false);
        return mergeQuickReplies(key, keywordList, contentList);
    }

    /**
     * The flag picks the searched column and is also stored on each result, so callers can tell
     * which column matched. The LIKE pattern from SqlUtils.escapeLike is appended with no quotes
     * around it, so it must already be a complete SQL literal. Rows come newest rid first, but
     * mergeQuickReplies sorts them again.
     */
    private static List<QuickReply> queryQuickRepliesByType(String key, long type, boolean matchKeyword) {
        String field = matchKeyword ? "keyword" : "content_simple";
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("rid,categoryId,keyword,content,content_simple,type,rich")
                .append(" FROM quickreply")
                .append(" WHERE ")
                .append(field)
                .append(" LIKE ")
                .append(SqlUtils.escapeLike(key))
                .append(" AND type='")
                .append(type)
                .append("'")
                .append(" ORDER BY rid DESC");
        return readQuickReplies(getDatabase(), sb.toString(), matchKeyword);
    }

    /**
     * Loads at most 100 entries, newest time first. The column order matches readRecentContact.
     */
    public static List<RecentContact> queryRecentContacts() {
        String sql = "select uid,fromuid,messageId,msgstatus,unreadnum,content,time,sessiontype,tag,msgtype,attach from lstmsg order by time desc limit 100";
        return readRecentContactsBySql(sql);
    }

    /**
     * Never returns null; with no cursor the result is an empty list.
     */
    private static List<RecentContact> readRecentContactsBySql(String sql) {
        Cursor cursor = getDatabase().rawQuery(sql);
        ArrayList<RecentContact> results = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecentContactImpl recentContact = readRecentContact(cursor);
                if (recentContact != null) {
                    results.add(recentContact);
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Reads status2 (attachment status) or status (message status) for one uuid. When the row is
     * missing it returns 0, so a missing row looks the same as a stored 0.
     */
    public static int getMsgStatus(String uuid, boolean isAttachStatus) {
        String column = isAttachStatus ? "status2" : "status";
        String sql = "SELECT " + column + " FROM msghistory where uuid='" + SqlUtils.escapeQuotes(uuid) + "'";
        Cursor cursor = getDatabase().rawQuery(sql);
        int status = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                status = cursor.getInt(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Pages newest first; offset 20 with limit 10 returns the 21st to 30th newest entries. The
     * column order matches readSystemMessage.
     */
    public static ArrayList<SystemMessage> querySystemMessages(int offset, int limit) {
        String sql = "SELECT messageid, id, fromid, type, time, status, content, attach FROM system_msg ORDER BY time desc LIMIT " + limit + " OFFSET " + offset;
        Cursor cursor = getDatabase().rawQuery(sql);
        ArrayList<SystemMessage> results = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                results.add(readSystemMessage(cursor));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Reads columns 0 to 10 in the order used by queryRecentContacts and queryRecentContact. If
     * reading a column throws, the error is printed and the partly filled object is still
     * returned.
     */
    private static RecentContactImpl readRecentContact(Cursor cursor) {
        RecentContactImpl recent = new RecentContactImpl();
        try {
            recent.setSessionId(cursor.getLong(0));
            recent.setFromAccount(cursor.getString(1));
            recent.setRecentMessageId(cursor.getString(2));
            recent.setMsgStatus(MsgStatusEnum.statusOfValue(cursor.getInt(3)));
            recent.setUnreadCount(cursor.getInt(4));
            recent.setContent(cursor.getString(5));
            recent.setTime(cursor.getLong(6));
            recent.setSessionType(SessionTypeEnum.typeOfValue(cursor.getInt(7)));
            recent.setTag(cursor.getLong(8));
            recent.setTypeOfMsg(cursor.getInt(9));
            recent.setAttachStr(cursor.getString(10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only take over data from the stored message when it is the same message as the recent entry
        if (recent.getSessionType() == SessionTypeEnum.Ysf && !TextUtils.isEmpty(recent.getRecentMessageId())) {
            // For Ysf sessions this costs one extra msghistory query per row, so listing 100
            // recent contacts can mean up to 100 lookups.
            KefuMessage query = queryMessageByUuid(recent.getRecentMessageId());
            if (query != null && query.getTime() == recent.getTime()) {
                SessionMessageUtils.applyWaitTimersFromMessage(recent, query);
            }
        }
        return recent;
    }

    /**
     * Reads columns by position in the order of the querySystemMessages SELECT; the status integer
     * is mapped back through SystemMessageStatus.statusOfValue.
     */
    private static SystemMessage readSystemMessage(Cursor cursor) {
        SystemMessage value = new SystemMessage();
        value.setMessageId(cursor.getLong(0));
        value.setTargetId(cursor.getString(1));
        value.setFromAccount(cursor.getString(2));
        value.setType(cursor.getInt(3));
        value.setTime(cursor.getLong(4));
        value.setStatus(SystemMessageStatus.statusOfValue(cursor.getInt(5)));
        value.setContent(cursor.getString(6));
        value.setAttach(cursor.getString(7));
        return value;
    }

    /**
     * Enums are stored through getValue(), and the attachment through getAttachStr(false).
     * messageid is left out, so an insert lets the database assign it, while
     * updateMessageWithStatus adds it to target the existing row. Session type, direction, status
     * and attach status are dereferenced, so none of them may be null.
     */
    private static ContentValues toContentValues(KefuMessage message) {
        ContentValues values = new ContentValues(16);
        values.put("uuid", message.getUuid());
        values.put("serverid", message.getServerId());
        values.put("time", message.getTime());
        values.put("content", message.getContent());
        values.put("msgtype", message.getMsgTypeInner());
        values.put("sessiontype", message.getSessionType().getValue());
        values.put("fromid", message.getFromAccount());
        values.put("id", message.getNimId());
        values.put("direct", message.getDirect().getValue());
        values.put("status", message.getStatus().getValue());
        values.put("status2", message.getAttachStatus().getValue());
        values.put("attach", message.getAttachStr(false));
        values.put("sessionid", message.getSessionId());
        values.put("sessiontime", message.getSessionTime());
        values.put("foreignid", message.getForeignId());
        values.put("visitorid", message.getVisitorId());
        values.put("sort", message.getSortTime());
        values.put("ext", message.getExt());
        return values;
    }

    /**
     * Every value goes in as a quoted string, and text fields are quote-escaped. INSERT OR REPLACE
     * overwrites any existing row that conflicts on a key or unique column instead of failing.
     */
    private static void insertQuickReply(QuickReply quickReply) {
        long rid = quickReply.getId();
        long categoryId = quickReply.getCategoryId();
        String keyword = SqlUtils.escapeQuotes(quickReply.getKeyword());
        String content = SqlUtils.escapeQuotes(quickReply.getContent());
        String contentSimple = SqlUtils.escapeQuotes(quickReply.getContentSimple());
        long type = quickReply.getType();
        int isContentRich = quickReply.getIsContentRich();
        StringBuilder insertSb = new StringBuilder();
        insertSb.append("INSERT OR REPLACE INTO quickReply")
                .append("(rid,categoryId,keyword,content,content_simple,type,rich)")
                .append(" VALUES ")
                .append("('")
                .append(rid)
                .append("','")
                .append(categoryId)
                .append("','")
                .append(keyword)
                .append("','")
                .append(content)
                .append("','")
                .append(contentSimple)
                .append("','")
                .append(type)
                .append("','")
                .append(isContentRich)
                .append("')");
        getDatabase().execSql(insertSb.toString());
    }

    /**
     * Builds a literal INSERT OR REPLACE with each value quoted and the text fields escaped.
     * getMsgStatus() and getSessionType() must not be null. replaceRecentContacts calls this
     * inside its transaction.
     */
    public static void insertRecentContact(RecentContactImpl recentContact) {
        long sessionId = recentContact.getSessionId();
        String fromAccount = SqlUtils.escapeQuotes(recentContact.getFromAccount());
        String recentMessageId = SqlUtils.escapeQuotes(recentContact.getRecentMessageId());
        int statusValue = recentContact.getMsgStatus().getValue();
        int unreadCount = recentContact.getUnreadCount();
        String content = SqlUtils.escapeQuotes(recentContact.getContent());
        long time = recentContact.getTime();
        int sessionTypeValue = recentContact.getSessionType().getValue();
        long tag = recentContact.getTag();
        int msgTypeOfRecent = recentContact.getTypeOfMsg();
        String attachStr = SqlUtils.escapeQuotes(recentContact.getAttachStr());
        StringBuilder builder = new StringBuilder();
        builder.append("insert or replace into lstmsg")
                .append("(uid,fromuid,messageId,msgstatus,unreadnum,content,time,sessiontype,tag,msgtype,attach)")
                .append(" values ")
                .append("('")
                .append(sessionId)
                .append("','")
                .append(fromAccount)
                .append("','")
                .append(recentMessageId)
                .append("','")
                .append(statusValue)
                .append("','")
                .append(unreadCount)
                .append("','")
                .append(content)
                .append("','")
                .append(time)
                .append("','")
                .append(sessionTypeValue)
                .append("','")
                .append(tag)
                .append("','")
                .append(msgTypeOfRecent)
                .append("','")
                .append(attachStr)
                .append("')");
        getDatabase().execSql(builder.toString());
    }

    /**
     * The row id returned by insert becomes the message's messageId. updateSystemMessageStatus and
     * deleteSystemMessage later use that id as the key.
     */
    public static void insertSystemMessage(SystemMessage systemMessage) {
        ContentValues values = new ContentValues(8);
        values.put("id", systemMessage.getTargetId());
        values.put("fromid", systemMessage.getFromAccount());
        values.put("type", systemMessage.getType().getValue());
        values.put("time", systemMessage.getTime());
        values.put("status", systemMessage.getStatus().getValue());
        values.put("content", systemMessage.getContent());
        values.put("attach", systemMessage.getAttach());
        systemMessage.setMessageId(getDatabase().insert("system_msg", null, values));
    }

    /**
     * Searches text messages in the anchor's conversation (same id and session type), newest
     * first. When the anchor time is positive, only older messages are searched. The condition is
     * "(fromid in (...) or content like ...)", so every text message from the listed senders
     * matches whatever its content.
     */
    public static List<KefuMessage> queryMessagesByContent(String content, List<String> fromAccounts, IMMessage anchor, int limit) {
        String nimId = anchor.getNimId();
        int sessionTypeValue = anchor.getSessionType().getValue();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append(messageColumns())
                .append(" FROM msghistory where id='")
                .append(SqlUtils.escapeQuotes(nimId))
                .append("'")
                .append(" and sessiontype='")
                .append(sessionTypeValue)
                .append("'");
        if (anchor.getTime() > 0) {
            sb.append(" and time<'")
                    .append(anchor.getTime())
                    .append("'");
        }
        sb.append(" and msgtype='")
                .append(MsgTypeEnum.text.getValue())
                .append("' and (");
        // With senders "a" and "b" the clause becomes "(fromid in ('a','b') or content like ...)";
        // with a null or empty list it is just "( content like ...)".
        if (fromAccounts != null && fromAccounts.size() > 0) {
            sb.append("fromid in (");
            for (String accountId : fromAccounts) {
                sb.append("'")
                        .append(SqlUtils.escapeQuotes(accountId))
                        .append("',");
            }
            // Replace the trailing comma by the closing bracket of the IN list
            sb.replace(sb.length() - 1, sb.length(), ") or");
        }
        sb.append(" content like ")
                .append(SqlUtils.escapeLike(content))
                .append(")")
                .append(" ORDER BY time desc")
                .append(" limit ")
                .append(limit);
        return readMessages(getDatabase(), sb.toString());
    }

    /**
     * Returns 0 when no row has this uuid.
     */
    public static long queryMessageIdByUuid(String uuid) {
        String sql = "SELECT messageid FROM msghistory where uuid='" + SqlUtils.escapeQuotes(uuid) + "'";
        Cursor cursor = getDatabase().rawQuery(sql);
        long messageId = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messageId = cursor.getLong(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return messageId;
    }

    /**
     * A positive timestamp also rewrites time and sort; zero or a negative value changes only the
     * status. updateStatusAndTime reads the session time back from the stored row.
     */
    public static void updateMessageStatus(long messageId, int status, long timestamp, long sessionTime) {
        if (timestamp > 0) {
            updateStatusAndTime(messageId, status, timestamp, sessionTime);
        } else {
            updateStatusOnly(messageId, status);
        }
    }

    /**
     * Only the lstmsg entry with this uid and session type is reset to 0 unread.
     */
    public static void clearUnreadCount(long sessionId, int sessionType) {
        String sql = "update lstmsg set unreadnum = 0 where uid='" + sessionId + "' and sessiontype='" + sessionType + "'";
        getDatabase().execSql(sql);
    }

    /**
     * Matches on lstmsg.messageId, the entry's latest message id. A timestamp of zero or less
     * leaves the stored time unchanged.
     */
    public static void updateMsgStatusByMessageId(String messageId, int status, long timestamp) {
        String sql = timestamp <= 0
                ? String.format("UPDATE lstmsg set msgstatus='%d' where messageId='%s'", status, SqlUtils.escapeQuotes(messageId))
                : String.format("UPDATE lstmsg set msgstatus='%d',time='%d' where messageId='%s'", status, timestamp, SqlUtils.escapeQuotes(messageId));
        getDatabase().execSql(sql);
    }

    public static void updateSystemMessageStatus(long messageId, SystemMessageStatus status) {
        String sql = "UPDATE system_msg SET status='" + status.getValue() + "' WHERE messageid='" + messageId + "'";
        getDatabase().execSql(sql);
    }

    /**
     * querySessionTime runs before the update, reading the row's stored sessiontime (0 if the row
     * is missing). sort is then rebuilt by MessageConverter.packTimeSessionId from that value and
     * the new timestamp, so sort follows the new time.
     */
    private static void updateStatusAndTime(long messageId, int status, long timestamp, long sessionTime) {
        String sql = "UPDATE msghistory set status='" + status + "', time='" + timestamp
                + "', sort='" + MessageConverter.packTimeSessionId(querySessionTime(messageId), timestamp) + "'"
                + " where messageid='" + messageId + "'";
        getDatabase().execSql(sql);
    }

    /**
     * Deletes every stored message. The recent list is deleted only when clearRecentMessages is
     * true.
     */
    public static void clearMessages(boolean clearRecentMessages) {
        getDatabase().execSql("DELETE FROM msghistory");
        if (clearRecentMessages) {
            getDatabase().execSql("DELETE FROM lstmsg");
        }
    }

    /**
     * The quotes span the pieces: the first literal is closed either before " or foreignid" or by
     * the final quote. Example: visitorId 7 and foreignId "f" give DELETE FROM msghistory where
     * visitorid='7' or foreignid='f'. This is the same visitor/foreign match that queryHistory
     * uses.
     */
    public static void deleteMessagesByVisitor(long visitorId, String foreignId) {
        String sql = "DELETE FROM msghistory where visitorid='" + visitorId;
        if (!TextUtils.isEmpty(foreignId)) {
            sql += "' or foreignid='" + SqlUtils.escapeQuotes(foreignId);
        }
        sql += "'";
        getDatabase().execSql(sql);
    }

    public static void clearQuickReplies() {
        getDatabase().execSql("DELETE FROM quickreply");
    }

    public static void clearSystemMessages() {
        getDatabase().execSql("DELETE FROM system_msg");
    }

    public static void migrateMessages(Context context, String fromAccount, String toAccount, boolean updateFromId) {
        DatabaseHelper toDatabase = new DatabaseHelper(context, AppDirs.dataDir + "/" + toAccount, null);
        try {
            // Copy the message history of the old account's database into the new one
            toDatabase.execSql("ATTACH DATABASE '" + getMsgDbPath(fromAccount) + "' AS src");
            // Copies only these twelve columns. The target assigns new messageid values, and
            // sessionid, sessiontime, foreignid, visitorid, sort and ext take the target table's
            // defaults.
            toDatabase.execSql("INSERT INTO msghistory(uuid,serverid,time,content,msgtype,sessiontype,fromid,id,direct,status,status2,attach)"
                    + " SELECT uuid,serverid,time,content,msgtype,sessiontype,fromid,id,direct,status,status2,attach"
                    + " FROM src.msghistory");
            toDatabase.execSql("DETACH DATABASE src");
            // Rows whose sender is the old account are relabelled with the new one. This covers
            // every such row in the target table, not only the rows just copied.
            if (updateFromId) {
                toDatabase.execSql("UPDATE msghistory SET fromid='" + SqlUtils.escapeQuotes(toAccount)
                        + "' WHERE fromid='" + SqlUtils.escapeQuotes(fromAccount) + "'");
            }
        } finally {
            // Runs even when ATTACH, the copy or the update throws, so the target helper is always
            // closed.
            toDatabase.close();
        }
    }

    /**
     * readMessages reads these columns by position (0 = messageid … 17 = ext), so adding or moving
     * a column means changing both places together.
     */
    private static String messageColumns() {
        return "messageid,uuid,serverid,time,content,msgtype,sessiontype,fromid,id,direct,status,status2,attach,sessionid,sessiontime,foreignid,visitorid,ext";
    }

    /**
     * Each list is sorted by where the key first appears. Content matches are then appended to the
     * keyword list unless an equal reply is already there. For key "ab", keyword "xab" (index 1)
     * sorts before "zzab" (index 3). With more than 20 entries, a subList view of the first 20 is
     * returned.
     */
    private static List<QuickReply> mergeQuickReplies(String key, List<QuickReply> keywordList, List<QuickReply> contentList) {
        Collections.sort(keywordList, (a, b) -> compareByKeyword(key, a, b));
        Collections.sort(contentList, (a, b) -> compareByContent(key, a, b));
        for (QuickReply reply : contentList) {
            // Uses QuickReply.equals to decide what counts as a duplicate. The keyword result
            // keeps its place, so its matchKeyword flag wins.
            if (!keywordList.contains(reply)) {
                keywordList.add(reply);
            }
        }
        return keywordList.size() > 20 ? keywordList.subList(0, 20) : keywordList;
    }

    /**
     * Subtracts the first indexes of key; a negative result puts a first.
     */
    private static int compareByKeyword(String key, QuickReply a, QuickReply b) {
        return a.getKeyword().indexOf(key) - b.getKeyword().indexOf(key);
    }

    /**
     * Compares positions in the full content, while the query matched on content_simple.
     */
    private static int compareByContent(String key, QuickReply a, QuickReply b) {
        return a.getContent().indexOf(key) - b.getContent().indexOf(key);
    }

    /**
     * Same as queryQuickReplies but with no type filter. Each of the two queries is capped at
     * limit before the merge, and the merged result is still capped at 20.
     */
    public static List<QuickReply> queryQuickRepliesLimit(String key, int limit) {
        List<QuickReply> keywordList = queryQuickRepliesLimited(key, limit, true);
        List<QuickReply> contentList = queryQuickRepliesLimited(key, limit, false);
        return mergeQuickReplies(key, keywordList, contentList);
    }

    private static List<QuickReply> queryQuickRepliesLimited(String key, int limit, boolean matchKeyword) {
        String field = matchKeyword ? "keyword" : "content_simple";
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("rid,categoryId,keyword,content,content_simple,type,rich")
                .append(" FROM quickreply")
                .append(" WHERE ")
                .append(field)
                .append(" LIKE ")
                .append(SqlUtils.escapeLike(key))
                .append(" ORDER BY rid DESC")
                .append(" LIMIT ")
                .append(limit);
        return readQuickReplies(getDatabase(), sb.toString(), matchKeyword);
    }

    /**
     * Returns an empty list when there is no cursor. Columns are read in the order rid,
     * categoryId, keyword, content, content_simple, type, rich, as both quick-reply queries select
     * them.
     */
    private static List<QuickReply> readQuickReplies(DatabaseHelper database, String sql, boolean matchKeyword) {
        Cursor cursor = database.rawQuery(sql);
        List<QuickReply> results = new ArrayList<>();
        if (cursor == null) {
            return results;
        }
        while (cursor.moveToNext()) {
            QuickReply reply = new QuickReply();
            reply.setId(cursor.getLong(0));
            reply.setCategoryId(cursor.getLong(1));
            reply.setKeyword(cursor.getString(2));
            reply.setContent(cursor.getString(3));
            reply.setContentSimple(cursor.getString(4));
            reply.setType(cursor.getLong(5));
            reply.setIsContentRich(cursor.getInt(6));
            reply.setMatchKeyword(matchKeyword);
            results.add(reply);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * Looks up the single entry keyed by uid and session type; returns null when it does not
     * exist.
     */
    public static RecentContactImpl queryRecentContact(long sessionId, SessionTypeEnum sessionType) {
        String sql = String.format(
                "select uid,fromuid,messageId,msgstatus,unreadnum,content,time,sessiontype,tag,msgtype,attach from lstmsg where uid='%d' and sessiontype='%d'",
                sessionId, sessionType.getValue());
        return queryRecentContactBySql(sql);
    }

    /**
     * Finds the entry by its latest message id, not by uid, so it only hits an entry whose
     * messageId still equals the contact's recent message id.
     */
    public static void updateRecentContactTag(RecentContact recentContact) {
        String sql = "UPDATE lstmsg set tag='" + recentContact.getTag()
                + "' where messageId='" + SqlUtils.escapeQuotes(recentContact.getRecentMessageId()) + "'";
        getDatabase().execSql(sql);
    }

    /**
     * Each reply is a separate statement with no surrounding transaction, so a failure part-way
     * leaves the earlier replies saved.
     */
    public static void saveQuickReplies(List<QuickReply> quickReplies) {
        for (QuickReply quickReply : quickReplies) {
            insertQuickReply(quickReply);
        }
    }

    /**
     * The delete and all inserts share one transaction. If the cast to RecentContactImpl or any
     * insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so the old
     * list survives.
     */
    public static void replaceRecentContacts(List<RecentContact> recentContacts) {
        getDatabase().getWritableDatabase().beginTransaction();
        try {
            getDatabase().execSql("DELETE FROM lstmsg");
            for (RecentContact contact : recentContacts) {
                insertRecentContact((RecentContactImpl) contact);
            }
            getDatabase().getWritableDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().getWritableDatabase().endTransaction();
        }
    }

    /**
     * A null status means the message's own status is stored.
     */
    public static void saveMessage(KefuMessage message) {
        saveMessageWithStatus(message, null);
    }

    /**
     * A non-null status overrides only the stored column; the message object keeps its own status
     * but receives the new row id.
     */
    public static void saveMessageWithStatus(KefuMessage message, MsgStatusEnum status) {
        ContentValues values = toContentValues(message);
        if (status != null) {
            values.put("status", status.getValue());
        }
        message.setMessageId(getDatabase().insert("msghistory", null, values));
    }

    /**
     * All inserts run in one transaction, and each message gets its own messageId back through
     * saveMessage.
     */
    public static void saveMessages(List<KefuMessage> messages) {
        getDatabase().getWritableDatabase().beginTransaction();
        try {
            for (KefuMessage message : messages) {
                saveMessage(message);
            }
            getDatabase().getWritableDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns a message only when exactly one row has the uuid; no row or several rows give null.
     */
    public static KefuMessage queryMessageByUuid(String uuid) {
        String sql = "SELECT " + messageColumns() + " FROM msghistory where uuid='" + SqlUtils.escapeQuotes(uuid) + "'";
        List<KefuMessage> messages = readMessages(getDatabase(), sql);
        if (messages != null && messages.size() == 1) {
            return messages.get(0);
        }
        return null;
    }

    /**
     * Pages through one visitor's history from an anchor message. Rows also match on the anchor's
     * foreign id when it has one. Whatever the direction, reverse=true returns ascending time
     * order (oldest first, as the chat list asks) and reverse=false returns descending.
     */
    public static ArrayList<KefuMessage> queryHistory(KefuMessage anchor, QueryDirectionEnum direction, int limit, boolean reverse) {
        long anchorMessageId = anchor.getMessageId();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append(messageColumns())
                .append(" FROM msghistory where ");
        if (TextUtils.isEmpty(anchor.getForeignId())) {
            sb.append("visitorid='")
                    .append(anchor.getVisitorId())
                    .append("'");
        } else {
            sb.append("(visitorid='")
                    .append(anchor.getVisitorId())
                    .append("' or foreignid='")
                    .append(SqlUtils.escapeQuotes(anchor.getForeignId()))
                    .append("')");
        }
        boolean isQueryNew = direction == QueryDirectionEnum.QUERY_NEW;
        long anchorTime = anchor.getTime();
        // QUERY_NEW always adds time>anchorTime, so an anchor time of 0 returns everything. Other
        // directions include messages at the anchor's own time (<=) and have no time bound when
        // the anchor time is not positive.
        if (isQueryNew) {
            sb.append(" and time>").append(anchorTime);
        } else if (anchor.getTime() > 0) {
            sb.append(" and time<=").append(anchorTime);
        }
        // QUERY_NEW sorts ascending so the limit keeps the messages nearest after the anchor.
        // Other directions sort descending, keeping the nearest messages at or before it.
        sb.append(" ORDER BY time ").append(isQueryNew ? "ASC" : "DESC")
                .append(" limit ").append(limit);
        ArrayList<KefuMessage> messages = readMessages(getDatabase(), sb.toString());
        // Results come in query order; flip them when the caller wants the other order
        if (isQueryNew != reverse) {
            Collections.reverse(messages);
        }
        return messages;
    }

    /**
     * Public so other code can run its own SELECT here, provided it lists messageColumns() in
     * order. The list is sized from getCount() and is never null.
     */
    public static ArrayList<KefuMessage> readMessages(DatabaseHelper database, String sql) {
        Cursor cursor = database.rawQuery(sql);
        if (cursor == null) {
            return new ArrayList<>();
        }
        ArrayList<KefuMessage> results = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            KefuMessage message = new KefuMessage();
            message.setMessageId(cursor.getLong(0));
            message.setUuid(cursor.getString(1));
            message.setServerId(cursor.getLong(2));
            message.setTime(cursor.getLong(3));
            message.setContent(cursor.getString(4));
            message.setMsgType(cursor.getInt(5));
            message.setSessionType(SessionTypeEnum.typeOfValue(cursor.getInt(6)));
            message.setFromAccount(cursor.getString(7));
            message.setNimId(cursor.getString(8));
            message.setDirect(MsgDirectionEnum.directionOfValue(cursor.getInt(9)));
            message.setStatus(MsgStatusEnum.statusOfValue(cursor.getInt(10)));
            message.setAttachStatus(AttachStatusEnum.statusOfValue(cursor.getInt(11)));
            message.setAttachStr(cursor.getString(12));
            message.setSessionId(cursor.getLong(13));
            message.setSessionTime(cursor.getLong(14));
            message.setForeignId(cursor.getString(15));
            message.setVisitorId(cursor.getLong(16));
            message.setExt(cursor.getString(17));
            results.add(message);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * Sets only the attachment status (status2) of the row with this messageid.
     */
    public static void updateAttachStatus(long messageId, int status) {
        String sql = "UPDATE msghistory set status2='" + status + "' where messageid='" + messageId + "'";
        getDatabase().execSql(sql);
    }

    /**
     * A null status means the message's own status is written.
     */
    public static void updateMessage(KefuMessage message) {
        updateMessageWithStatus(message, null);
    }

    /**
     * With messageid included, REPLACE overwrites the whole row, including sort and ext, from the
     * object's current values. If no row has that id, a new row is inserted.
     */
    public static void updateMessageWithStatus(KefuMessage message, MsgStatusEnum status) {
        ContentValues values = toContentValues(message);
        values.put("messageid", message.getMessageId());
        if (status != null) {
            values.put("status", status.getValue());
        }
        getDatabase().replace("msghistory", null, values);
    }

    /**
     * Sets only the status column; time and sort stay as stored.
     */
    public static void updateStatusOnly(long messageId, int status) {
        String sql = "UPDATE msghistory set status='" + status + "' where messageid='" + messageId + "'";
        getDatabase().execSql(sql);
    }

    /**
     * Writes only the fields that are set, keyed by uuid rather than messageid. With status and
     * attach status set it builds "UPDATE msghistory set status='x', status2='y' where uuid='…'".
     * If no field is set, no statement runs.
     */
    public static void updateChangedFields(KefuMessage message) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE msghistory set");
        boolean hasField = false;
        if (message.getStatus() != null) {
            hasField = true;
            sb.append(" status='").append(message.getStatus().getValue()).append("',");
        }
        if (message.getAttachStatus() != null) {
            hasField = true;
            sb.append(" status2='").append(message.getAttachStatus().getValue()).append("',");
        }
        if (message.getAttachment() != null) {
            hasField = true;
            sb.append(" attach='").append(SqlUtils.escapeQuotes(message.getAttachment().toJson(false))).append("'").append(",");
        }
        if (hasField) {
            // Drop the trailing comma of the last assignment
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" where uuid='").append(SqlUtils.escapeQuotes(message.getUuid())).append("'");
            getDatabase().execSql(sb.toString());
        }
    }

    /**
     * Returns 0 when the row is missing; updateStatusAndTime then packs sort with a 0 session
     * time.
     */
    private static long querySessionTime(long messageId) {
        String sql = "SELECT sessiontime FROM msghistory where messageid='" + messageId + "'";
        Cursor cursor = getDatabase().rawQuery(sql);
        long sessionTime = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                sessionTime = cursor.getLong(0);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return sessionTime;
    }

    /**
     * Removes only the entry matching both uid and session type; the messages in msghistory stay.
     */
    public static void deleteRecentContact(long uid, SessionTypeEnum sessionType) {
        String sql = "DELETE FROM lstmsg where uid = '" + uid + "' and sessiontype='" + sessionType.getValue() + "'";
        getDatabase().execSql(sql);
    }

    /**
     * Keyed by the row id that insertSystemMessage stored on the message.
     */
    public static void deleteSystemMessage(long messageId) {
        String sql = "DELETE FROM system_msg WHERE messageid='" + messageId + "'";
        getDatabase().execSql(sql);
    }
}
