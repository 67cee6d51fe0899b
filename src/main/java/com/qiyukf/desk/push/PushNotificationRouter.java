/*
 * Detects video-call pushes and routes them. Input can be Intent extras, an Intent data URI, a
 * flat string map or a raw JSON string. Each source is first read as a flat object whose keys cmd,
 * sessionid, userid and userName are filled from alias names. parseCallFromJson accepts it only
 * when cmd is 11127 and the resulting session id is positive. If the flat read fails, values under
 * PAYLOAD_KEYS are reparsed as JSON down to a bounded depth. routeActivityIntent and
 * routeJsonPayload pass the call to SessionNotifier, while routeVideoCallIntent and
 * routeVideoCallParams start SplashActivity with normalized call extras.
 */
package com.qiyukf.desk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.logmodule.Logger;
import app.session.SessionNotifier;
import app.protocol.video.VideoUserInfo;

import com.qiyukf.desk.ui.main.SplashActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * 从推送点击 Intent 与推送参数中解析视频通话并路由
 */
public final class PushNotificationRouter {

    /**
     * Tried in this order; the first key whose value yields a valid call wins.
     */
    private static final String[] PAYLOAD_KEYS = new String[]{"data", "payload", "extra", "extras",
            "params", "content", "custom", "customize", "customized", "ext"};

    /**
     * Returns false and does nothing when the intent holds no acceptable call. This path hands the
     * activity to postVideoInvite, while routeJsonPayload uses onVideoInvite without one.
     */
    public static boolean routeActivityIntent(Activity activity, Intent intent) {
        VideoUserInfo info = parseCallFromIntent(intent);
        if (info == null) {
            return false;
        }
        Logger.d("PushNotificationRouter", "handle honor video call intent, sessionId=" + info.getSessionId()
                + ", userId=" + info.getUserId() + ", userName=" + info.getUserName());
        SessionNotifier.getInstance().postVideoInvite(activity, info);
        return true;
    }

    public static boolean routeJsonPayload(String json) {
        VideoUserInfo info = parseCallFromString(json);
        if (info == null) {
            return false;
        }
        Logger.d("PushNotificationRouter", "handle honor video call, sessionId=" + info.getSessionId()
                + ", userId=" + info.getUserId() + ", userName=" + info.getUserName());
        SessionNotifier.getInstance().onVideoInvite(info);
        return true;
    }

    /**
     * Rebuilds an object that already passed the cmd check so that VideoUserInfo.fromJson sees
     * canonical key names. For example, {"cmd":11127,"session_id":"42","uid":"7"} becomes
     * {"cmd":11127,"sessionid":"42","userid":"7"}.
     */
    private static JSONObject buildCallJson(JSONObject source) {
        JSONObject out = new JSONObject();
        copyJsonParam(out, "cmd", source, "cmd");
        copyJsonParam(out, "sessionid", source, "sessionid", "sessionId", "session_id",
                "com.qiyukf.desk.session_id");
        copyJsonParam(out, "userid", source, "userid", "userId", "uid");
        copyJsonParam(out, "userName", source, "userName", "username", "user_name", "name");
        return out;
    }

    private static VideoUserInfo parseCallFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Extras are tried first, and the data URI only when the extras yield no call.
        VideoUserInfo info = parseCallFromBundle(intent.getExtras());
        if (info != null) {
            return info;
        }
        return parseCallFromUri(intent.getData());
    }

    private static VideoUserInfo parseCallFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // A "data" query parameter is treated as a JSON string first; only if that fails are
            // the individual query parameters read as flat keys.
            String data = uri.getQueryParameter("data");
            VideoUserInfo info = parseCallFromString(data);
            if (info != null) {
                return info;
            }
            return parseCallFromJson(uriToJson(uri));
        } catch (Exception e) {
            Logger.d("PushNotificationRouter", "parse video call uri failed, uri=" + uri);
            return null;
        }
    }

    private static VideoUserInfo parseCallFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Flat aliases come first. Payload values are then turned into text with String.valueOf,
        // so only values whose text is JSON, usually strings, can parse.
        VideoUserInfo info = parseCallFromJson(bundleToJson(bundle));
        if (info != null) {
            return info;
        }
        for (String key : PAYLOAD_KEYS) {
            Object value = bundle.get(key);
            if (value != null) {
                info = parseCallFromString(String.valueOf(value));
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    private static VideoUserInfo parseCallFromString(String json) {
        // Depth 2 allows the top-level object plus two nested payload levels. The top level runs
        // at depth 2, its child at 1 and its grandchild at 0; the next level down is called with
        // -1 and returns null at once.
        return parseCallNested(json, 2);
    }

    private static VideoUserInfo parseCallNested(String json, int depth) {
        if (TextUtils.isEmpty(json) || depth < 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            VideoUserInfo info = parseCallFromJson(object);
            if (info != null) {
                return info;
            }
            for (String key : PAYLOAD_KEYS) {
                Object value = object.opt(key);
                // String.valueOf of a nested JSONObject gives its JSON text, so both nested
                // objects and JSON-encoded strings are reparsed.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                info = parseCallNested(String.valueOf(value), depth - 1);
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception ignore) {

        }
        return null;
    }


    private static VideoUserInfo parseCallFromMap(Map<String, String> params) {
        // An empty map returns null without any lookups.
        if (params == null || params.isEmpty()) {
            return null;
        }
        VideoUserInfo info = parseCallFromJson(mapToJson(params));
        if (info != null) {
            return info;
        }
        for (String key : PAYLOAD_KEYS) {
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            info = parseCallFromString(value);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    private static VideoUserInfo parseCallFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        // optInt returns 0 when cmd is missing or not numeric. It also converts the string "11127"
        // to 11127, so string values from a URI or map still match.
        if (object.optInt("cmd") != 11127) {
            return null;
        }
        JSONObject normalized = buildCallJson(object);
        VideoUserInfo info = new VideoUserInfo();
        info.fromJson(normalized);
        // Calls whose session id is zero or negative are rejected, even when cmd matched.
        if (info.getSessionId() <= 0L) {
            Logger.d("PushNotificationRouter", "ignore honor video call without sessionid, data=" + object);
            return null;
        }
        return info;
    }

    /**
     * SINGLE_TOP together with CLEAR_TOP reuses an existing SplashActivity in the task and
     * delivers the intent to it. NEW_TASK lets a non-activity context start the activity.
     */
    private static Intent createRouteIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction("com.qiyukf.desk.push.action.VENDOR_NOTIFICATION_CLICK");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Entries with an empty key or an empty value are not copied.
     */
    private static void putParamsExtras(Intent intent, Map<String, String> params) {
        if (intent == null || params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            intent.putExtra(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The session id is written under both "sessionid" and "com.qiyukf.desk.session_id"; the
     * latter is the first key PushRouteParser checks. Because callers run this after copying the
     * source extras, these values overwrite source extras that use the same keys.
     */
    private static void putCallExtras(Intent intent, VideoUserInfo info) {
        if (intent == null || info == null) {
            return;
        }
        intent.putExtra("cmd", 11127);
        intent.putExtra("sessionid", info.getSessionId());
        intent.putExtra("com.qiyukf.desk.session_id", info.getSessionId());
        intent.putExtra("userid", info.getUserId());
        intent.putExtra("userName", info.getUserName());
    }

    /**
     * Parsing runs before the context check. A null context or no call returns false without
     * starting anything.
     */
    public static boolean routeVideoCallIntent(Context context, Intent source) {
        VideoUserInfo info = parseCallFromIntent(source);
        if (context == null || info == null) {
            return false;
        }


        Intent intent = createRouteIntent(context);

        if (source != null) {
            Bundle in = source.getExtras();
            if (in != null) {
                // The source extras and data URI are carried over so the splash screen still sees
                // the original push fields next to the normalized ones.
                intent.putExtras(in);
            }
            if (source.getData() != null) {
                intent.setData(source.getData());
            }
        }

        putCallExtras(intent, info);
        PushLogger.log(context, "PushNotificationRouter", "routeVideoCall intent, sessionId=" + info.getSessionId()
                + ", userId=" + info.getUserId() + ", userName=" + info.getUserName());
        context.startActivity(intent);
        return true;
    }

    public static boolean routeVideoCallParams(Context context, Map<String, String> params) {
        VideoUserInfo info = parseCallFromMap(params);
        if (context == null || info == null) {
            return false;
        }
        Intent intent = createRouteIntent(context);
        putParamsExtras(intent, params);
        putCallExtras(intent, info);
        PushLogger.log(context, "PushNotificationRouter", "routeVideoCall params, sessionId=" + info.getSessionId()
                + ", userId=" + info.getUserId() + ", userName=" + info.getUserName());
        context.startActivity(intent);
        return true;
    }

    /**
     * Like the other copy helpers, this stops at the first alias with a non-empty value. For
     * example, if "sessionid" and "sessionId" are absent, "session_id" is "" and
     * "com.qiyukf.desk.session_id" is "9", the result is "9".
     */
    private static void copyUriParam(JSONObject target, String key, Uri uri, String... multiKeys) {
        if (uri == null) {
            return;
        }
        for (String multiKey : multiKeys) {
            if (putIfPresent(target, key, uri.getQueryParameter(multiKey))) {
                return;
            }
        }
    }

    private static void copyBundleParam(JSONObject target, String key, Bundle data, String... multiKeys) {
        if (data == null) {
            return;
        }
        for (String multiKey : multiKeys) {
            if (putIfPresent(target, key, data.get(multiKey))) {
                return;
            }
        }
    }

    private static void copyMapParam(JSONObject target, String key, Map<String, String> data, String... multiKeys) {
        if (data == null) {
            return;
        }
        for (String multiKey : multiKeys) {
            String value = data.get(multiKey);
            if (putIfPresent(target, key, value)) {
                return;
            }
        }
    }

    private static void copyJsonParam(JSONObject target, String key, JSONObject source, String... multiKeys) {
        if (source == null) {
            return;
        }
        for (String multiKey : multiKeys) {
            if (putIfPresent(target, key, source.opt(multiKey))) {
                return;
            }
        }
    }

    /**
     * Query values are always strings, so the cmd check relies on optInt converting text.
     */
    private static JSONObject uriToJson(Uri uri) {
        JSONObject object = new JSONObject();
        copyUriParam(object, "cmd", uri, "cmd");
        copyUriParam(object, "sessionid", uri, "sessionid", "sessionId", "session_id",
                "com.qiyukf.desk.session_id");
        copyUriParam(object, "userid", uri, "userid", "userId", "uid");
        copyUriParam(object, "userName", uri, "userName", "username", "user_name", "name");
        return object;
    }

    /**
     * Bundle values are stored with their own type, such as Long or String, not as text.
     */
    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject object = new JSONObject();
        copyBundleParam(object, "cmd", bundle, "cmd");
        copyBundleParam(object, "sessionid", bundle, "sessionid", "sessionId", "session_id",
                "com.qiyukf.desk.session_id");
        copyBundleParam(object, "userid", bundle, "userid", "userId", "uid");
        copyBundleParam(object, "userName", bundle, "userName", "username", "user_name", "name");
        return object;
    }

    private static JSONObject mapToJson(Map<String, String> params) {
        JSONObject object = new JSONObject();
        copyMapParam(object, "cmd", params, "cmd");
        copyMapParam(object, "sessionid", params, "sessionid", "sessionId", "session_id",
                "com.qiyukf.desk.session_id");
        copyMapParam(object, "userid", params, "userid", "userId", "uid");
        copyMapParam(object, "userName", params, "userName", "username", "user_name", "name");
        return object;
    }

    /**
     * Null, JSON null and values whose text is empty count as absent, which lets the caller try
     * the next alias. A failing put, such as a NaN double, also returns false.
     */
    private static boolean putIfPresent(JSONObject object, String key, Object value) {
        if (value == null || value == JSONObject.NULL || TextUtils.isEmpty(String.valueOf(value))) {
            return false;
        }
        try {
            object.put(key, value);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }
}
