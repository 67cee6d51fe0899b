/*
 * Pulls a session id or a worksheet id out of a notification-click Intent, whatever form the push
 * provider delivered it in. findValue searches, in order, the top-level extras, the data URI's
 * query parameters and path segments, and then JSON stored under payload keys in the extras. At
 * each place it tries every alias in the key list. parseLongValue turns the first hit into a long,
 * or -1 when nothing is found or the text is not a number. isRouteIntent counts an intent as a
 * push route by its action, its URI or a positive id.
 */
package com.qiyukf.desk.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.logmodule.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * 解析推送跳转参数，兼容云信与三方厂商回传路径差异
 */
public final class PushRouteParser {

    private static final String[] SESSION_KEYS = new String[]{
            "com.qiyukf.desk.session_id",
            "sessionId",
            "session_id",
            "session",
            "sid"
    };

    private static final String[] WORKSHEET_KEYS = new String[]{
            "workSheetId",
            "worksheetId",
            "work_sheet_id",
            "workSheet",
            "worksheet",
            "work_sheet",
            "workId",
            "wid"
    };

    private static final String[] PAYLOAD_KEYS = new String[]{
            "data", "payload", "extra", "extras", "params", "content",
            "custom", "customize", "customized", "ext"
    };

    /**
     * Example: "187" gives 187 and "abc" gives -1. A found "0" gives 0, which isRouteIntent treats
     * the same as no id.
     */
    private static long parseLongValue(Intent intent, String[] keys) {
        String value = findValue(intent, keys);
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            Logger.d("PushRoute", "parse route value failed, value=" + value);
            return -1L;
        }
    }

    public static long getSessionId(Intent intent) {
        return parseLongValue(intent, SESSION_KEYS);
    }

    public static long getWorksheetId(Intent intent) {
        return parseLongValue(intent, WORKSHEET_KEYS);
    }

    public static boolean isRouteIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Either click action alone is enough, whatever the extras hold.
        if ("com.qiyukf.desk.push.action.HONOR_NOTIFICATION_CLICK".equals(intent.getAction())
                || "com.qiyukf.desk.push.action.VENDOR_NOTIFICATION_CLICK".equals(intent.getAction())) {
            return true;
        }
        if (isDeskUri(intent.getData())) {
            return true;
        }
        // The session lookup runs first; the full worksheet search runs only when no positive
        // session id is found.
        return getSessionId(intent) > 0 || getWorksheetId(intent) > 0;
    }

    private static String findValue(Intent intent, String[] keys) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        String value = getStringFromBundle(bundle, keys);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = findInUri(intent.getData(), keys);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return findInPayloadBundle(bundle, keys);
    }

    private static String getStringFromBundle(Bundle bundle, String[] keys) {
        if (bundle == null) {
            return null;
        }
        for (String key : keys) {
            // Returns the first non-null value even when its text is empty. In that case findValue
            // moves on to the URI instead of trying later aliases in the extras. Non-string extras
            // such as a Long 187 become "187".
            Object value = bundle.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    private static String findInPayloadBundle(Bundle bundle, String[] keys) {
        if (bundle == null) {
            return null;
        }
        // Android extras 是 Bundle 非 JSON 字符串，因此这里先按 keys 挨个取，再递归尝试解析为 JSON。
        //
        // 例子：extras = { "data": "{\"sessionId\":187,\"workSheetId\":102}" }
        for (String key : PAYLOAD_KEYS) {
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }
            // Same depth limit as findInJson's recursion: the payload itself plus two nested
            // levels.
            String found = findInJson(String.valueOf(value), keys, 2);
            if (!TextUtils.isEmpty(found)) {
                return found;
            }
        }
        return null;
    }

    private static String findInJson(String json, String[] keys, int depth) {
        if (TextUtils.isEmpty(json) || depth < 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Direct keys are checked before descending, so an id at an outer level wins over one
            // nested deeper.
            for (String key : keys) {
                Object value = object.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    return String.valueOf(value);
                }
            }
            for (String key : PAYLOAD_KEYS) {
                Object value = object.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                // String.valueOf of a nested JSONObject gives its JSON text, so nested objects as
                // well as JSON-encoded strings are searched.
                String found = findInJson(String.valueOf(value), keys, depth - 1);
                if (!TextUtils.isEmpty(found)) {
                    return found;
                }
            }
        } catch (Exception ignore) {
            // 非法 JSON 直接忽略，由上层继续尝试其它路径解析。
        }
        return null;
    }

    private static String findInUri(Uri uri, String[] keys) {
        if (uri == null) {
            return null;
        }
        try {
            for (String key : keys) {
                // Query parameters are tried in alias order; an empty value counts as missing.
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
            return findInPathSegments(uri, keys);
        } catch (Exception e) {
            Logger.d("PushRoute", "parse route uri failed, uri=" + uri);
            return null;
        }
    }

    private static boolean isDeskUri(Uri uri) {
        return uri != null && "qiyukf".equals(uri.getScheme())
                && "com.qiyukf.desk".equals(uri.getHost());
    }

    /**
     * Path segments are read as name/value pairs. In /session/187/worksheet/102, "session" matches
     * SESSION_KEYS and yields "187". The last segment is never checked as a name because it has no
     * value after it.
     */
    private static String findInPathSegments(Uri uri, String[] keys) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        for (int i = 0; i < segments.size() - 1; i++) {
            String segment = segments.get(i);
            if (matchesKey(segment, keys)) {
                return segments.get(i + 1);
            }
        }
        return null;
    }

    private static boolean matchesKey(String value, String[] keys) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String key : keys) {
            if (value.equalsIgnoreCase(key)) {
                return true;
            }
            // Matching ignores case, so "SESSIONID" matches "sessionId". Hyphens are turned into
            // underscores, so "work-sheet-id" matches "work_sheet_id".
            if (value.replace("-", "_").equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }
}
