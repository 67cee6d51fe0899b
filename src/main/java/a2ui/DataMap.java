/*
 * Ordered name-to-value store for form data in which every stored value is a String or a
 * JSONArray. put normalizes its input: null and JSON null become "", arrays become a fresh
 * JSONArray reparsed from their text, and anything else becomes its string form. get, toMap and
 * copy normalize again, so they return new JSONArray instances, not the stored ones.
 */
package a2ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * A JSONObject becomes its JSON text, so {"a":1} is stored as a string. An array whose text
     * fails to reparse becomes an empty array.
     */
    private static Object normalize(Object value) {
        if (value instanceof JSONArray) {
            try {
                return new JSONArray(value.toString());
            } catch (Exception e) {
                return new JSONArray();
            }
        }
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    public static DataMap fromJson(JSONObject src) {
        DataMap map = new DataMap();
        if (src == null) return map;
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null entries are skipped rather than stored as "", so containsKey is false for
            // them.
            if (!src.isNull(key)) map.put(key, src.opt(key));
        }
        return map;
    }

    /**
     * The -1 limit keeps trailing empty items, which the length check then drops. For example, "
     * a, ,b," gives [a, b].
     */
    public static List<String> splitList(String raw) {
        List<String> out = new ArrayList<String>();
        if (raw == null || raw.length() == 0) return out;
        for (String item : raw.split(",", -1)) {
            String trimmed = item.trim();
            if (trimmed.length() > 0) out.add(trimmed);
        }
        return out;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> snapshot = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            snapshot.put(entry.getKey(), normalize(entry.getValue()));
        }
        return snapshot;
    }

    public boolean containsKey(String name) {
        return name != null && values.containsKey(name);
    }

    public DataMap copy() {
        DataMap copy = new DataMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    /**
     * Reads the stored value without normalizing it, so absent names and array values give "".
     */
    public String getString(String name) {
        Object value = values.get(name);
        return value instanceof String ? (String) value : "";
    }

    public JSONArray getJsonArray(String name) {
        Object value = get(name);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    public Object get(String name) {
        return normalize(values.get(name));
    }

    /**
     * Unlike put, this leaves an existing entry alone, even one holding "". A null value is stored
     * as "".
     */
    public void putIfAbsent(String name, String value) {
        if (name != null && name.length() > 0 && !values.containsKey(name)) {
            values.put(name, value == null ? "" : value);
        }
    }

    public void put(String name, Object value) {
        if (name != null && name.length() > 0) {
            values.put(name, normalize(value));
        }
    }
}
