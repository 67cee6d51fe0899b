package com.qiyukf.common.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads and writes on org.json objects. A parse of empty or malformed text, a read from
 * a null object and a read of a missing key give null (0 or false for numbers and booleans);
 * values of another type are converted where org.json's opt getters convert them.
 */
public final class JsonUtils {

    public static JSONObject parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject parseObject(String text) {
        return parse(text);
    }

    public static JSONObject parseJson(String text) {
        return parse(text);
    }

    public static JSONObject parseJsonObject(String text) {
        return parse(text);
    }

    public static JSONObject toJsonObject(String text) {
        return parse(text);
    }

    public static JSONArray parseArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray parseJsonArray(String text) {
        return parseArray(text);
    }

    private static boolean has(JSONObject json, String key) {
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(JSONObject json, String key) {
        return has(json, key) ? json.optString(key) : null;
    }

    public static String getString(JSONArray array, int index) {
        return array == null || array.isNull(index) ? null : array.optString(index);
    }

    public static String optStringValue(JSONObject json, String key) {
        return getString(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key);
    }

    public static double getDouble(JSONObject json, String key) {
        return json == null ? 0d : json.optDouble(key, 0d);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static Object getValue(JSONObject json, String key) {
        return has(json, key) ? json.opt(key) : null;
    }

    public static Object optValue(JSONObject json, String key) {
        return getValue(json, key);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getObject(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONArray getJsonArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    /**
     * True for a value that holds nothing: null, empty, or the text "null".
     */
    public static boolean isInvalidValue(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // a NaN or infinite number is left out
        }
    }

    public static void putValue(JSONObject json, String key, Object value) {
        put(json, key, value);
    }

    public static void putObject(JSONObject json, String key, Object value) {
        put(json, key, value);
    }

    public static void putArray(JSONObject json, String key, JSONArray value) {
        put(json, key, value);
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putInt(JSONObject json, String key, int value) {
        put(json, key, value);
    }

    public static void putLong(JSONObject json, String key, long value) {
        put(json, key, value);
    }

    public static void addToArray(JSONArray array, Object value) {
        if (array != null) {
            array.put(value);
        }
    }

    public static void append(JSONArray array, Object value) {
        addToArray(array, value);
    }

    /* The same writes on fastjson objects, which some screens build for their arguments. */

    public static void put(com.alibaba.fastjson.JSONObject json, String key, Object value) {
        if (json != null && key != null) {
            json.put(key, value);
        }
    }

    public static void putString(com.alibaba.fastjson.JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putLong(com.alibaba.fastjson.JSONObject json, String key, long value) {
        put(json, key, value);
    }
}
