/*
 * Opens the message database file "tag/msg.db" at version 1, with its schema from
 * MsgDatabaseRevision; the second constructor also passes an integrityCheck flag.
 */
package com.qiyukf.desk.nimlib.database;

import android.content.Context;

import com.qiyukf.desk.nimlib.database.common.AbstractDatabase;
import com.qiyukf.desk.nimlib.database.common.DatabaseRevision;

public class MsgDatabase extends AbstractDatabase {
    public MsgDatabase(Context context, String tag, String passwd) {
        // Leaves out the flag, so its value is up to the AbstractDatabase overload.
        super(context, buildDBName(tag), passwd, 1);
    }

    public MsgDatabase(Context context, String tag, String passwd, boolean integrityCheck) {
        super(context, buildDBName(tag), passwd, 1, integrityCheck);
    }

    private static String buildDBName(String tag) {
        // Example: tag "abc" gives "abc/msg.db".
        return String.format("%s/%s", new Object[]{tag, "msg.db"});
    }

    protected DatabaseRevision getDatabaseRevision() {
        return MsgDatabaseRevision.INSTANCE;
    }
}
