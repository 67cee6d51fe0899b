/*
 * Turns HTTP requests made through HttpUtils into RxJava Singles of ApiResponse. It converts each
 * response's data on the IO scheduler into a bean, a bean list or the raw data, and hands the
 * outcome to an HttpCallback on the main scheduler. Every get and post helper creates one
 * StatusHolder and passes it both to the HttpUtils request and to subscribe, which reads it when
 * the callback runs, so the callback sees the status of that same request. The URL helpers build
 * the host from a template and the signed-in company, then add the staff page token and, when
 * asked, a time range.
 */
package app.chat.network;

import app.json.JsonBean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.rpccommon.http.util.ApiHostUtil;

import app.model3.StaffAccount;

import app.http.HttpCallback;
import app.http.HttpUtils;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.json.JsonConverter;

import com.qiyukf.logmodule.Logger;

import app.mainthread.MainThreadScheduler;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.StatusHolder;

import app.scheduler.ThreadScheduler;

import app.session.AccountSession;

/**
 * Holds no state; subclasses use its protected static helpers.
 */
public class BaseApi {

    /**
     * Parsing sits inside map after subscribeOn, so it runs on the IO scheduler. Any converter or
     * cast failure becomes an error, which subscribe reports as a null result.
     */
    private static <T extends JsonBean> void subscribeSingle(Class<T> cls, HttpCallback<T> callback, Single<ApiResponse> stream, StatusHolder statusHolder) {
        Single<T> parsed = stream.subscribeOn(ThreadScheduler.getIoScheduler()).map(apiResponse -> parseResponse(cls, apiResponse));
        subscribe(parsed, callback, statusHolder);
    }

    /**
     * A response whose data is not a JSON array fails the cast in parseList and reaches the
     * callback as a null list.
     */
    private static <T extends JsonBean> void subscribeList(Class<T> cls, HttpCallback<List<T>> callback, boolean reversed, Single<ApiResponse> stream, StatusHolder statusHolder) {
        // reversed reverses the parsed list in place, so the last element returned becomes the first.
        Single<List<T>> parsed = stream.subscribeOn(ThreadScheduler.getIoScheduler()).map(apiResponse -> parseList(cls, reversed, apiResponse));
        subscribe(parsed, callback, statusHolder);
    }

    /**
     * The cast to T is unchecked, so no type check happens here; whatever object the data holds is
     * passed on as it is.
     */
    private static <T> void subscribeRaw(Single<ApiResponse> stream, HttpCallback<T> callback, StatusHolder statusHolder) {
        Single<T> parsed = stream.subscribeOn(ThreadScheduler.getIoScheduler()).map(apiResponse -> (T) extractData(apiResponse));
        subscribe(parsed, callback, statusHolder);
    }

    /**
     * No parsing step: the callback gets the whole ApiResponse.
     */
    protected static void getRaw(String url, HttpCallback<ApiResponse> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribe(HttpUtils.getJson(url, statusHolder), callback, statusHolder);
    }

    protected static <T extends JsonBean> void getObject(String url, Class<T> cls, HttpCallback<T> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribeSingle(cls, callback, HttpUtils.getJson(url, statusHolder), statusHolder);
    }

    protected static <T extends JsonBean> void getList(String url, Class<T> cls, HttpCallback<List<T>> callback) {
        requestList(url, cls, callback, false);
    }

    /**
     * Shared by getList and getReversedList, which differ only in the reversed flag.
     */
    private static <T extends JsonBean> void requestList(String url, Class<T> cls, HttpCallback<List<T>> callback, boolean reversed) {
        StatusHolder statusHolder = new StatusHolder();
        subscribeList(cls, callback, reversed, HttpUtils.getJson(url, statusHolder), statusHolder);
    }

    protected static <T extends JsonBean> void getReversedList(String url, Class<T> cls, HttpCallback<List<T>> callback) {
        requestList(url, cls, callback, true);
    }

    /**
     * T must match the actual type of the response data, since subscribeRaw passes the data on
     * without checking it.
     */
    protected static <T> void getData(String url, HttpCallback<T> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribeRaw(HttpUtils.getJson(url, statusHolder), callback, statusHolder);
    }

    // A request for the response type itself gets the whole response instead of its data
    private static <T extends JsonBean> T parseResponse(Class<T> cls, ApiResponse apiResponse) throws Exception {
        return cls == ApiResponse.class ? (T) apiResponse : JsonConverter.fromJson((JSONObject) apiResponse.getData(), cls);
    }

    private static <T extends JsonBean> List<T> parseList(Class<T> cls, boolean reversed, ApiResponse apiResponse) throws Exception {
        // Data that is not a JSONArray throws ClassCastException here, which ends in the callback
        // as a null result.
        List<T> list = JsonConverter.toObjectList((JSONArray) apiResponse.getData(), cls);
        if (reversed) {
            Collections.reverse(list);
        }
        return list;
    }

    private static Object extractData(ApiResponse apiResponse) throws Exception {
        return apiResponse.getData();
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, without
     * URL-encoding. For example {a=1, b=x} gives "a=1&b=x", an empty map gives an empty string,
     * and a null value is written as "null".
     */
    private static String buildQuery(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    protected static void post(String url, String body, HttpCallback<ApiResponse> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribe(HttpUtils.postAsync(url, body, statusHolder), callback, statusHolder);
    }

    protected static <T extends JsonBean> void postObject(String url, String body, Class<T> cls, HttpCallback<T> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribeSingle(cls, callback, HttpUtils.postAsync(url, body, statusHolder), statusHolder);
    }

    /**
     * Sends the map as a form-style body built by buildQuery instead of JSON.
     */
    protected static <T extends JsonBean> void postMapObject(String url, Map<String, Object> map, Class<T> cls, HttpCallback<T> callback) {
        postObject(url, buildQuery(map), cls, callback);
    }

    protected static <T extends JsonBean> void postList(String url, String body, Class<T> cls, HttpCallback<List<T>> callback) {
        StatusHolder statusHolder = new StatusHolder();
        subscribeList(cls, callback, false, HttpUtils.postAsync(url, body, statusHolder), statusHolder);
    }

    /**
     * Moves delivery to the main scheduler. A successful value goes to the callback with the
     * holder's status, and an exception thrown by the callback is logged rather than passed on. On
     * any error the callback gets the status with a null result. The Disposable from onSubscribe
     * is not kept, so these requests cannot be cancelled through this method.
     */
    protected static <T> void subscribe(Single<T> stream, final HttpCallback<T> callback, final StatusHolder statusHolder) {
        stream.observeOn(MainThreadScheduler.getMainScheduler()).subscribe(new SingleObserver<T>() {
            @Override
            public void onSuccess(T t) {
                if (callback != null) {
                    try {
                        callback.onResult(statusHolder.get(), t);
                    } catch (Throwable th) {
                        Logger.error("Http", "onResult error", th);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable th) {
                if (callback != null) {
                    // Request failures and failures from the parsing map steps both arrive here.
                    callback.onResult(statusHolder.get(), null);
                }
            }
        });
    }

    // Builds the full URL for the current company and appends the staff's page token when signed in
    protected static String buildUrl(String path) {
        String url = String.format(ApiHostUtil.getHostTemplate(), AccountSession.getCorpId()) + path;
        StaffAccount currentStaff = AccountSession.getStaff();
        // Without a staff account no token is added. With one, the separator follows the path:
        // "/a" gives ".../a?token=T" and "/a?x=1" gives ".../a?x=1&token=T".
        return currentStaff != null ? (url.contains("?") ? url + "&token=" : url + "?token=") + currentStaff.getPageToken() : url;
    }

    /**
     * The times go after any token. startTime=1, endTime=2 on "/s" gives ".../s?token=T&startTime=1&endTime=2"
     * when signed in.
     */
    protected static String buildTimeRangeUrl(String path, long startTime, long endTime) {
        String format = String.format("startTime=%s&endTime=%s", Long.valueOf(startTime), Long.valueOf(endTime));
        String buildUrl = buildUrl(path);
        return buildUrl + (buildUrl.contains("?") ? "&" : "?") + format;
    }
}
