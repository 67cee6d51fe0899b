package com.qiyukf.rpccommonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp's cookie jar for the Retrofit client, kept in SharedPreferences under
 * domain + "|" + path + "|" + name. PersistentCookieStore copies the HttpURLConnection cookies in.
 */
public class PersistentOkhttpCookieStore implements CookieJar {

    private static volatile PersistentOkhttpCookieStore instance;

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    private PersistentOkhttpCookieStore(Context context) {
        prefs = context.getSharedPreferences("okhttpCookieStore", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String domain = entry.getKey().split("\\|", 2)[0];
            HttpUrl url = new HttpUrl.Builder().scheme("https").host(domain).build();
            Cookie cookie = Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    public static PersistentOkhttpCookieStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentOkhttpCookieStore.class) {
                if (instance == null) {
                    instance = new PersistentOkhttpCookieStore(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    private static String key(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    public void add(HttpUrl url, Cookie cookie) {
        cookies.put(key(cookie), cookie);
        prefs.edit().putString(key(cookie), cookie.toString()).apply();
    }

    public void remove(HttpUrl url, Cookie cookie) {
        cookies.remove(key(cookie));
        prefs.edit().remove(key(cookie)).apply();
    }

    public void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            add(url, cookie);
        }
    }

    /**
     * The cookies that match the URL; expired ones are dropped on the way.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : new ArrayList<>(cookies.values())) {
            if (cookie.expiresAt() < now) {
                remove(url, cookie);
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
