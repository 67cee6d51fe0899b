/*
 * Helpers that build SQLite statement text and run writes and raw queries on a SQLiteDatabase. The
 * escape methods turn caller text into SQL literals for embedding in statement strings. The four
 * retry methods share one loop: make the call, classify any SQLiteException through isLockError,
 * and try again only when the call failed with a lock message, for at most three attempts with no
 * pause between them. Failures are logged and swallowed, not thrown.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.qiyukf.logmodule.Logger;

public class SqlUtils {
    /** Builds a quoted LIKE pattern that matches the input anywhere, with '\' as escape character. */
    public static String escapeLike(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("'");
        builder.append("%");
        // Backslashes are doubled before % and _ are escaped, so the escapes added for them are
        // not doubled again; for example a_b'c becomes '%a\_b''c%' ESCAPE '\'.
        builder.append(input.replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
        builder.append("%");
        builder.append("'");
        builder.append(" ESCAPE '\\'");
        return builder.toString();
    }

    public static String escapeQuotes(String str) {
        // Both null and empty give an empty string; otherwise each quote is doubled, so it's
        // becomes it''s.
        if (str == null || str.length() == 0) {
            return "";
        }
        return str.replace("'", "''");
    }

    /** Runs the statement, retrying up to three times while the database reports a lock. */
    public static final void execWithRetry(SQLiteDatabase db, String sql) {
        SQLiteException e;
        // Any success, or any failure whose message is not about locking, ends the loop on the
        // first pass.
        for (int i = 0; i < 3; i++) {
            boolean locked = false;
            boolean succ = false;
            try {
                db.execSQL(sql);
                succ = true;
            } catch (SQLiteException se) {
                e = se;
                e.printStackTrace();
                Logger.error("db", "exec sql exception: " + e);
                locked = isLockError(e);
            } catch (Exception e2) {
                // Non-SQLite exceptions leave locked false, so the method returns without
                // retrying.
                e2.printStackTrace();
            }
            if (locked) {
                Logger.warn("db", "locked");
            }
            // The empty branch falls through to the next attempt; after the third locked failure
            // the method returns silently.
            if (!succ && locked) {
            } else {
                return;
            }
        }
    }

    /** Inserts a row, retrying up to three times while the database reports a lock; returns -1 on failure. */
    public static long insertWithRetry(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        // Stays -1 unless an insert call returns normally, so a method that returns after only
        // exceptions reports -1.
        long rowId = -1L;
        for (int i = 0; i < 3; i++) {
            boolean locked = false;
            boolean succ = false;
            try {
                rowId = db.insert(table, nullColumnHack, values);
                succ = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error("db", "exec sql exception: " + e);
                locked = isLockError(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (locked) {
                Logger.warn("db", "locked");
            }
            if (!succ && locked) {
            } else {
                return rowId;
            }
        }
        return rowId;
    }

    public static final boolean isLockError(SQLiteException e) {
        String message = e.getMessage();
        // A plain substring test: a null or empty message is not a lock error, and any message
        // containing lock is.
        return !TextUtils.isEmpty(message) && message.contains("lock");
    }

    public static final Cursor queryWithRetry(SQLiteDatabase db, String sql) {
        Cursor cursor = null;
        for (int i = 0; i < 3; i++) {
            boolean locked = false;
            try {
                cursor = db.rawQuery(sql, null);
                // Resetting the flag has no effect here, since locked is already false at the
                // start of each pass.
                locked = false;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error("db", "exec sql exception: " + e);
                locked = isLockError(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (locked) {
                Logger.warn("db", "locked");
            }
            // A non-null cursor, or a failure not about locking, ends the loop and is wrapped by
            // CursorUtils.wrapCursor.
            if (cursor == null && locked) {
            } else {
                return CursorUtils.wrapCursor(cursor);
            }
        }
        return CursorUtils.wrapCursor(cursor);
    }

    /** Replaces a row, retrying up to three times while the database reports a lock; returns -1 on failure. */
    public static long replaceWithRetry(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        long rowId = -1L;
        for (int i = 0; i < 3; i++) {
            boolean locked = false;
            boolean succ = false;
            try {
                // SQLiteDatabase.replace deletes any row conflicting on a unique key before
                // inserting, so callers get the new row id.
                rowId = db.replace(table, nullColumnHack, values);
                succ = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error("db", "exec sql exception: " + e);
                locked = isLockError(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (locked) {
                Logger.warn("db", "locked");
            }
            if (!succ && locked) {
            } else {
                return rowId;
            }
        }
        return rowId;
    }
}
