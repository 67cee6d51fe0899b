package com.qiyukf.desk.nimlib.net.http.upload.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.desk.nimlib.net.http.upload.exception.InvalidParameterException;
import com.qiyukf.desk.nimlib.net.http.upload.model.Callback;
import com.qiyukf.desk.nimlib.net.http.upload.model.HttpResult;
import com.qiyukf.desk.nimlib.net.http.upload.model.WanNOSObject;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

import util2.NetworkUtils;

/**
 * Helpers of the uploads: the cached upload servers (from the LBS answer), requests, headers and
 * argument checks.
 */
public class Util {

    private static final String PREFS = "nim_nos";
    private static final String KEY_LBS = "netease_pomelo_nos_lbs";

    public static String makeLogTag(Class<?> cls) {
        return "NOS_" + cls.getSimpleName();
    }

    public static String getNetWorkType(Context context) {
        return NetworkUtils.getNetworkTypeName(context);
    }

    public static String getIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Keeps the LBS answer: {"lbs": "...", "upload": ["http://host", ...]}.
     */
    public static void setLBSData(Context context, JSONObject lbs) {
        setData(context, KEY_LBS, lbs.toString());
    }

    /**
     * The upload servers of the LBS answer; with https the scheme is switched.
     */
    public static String[] getUploadServer(Context context, boolean https) {
        try {
            JSONArray upload = new JSONObject(getData(context, KEY_LBS)).getJSONArray("upload");
            String[] servers = new String[upload.length()];
            for (int i = 0; i < servers.length; i++) {
                String s = upload.getString(i);
                servers[i] = https ? s.replaceFirst("^http:", "https:") : s;
            }
            return servers;
        } catch (Exception e) {
            return new String[0];
        }
    }

    public static String getResultString(HttpResult result, String key) {
        JSONObject msg = result == null ? null : result.getMsg();
        return msg == null ? "" : msg.optString(key, "");
    }

    public static HttpGet newGet(String url) {
        return new HttpGet(url);
    }

    public static HttpPost newPost(String url) {
        return new HttpPost(url);
    }

    public static HttpRequestBase setHeader(HttpRequestBase request, Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.setHeader(e.getKey(), e.getValue());
        }
        return request;
    }

    public static void addHeaders(HttpPost post, WanNOSObject meta) {
        if (meta.getContentType() != null) {
            post.addHeader("Content-Type", meta.getContentType());
        }
        if (meta.getContentMD5() != null) {
            post.addHeader("Content-MD5", meta.getContentMD5());
        }
    }

    public static FileInput fromInputStream(Context context, File file, String fileName) {
        return new FileInput(file);
    }

    public static void checkParameters(Context context, File file, Object fileParam, WanNOSObject object,
                                       Callback callback) throws InvalidParameterException {
        if (context == null || file == null || !file.exists() || object == null || object.getUploadToken() == null
                || callback == null) {
            throw new InvalidParameterException("invalid upload parameters: " + file);
        }
    }
}
