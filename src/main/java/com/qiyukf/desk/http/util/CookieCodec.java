package com.qiyukf.desk.http.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpCookie;

/**
 * Writes a cookie as a JSON string for SharedPreferences and reads it back; an unreadable string
 * gives null.
 */
public class CookieCodec {

    public static String encode(HttpCookie cookie) {
        JSONObject o = new JSONObject();
        o.put("name", cookie.getName());
        o.put("value", cookie.getValue());
        o.put("domain", cookie.getDomain());
        o.put("path", cookie.getPath());
        o.put("maxAge", cookie.getMaxAge());
        o.put("secure", cookie.getSecure());
        o.put("httpOnly", cookie.isHttpOnly());
        o.put("version", cookie.getVersion());
        return o.toJSONString();
    }

    public static HttpCookie decode(String text) {
        try {
            JSONObject o = JSON.parseObject(text);
            HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
            cookie.setDomain(o.getString("domain"));
            cookie.setPath(o.getString("path"));
            cookie.setMaxAge(o.getLongValue("maxAge"));
            cookie.setSecure(o.getBooleanValue("secure"));
            cookie.setHttpOnly(o.getBooleanValue("httpOnly"));
            cookie.setVersion(o.getIntValue("version"));
            return cookie;
        } catch (Exception e) {
            return null;
        }
    }
}
