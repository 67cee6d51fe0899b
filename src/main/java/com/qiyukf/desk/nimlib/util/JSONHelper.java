/*
 * Wraps org.json parsing, getters and puts so that a JSONException is swallowed and a default is
 * returned: null for objects, arrays and strings, and zero for numbers. Only JSONException is
 * caught, so a null json argument still throws NullPointerException. A missing key and a real
 * stored zero look the same to callers of the numeric getters.
 */
package com.qiyukf.desk.nimlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an utility to help translate json format string.
 */
public class JSONHelper {

    /**
     * Malformed text gives null rather than an exception.
     */
    public static final JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * A missing key or a value that cannot be read as a number gives 0; org.json converts numeric
     * strings, so "5" reads as 5.
     */
    public static final int getInt(JSONObject json, String name) {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
        }

        return 0;
    }

    public static final long getLong(JSONObject json, String name) {
        try {
            return json.getLong(name);
        } catch (JSONException e) {
        }

        return 0L;
    }

    public static final double getDouble(JSONObject json, String name) {
        try {
            return json.getDouble(name);
        } catch (JSONException e) {
        }

        return 0.0;
    }

    /**
     * Null when the key is absent, so callers must check for null before using the result.
     */
    public static final String getString(JSONObject json, String name) {
        try {
            return json.getString(name);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final JSONObject getJSONObject(JSONObject json, String name) {
        try {
            return json.getJSONObject(name);
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * An index out of range or an element that is not an object gives null.
     */
    public static final JSONObject getJSONObject(JSONArray json, int index) {
        try {
            return json.getJSONObject(index);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final JSONArray getJSONArray(JSONObject json, String name) {
        try {
            return json.getJSONArray(name);
        } catch (JSONException e) {
        }

        return null;
    }

    public static final String getString(JSONArray json, int index) {
        try {
            return json.getString(index);
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * A failed put leaves the object as it was and reports nothing.
     */
    public static final void put(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject json, String name, int value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject json, String name, long value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject json, String name, JSONObject value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }

    public static final void put(JSONObject json, String name, JSONArray value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }
}
