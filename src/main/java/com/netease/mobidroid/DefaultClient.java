/*
 * Sends a request with optional headers and an optional POST body, trying up to three times, and
 * turns the JSON reply into a code and message pair. performRequest does the network work and
 * returns the raw body or null. execute then reads the reply's "code" and "data" fields, not the
 * HTTP status line. An optional SSLSocketFactory from DAConfig is applied to HTTPS connections.
 */
package com.netease.mobidroid;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.mobidroid.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultClient implements DAClient {

    private String TAG = "DA.HttpClient";

    /**
     * Reads the stream in 8 KB chunks until read returns -1, then returns all bytes as one array.
     */
    private static byte[] slurp(InputStream inputStream)
            throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[8192];

        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

    /**
     * Returns null when no attempt succeeded, (200, data or "Success") when the body's code is
     * 200, (code, "Failure") for any other code, and (4004, message) when the body is not JSON.
     */
    @Override
    public Pair<Integer, String> execute(String url, Map<String, String> headers, byte[] data) {
        byte[] rawResponse = performRequest(url, headers, data);
        if (rawResponse != null) {
            try {
                // Decoded with the platform default charset.
                String jsonStr = new String(rawResponse);
                JSONObject response = new JSONObject(jsonStr);
                // A missing "code" gives 0, which takes the Failure branch.
                int responseCode = response.optInt("code");
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String msg = response.optString("data");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "Success";
                    }
                    LogUtil.d(TAG, "Success: " + responseCode);
                    return new Pair<>(HttpURLConnection.HTTP_OK, msg);
                } else {
                    LogUtil.w(TAG, "Failure, response code: " + responseCode);
                    return new Pair<>(responseCode, "Failure");
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "Failed to transfer response from the internet to JsonObject: "
                        + e.getLocalizedMessage());
            }

            return new Pair<>(4004, "Failed to transfer response from the internet to JsonObject");
        } else {
            LogUtil.w(TAG, "the response is null, abort");

            return null;
        }
    }

    /**
     * Returns the body of the first attempt that completes, or null after three failed ones. Any
     * exception counts as a failed attempt, and the next attempt starts at once. A non-2xx status
     * makes getInputStream throw, so it counts as a failure too.
     */
    public byte[] performRequest(String address, Map<String, String> headers, byte[] payload) {
        LogUtil.v(TAG, "Attempting request to " + address);
        URL url;
        byte[] response = null;
        int retries = 0;
        boolean completedSuccessfully = false;

        while (retries < 3 && !completedSuccessfully) {
            HttpURLConnection connection = null;
            BufferedOutputStream out = null;
            OutputStream in = null;
            InputStream inputStream = null;

            try {
                url = new URL(address);
                connection = (HttpURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = DAConfig.getInstance().getSSLSocketFactory();
                // The custom factory applies only to HTTPS connections; plain HTTP ignores it.
                if (null != sslSocketFactory && connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }

                // Example limits: 2 s to connect and 10 s to read each attempt.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(10000);

                if (headers != null) {
                    for (String header : headers.keySet()) {
                        connection.setRequestProperty(header, headers.get(header));
                    }
                }

                // A body makes this a POST with a fixed length; without one the connection keeps
                // its default method, GET.
                if (payload != null) {
                    connection.setRequestMethod("POST");
                    connection.setFixedLengthStreamingMode(payload.length);
                    connection.setDoOutput(true);
                    in = connection.getOutputStream();
                    out = new BufferedOutputStream(in);
                    out.write(payload);
                    out.flush();
                    out.close();
                    // Setting the streams to null after closing keeps the finally block from
                    // closing them again.
                    out = null;
                    in.close();
                    in = null;
                }
                inputStream = connection.getInputStream();
                response = slurp(inputStream);
                inputStream.close();
                inputStream = null;

                connection.disconnect();

                // Ends the loop; response stays null for every failed attempt.
                completedSuccessfully = true;
            } catch (Exception e) {
                LogUtil.e(TAG, "Error occured during data sending, abort reason: " + e.getMessage());
                retries++;
            } finally {
                // Releases whatever an attempt left open when it failed partway.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // True only when all three attempts failed.
        if (retries >= 3) {
            LogUtil.e(TAG, "Could not connect to DATracker service after three retries.");
        }
        return response;
    }
}
