package com.qiyukf.desk.nimlib.database;

import android.content.Context;

import com.qiyukf.desk.nimlib.AppDirs;
import com.qiyukf.desk.nimlib.database.common.DatabaseHelper;

/**
 * 当前帐号的消息库：登录时按帐号打开，换帐号时关闭旧库
 */
public class NimDatabases {

    private static final NimDatabases instance = new NimDatabases();

    private String account;
    private DatabaseHelper msgDb;

    public static NimDatabases getInstance() {
        return instance;
    }

    public synchronized void open(Context context, String account) {
        if (account == null || account.equals(this.account) && msgDb != null) {
            return;
        }
        close();
        this.account = account;
        msgDb = new DatabaseHelper(context, AppDirs.dataDir + "/" + account, null);
    }

    public synchronized boolean opened() {
        return msgDb != null;
    }

    public synchronized DatabaseHelper getMsgDb() {
        return msgDb;
    }

    public synchronized void close() {
        if (msgDb != null) {
            msgDb.close();
            msgDb = null;
            account = null;
        }
    }
}
