/*
 * HTTP API stand-in (not the real service): a plain Java server on this machine that plays the
 * customer-service backend for the tests and the start command. It keeps its data in memory (a
 * corp, staff accounts, groups, customers, sessions, messages, worksheets, quick replies), changes
 * it on the requests it gets, and answers in the envelope the app reads:
 * {"code":200,"message":"","result":...,"total":"N"}.
 *
 * The app keeps its host names (https://{corp}.{apiHost}); use() points it here through the JVM's
 * proxy and trust-store settings: one front port takes plain proxy requests and CONNECT tunnels,
 * and hands them to a plain and a TLS server (a certificate made for the API and file-store hosts by keytool).
 * It hands the object store's hosts to the IM stand-in's store, and answers the IM's LBS lookup
 * with the address the IM stand-in puts in lbsBody.
 */
package http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {

    /** The API host the app names (ApiHostUtil, online environment). */
    public static final String API_HOST = "service.example";
    private static final String PASS = "standin";
    private static final long DAY = 24L * 3600 * 1000;

    /** A route gets the request and returns the envelope to send. */
    public interface Route {
        JsonObject handle(Request request) throws Exception;
    }

    /** One request: its path, its query and form parameters, body, corp and signed-in staff. */
    public static class Request {
        public String path;
        public String corpCode;
        public String body = "";
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public JsonObject staff;
        public final Map<String, String> setCookies = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name, long def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public JsonElement jsonBody() {
            return body.isEmpty() ? null : JsonParser.parseString(body);
        }

        /** The JSON object body, or the query and form fields as one (numbers as numbers). */
        public JsonObject fields() {
            JsonElement b = null;
            try {
                b = jsonBody();
            } catch (RuntimeException notJson) {
                // a form body: its fields are in params
            }
            if (b != null && b.isJsonObject()) {
                return b.getAsJsonObject();
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue().matches("-?\\d{1,18}")) {
                    o.addProperty(e.getKey(), Long.parseLong(e.getValue()));
                } else {
                    o.addProperty(e.getKey(), e.getValue());
                }
            }
            return o;
        }

        public long myId() {
            return staff.get("id").getAsLong();
        }
    }

    private static ApiStandIn running;

    /** corp code -> corp; each corp holds "staff", "groups", "sessions" ... arrays. */
    public final Map<String, JsonObject> corps = new ConcurrentHashMap<>();
    /** page token -> staff (a staff object of a corp). */
    public final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> cookieSessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** paths answered without a signed-in staff. */
    final List<String> openPaths = new ArrayList<>();
    private final Gson gson = new Gson();
    /** Body of the LBS lookup (the IM stand-in sets its address here). */
    public volatile String lbsBody;

    private HttpServer plain;
    private HttpsServer tls;
    private ServerSocket front;
    private ExecutorService pool;
    private File keyStoreFile;

    /**
     * The jobs' own paths live in files of their parts beside this one; each such class has a
     * static install(ApiStandIn) that adds its routes. Absent ones are skipped.
     */
    private static final String[] ROUTE_SETS = {"http.ChatRoutes", "http.WorksheetRoutes", "http.AdminRoutes",
            "http.CallRoutes"};

    /** Starts the stand-in once per JVM and points the app at it. */
    public static synchronized ApiStandIn use() throws Exception {
        if (running == null) {
            ApiStandIn s = new ApiStandIn();
            for (String name : ROUTE_SETS) {
                try {
                    Class.forName(name).getMethod("install", ApiStandIn.class).invoke(null, s);
                } catch (ClassNotFoundException absent) {
                    // that part adds no paths
                }
            }
            s.start();
            s.pointJvmHere();
            running = s;
        }
        return running;
    }

    public ApiStandIn() {
        loadData();
        registerRoutes();
    }

    public int port() {
        return front.getLocalPort();
    }

    public void start() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        plain = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        plain.createContext("/", this::serve);
        plain.setExecutor(pool);
        plain.start();
        tls = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        tls.createContext("/", this::serve);
        tls.setExecutor(pool);
        tls.start();
        front = new ServerSocket(0, 50, lo);
        pool.execute(this::acceptFront);
    }

    /**
     * The JVM settings that send the app's http(s) requests here and trust this server's key.
     * Under Robolectric the TLS side needs Conscrypt off (@ConscryptMode(OFF) or conscryptMode=OFF
     * in robolectric.properties): the JDK's TLS server cannot run on Conscrypt's EC parameters.
     */
    public void pointJvmHere() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // ---------------------------------------------------------------- TLS and the front port

    private SSLContext serverTls() throws Exception {
        // One key per JVM: Robolectric may start a second stand-in in another sandbox, while the
        // JVM's default TLS context keeps trusting the first key.
        String made = System.getProperty("standin.http.keys");
        File keys = made == null ? null : new File(made);
        File dir = keys != null && keys.exists() ? keys.getParentFile()
                : new File(System.getProperty("java.io.tmpdir"), "api-stand-in-" + UUID.randomUUID());
        if (keys == null || !keys.exists()) {
            dir.mkdirs();
            keys = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:*." + API_HOST + ",dns:" + API_HOST + ",dns:*.example,dns:" + String.join(",dns:", im.ObjectStore.HOSTS),
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getAbsolutePath(),
                    "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            System.setProperty("standin.http.keys", keys.getAbsolutePath());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        // the trust store holds only the certificate
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("api", ks.getCertificate("api"));
        keyStoreFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(keyStoreFile)) {
            trust.store(out, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void acceptFront() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                pool.execute(() -> tunnel(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT goes to the TLS server; a plain proxy request goes, as read, to the plain server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String text = head.toString("ISO-8859-1");
            boolean connect = text.startsWith("CONNECT ");
            try (Socket up = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? tls.getAddress() : plain.getAddress()).getPort())) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    c.getOutputStream().flush();
                } else {
                    up.getOutputStream().write(head.toByteArray());
                }
                Thread back = new Thread(() -> pipe(up, c));
                back.setDaemon(true);
                back.start();
                pipe(c, up);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        if (objectStore(ex)) {
            return;
        }
        Request r = new Request();
        JsonObject reply;
        try {
            r.path = normalize(ex.getRequestURI().getPath());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = ex.getRequestURI().getHost();
            }
            r.corpCode = corpOf(host);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!r.body.isEmpty() && (type == null || !type.contains("json")) && !r.body.trim().startsWith("{")
                    && !r.body.trim().startsWith("[")) {
                parseQuery(r.body, r.params);
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) {
                            r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                        }
                    }
                }
            }
            if (r.path.endsWith("/conf.jsp") || r.path.endsWith("/lbs/conf")) {
                send(ex, 200, lbsBody == null ? "{}" : lbsBody, r);
                return;
            }
            TextRoute text = textRoutes.get(r.path);
            if (text != null) {
                r.staff = signedIn(r);
                // the event stream tells a client whose login is gone to log out
                send(ex, 200, r.staff == null ? "event:logout\ndata:\n" : text.handle(r), r);
                return;
            }
            Route route = routes.get(r.path);
            if (route == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            if (!openPaths.contains(r.path)) {
                r.staff = signedIn(r);
                if (r.staff == null) {
                    send(ex, 200, gson.toJson(error(8001, "登录已失效")), r);
                    return;
                }
            }
            reply = route.handle(r);
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        send(ex, 200, reply == null ? "" : gson.toJson(reply), r);
    }

    /**
     * The object store that file uploads and downloads go to (the IM stand-in's, set by it):
     * requests for its hosts are handed to it.
     */
    public volatile HttpHandler objectStore;

    private boolean objectStore(HttpExchange ex) throws IOException {
        HttpHandler store = objectStore;
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        if (store == null || !java.util.Arrays.asList(im.ObjectStore.HOSTS).contains(host)) {
            return false;
        }
        store.handle(ex);
        return true;
    }

    private void send(HttpExchange ex, int status, String body, Request r) throws IOException {
        for (Map.Entry<String, String> c : r.setCookies.entrySet()) {
            ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Domain=." + API_HOST + "; Path=/");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    private static String normalize(String path) {
        String p = path == null ? "/" : path.replaceAll("/+", "/");
        return p.startsWith("/") ? p : "/" + p;
    }

    /** "demo.service.example" -> "demo"; the bare API host has no corp. */
    private static String corpOf(String host) {
        if (host == null) {
            return null;
        }
        int colon = host.indexOf(':');
        String h = colon >= 0 ? host.substring(0, colon) : host;
        int dot = h.indexOf('.');
        return dot > 0 && h.endsWith("." + API_HOST) ? h.substring(0, dot) : null;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                // a repeated field (a list) keeps all its values, comma-separated; a value sent
                // twice (the token in the query and in the form) stays one
                into.merge(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"), (a, b) -> a.equals(b) ? a : a + "," + b);
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private JsonObject signedIn(Request r) {
        String token = r.param("token");
        if (token != null && !token.isEmpty()) {
            return tokens.get(token);
        }
        String cookie = r.cookies.get("QIYUFIXED_SESSIONID");
        return cookie == null ? null : cookieSessions.get(cookie);
    }

    /** A path answered with plain text (the polling event stream) instead of the envelope. */
    public interface TextRoute {
        String handle(Request request) throws Exception;
    }

    private final Map<String, TextRoute> textRoutes = new ConcurrentHashMap<>();

    public void textRoute(String path, TextRoute route) {
        textRoutes.put(normalize(path), route);
    }

    /** Adds or replaces the answer for a path (later issues add their jobs' paths). */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    public static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "");
        o.add("result", result == null ? null : new Gson().toJsonTree(result));
        return o;
    }

    public static JsonObject list(JsonArray items) {
        JsonObject o = ok(items);
        o.addProperty("total", String.valueOf(items.size()));
        return o;
    }

    public static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    public JsonObject corp(Request r) {
        return r.corpCode == null ? null : corps.get(r.corpCode);
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- data

    private void loadData() {
        JsonObject data = JsonParser.parseString(ApiData.JSON).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("corps").entrySet()) {
            JsonObject corp = e.getValue().getAsJsonObject();
            // the trial runs from the stand-in's start
            corp.addProperty("trialEnd", System.currentTimeMillis() + corp.get("trialDays").getAsLong() * DAY);
            corps.put(e.getKey(), corp);
        }
    }

    /** A test's own call: signs a staff member in without the login page and gives the page token. */
    public String signIn(String corpCode, String username) {
        JsonObject staff = find(corps.get(corpCode).getAsJsonArray("staff"), "username", username);
        String pageToken = UUID.randomUUID().toString().replace("-", "");
        staff.addProperty("pageToken", pageToken);
        tokens.put(pageToken, staff);
        return pageToken;
    }

    /** The corp's array of this name, made empty on first use. */
    public static JsonArray rows(JsonObject corp, String name) {
        synchronized (corp) {
            if (!corp.has(name)) {
                corp.add(name, new JsonArray());
            }
            return corp.getAsJsonArray(name);
        }
    }

    public static JsonObject byId(JsonArray array, long id) {
        return find(array, "id", String.valueOf(id));
    }

    /** A new id for a record of the corp. */
    public static long nextId(JsonObject corp) {
        synchronized (corp) {
            long id = corp.has("lastId") ? corp.get("lastId").getAsLong() + 1 : 20001;
            corp.addProperty("lastId", id);
            return id;
        }
    }

    /** The page offset..offset+limit of the items; total counts them all. */
    public static JsonObject page(JsonArray items, Request r) {
        JsonObject f = r.fields();
        int offset = (int) num(f, "offset");
        int limit = f.has("limit") && num(f, "limit") > 0 ? (int) num(f, "limit") : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        JsonObject o = ok(page);
        o.addProperty("total", String.valueOf(items.size()));
        return o;
    }

    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static long num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }

    /** Sends a cmd to a staff member over the IM stand-in, when one is running (it sets this). */
    public volatile java.util.function.BiConsumer<String, JsonObject> imNotify;

    public void notifyStaff(JsonObject staff, JsonObject cmd) {
        if (imNotify != null && staff != null) {
            imNotify.accept(staff.get("imid").getAsString(), cmd);
        }
    }

    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value != null && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject staffView(JsonObject staff, JsonObject corp) {
        JsonObject v = staff.deepCopy();
        v.remove("passwordPlain");
        v.remove("failCount");
        v.remove("lastLoginTime");
        v.addProperty("appKey", corp.get("appKey").getAsString());
        v.addProperty("campany", corp.get("name").getAsString());
        v.add("corpSer", corp.get("corpSer"));
        v.add("corpService", corp.get("corpService"));
        return v;
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        openPaths.add("/api/kefu/login");
        route("/api/kefu/login", this::login);
        route("/api/kefu/logout", this::logout);
        route("/api/corprule/setting", this::corpRule);
        route("/api/kefuGroup/mine", r -> {
            JsonArray mine = new JsonArray();
            JsonArray ids = r.staff.getAsJsonArray("groupIds");
            for (JsonElement g : corp(r).getAsJsonArray("groups")) {
                if (ids != null && ids.contains(g.getAsJsonObject().get("id"))) {
                    mine.add(g);
                }
            }
            return list(mine);
        });
        route("/api/eco/ws/iframe/home", r -> ok(corp(r).has("ecoHomeUrl") ? corp(r).get("ecoHomeUrl").getAsString() : ""));
        route("/api/callcenter/did/staff/list", r -> list(corp(r).getAsJsonArray("didNumbers")));
        route("/api/callcenter/phone/baseInfo", r -> ok(corp(r).get("callBaseInfo")));
        route("/api/kefu/iframe/getList", r -> ok(corp(r).get("iframes")));
        textRoute("/chat/polling/api/polling", this::polling);
        route("/api/callcenter/check/send/sms/verifycode", this::smsQuota);
        route("/api/callcenter/send/sms/verifycode", this::sendSmsCode);
        route("/api/callcenter/phoneNumber/v2/set", this::setAnswerNumber);
        route("/chat/api/session/category/modify", this::modifyCategory);
        route("/api/product/token", r -> ok(corp(r).get("productToken")));
    }

    /** POST username, password (MD5 of the typed one): 200 with the staff, 8101 with the attempts, 8102 locked. */
    private JsonObject login(Request r) {
        JsonObject corp = corp(r);
        String username = r.param("username");
        JsonObject staff = corp == null ? null : find(corp.getAsJsonArray("staff"), "username", username);
        long now = System.currentTimeMillis();
        if (staff == null) {
            return error(8101, "帐号或密码错误");
        }
        int fails = staff.has("failCount") ? staff.get("failCount").getAsInt() : 0;
        long last = staff.has("lastLoginTime") ? staff.get("lastLoginTime").getAsLong() : 0;
        // five failures lock the account for up to three minutes
        if (fails >= 5 && now - last < Math.min(fails - 4, 3) * 60_000L) {
            return attempt(8102, username, fails, last, now);
        }
        String expected = md5(staff.get("passwordPlain").getAsString());
        if (!expected.equalsIgnoreCase(r.param("password"))) {
            staff.addProperty("failCount", fails + 1);
            staff.addProperty("lastLoginTime", now);
            return attempt(8101, username, fails + 1, now, now);
        }
        staff.addProperty("failCount", 0);
        staff.addProperty("loginTime", now);
        String pageToken = UUID.randomUUID().toString().replace("-", "");
        staff.addProperty("pageToken", pageToken);
        tokens.put(pageToken, staff);
        String cookie = UUID.randomUUID().toString();
        cookieSessions.put(cookie, staff);
        r.setCookies.put("QIYUFIXED_SESSIONID", cookie);
        return ok(staffView(staff, corp));
    }

    private static JsonObject attempt(int code, String account, int fails, long last, long now) {
        JsonObject info = new JsonObject();
        info.addProperty("accountName", account);
        info.addProperty("failCount", fails);
        info.addProperty("lastLoginTime", last);
        info.addProperty("currentTime", now);
        JsonObject o = error(code, "帐号或密码错误");
        o.add("result", info);
        return o;
    }

    /** check=1 asks first (81006) while the staff still has open sessions; otherwise signs out. */
    private JsonObject logout(Request r) {
        JsonObject corp = corp(r);
        if ("1".equals(r.param("check"))) {
            long open = 0;
            for (JsonElement s : corp.getAsJsonArray("sessions")) {
                JsonObject session = s.getAsJsonObject();
                if (session.get("staffId").getAsLong() == r.staff.get("id").getAsLong()
                        && session.get("status").getAsInt() == 1) {
                    open++;
                }
            }
            if (open > 0) {
                JsonObject o = error(81006, "");
                o.addProperty("promptTitle", "确认退出");
                o.addProperty("promptMsg", "当前还有" + open + "个会话进行中，确定退出吗？");
                return o;
            }
        }
        String token = r.param("token");
        if (token != null) {
            tokens.remove(token);
        }
        cookieSessions.values().removeIf(s -> s == r.staff);
        return ok(null);
    }

    /**
     * The polling stream: the waiting queue (sessions of status 0) and, for the dashboard, the
     * corp's service figures, as "event:NAME\ndata:VALUE" pairs.
     */
    private String polling(Request r) {
        JsonObject corp = corp(r);
        int waiting = 0;
        int open = 0;
        int today = 0;
        JsonArray sessions = corp.getAsJsonArray("sessions");
        java.util.List<JsonObject> todays = new java.util.ArrayList<>();
        for (JsonElement e : sessions) {
            int status = e.getAsJsonObject().get("status").getAsInt();
            today += num(e.getAsJsonObject(), "startTime") >= AdminRoutes.todayStart() ? 1 : 0;
            if (num(e.getAsJsonObject(), "startTime") >= AdminRoutes.todayStart()) {
                todays.add(e.getAsJsonObject());
            }
            // video calls wait in their own queue (/chat/polling/api/video/queue)
            waiting += status == 0 && !e.getAsJsonObject().has("videoRoomName") ? 1 : 0;
            open += status == 1 ? 1 : 0;
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("kefuCount", corp.getAsJsonArray("staff").size());
        figures.addProperty("queueCount", waiting);
        figures.addProperty("sessionCount", open);
        figures.addProperty("totalSessionCount", today);
        // the service figures of today's sessions
        new AdminRoutes.Figures(rows(corp, "messages"), todays).addTo(figures);
        StringBuilder sb = new StringBuilder();
        if ("true".equals(r.param("queue"))) {
            sb.append("event:queue\ndata:").append(waiting).append("\n\n");
        }
        sb.append("event:status\ndata:").append(figures).append("\n");
        return sb.toString();
    }

    private static final int SMS_PER_DAY = 10;

    /** How many verification codes the staff member may still ask for today. */
    private JsonObject smsQuota(Request r) {
        JsonObject quota = new JsonObject();
        boolean reached = sentToday(r.staff) >= SMS_PER_DAY;
        quota.addProperty("staffTimesDayLimitReached", reached);
        quota.addProperty("corpTimesMonthLimitReached", false);
        quota.addProperty("limitReached", reached);
        return ok(quota);
    }

    private static int sentToday(JsonObject staff) {
        long day = System.currentTimeMillis() / DAY;
        return staff.has("smsDay") && staff.get("smsDay").getAsLong() == day ? staff.get("smsSent").getAsInt() : 0;
    }

    /** Sends (keeps) a six-digit code for the mobile number that will answer inbound calls. */
    private JsonObject sendSmsCode(Request r) {
        String mobile = r.param("mobileNumber");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return error(400, "手机号格式不正确");
        }
        int sent = sentToday(r.staff);
        if (sent >= SMS_PER_DAY) {
            return error(400, "今日验证码次数已用完");
        }
        r.staff.addProperty("smsDay", System.currentTimeMillis() / DAY);
        r.staff.addProperty("smsSent", sent + 1);
        r.staff.addProperty("smsMobile", mobile);
        r.staff.addProperty("smsCode", String.format("%06d", new java.util.Random().nextInt(1_000_000)));
        return ok("");
    }

    /** A test's own call: the last code sent to the staff member, or null. */
    public String lastSmsCode(String corpCode, String username) {
        JsonObject staff = find(corps.get(corpCode).getAsJsonArray("staff"), "username", username);
        return staff.has("smsCode") ? staff.get("smsCode").getAsString() : null;
    }

    /** Sets the answering mobile when number and code match the last code sent. */
    private JsonObject setAnswerNumber(Request r) {
        String mobile = r.param("mobileNumber");
        if (!r.staff.has("smsCode") || !r.staff.get("smsMobile").getAsString().equals(mobile)
                || !r.staff.get("smsCode").getAsString().equals(r.param("smsVerifyCode"))) {
            return error(400, "验证码错误");
        }
        r.staff.remove("smsCode");
        r.staff.addProperty("ipccMobileNumber", mobile);
        return ok("");
    }

    /** Sets a session's consultation category: a chat's, a leave message's or a call record's. */
    private JsonObject modifyCategory(Request r) {
        JsonObject session = null;
        for (String rows : new String[]{"sessions", "leaves", "callRecords"}) {
            session = session != null ? session : find(corp(r).getAsJsonArray(rows), "id", r.param("sessionId"));
        }
        if (session == null) {
            return error(400, "会话不存在");
        }
        session.addProperty("category", r.longParam("category", 0));
        return ok(null);
    }

    /** The trial state comes from the corp's data: formal, and the days left to its trial end. */
    private JsonObject corpRule(Request r) {
        JsonObject corp = corp(r);
        boolean formal = corp.get("formal").getAsBoolean();
        long left = corp.get("trialEnd").getAsLong() - System.currentTimeMillis();
        long restDays = left <= 0 ? 0 : (left + DAY - 1) / DAY;
        JsonObject free = new JsonObject();
        free.addProperty("showDeadLine", String.valueOf(!formal));
        free.addProperty("restDays", String.valueOf(formal ? 0 : restDays));
        free.addProperty("shutCoreFunc", String.valueOf(!formal && restDays == 0));
        JsonObject result = new JsonObject();
        result.add("cancelFree", free);
        result.add("corpPermission", corp.get("permissions"));
        result.add("cancelpermissionJsonFree", corp.get("permissions"));
        result.addProperty("platformCorp", corp.has("platformCorp") && corp.get("platformCorp").getAsBoolean());
        return ok(result);
    }
}
