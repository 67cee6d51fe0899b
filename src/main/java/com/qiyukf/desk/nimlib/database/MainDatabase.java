/*
 * Opens the cache database for one tag: the file path is built from the tag, and the table schema
 * comes from the shared MainDatabaseRevision singleton.
 */
package com.qiyukf.desk.nimlib.database;

import android.content.Context;

import com.qiyukf.desk.nimlib.database.common.AbstractDatabase;
import com.qiyukf.desk.nimlib.database.common.DatabaseRevision;

public class MainDatabase extends AbstractDatabase {
    private static final String DB_NAME = "nim_cache.db";

    public MainDatabase(Context context, String tag, String passwd) {
        super(context, buildDBName(tag), passwd, 1, true);
    }

    private static String buildDBName(String tag) {
        // Example: tag "abc" gives "abc/nim_cache.db", and a null tag gives "null/nim_cache.db".
        return String.format("%s/%s", new Object[]{tag, DB_NAME});
    }

    protected DatabaseRevision getDatabaseRevision() {
        return MainDatabaseRevision.INSTANCE;
    }
}
