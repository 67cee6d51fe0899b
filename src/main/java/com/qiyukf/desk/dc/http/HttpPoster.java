package com.qiyukf.desk.dc.http;

import com.qiyukf.desk.dc.DataUploader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Posts a body to a URL with the given headers; the body is gzipped when the headers say so.
 */
public class HttpPoster {

    private static final HttpPoster instance = new HttpPoster();

    public static HttpPoster getInstance() {
        return instance;
    }

    public class PostTask implements Runnable {

        private final String url;
        private final Map<String, String> headers;
        private final String data;
        private final DataUploader.ResponseHandler handler;

        public PostTask(String url, Map<String, String> headers, String data, DataUploader.ResponseHandler handler) {
            this.url = url;
            this.headers = headers;
            this.data = data;
            this.handler = handler;
        }

        @Override
        public void run() {
            int code = -1;
            String body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = "gzip".equals(headers.get("Content-Encoding"))
                        ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                body = bytes.toString("UTF-8");
            } catch (Exception ignored) {
            }
            handler.onResponse(code, body);
        }
    }
}
