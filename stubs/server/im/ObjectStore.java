/*
 * Object-store stand-in (not the real file store) of the IM stand-in: keeps uploaded files in memory.
 * It plays the upload-server lookup (GET /lbs -> the upload servers), the resumable upload (GET
 * /{bucket}/{object}?uploadContext=C -> the offset reached; POST /{bucket}/{object}?offset=N
 * &complete=..&context=C with a chunk -> the new offset and context) and the download (GET
 * /{bucket}/{object} -> the stored bytes). It is an HttpHandler for the HTTP stand-in to mount for
 * the store's host names.
 */
package im;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStore implements HttpHandler {

    /** Host names of the store the app uses (lookup, upload, download). */
    public static final String[] HOSTS = {"wanproxy.cdn.example", "nos-upload.example", "nos.storage.example"};

    /** "bucket/object" -> bytes received so far. */
    public final Map<String, ByteArrayOutputStream> objects = new ConcurrentHashMap<>();
    /** upload context -> "bucket/object". */
    private final Map<String, String> contexts = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/lbs")) {
            send(ex, 200, "{\"lbs\":\"wanproxy.cdn.example\",\"upload\":[\"http://nos-upload.example\"]}");
            return;
        }
        String key = path.startsWith("/") ? path.substring(1) : path;
        if ("POST".equals(ex.getRequestMethod())) {
            String context = q.get("context");
            if (context == null || !key.equals(contexts.get(context))) {
                context = UUID.randomUUID().toString();
                contexts.put(context, key);
                objects.put(key, new ByteArrayOutputStream());
            }
            ByteArrayOutputStream data = objects.get(key);
            long offset = Long.parseLong(q.getOrDefault("offset", "0"));
            if (offset != data.size()) {
                send(ex, 400, "{\"offset\":" + data.size() + "}");
                return;
            }
            data.write(ex.getRequestBody().readAllBytes());
            send(ex, 200, "{\"offset\":" + data.size() + ",\"context\":\"" + context + "\",\"requestID\":\"" + key + "\"}");
        } else if (q.containsKey("uploadContext")) {
            String at = contexts.get(q.get("uploadContext"));
            if (at == null) {
                send(ex, 404, "{}");
            } else {
                send(ex, 200, "{\"offset\":" + objects.get(at).size() + "}");
            }
        } else {
            ByteArrayOutputStream data = objects.get(key);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] bytes = data.toByteArray();
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
