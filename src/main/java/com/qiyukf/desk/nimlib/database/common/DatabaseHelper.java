package com.qiyukf.desk.nimlib.database.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.io.File;

import app.database.SqlUtils;

/**
 * 一个帐号的消息库 dir/msg.db：消息记录、最近会话、系统消息、快捷回复；语句遇锁时重试(SqlUtils)
 */
public class DatabaseHelper {

    private static final String DB_NAME = "msg.db";

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS msghistory(messageid INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
                    + " serverid INTEGER, time INTEGER, content TEXT, msgtype INTEGER, sessiontype INTEGER, fromid TEXT,"
                    + " id TEXT, direct INTEGER, status INTEGER, status2 INTEGER, attach TEXT, sessionid INTEGER,"
                    + " sessiontime INTEGER, foreignid TEXT, visitorid INTEGER, sort INTEGER, ext TEXT)",
            "CREATE INDEX IF NOT EXISTS msghistory_session ON msghistory(sessionid, sort)",
            "CREATE TABLE IF NOT EXISTS lstmsg(uid TEXT, fromuid TEXT, messageId TEXT, msgstatus INTEGER,"
                    + " unreadnum INTEGER, content TEXT, time INTEGER, sessiontype INTEGER, tag INTEGER, msgtype INTEGER,"
                    + " attach TEXT, PRIMARY KEY(uid, sessiontype))",
            "CREATE TABLE IF NOT EXISTS system_msg(messageid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, fromid TEXT,"
                    + " type INTEGER, time INTEGER, status INTEGER, content TEXT, attach TEXT)",
            "CREATE TABLE IF NOT EXISTS quickreply(rid INTEGER PRIMARY KEY, categoryId INTEGER, keyword TEXT,"
                    + " content TEXT, content_simple TEXT, type INTEGER, rich INTEGER)",
    };

    private final SQLiteDatabase database;

    /**
     * Opens (creating when missing) dir/msg.db. The password is not used: the store is not
     * encrypted.
     */
    public DatabaseHelper(Context context, String dir, String password) {
        File folder = new File(dir);
        folder.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(new File(folder, DB_NAME), null);
        for (String sql : SCHEMA) {
            database.execSQL(sql);
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return database;
    }

    public void execSql(String sql) {
        SqlUtils.execWithRetry(database, sql);
    }

    public Cursor rawQuery(String sql) {
        return SqlUtils.queryWithRetry(database, sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return SqlUtils.insertWithRetry(database, table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return SqlUtils.replaceWithRetry(database, table, nullColumnHack, values);
    }

    public void close() {
        database.close();
    }
}
