package app.database;

import android.database.Cursor;

/**
 * The cursor SqlUtils hands back to its callers: the query's own one (null when the query failed).
 */
public class CursorUtils {

    public static Cursor wrapCursor(Cursor cursor) {
        return cursor;
    }
}
