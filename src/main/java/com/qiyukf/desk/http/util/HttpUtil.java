/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and wraps them in AsyncExecutor
 * tasks that report a status code and parsed HttpResultData to a UnicornCallback. A static block
 * first installs a process-wide cookie manager, so every connection opened here shares the
 * persistent cookie store. Each task runs the blocking call in doInBackground and maps any
 * exception to a local code. In onPostExecute it logs and passes the raw body to callback(), where
 * a parsed body's own code replaces the HTTP one. getQueueSize uses the same task pattern but
 * scans the raw body with a regex instead.
 */
package com.qiyukf.desk.http.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.AppQuit;
import com.qiyukf.desk.common.serialize.JsonableCreator;
import com.qiyukf.desk.model.HttpResultData;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.utils.AsyncExecutor;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

    private static final String TAG = "HttpUtil";

    static {
        // Runs once, when the class is first used. Setting the default CookieHandler makes
        // HttpURLConnection store and resend cookies through PersistentCookieStore, and the null
        // policy gives CookieManager its default accept-original-server rule.
        CookieManager cookieManager = new CookieManager(PersistentCookieStore.getInstance(AppProfile.getContext()), null);
        CookieHandler.setDefault(cookieManager);
    }

    public static <T> void get(String url, UnicornCallback<HttpResultData> callback) {
        executeGet(url, callback);
    }

    public static String get(String url) throws HttpException, IOException {
        // The connection is disconnected in finally even when getStream throws for a non-200
        // status.
        HttpURLConnection connection = open(url);
        try {
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    public static void post(String url, String data, UnicornCallback<HttpResultData> callback) {
        executePost(url, data, callback);
    }

    public static String post(String url, String data) throws HttpException, IOException {
        HttpURLConnection connection = open(url);
        try {
            if (!TextUtils.isEmpty(data)) {
                // Content-Length is the byte count of the UTF-8 payload, not the character count,
                // so it matches what is written.
                connection.setDoOutput(true);
                byte[] payload = data.getBytes("utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(payload.length));
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(payload);
                } finally {
                    os.close();
                }
            }

            return isToString(getStream(connection));
        } finally {
            connection.disconnect();
        }
    }

    private static <T> void executeGet(final String url, final UnicornCallback<HttpResultData> callback) {

        AsyncExecutor<String, String> task = new AsyncExecutor<String, String>(AppProfile.getContext(), TAG) {
            // Starts at 200 and is overwritten only when the background call throws, so 200
            // reaches callback() only when the request succeeded.
            private int code = 200;

            @Override
            protected String doInBackground(String[] params) {
                try {
                    return HttpUtil.get(params[0]);
                } catch (HttpException e) {
                    // HttpException carries the HTTP status, a ConnectException is reported as
                    // 415, and any other failure is reported as 500; in each case the body passed
                    // on is null.
                    code = e.getCode();
                } catch (ConnectException e) {
                    code = 415;
                } catch (Exception e) {
                    code = 500;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                NimLog.i(HttpUtil.TAG, "execute get [" + url + "], code: [" + code + "]");
                // callback() may still replace this code with the one in the JSON body.
                HttpUtil.callback(callback, code, result);
            }
        };

        task.execute(new String[]{url});
    }

    private static void executePost(final String url, final String data, final UnicornCallback<HttpResultData> callback) {
        AsyncExecutor<String, String> task = new AsyncExecutor<String, String>(AppProfile.getContext(), TAG) {
            private int code = 200;

            @Override
            protected String doInBackground(String[] params) {
                try {
                    return HttpUtil.post(params[0], params[1]);
                } catch (HttpException e) {
                    code = e.getCode();
                } catch (ConnectException e) {
                    code = 415;
                } catch (Exception e) {
                    code = 500;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                NimLog.i(HttpUtil.TAG, "execute post [" + url + "], code: [" + code + "]");
                HttpUtil.callback(callback, code, result);
            }
        };
        task.execute(new String[]{url, data});
    }

    private static String readResponse(HttpURLConnection connection) throws IOException, HttpException {
        return isToString(getStream(connection));
    }

    private static InputStream getStream(HttpURLConnection connection) throws IOException, HttpException {
        int code = connection.getResponseCode();

        // Any status other than 200, including 204 or 304, is treated as a failure and raised as
        // an HttpException that holds that status.
        if (code != 200) {
            throw new HttpException(code, connection.getResponseMessage());
        }

        return connection.getInputStream();
    }

    private static void callback(final UnicornCallback<HttpResultData> callback, int code, String result) {
        if (callback != null) {
            // A non-empty body that is not JSON is treated like an empty body.
            JSONObject json = TextUtils.isEmpty(result) ? null : parseJson(result);
            if (json != null) {
                HttpResultData data = JsonableCreator.getSingleObjectFromJson(json, HttpResultData.class);
                if (data != null) {
                    // From here the callback sees the body's code, not the HTTP status; for
                    // example, HTTP 200 with a body code of 8001 reaches the callback as 8001,
                    // after the kick handler has run.
                    code = data.getCode();
                    // 8001：登录失效，被踢下线
                    if (code == 8001) {
                        AppQuit.onKicked(1);
                    }
                }
                callback.onResult(code, data);
            } else {
                // Reached on transport failure, an empty body or a body that is not JSON. The
                // callback gets the local code and null.
                callback.onResult(code, null);
            }
        }
    }

    private static JSONObject parseJson(String result) {
        try {
            return JSONObject.parseObject(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * readLine drops line terminators, so a multi-line body comes back as one joined string; the
     * reader decodes with the platform default charset.
     */
    private static String isToString(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder buffer = new StringBuilder();
        String line = "";

        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } finally {
            in.close();
        }

        return buffer.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        URL host = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) host.openConnection();
        connection.setRequestProperty("User-Agent", userAgent());
        // A read can wait 30 seconds and a connect 15 seconds before a SocketTimeoutException,
        // which the async tasks report as 500.
        connection.setReadTimeout(30 * 1000);
        connection.setConnectTimeout(15 * 1000);

        return connection;
    }

    private static String userAgent() {
        return "Qiyu-Service-Desk-Android/1.0.0";
    }

    public static void getQueueSize(String url, final UnicornCallback<Integer> callback) {
        AsyncExecutor<String, String> task = new AsyncExecutor<String, String>(AppProfile.getContext(), TAG) {
            private int code = 200;

            @Override
            protected String doInBackground(String[] params) {
                try {
                    return HttpUtil.get(params[0]);
                } catch (HttpException e) {
                    code = e.getCode();
                } catch (ConnectException e) {
                    code = 415;
                } catch (Exception e) {
                    code = 500;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                NimLog.i(HttpUtil.TAG, "execute get [" + url + "], code: [" + code + "]");

                // This path skips callback(), so the code here is the HTTP-level or exception
                // code, and a failed request reports a size of 0.
                if (result == null) {
                    callback.onResult(code, 0);
                    return;
                }

                // queuedata:1
                Pattern p = Pattern.compile("queuedata:\\d*");
                Matcher m = p.matcher(result);
                if (m.find()) {
                    String param = m.group();
                    // \d* also matches the empty string at each non-digit position, so the loop
                    // skips those empty matches until it reaches the digit run; for queuedata:12
                    // this yields 12, and for queuedata: with no digits only empty matches occur
                    // and the size reported is 0.
                    Pattern p1 = Pattern.compile("\\d*");
                    Matcher m1 = p1.matcher(param);
                    while (m1.find()) {
                        String number = m1.group();
                        if (!TextUtils.isEmpty(number)) {
                            try {
                                // A digit run too long for an int throws NumberFormatException and
                                // is reported as 0.
                                int size = Integer.valueOf(number);
                                callback.onResult(code, size);
                            } catch (NumberFormatException e) {
                                callback.onResult(code, 0);
                            }
                            return;
                        }
                    }
                    callback.onResult(code, 0);
                    return;
                }

                // A body with no queuedata marker also reports a size of 0.
                callback.onResult(code, 0);
            }
        };
        task.execute(new String[]{url});
    }

}
