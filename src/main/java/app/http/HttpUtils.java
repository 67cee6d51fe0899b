/*
 * Blocking HTTP GET and POST helpers built on HttpURLConnection, plus RxJava Single wrappers that
 * run them on ThreadScheduler. The async path runs executeGet or executePost, which record a
 * status in the caller's StatusHolder. It then runs handleResponse, which parses the body with
 * fastjson into an ApiResponse and, on the main thread, copies the response code into the holder;
 * code 8001 calls MessageToast.onLogout and fails the Single. A non-200 reply, a network error or
 * an empty body also fails the Single. A static initializer installs PersistentCookieStore as the
 * process-wide cookie handler before any request.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.http.util.HttpException;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.StatusHolder;

import io.reactivex.exceptions.Exceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

import app.BaseApplication;
import app.json.JsonConverter;
import app.mainthread.MainThreadScheduler;
import app.session.MessageToast;

import com.qiyukf.logmodule.Logger;

import io.reactivex.Single;

import util2.ToastUtil;

import app.scheduler.ThreadScheduler;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static final int CODE_UNKNOWN_ERROR = 500;
	private static final int CODE_CERT_ERROR = 403;
	private static final int CODE_NETWORK_ERROR = 415;

	static {
		// 设置java默认的cookie管理器
		Context context = BaseApplication.getInstance();
		// CookieManager with a null policy accepts cookies only from the original server. Making
		// it the default CookieHandler makes every HttpURLConnection in the process read and write
		// cookies through PersistentCookieStore. This runs once, on first use of the class, and
		// needs the application instance to exist.
		CookieManager cookieManager = new CookieManager(PersistentCookieStore.getInstance(context), null);
		CookieHandler.setDefault(cookieManager);
	}

	public static Single<ApiResponse> getJson(String url, StatusHolder statusHolder) {
		return handleResponse(observeGet(url, statusHolder), statusHolder);
	}

	/**
	 * Synchronous GET that blocks until the whole body is read; a non-200 reply throws
	 * HttpException.
	 */
	public static String httpGet(String strUrl) throws HttpException, IOException {
		return readStream(checkResponse(openConnection(strUrl)));
	}


	/**
	 * Parsing and conversion run on ThreadScheduler. Only the logout check hops to the main
	 * thread, so subscribers also receive results there.
	 */
	private static Single<ApiResponse> handleResponse(Single<String> stringStream, StatusHolder statusHolder) {
		return stringStream
				.observeOn(ThreadScheduler.getScheduler())
				.map(s -> parseJson(s))
				.map(jsonObject -> toResponse(jsonObject))
				.doOnSuccess(apiResponse -> checkNotNull(apiResponse))
				.observeOn(MainThreadScheduler.getMainScheduler())
				.doOnSuccess(apiResponse -> checkLogout(statusHolder, apiResponse));
	}

	/**
	 * Subscribing on ThreadScheduler keeps the blocking executeGet off the caller's thread;
	 * nothing runs until the Single is subscribed.
	 */
	public static Single<String> observeGet(String url, StatusHolder statusHolder) {
		return Single.just(url)
				.subscribeOn(ThreadScheduler.getScheduler())
				.observeOn(ThreadScheduler.getScheduler())
				.map(s -> executeGet(statusHolder, s));
	}

	private static HttpURLConnection openConnection(String strUrl) throws IOException {
		URL url;
		HttpURLConnection urlConnection;
		url = new URL(strUrl);
		// openConnection does not connect yet; the connection is made later by getResponseCode or
		// getOutputStream.
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestProperty("User-Agent", userAgent());
		// Timeouts are in milliseconds: 30 s to wait for data, 15 s to establish the connection.
		urlConnection.setReadTimeout(30000);
		urlConnection.setConnectTimeout(15000);
		return urlConnection;
	}

	private static String userAgent() {
		return "Example-Helpdesk-Android/7.1.0";
	}

	private static InputStream checkResponse(HttpURLConnection httpURLConnection) throws IOException, HttpException {
		int code = httpURLConnection.getResponseCode();
		// Only 200 counts as success. A 201 or 204 also throws HttpException carrying that code,
		// which getErrorCode later copies into the StatusHolder.
		switch (code) {
			case HttpURLConnection.HTTP_OK:
				return httpURLConnection.getInputStream();
			default:
				String message = httpURLConnection.getResponseMessage();
				// The connection is dropped before throwing because no caller receives it to
				// close.
				httpURLConnection.disconnect();
				throw new HttpException(code, message);
		}
	}

	/**
	 * Detects certificate validation failures only by substrings of the exception message; a null
	 * message counts as no cert error.
	 */
	private static boolean isCertError(SSLHandshakeException handshakeException) {
		String errMsg = handshakeException.getMessage();
		if (errMsg == null) {
			return false;
		}
		// return true if contains sub strings.
		return errMsg.contains("ExtCertPathValidatorException") || errMsg.contains("CertificateNotYetValidException");
	}

	private static String readStream(InputStream inputStream) throws IOException {
		// 一次性读取
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String tempLine;
		try {
			while ((tempLine = reader.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n", so "a\r\nb" comes back as
				// "a\nb\n". The reader uses the platform default charset, which is UTF-8 on
				// Android.
				builder.append(tempLine).append("\n");
			}
		} finally {
			// Closing the reader also closes the connection's input stream, even when reading
			// fails.
			reader.close();
		}
		return builder.toString();
	}

	private static JSONObject parseJson(String data) throws Exception {
		// An empty body fails the Single here rather than reaching fastjson.
		if (TextUtils.isEmpty(data)) {
			throw Exceptions.propagate(new Throwable());
		} else {
			return JSON.parseObject(data);
		}
	}

	private static ApiResponse toResponse(JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			throw Exceptions.propagate(new Throwable());
		} else {
			return (ApiResponse) JsonConverter.fromJson(jsonObject, ApiResponse.class);
		}
	}

	private static void checkNotNull(ApiResponse response) throws Exception {
		if (response == null) {
			throw Exceptions.propagate(new Throwable());
		}
	}

	private static void checkLogout(StatusHolder statusHolder, ApiResponse response) throws Exception {
		// The HTTP status (200 from executeGet) is replaced by the API's own code, so after
		// success callers see that code.
		statusHolder.set(response.getCode());
		if (statusHolder.get() == 8001) {
			MessageToast.onLogout(1);
			throw Exceptions.propagate(new Throwable());
		}
	}

	private static String executeGet(StatusHolder statusHolder, String url) throws Exception {
		try {
			// Preset to 200 so the holder reads 200 on success; the catch replaces it with a
			// mapped error code before rethrowing.
			statusHolder.set(200);
			String content = httpGet(url);
			Logger.debug(TAG, "execute get [" + url + "], code: [" + statusHolder.get() + "]");
			// Logs the full response body at debug level.
			Logger.debug(TAG, "content: " + content);
			return content;
		} catch (Exception e) {
			statusHolder.set(getErrorCode(e));
			throw Exceptions.propagate(e);
		}
	}

	/**
	 * urlParam is the {url, body} pair packed by postAsync, because Single.just carries one value.
	 */
	private static String executePost(StatusHolder statusHolder, String[] urlParam) throws Exception {
		try {
			statusHolder.set(200);
			String content = post(urlParam[0], urlParam[1]);
			Logger.debug(TAG, "execute post [" + urlParam[0] + "], code: [" + statusHolder.get() + "]");
			Logger.debug(TAG, "content: " + content);
			return content;
		} catch (Exception e) {
			statusHolder.set(getErrorCode(e));
			Logger.debug(TAG, "execute post [" + urlParam[0] + "], code: [" + statusHolder.get() + "]");
			throw Exceptions.propagate(e);
		}
	}

	private static int getErrorCode(Exception exception) {
		// A server reply keeps its HTTP code, e.g. 404 stays 404. The other branches return local
		// codes: 415 for a refused connection, 403 for a certificate failure (after a toast about
		// the system time), and 500 for anything else. An SSL error that is not a cert error falls
		// through to 500.
		if (exception instanceof HttpException) {
			return ((HttpException) exception).getCode();
		} else if (exception instanceof ConnectException) {
			return CODE_NETWORK_ERROR;
		} else if (exception instanceof SSLHandshakeException && isCertError((SSLHandshakeException) exception)) {
			ToastUtil.showShort("连接失败，系统时间异常，请检查后再试");
			return CODE_CERT_ERROR;
		} else {
			exception.printStackTrace();
			return CODE_UNKNOWN_ERROR;
		}
	}

	public static String post(String strUrl, String postJson) throws HttpException, IOException {
		HttpURLConnection httpURLConnection = openConnection(strUrl);
		// With an empty body no output is opened and the request goes out as a GET. Otherwise
		// getOutputStream on a doOutput connection switches the method to POST.
		if (!TextUtils.isEmpty(postJson)) {
			httpURLConnection.setDoOutput(true);
			// Content-Length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
			byte[] bytes = postJson.getBytes("utf-8");
			// Content-type is set only when the body parses as JSON; otherwise this method sets no
			// content type.
			if (JsonConverter.isJson(postJson)) {
				httpURLConnection.setRequestProperty("Content-type", "application/json");
			}
			httpURLConnection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			try {
				outputStream.write(bytes);
			} catch (IOException e) {
				// A failed write drops the connection and rethrows; the finally block still closes
				// the stream.
				httpURLConnection.disconnect();
				throw e;
			} finally {
				outputStream.close();
			}
		}
		InputStream inputStream = checkResponse(httpURLConnection);
		return readStream(inputStream);
	}

	public static Single<ApiResponse> postAsync(String strUrl, String postJson, StatusHolder statusHolder) {
		// URL and body travel to executePost as a two-element array.
		return handleResponse(Single.just(new String[]{strUrl, postJson})
				.subscribeOn(ThreadScheduler.getScheduler())
				.observeOn(ThreadScheduler.getScheduler())
				.map(s -> executePost(statusHolder, s)), statusHolder);
	}

}
