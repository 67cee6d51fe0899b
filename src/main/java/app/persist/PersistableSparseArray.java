/*
 * Keeps string values under int keys in a SparseArray and moves them through PacketReader and
 * PacketWriter. Numbers are stored as decimal text and parsed back on read. A missing or
 * unparseable value reads as 0.
 */
package app.persist;

import android.util.SparseArray;

import codec.PacketReader;
import codec.PacketWriter;

public class PersistableSparseArray implements Persistable {

    public SparseArray<String> values = new SparseArray<>();

    @Override
    public void readFrom(PacketReader reader) {
        // Reads a count, then that many key and value pairs; each pair goes through putString, so
        // a null value read is dropped.
        int length = reader.readLength();
        for (int index = 0; index < length; index++) {
            putString(reader.readLength(), reader.readUtf8String());
        }
    }

    @Override
    public void writeTo(PacketWriter writer) {
        // Writes the count first, then each key and value in the SparseArray's ascending key
        // order.
        writer.putVarInt(values.size());
        for (int index = 0; index < values.size(); index++) {
            writer.putVarInt(values.keyAt(index));
            writer.putString(values.valueAt(index));
        }
    }

    public String getString(int key) {
        return values.get(key);
    }

    public int getInt(int key) {
        String value = values.get(key);
        // An absent key, an empty string and text that fails to parse, e.g. "12a", all give 0, so
        // 0 can't be told from missing.
        if (value == null || value.equals("")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public long getLong(int key) {
        String value = values.get(key);
        if (value == null || value.equals("")) {
            return 0;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public void putInt(int key, int value) {
        // Stored as decimal text, e.g. 42 becomes "42", which getInt parses back.
        values.put(key, value + "");
    }

    public void putLong(int key, long value) {
        values.put(key, value + "");
    }

    public void putString(int key, String value) {
        // A null value is ignored, so any existing entry for the key stays as it was.
        if (value == null) {
            return;
        }
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
