/*
 * Holds the single schema revision for the main database, built from an empty table list.
 */
package com.qiyukf.desk.nimlib.database;

import com.qiyukf.desk.nimlib.database.common.DatabaseRevision;

public class MainDatabaseRevision extends DatabaseRevision {
    public static final MainDatabaseRevision INSTANCE = new MainDatabaseRevision();
    public static final int VERSION = 1;

    private static Table[] tables() {
        // Zero tables means this revision declares no schema.
        return new Table[0];
    }

    private MainDatabaseRevision() {
        super(tables());
    }
}
