/*
 * java.net CookieStore that keeps cookies in memory and persists each one to the "cookieStore"
 * SharedPreferences under the key "<uri>|<name>", with values encoded by CookieCodec. It also
 * mirrors adds and removes into an OkHttp cookie store. A single instance loads all persisted
 * cookies when it is first created. add normalizes the URI with fixDomain before storing, and get
 * returns cookies whose stored host and path cover the request while purging expired ones from
 * memory and preferences. The CookieStore methods are synchronized on the instance.
 */
package app.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.BaseApplication;

import com.qiyukf.desk.http.util.CookieCodec;
import com.qiyukf.rpccommonlib.util.PersistentOkhttpCookieStore;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieStore {
	private static final String TAG = "k";

	/**
	 * Keyed by the URI from fixDomain, or the URI parsed back from a preference key; each set
	 * holds the cookies that apply there.
	 */
	private Map<URI, Set<HttpCookie>> cookieMap;

	private SharedPreferences prefs;

	private static PersistentCookieStore instance;

	private final PersistentOkhttpCookieStore store;

	private PersistentCookieStore(Context context) {
		store = PersistentOkhttpCookieStore.getInstance(BaseApplication.getInstance().getBaseContext());
		prefs = context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
		loadCookies();
	}

	/**
	 * Called as domainMatches(storedHost, requestHost): true when the request host equals the
	 * stored host or is a subdomain of it, e.g. stored "a.com" matches "x.a.com" but not "xa.com".
	 */
	private boolean domainMatches(String uriDomain, String cookieDomain) {
		return cookieDomain.equals(uriDomain) || cookieDomain.endsWith("." + uriDomain);
	}

	/**
	 * Called with (storedPath, requestPath): the request path must equal the stored path or extend
	 * it at a path boundary. E.g. stored "/api" matches "/api/v1" (next char '/') but not "/apix",
	 * and stored "/api/" matches "/api/x".
	 */
	private boolean pathMatches(String uriPath, String cookiePath) {
		return cookiePath.equals(uriPath) || (cookiePath.startsWith(uriPath) && uriPath.charAt(uriPath.length() - 1) == '/')
				|| (cookiePath.startsWith(uriPath) && cookiePath.substring(uriPath.length()).charAt(0) == '/');
	}

	private static URI fixDomain(URI uri, HttpCookie cookie) {
		if (cookie.getDomain() != null) {
			String domain = cookie.getDomain();
			if (domain.charAt(0) == '.') {
				domain = domain.substring(1);
			}
			try {
				uri = new URI(uri.getScheme() == null ? "http" : uri.getScheme(), domain,
						cookie.getPath() == null ? "/" : cookie.getPath(), null);
			} catch (URISyntaxException e) {
				// On a bad domain the original URI is kept.
				Log.w(TAG, e);
			}
		}
		return uri;
	}

	/**
	 * Double-checked lazy singleton; the context argument matters only on the first call.
	 */
	public static PersistentCookieStore getInstance(Context context) {
		if (instance == null) {
			synchronized (PersistentCookieStore.class) {
				if (instance == null) {
					instance = new PersistentCookieStore(context);
				}
			}
		}
		return instance;
	}

	private List<HttpCookie> getCookiesForUri(URI uri) {
		final List<HttpCookie> validCookies = new ArrayList<>();

		// Cookies from every matching key are concatenated; no de-duplication is done across keys.
		for (URI storedUri : cookieMap.keySet()) {
			if (domainMatches(storedUri.getHost(), uri.getHost()) && pathMatches(storedUri.getPath(), uri.getPath())) {
				validCookies.addAll(cookieMap.get(storedUri));
			}
		}

		if (!validCookies.isEmpty()) {
			List<HttpCookie> expired = new ArrayList<>();
			// Expired cookies are dropped from the returned list and collected so they can be
			// purged from storage below.
			for (Iterator<HttpCookie> it = validCookies.iterator(); it.hasNext(); ) {
				HttpCookie cookie = it.next();
				if (cookie != null && cookie.hasExpired()) {
					expired.add(cookie);
					it.remove();
				}
			}
			// clear expired cookies from persistence store
			if (!expired.isEmpty()) {
				// Repeats the same match test and removes the expired cookies from each matching
				// set, updating preferences only for keys whose set actually changed.
				for (URI storedUri : cookieMap.keySet()) {
					if (domainMatches(storedUri.getHost(), uri.getHost()) && pathMatches(storedUri.getPath(), uri.getPath())
							&& cookieMap.get(storedUri).removeAll(expired)) {
						removeAllFromPrefs(storedUri, expired);
					}
				}
			}
		}
		return validCookies;
	}

	@SuppressWarnings("unchecked")
	private void loadCookies() {
		cookieMap = new HashMap<>();
		CookieCodec codec = new CookieCodec();

		// Every preference value is read as a String that encodes one cookie.
		Map<String, String> allCookies = (Map<String, String>) prefs.getAll();
		for (Map.Entry<String, String> entry : allCookies.entrySet()) {
			// Splitting on the first '|' recovers the URI part of "<uri>|<name>"; the name is not
			// needed because the decoded cookie carries it.
			String[] cookieKey = entry.getKey().split("\\|", 2);
			try {
				URI uri = new URI(cookieKey[0]);
				// An unparsable URI is logged and skipped, and a null decode result is skipped, so
				// one bad entry does not stop loading.
				HttpCookie cookie = CookieCodec.decode(entry.getValue());
				if (cookie != null) {
					Set<HttpCookie> faders = cookieMap.get(uri);
					if (faders == null) {
						faders = new HashSet<>();
						cookieMap.put(uri, faders);
					}
					faders.add(cookie);
				}
			} catch (URISyntaxException e) {
				// invalid uri format, skip
				Log.w(TAG, e);
			}
		}
	}

	private void clearPrefs() {
		prefs.edit().clear().apply();
	}

	private void removeFromPrefs(URI uri, HttpCookie cookie) {
		SharedPreferences.Editor editor = prefs.edit();
		// The key must be built exactly as in saveToPrefs, so the URI passed in has to be the
		// stored key.
		editor.remove(uri.toString() + "|" + cookie.getName());
		editor.apply();
	}



	private void removeAllFromPrefs(URI uri, List<HttpCookie> expired) {
		SharedPreferences.Editor editor = prefs.edit();
		for (HttpCookie cookie : expired) {
			editor.remove(uri.toString() + "|" + cookie.getName());
		}
		editor.apply();
	}

	private void saveToPrefs(URI uri, HttpCookie cookie) {
		SharedPreferences.Editor editor = prefs.edit();
		// Keyed by name under the URI, so a cookie with the same name at the same key overwrites
		// the previous entry; apply writes asynchronously.
		editor.putString(uri.toString() + "|" + cookie.getName(), CookieCodec.encode(cookie));
		editor.apply();
	}

	public void addToOkhttp(URI uri, HttpCookie cookie){
		// The OkHttp URL carries only the scheme and host. The cookie copy carries the domain
		// (leading dot stripped), name, value and path, and no other field of the HttpCookie.
		HttpUrl url = new HttpUrl.Builder().host(uri.getHost()).scheme(uri.getScheme()).build();
		String domain = cookie.getDomain();
		String okdomain;

		if(domain.startsWith(".")) {
			okdomain = domain.substring(1);
		} else {
			okdomain = domain;
		}
		Cookie okCookie = new Cookie.Builder()
				.domain(okdomain)
				.name(cookie.getName())
				.value(cookie.getValue())
				.path(cookie.getPath())
				.build();
		store.add(url, okCookie);
		Log.i("CookieTest","addOkhttp");
		Log.i("CookieTest", "add:" + url + ";" + okCookie.name());

	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		// Normalizing first keeps the in-memory key equal to the preference key that loadCookies
		// rebuilds.
		uri = fixDomain(uri, cookie);
		Set<HttpCookie> faders = cookieMap.get(uri);
		if (faders == null) {
			faders = new HashSet<>();
			cookieMap.put(uri, faders);
		}
		// 添加cookie到okhttp
		addToOkhttp(uri, cookie);
		//先删除老的，后添加
		faders.remove(cookie);
		// HttpCookie equality ignores the value, so add alone would keep the old object when one
		// with the same name, domain and path exists; the remove above makes the new value win.
		faders.add(cookie);
		saveToPrefs(uri, cookie);
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		return getCookiesForUri(uri);
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		// Skips expired cookies but, unlike get, leaves them in memory and preferences.
		List<HttpCookie> cookies = new ArrayList<>();
		for (URI uri : cookieMap.keySet()) {
			for (HttpCookie cookie : cookieMap.get(uri)) {
				if (cookie != null && !cookie.hasExpired()) {
					cookies.add(cookie);
				}
			}
		}
		return cookies;
	}

	public void removeFromOkhttp(URI uri, HttpCookie cookie){
		HttpUrl url = new HttpUrl.Builder().host(uri.getHost()).scheme(uri.getScheme()).build();
		String domain = cookie.getDomain();
		String okdomain;

		if(domain.startsWith(".")) {
			okdomain = domain.substring(1);
		} else {
			okdomain = domain;
		}

		Cookie okCookie = new Cookie.Builder()
				.domain(okdomain)
				.name(cookie.getName())
				.value(cookie.getValue())
				.path(cookie.getPath())
				.build();
		store.remove(url, okCookie);
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		// The URI is used as given, not passed through fixDomain, so callers must pass a stored
		// key such as one from getURIs. The OkHttp copy is removed even when nothing was found
		// locally.
		Set<HttpCookie> faders = cookieMap.get(uri);
		boolean removed = faders != null && faders.remove(cookie);
		if (removed) {
			removeFromPrefs(uri, cookie);
		}
		removeFromOkhttp(uri, cookie);
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		// Clears the OkHttp store, memory and preferences together, and reports true regardless.
		store.removeAll();
		cookieMap.clear();
		clearPrefs();
		return true;
	}

	@Override
	public synchronized List<URI> getURIs() {
		// Returns a copy, so callers can iterate while the store changes.
		return new ArrayList<>(cookieMap.keySet());
	}
}
