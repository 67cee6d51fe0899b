/*
 * Builds push-related log lines by turning an Intent (action, data URI and extras) or a string map
 * into JSON text that is appended to the message before it reaches log. Because log has an empty
 * body, every call ends with nothing written, even after logIntent or logParams have done the JSON
 * formatting. Serialization errors are swallowed, so the helpers always return a string, with
 * "null" for a null input.
 */
package com.qiyukf.desk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Push 专用轻量日志器，日志输出已关闭。
 */
public final class PushLogger {

    private static final Object lock = new Object();

    public static void log(Context context, String tag, String message) {
    }

    public static void logIntent(Context context, String tag, String message, Intent intent) {
        log(context, tag, message + ", intent=" + intentToJson(intent));
    }

    public static void logParams(Context context, String tag, String message, Map<String, String> params) {
        log(context, tag, message + ", params=" + paramsToJson(params));
    }

    private static String intentToJson(Intent intent) {
        if (intent == null) {
            return "null";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", intent.getAction());
            // Android's JSONObject.put with a null value removes the key, so an intent without a
            // data URI has no "data" field at all.
            json.put("data", intent.getData() == null ? null : String.valueOf(intent.getData()));
            json.put("extras", bundleToJson(intent.getExtras()));
        } catch (Exception e) {
            // ignore
        }
        return json.toString();
    }

    private static String paramsToJson(Map<String, String> params) {
        if (params == null) {
            return "null";
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null or empty key are skipped; the others are copied in map
                // iteration order.
                if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // ignore
        }
        return json.toString();
    }

    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        try {
            // Nested bundles become nested JSON objects through recursion. Every other value is
            // stored as its String.valueOf text, so an int extra 5 becomes "5" and an array shows
            // its default toString.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    json.put(key, bundleToJson((Bundle) value));
                } else {
                    json.put(key, value == null ? null : String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return json;
    }
}
