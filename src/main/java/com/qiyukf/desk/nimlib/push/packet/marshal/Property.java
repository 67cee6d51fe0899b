/*
 * Keeps integer keys mapped to string values in the sparse array inherited from
 * PersistableSparseArray, and reads and writes that array through Pack and Unpack. Numbers are
 * stored as decimal strings and parsed back on read, with 0 for anything missing or unparsable.
 */
package com.qiyukf.desk.nimlib.push.packet.marshal;

import android.util.SparseArray;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import app.persist.PersistableSparseArray;

/**
 * Property keys and string values; the same table as PersistableSparseArray, packed by Pack.
 */
public class Property extends PersistableSparseArray implements Marshallable {

    public SparseArray<String> props;

    /**
     * props aliases the inherited values array, so both names see one table.
     */
    public Property() {
        props = values;
    }


    @Override
    public void marshal(Pack p) {
        // The wire form is a varint count, then a varint key and a string for each entry, in
        // ascending key order.
        p.putVarInt(props.size());

        for (int i = 0; i < props.size(); i++) {
            p.putVarInt(props.keyAt(i));
            p.putString(props.valueAt(i));
        }
    }

    @Override
    public void unmarshal(Unpack p) {
        int count = p.popVarInt();
        for (int i = 0; i < count; i++) {
            int key = p.popVarInt();
            String value = p.popString();
            // Entries are added to whatever the table already holds, and an existing key is
            // overwritten.
            put(key, value);
        }


    }

    public boolean equals(Property s) {
        return props.equals(s.props);
    }

    public int ketAt(int i) {
        return props.keyAt(i);
    }

    public String valueAt(int i) {
        return props.valueAt(i);
    }

    public String get(int key) {
        return props.get(key);
    }

    public void put(int key, String value) {
        // Null values are dropped rather than stored.
        if (value != null) {
            props.put(key, value);
        }
    }

    /**
     * Missing, empty or non-numeric values read as 0; for example "12a" gives 0 and "-7" gives -7.
     */
    public int getInteger(int key) {
        String value = props.get(key);
        if (value == null || value.equals("")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    public void put(int key, int value) {
        props.put(key, "" + value);
    }


    public long getLong(int key) {
        String value = props.get(key);
        if (value == null || value.equals("")) {
            return 0;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    public void put(int key, long value) {
        props.put(key, "" + value);
    }

    public int size() {
        return props.size();
    }

    public void clear() {
        props.clear();
    }

    /**
     * Copies the entries into a new table, while the String objects themselves are shared.
     */
    public Property duplicate() {
        Property ret = new Property();
        for (int i = 0; i < props.size(); i++) {
            ret.put(props.keyAt(i), props.valueAt(i));
        }
        return ret;
    }

    public void remove(int name) {
        props.remove(name);
    }

    /**
     * Keys present in both take the value from the other Property.
     */
    public void merge(Property from) {
        for (int i = 0; i < from.size(); i++) {
            props.put(from.props.keyAt(i), from.props.valueAt(i));
        }
    }

    public String toString() {
        return props.toString();
    }

    public boolean contains(int name) {
        return props.indexOfKey(name) >= 0;
    }
}
