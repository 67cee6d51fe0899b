/*
 * Builds request URLs and form bodies for the desk server's endpoints and hands them to HttpUtil,
 * which runs each request as a background task and reports back through a callback. Most endpoints
 * get their URL from url(), which fills the host template with AppProfile's code and appends the
 * staff page token. Login and logout fill the host with the account's own code, and checkUpdate
 * uses a separate base. Response handlers cast HttpResultData.getData() to a JSONArray or
 * JSONObject and convert it with JsonableCreator into sessions or messages. When the body parsed,
 * the code each callback receives is the body's code rather than the HTTP status.
 */
package com.qiyukf.desk.http;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.common.serialize.JsonableCreator;
import com.qiyukf.desk.config.Servers;
import com.qiyukf.desk.http.converter.UnicornIMMessage;
import com.qiyukf.desk.http.util.HttpUtil;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.model.HttpResultData;
import com.qiyukf.desk.model.UnicornAccount;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.model.UnicornStaff;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnicornHttpClient {

    /**
     * 登录请求
     */
    public static void loginUnicorn(UnicornAccount account, final UnicornCallback<HttpResultData> callback) {
        // The host template is filled with the account's own code rather than
        // AppProfile.getCode(), and no page token is added because url() is not used.
        String host = String.format(Servers.host(), account.getCode());
        String path = "/api/kefu/login";

        String url = host + path;
        // Both credentials are URL-encoded so characters such as & or = cannot split the form
        // fields; a null value would be written by String.format as the text null.
        String data = String.format("username=%s&password=%s&terminalType=1", encode(account.getAccount()), encode(account.getToken()));

        HttpUtil.post(url, data, callback);
    }

    public static void logout(UnicornAccount account) {
        String host = String.format(Servers.host(), account.getCode());
        String path = "/api/kefu/logout";

        String url = host + path + "?terminalType=1";

        // With a null callback the reply is dropped, because HttpUtil.callback does nothing when
        // the callback is null.
        HttpUtil.get(url, null);
    }

    /**
     * 获取在线会话
     */
    public static void getSessionList(final UnicornCallback<List<UnicornSession>> callback) {
        String url = url("/api/session/online");

        HttpUtil.get(url, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                if (callback != null) {
                    // Stays null when the request failed or the body had no data, and the callback
                    // still receives the code, so callers must handle a null list.
                    List<UnicornSession> sessions = null;

                    if (result != null && result.getData() != null) {
                        JSONArray array = (JSONArray) result.getData();
                        sessions = JsonableCreator.getObjectListFromJson(array, UnicornSession.class);
                    }

                    callback.onResult(code, sessions);
                }
            }
        });
    }

    /**
     * 获取指定会话的详情
     */
    public static void getSession(long sessionId, final UnicornCallback<UnicornSession> callback) {
        String url = url("/api/session/get?id=" + sessionId);

        HttpUtil.get(url, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                if (callback != null) {
                    UnicornSession session = null;

                    if (result != null && result.getData() != null) {
                        JSONObject json = (JSONObject) result.getData();
                        session = JsonableCreator.getSingleObjectFromJson(json, UnicornSession.class);
                    }

                    callback.onResult(code, session);
                }
            }
        });
    }

    /**
     * 获取指定访客用户的会话记录
     */
    public static void getVisitorSessionList(long visitorId, int offset, int limit, final UnicornCallback<List<UnicornSession>> callback) {

        // url() formats only the host template and appends the path afterwards, so these %s
        // placeholders survive and are filled here; for visitor 42, offset 0 and limit 20 with a
        // staff record present, the URL ends in ?id=42&offset=0&limit=20&token= followed by the
        // page token.
        String url = String.format(url("/api/session/user?id=%s&offset=%s&limit=%s"), visitorId, offset, limit);

        HttpUtil.get(url, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                if (callback != null) {
                    List<UnicornSession> sessions = null;

                    if (result != null && result.getData() != null) {
                        JSONArray array = (JSONArray) result.getData();
                        sessions = JsonableCreator.getObjectListFromJson(array, UnicornSession.class);
                    }

                    callback.onResult(code, sessions);
                }
            }
        });
    }

    /**
     * 拉取历史消息
     */
    public static void pullMessageHistory(long sessionId, int offset, int limit, final RequestCallback<List<IMMessage>> callback) {
        String url = url("/api/message/list?id=" + sessionId + "&offset=" + offset + "&limit=" + limit);

        HttpUtil.get(url, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                // Code is 200 only when the body parsed and its own code field was 200, because
                // HttpUtil.callback replaces the HTTP status with the body's code; every other
                // outcome goes to onFailed with that code.
                if (code == 200 && result != null) {
                    JSONArray data = (JSONArray) result.getData();
                    List<UnicornIMMessage> msgList = JsonableCreator.getObjectListFromJson(data, UnicornIMMessage.class);
                    // The list is reversed from the server's array order. pullVisitorMessageHistory
                    // keeps the server order.
                    Collections.reverse(msgList);
                    // The copy gives the list the IMMessage element type that the callback
                    // expects.
                    callback.onSuccess(new ArrayList<IMMessage>(msgList));
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    /**
     * 历史会话中的拉取历史消息记录
     */
    public static void pullVisitorMessageHistory(long visitorId, long sessionId, int offset, int limit, final RequestCallback<List<IMMessage>> callback) {
        String url = url("/api/message/list/type2?userId=" + visitorId + "&sessionId=" + sessionId + "&offset=" + offset + "&limit=" + limit);

        HttpUtil.get(url, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                if (code == 200 && result != null) {
                    JSONArray data = (JSONArray) result.getData();
                    List<UnicornIMMessage> msgList = JsonableCreator.getObjectListFromJson(data, UnicornIMMessage.class);
                    callback.onSuccess(new ArrayList<IMMessage>(msgList));
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    /**
     * 会话更新
     *
     * @param id          会话id
     * @param category    会话类别id
     * @param description 会话说明
     * @param status      会话状态
     */
    public static void updateSession(long id, long category, String description, int status, final UnicornCallback<UnicornSession> callback) {
        String url = url("/api/session/update");
        // Sent as a form body. The description is URL-encoded before it is placed in the body.
        String data = String.format("id=%s&category=%s&description=%s&status=%s", id, category, encode(description), status);

        HttpUtil.post(url, data, new UnicornCallback<HttpResultData>() {
            @Override
            public void onResult(int code, HttpResultData result) {
                if (callback != null) {
                    UnicornSession session = null;

                    if (result != null && result.getData() != null) {
                        JSONObject json = (JSONObject) result.getData();
                        session = JsonableCreator.getSingleObjectFromJson(json, UnicornSession.class);
                    }

                    callback.onResult(code, session);
                }
            }
        });
    }

    /**
     * 获取当前排队数
     */
    public static void getQueueSize(final UnicornCallback<Integer> callback) {
        String url = url("/api/polling?queue=true");

        // The response is not parsed as JSON here: HttpUtil.getQueueSize scans the raw body for
        // the queue count.
        HttpUtil.getQueueSize(url, callback);
    }

    /**
     * 检测版本更新
     */
    public static void checkUpdate(final UnicornCallback<HttpResultData> callback) {
        // This base comes from Servers.cookiesUri() rather than url(), so no page token is
        // attached, and the path is appended with no leading slash.
        String url = Servers.cookiesUri();

        url = url + "api/version/check";
        // The query values are appended without encoding; version is always 1, and OSVersion is
        // the device's Android release string.
        url = url + "?" + "version=" + 1;
        url = url + "&" + "code=" + AppProfile.getCode();
        url = url + "&" + "OSType=" + "Android";
        url = url + "&" + "OSVersion=" + Build.VERSION.RELEASE;

        HttpUtil.get(url, callback);
    }

    /**
     * Returns null for null input; every Java platform must support UTF-8, so the fallback to the
     * raw value only satisfies the checked exception.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String url(String path) {
        String url = String.format(Servers.host(), AppProfile.getCode()) + path;

        // The token is added only when a staff record is present; otherwise the URL goes out
        // without one.
        UnicornStaff staff = AppProfile.getStatusManager().getStaffInfo();
        if (staff != null) {
            // The separator depends on whether the path already has a query: /api/session/online
            // gets ?token=, while /api/session/get?id=5 gets &token=.
            if (url.contains("?")) {
                url = url + "&" + "token=";
            } else {
                url = url + "?" + "token=";
            }
            url = url + staff.getPageToken();
        }

        return url;
    }

}
