/*
 * Stores analytics events and tracker state in a local SQLite file through one shared instance.
 * New events go into the events table with a null metrics_id. markEventsForUpload stamps every
 * unmarked row with the id of a head_metrics row. jsonStringForUploading then joins header and
 * event JSON, ordered by metrics id with each header ahead of its events, and adds one upload
 * attempt to each marked event. Marked events that reach three attempts are dropped before the
 * next read, and deleteUploadedData clears all marked events and headers. Settings and counters
 * live in the single information row, so updates there pass no WHERE clause.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobidroid.utils.LogUtil;

import java.io.File;

public class DADatabase {

    /**
     * Attempt limit checked by deleteEvents. upload_times starts at 0 and rises once per read, so
     * an event in three reads reaches 3 and is deleted at the start of the fourth read.
     */
    private static final int UPLOAD_TIMES_MAX = 3;

    /**
     * Created lazily in getDatabase and reset to null by selfDestroy. It is volatile so the
     * double-checked locking publishes a fully built instance.
     */
    private static volatile DADatabase database;

    private static final String TAG = "Da.DB";

    /**
     * Writable handle opened once in the constructor and shared by every method. Only selfDestroy
     * closes it.
     */
    private SQLiteDatabase db;

    private DADatabase(Context context) {
        db = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Lets callers group several calls into one transaction. Call this, then commitTransaction on
     * success, then always endTransaction, which rolls back unless commitTransaction ran first.
     */
    void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Only flags success; the changes are kept once endTransaction is called.
     */
    void commitTransaction() {
        db.setTransactionSuccessful();
    }

    /**
     * Delete uploaded data to free space.
     */
    boolean deleteUploadedData() {
        // Both deletes share one transaction so headers and their events disappear together.
        // Unmarked events (null metrics_id) stay for the next upload.
        db.beginTransaction();
        try {
            db.delete("events", "metrics_id IS NOT NULL", null);
            db.delete("head_metrics", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Returns true whenever the deletes finish without throwing.
        return true;
    }

    /**
     * Reads and clears the pending close event in one step. It returns the stored JSON, or null
     * when none is queued, so the same event is not handed out twice.
     */
    String dequeueCloseEvent() {
        Cursor rows = db.query("information", new String[]{"last_close_event_json"}, null, null,
                null, null, null);
        String eventJson = null;
        if (rows != null) {
            if (rows.moveToFirst()) {
                eventJson = rows.getString(0);
            }
            rows.close();
        }
        queueCloseEvent(null); // Discard last_close_event_json
        return eventJson;
    }

    /**
     * 删除 已经上报过 3 次的事件
     */
    private void deleteEvents() {
        db.beginTransaction();
        try {
            // Only marked events are removed. increaseUploadTimes raises upload_times only on
            // marked rows, so unmarked events are never deleted here.
            db.delete("events", "metrics_id IS NOT NULL AND upload_times >= " + UPLOAD_TIMES_MAX, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    void endTransaction() {
        db.endTransaction();
    }

    /**
     * Like the other single-column reads below, this returns the first information row's value, or
     * null when the table has no row.
     */
    String getAppKey() {
        Cursor rows = db.query("information", new String[]{"app_key"}, null, null, null, null,
                null);

        String result = null;
        if (rows != null) {
            if (rows.moveToFirst()) {
                result = rows.getString(0);
            }
            rows.close();
        }

        return result;
    }

    long getDbSize() {
        // Size in bytes of the main database file. With auto_vacuum FULL the file can shrink after
        // deletes.
        File f = new File(db.getPath());
        return f.length();
    }

    long getEventCount() {
        // Counts all events, marked and unmarked.
        return DatabaseUtils.queryNumEntries(db, "events");
    }

    long getLastSessionStartTimestamp() {
        Cursor rows = db.query("information", new String[]{"last_session_start"}, null, null, null, null,
                null);

        // Stays 0 when the information table has no row.
        long timestamp = 0;

        if (rows != null) {
            if (rows.moveToFirst()) {
                timestamp = rows.getLong(0);
            }
            rows.close();
        }

        return timestamp;
    }

    /**
     * Returns the creation time in seconds that onCreate wrote, or 0 when there is no row.
     */
    long getPersistedTimestamp() {
        Cursor rows = db.query("information", new String[]{"persisted_time"}, null, null, null, null,
                null);

        long timestamp = 0;

        if (rows != null) {
            if (rows.moveToFirst()) {
                timestamp = rows.getLong(0);
            }
            rows.close();
        }

        return timestamp;
    }

    String getUserID() {
        Cursor rows = db.query("information", new String[]{"user_id"}, null, null, null, null,
                null);

        String result = null;
        if (rows != null) {
            if (rows.moveToFirst()) {
                result = rows.getString(0);
            }
            rows.close();
        }

        return result;
    }

    /**
     * True only when the stored value is 1, as written by markAppAsActivated. The initial 0 gives
     * false.
     */
    boolean hasAppActivated() {
        Cursor rows = db.query("information", new String[]{"app_activated"}, null,
                null, null, null, null);

        int dbLastAppActivated = 0;
        final int hasActivated = 1;
        if (rows != null) {
            rows.moveToFirst();
            dbLastAppActivated = rows.getInt(0);
            rows.close();
        }

        return (dbLastAppActivated == hasActivated);
    }

    /**
     * Same check as hasAppActivated, applied to the activated column that markCampaignAsActivated
     * sets.
     */
    boolean hasCampaignActivated() {
        Cursor rows = db.query("information", new String[]{"activated"}, null,
                null, null, null, null);

        int dbLastCampaignActivated = 0;
        final int hasActivated = 1;
        if (rows != null) {
            rows.moveToFirst();
            dbLastCampaignActivated = rows.getInt(0);
            rows.close();
        }

        return (dbLastCampaignActivated == hasActivated);
    }

    long incrementSessionNumberByOneAsNewSessionNumber() {
        long newSessionNum = 0;
        // The increment and the read-back share one transaction, so the returned value is the one
        // this call produced. For example, a stored 4 becomes 5 and 5 is returned.
        db.beginTransaction();
        try {
            String sql = "UPDATE information SET last_session_num = (last_session_num + 1)";
            db.execSQL(sql);

            Cursor rows = db.query("information", new String[]{"last_session_num"}, null, null,
                    null, null, null);

            if (rows != null) {
                if (rows.moveToFirst()) {
                    newSessionNum = rows.getLong(0);
                }
                rows.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return newSessionNum;
    }

    long incrementUploadNumberByOneAsNewUploadNumber() {
        long newUploadNum = 0;
        // Same increment-and-read pattern as the session counter. For example, last_upload_num 0
        // becomes 1 on the first upload and 1 is returned.
        db.beginTransaction();
        try {
            String sql = "UPDATE information SET last_upload_num = (last_upload_num + 1)";
            db.execSQL(sql);

            Cursor rows = db.query("information", new String[]{"last_upload_num"}, null, null, null,
                    null, null);

            if (rows != null) {
                if (rows.moveToFirst()) {
                    newUploadNum = rows.getLong(0);
                }
                rows.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return newUploadNum;
    }

    String jsonStringForUploading() {
        // 删除已经上报 3 次的 event
        deleteEvents();

        // Headers carry tag 0 and events tag 1, and rows are sorted by metrics id and then tag. So
        // header 7 comes before the events marked 7. Unmarked events have a NULL id, which SQLite
        // sorts first.
        String sql = "SELECT * FROM (" +
                "SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h UNION ALL " +
                "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e" +
                ") ORDER BY 2, 3";
        Cursor rows = db.rawQuery(sql, null);

        StringBuilder result = new StringBuilder();

        if (rows != null) {
            if (rows.moveToFirst()) {
                do {
                    // Fragments are joined with no separator. The result is an empty string when
                    // both tables are empty.
                    result.append(rows.getString(0));
                } while (rows.moveToNext());
            }
            rows.close();
        }

        // Counting after the read means this read counts toward UPLOAD_TIMES_MAX. Unmarked events
        // included in the result are not counted.
        increaseUploadTimes();

        return result.toString();
    }

    /**
     * 每次读取待上报数据后，已标记事件的 upload_times += 1
     */
    private void increaseUploadTimes() {

        db.beginTransaction();
        try {
            String sql = "UPDATE events SET upload_times = (upload_times + 1) WHERE metrics_id IS NOT NULL";

            db.execSQL(sql);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }


    boolean markAppAsActivated() {
        ContentValues values = new ContentValues();
        values.put("app_activated", 1);
        // True when at least one information row was updated, that is when the seeded row exists.
        return db.update("information", values, null, null) > 0;
    }

    boolean markCampaignAsActivated() {
        ContentValues values = new ContentValues();
        values.put("activated", 1);
        return db.update("information", values, null, null) > 0;
    }

    /**
     * Stamps every unmarked event with metricsID, tying them to that head_metrics row. Events
     * already marked keep their id. The result is true even when no rows were unmarked, because a
     * count of 0 passes the >= 0 test.
     */
    boolean markEventsForUpload(long metricsID) {
        ContentValues values = new ContentValues();
        values.put("metrics_id", metricsID);
        return db.update("events", values, "metrics_id is NULL", null) >= 0;
    }

    boolean queueCloseEvent(String eventJSONString) {
        ContentValues values = new ContentValues();
        // Passing null clears the stored close event, which dequeueCloseEvent relies on.
        values.put("last_close_event_json", eventJSONString);
        return db.update("information", values, null, null) > 0;
    }

    public String readSuperProperties() {
        String result = "{}";
        Cursor rows = db.query("information", new String[]{"super_properties"}, null, null, null,
                null, null);
        if (rows != null) {
            rows.moveToFirst();
            result = rows.getString(0);
            rows.close();
        }

        // Null and empty stored values both map to "{}" so callers receive a JSON object string.
        if (result == null || result.equals("")) {
            return "{}";
        }

        return result;
    }

    boolean saveEventWithJsonString(String dataString) {
        LogUtil.e(TAG, "save to db: " + dataString);

        ContentValues values = new ContentValues();
        values.put("json_str", dataString);
        // The schema gives new rows a null metrics_id and upload_times 0, so they wait for
        // markEventsForUpload. insert returns -1 when it fails.
        long eventID = db.insert("events", null, values);

        return eventID != -1;
    }

    long saveMetricsWithJsonString(String dataString, long uploadingNumber) {
        ContentValues values = new ContentValues();
        values.put("json_str", dataString);
        values.put("upload_num", uploadingNumber);
        // The returned row id is the metrics_id to pass to markEventsForUpload, or -1 when the
        // insert fails.
        return db.insert("head_metrics", null, values);
    }

    boolean selfDestroy(Context context) {
        // Clear the singleton before deleting the database file.
        synchronized (DADatabase.class) {
            // With the field nulled, a later getDatabase builds a new instance and reopens the
            // file instead of returning this closed handle.
            database = null;
            db.close();
            return context.deleteDatabase("mobidroid.sqlite");
        }
    }

    boolean setAppKey(String appKey) {
        ContentValues values = new ContentValues();
        values.put("app_key", appKey);
        return db.update("information", values, null, null) > 0;
    }

    boolean setLastSessionStartTimestamp(long timestamp) {
        ContentValues values = new ContentValues();
        values.put("last_session_start", timestamp);
        return db.update("information", values, null, null) > 0;
    }

    boolean setSuperProperties(String superProperties) {
        ContentValues values = new ContentValues();
        values.put("super_properties", superProperties);
        return db.update("information", values, null, null) > 0;
    }

    boolean setUserID(String userID) {
        ContentValues values = new ContentValues();
        values.put("user_id", userID);
        return db.update("information", values, null, null) > 0;
    }

    long unmarkEventCount() {
        // Counts the events still waiting to be stamped by markEventsForUpload.
        Cursor rows = db.rawQuery("select count(*) from events where metrics_id is NULL", null);

        long result = 0;

        if (rows != null) {
            if (rows.moveToFirst()) {
                result = rows.getLong(0);
            }
            rows.close();
        }

        return result;
    }

    /**
     * The check outside the lock skips locking once the instance exists. The check inside stops
     * two threads from both constructing it. Only the first caller's context opens the file.
     */
    public static DADatabase getDatabase(Context context) {
        if (database == null) {
            synchronized (DADatabase.class) {
                if (database == null) {
                    database = new DADatabase(context);
                }
            }
        }
        return database;
    }

    // For test
    private void test(String flag) {
        // Logs each event's JSON and its upload_times, using TAG plus flag as the log tag.
        String sql = "SELECT e.json_str as 'json', e.upload_times as times FROM events e";

        Cursor rows = db.rawQuery(sql, null);

        if (rows != null) {
            if (rows.moveToFirst()) {
                do {
                    LogUtil.i(TAG + flag, "json: " + rows.getString(0));
                    LogUtil.i(TAG + flag, "upload times: " + rows.getString(1));
                } while (rows.moveToNext());
            }
            rows.close();
        }
    }
    /**
     * Opens the database file at SCHEMA_VERSION, called from the constructor through
     * getWritableDatabase. SQLiteOpenHelper runs onCreate for a new file or onUpgrade for an older
     * one.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private static final int SCHEMA_VERSION = 5;

        private static final String createEvents = "CREATE TABLE events (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "metrics_id INTEGER, " +
                "json_str TEXT NOT NULL, " +
                "upload_times INTEGER DEFAULT 0)";

        private static final String createMetrics = "CREATE TABLE head_metrics (" +
                "metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "upload_num INTEGER, " +
                "json_str TEXT)";

        private static final String createInformation = "CREATE TABLE information (" +
                "scheme_version INTEGER PRIMARY KEY, " +
                "last_upload_num INTEGER, " +
                "last_session_num INTEGER, " +
                "last_session_start INTEGER, " +
                "last_close_event_id INTEGER, " +
                "last_close_event_json TEXT, " +
                "app_key CHAR(64), " +
                "opt_out BOOLEAN, " +
                "persisted_time INTEGER, " +
                "activated BOOLEAN, " +
                "super_properties TEXT , " +
                "user_id TEXT , " +
                "app_activated BOOLEAN" +
                ")";

        /**
         * Seeds the single information row with zero counters, activation flags off, "{}" super
         * properties and an empty user id. Columns not listed, such as app_key and
         * last_session_start, stay NULL.
         */
        private static final String initDatabase = "INSERT INTO information" +
                " (scheme_version, " +
                "last_upload_num, " +
                "last_session_num, " +
                "opt_out, " +
                "persisted_time, " +
                "activated, " +
                "super_properties, " +
                "user_id , " +
                "app_activated)" +
                " values (" + SCHEMA_VERSION + ", 0, 0, 0, 0, 0, '{}','', 0)";

        private static final String TAG = "DA.DatabaseHelper";

        public DatabaseHelper(Context context) {
            super(context, "mobidroid.sqlite", null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // auto_vacuum must be set before any table exists to take effect, so it comes before
            // the CREATE statements.
            db.execSQL("PRAGMA auto_vacuum = FULL;"); // set default
            db.execSQL("PRAGMA foreign_keys = ON;");
            db.execSQL(createMetrics);
            db.execSQL(createEvents);
            db.execSQL(createInformation);
            db.execSQL(initDatabase);

            // persisted_time is stored in seconds, not milliseconds.
            long nowSeconds = System.currentTimeMillis() / 1000;

            ContentValues values = new ContentValues();
            values.put("persisted_time", nowSeconds);

            db.update("information", values, null, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step below is guarded only by oldVersion, so a file several versions behind
            // runs every later step in order. For example, version 2 runs the steps for 3, 4 and
            // 5.
            LogUtil.d(DatabaseHelper.class.getName(), "Upgrading database from version " +
                    oldVersion + " to " + newVersion + "...");

            // Add activated for version 2
            if (oldVersion < 2) {
                // This step has no catch, so an SQL error here leaves onUpgrade after its
                // transaction is ended.
                try {
                    db.beginTransaction();
                    // add column for existed table
                    db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    // update previous records
                    db.execSQL("UPDATE information set activated = 0");
                    db.execSQL("UPDATE information set scheme_version = 2");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Add super_properties and app_activated for version 3
            if (oldVersion < 3) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD super_properties TEXT");
                    db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                    db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                    db.execSQL("UPDATE information set scheme_version = 3");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The failure is logged and the transaction rolls back. The later steps still
                    // run.
                    LogUtil.d(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            // Add user_id for version 4
            if (oldVersion < 4) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD user_id TEXT");
                    db.execSQL("UPDATE information set user_id=''");
                    db.execSQL("UPDATE information set scheme_version = 4");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            // Add upload_times for version 5
            if (oldVersion < 5) {
                try {
                    db.beginTransaction();
                    // DEFAULT 0 also applies to existing event rows, so no separate UPDATE is
                    // needed.
                    db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
                    db.execSQL("UPDATE information set scheme_version = 5");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.d(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

}
