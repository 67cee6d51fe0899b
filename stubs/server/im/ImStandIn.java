/*
 * IM stand-in (not the real long-connection service): a plain Java server on this machine that
 * speaks the app's long-connection protocol to the tests and the start command. Frames are
 * [varint length][service][command][serial][tag][result code], little-endian; the client's first
 * packet (handshake 1/1) carries, RSA-encrypted with the project's own stand-in key, its RC4 key
 * and its login (2/2); after it both directions are RC4 streams. It answers keep-alive 1/2, login,
 * logout 2/6, sync 5/1 (offline messages as 4/100, then the time tag), talk 7/1 and 101/1 (server
 * id and time back), custom commands 7/7 and 101/7, mark read 4/3 and 4/5, history 7/6, upload
 * tokens 6/1 and voice to text 6/5 (the text a voice message carries, no speech recognition); it
 * pushes talk 101/2, custom notifications 101/3 and kick 2/5. It keeps sessions, messages, staff
 * status and transfers in memory and plays the server side of the desk cmds the app sends (6, 12,
 * 27, 53, 58, 91, 93, 114, 131 ...). Staff accounts (IM id, token, app key) come from the HTTP
 * stand-in's data; its LBS answer is pointed here.
 */
package im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

import http.ApiStandIn;

public class ImStandIn {

    /** Private half of the stand-in key pair; the public half is the app asset keystore_unicorn. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALPORH9Mr/Obd+VB33kaCN7amS6Osm3aDgjmeUZicu5qhEe6ka4Am5x9tFEur0vxda9nqIugaLD/tr/02fNuKaTynYCdPiF/xbnCQvTzYyTOlj50u5NBL1CsLKoWOuYw2zWEFbHYOYpO7INYXBS7P5reg7HBkc/BOXHi5f/tT+x/AgMBAAECgYBxvNi3bdsfTgjZjIHAKSfTUJP1T26u7nBSUPgF/eCVz+s9NFdSqi/FHf8iG1XnxCWdfwSuzhlrXVZMtqXnxpewIBnmIkrzut1Me9ZzaWGqFiVFap1afFnCzTpFw19UQLBdln7GIXXLTtwl1iHvarA8Sb8gUx58BzNIAGcoT4dkAQJBANcKT6I9BSolnCeYMfr/6sg/ItfW3La949WEzhwnUjq578oyqZXBptnEx3Mi2/fHovs6W5ET6gmBno6SXqSM0SECQQDWDd3pA/BUutiVNvfuFKgLL4PZ79iqucEsb2yKfu4rQfyq/W8Djjzx5ebcYcu0jSsBpcEuB2/ooU2gHTv4I+mfAkEA1vEchhseJXGwczdChhP1trC9ACdpOFP3/r2fUy7Ol5qxH1eigOkvAK8beW9XlYT72MgNLKdOILBqLzII3ctPYQJAEsieu47r7ROEY/ux4AOSB4FA6cQBWGH6kKKqfLDMx6D/wiWBM2es83FARACU9qAYsQlRnW9ro5dcD3vhQlIscwJAQrvbPAwtJ8sjlMLX6d1eljNXDAxeWKo2+MdzREbKNCh+fo4who7KmKZ0S5uhbqxZOoEA4nd611Mim9qY4bmXKg==";

    static final int SESSION_YSF = 2;
    static final int CUSTOM_YSF = 102;

    private static ImStandIn running;

    /** A staff account: IM id, token and app key, with the desk state the cmds change. */
    public static class Account {
        public final String imid;
        public final String token;
        public final String appKey;
        public final long staffId;
        public final String name;
        public volatile int status = 1;
        public volatile int statusExt;
        final List<Map<Integer, String>> offlineMessages = new CopyOnWriteArrayList<>();
        final List<String> offlineNotifications = new CopyOnWriteArrayList<>();

        Account(String imid, String token, String appKey, long staffId, String name) {
            this.imid = imid;
            this.token = token;
            this.appKey = appKey;
            this.staffId = staffId;
            this.name = name;
        }
    }

    /** A visitor session served by one staff. */
    public static class Session {
        public final long id;
        public final long userId;
        public final String visitor;
        public volatile String staff;
        public volatile boolean closed;
        /** The remarks of its latest transfer asked for. */
        volatile String transferRemarks;
        /** The id of its opening message (cmd 3) in the HTTP history; 0 before it has one. */
        volatile long opening;
        public final List<Map<Integer, String>> messages = new CopyOnWriteArrayList<>();

        Session(long id, long userId, String visitor, String staff) {
            this.id = id;
            this.userId = userId;
            this.visitor = visitor;
            this.staff = staff;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Files the app uploads with the tokens handed out here (6/1). */
    public final ObjectStore objectStore = new ObjectStore();
    /** A test's own switch: false leaves keep-alives unanswered, like a link that went dead. */
    public volatile boolean answerKeepAlive = true;
    /** A test's own switch: a handshake waits until it opens, like one on a slow link. */
    public volatile CountDownLatch handshakeGate;
    public final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    /** Log files the app uploaded when asked (6/3 -> 6/4): their URLs. */
    public final List<String> uploadedLogs = new CopyOnWriteArrayList<>();
    /** Every cmd JSON a staff sent, in order, for tests to read. */
    public final List<JsonObject> commands = new CopyOnWriteArrayList<>();
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    /** Pending transfers: id -> {session id, requesting staff id, target staff id}. */
    public final Map<Long, long[]> transfers = new ConcurrentHashMap<>();
    /** Sessions whose visitor the desk's video call rings (11093), until the visitor answers. */
    private final java.util.Set<Long> videoRinging = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    /** The time of the last message a visitor sent, or of the last session started. */
    private final AtomicLong sent = new AtomicLong();
    private final PrivateKey privateKey;
    private ServerSocket server;
    private ApiStandIn api;

    /** Starts the stand-in once per JVM (with the HTTP stand-in) and points the LBS answer here. */
    public static synchronized ImStandIn use() throws Exception {
        if (running == null) {
            ImStandIn s = new ImStandIn(ApiStandIn.use());
            s.api.objectStore = s.objectStore;
            s.api.imNotify = (imid, json) -> s.notifyStaff(imid, "system", json);
            s.start();
            running = s;
        }
        return running;
    }

    public ImStandIn(ApiStandIn api) throws Exception {
        this.api = api;
        privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        for (JsonObject corp : api.corps.values()) {
            String appKey = corp.get("appKey").getAsString();
            for (JsonElement e : corp.getAsJsonArray("staff")) {
                JsonObject s = e.getAsJsonObject();
                Account a = new Account(s.get("imid").getAsString(), s.get("imtoken").getAsString(), appKey,
                        s.get("id").getAsLong(), s.get("realname").getAsString());
                accounts.put(a.imid, a);
            }
        }
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        api.lbsBody = "{\"common\":{\"link.default\":[\"127.0.0.1:" + port() + "\"]}}";
        Thread t = new Thread(this::acceptLoop, "im-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public boolean isOnline(String imid) {
        return online.containsKey(imid);
    }

    // ---------------------------------------------------------------- what a test or visitor does

    /**
     * A visitor starts a session with the staff: the staff gets cmd 3 (a new session).
     */
    public Session startSession(String staffImid, long userId) {
        Session s = new Session(ids.incrementAndGet(), userId, "visitor_" + userId, staffImid);
        sessions.put(s.id, s);
        Account a = accounts.get(staffImid);
        addToApi(a, s);
        notifyNewSession(a, s, null);
        return s;
    }

    /**
     * The staff gets cmd 3: a new session with it, served by it (staffinfo); one transferred carries the staff it
     * comes from. It comes as a notification (the session joins the desk) and as the session's opening message: one
     * message, at the session's start, with the same id, time and content on the IM link and in the HTTP history.
     */
    private void notifyNewSession(Account a, Session s, Account from) {
        JsonObject cmd = cmd(3);
        cmd.addProperty("sessionid", s.id);
        cmd.addProperty("userid", s.visitor);
        cmd.addProperty("fromtype", "app");
        if (from != null) {
            cmd.addProperty("oldStaffInfo", staffInfo(from).toString());
        }
        for (JsonObject corp : api.corps.values()) { // the corp's settings: read receipts on or off
            if (a.appKey.equals(corp.get("appKey").getAsString()) && corp.has("corpSetting")) {
                cmd.addProperty("corpSetting", corp.get("corpSetting").toString());
            }
            JsonObject staff = ApiStandIn.byId(ApiStandIn.rows(corp, "staff"), a.staffId);
            if (a.appKey.equals(corp.get("appKey").getAsString()) && staff != null) {
                JsonObject info = staffInfo(a);
                info.add("nickname", staff.get("nickname"));
                cmd.addProperty("staffinfo", info.toString());
            }
        }
        notifyStaff(a.imid, s.visitor, cmd);
        Map<Integer, String> msg = message(s, 100, "", cmd.toString());
        JsonObject opening = opening(s, cmd.toString());
        long serverId = opening != null ? opening.get("id").getAsLong() : ids.incrementAndGet();
        if (opening != null) {
            msg.put(7, opening.get("time").getAsString());
        }
        msg.put(11, s.id + "#" + serverId);
        msg.put(12, String.valueOf(serverId));
        deliver(s.staff, msg);
    }

    /**
     * The server ends the visitor's session: cmd 71 (closed by the server, with its category; the
     * HTTP data lists it ended), cmd 7 (its status changed: ended, as 71) or cmd 5 (the visitor gone
     * offline; listed offline). Each ends a served session: close type 7 (会话已结束).
     */
    public void serverCloses(long sessionId, int cmd) {
        Session s = sessions.get(sessionId);
        s.closed = true;
        long category = 0;
        for (JsonObject corp : api.corps.values()) {
            JsonObject o = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), sessionId);
            if (o != null) {
                o.addProperty("status", cmd == 5 ? 4 : 3);
                o.addProperty("closeTime", System.currentTimeMillis());
                o.addProperty("closeType", 7);
                category = ApiStandIn.num(o, "category");
            }
        }
        JsonObject r = cmd(cmd);
        r.addProperty("sessionid", sessionId);
        if (cmd == 71) {
            r.addProperty("category", category);
        }
        notifyStaff(s.staff, s.visitor, r);
    }

    /** The visitor's name changes (cmd 11): the customer's data takes it, and the staff gets it with the session. */
    public void visitorRenamed(long sessionId, String name) {
        Session s = sessions.get(sessionId);
        JsonObject r = cmd(11);
        for (JsonObject corp : api.corps.values()) {
            JsonObject c = ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), s.userId);
            if (c != null && ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), sessionId) != null) {
                c.addProperty("name", name);
                r.add("foreignid", c.get("foreignId"));
            }
        }
        r.addProperty("sessionid", sessionId);
        r.addProperty("userid", s.visitor);
        JsonObject item = new JsonObject();
        item.addProperty("key", "real_name");
        item.addProperty("value", name);
        JsonArray info = new JsonArray();
        info.add(item);
        r.addProperty("userinfo", info.toString());
        notifyStaff(s.staff, s.visitor, r);
    }

    /**
     * The visitor forwards a chat record (cmd 123): a merged message of the session in the HTTP data, carrying the
     * session's texts so far (mergedIds), whose id the staff gets.
     */
    public long visitorForwards(long sessionId, String title, String... preview) {
        Session s = sessions.get(sessionId);
        JsonObject r = cmd(123);
        r.addProperty("sessionid", sessionId);
        r.addProperty("title", title);
        JsonArray lines = new JsonArray();
        for (String p : preview) {
            lines.add(p);
        }
        r.add("preview", lines);
        r.addProperty("type", "merge");
        long id = addToApi(s, 1, "merge", r.toString());
        for (JsonObject corp : api.corps.values()) { // the record carries the session's texts so far
            JsonObject merged = ApiStandIn.byId(ApiStandIn.rows(corp, "messages"), id);
            if (merged != null) {
                JsonArray ids = new JsonArray();
                for (JsonElement e : ApiStandIn.rows(corp, "messages")) {
                    if (ApiStandIn.num(e.getAsJsonObject(), "sessionId") == sessionId && "text".equals(ApiStandIn.str(e.getAsJsonObject(), "type"))) {
                        ids.add(e.getAsJsonObject().get("id"));
                    }
                }
                merged.add("mergedIds", ids);
            }
        }
        r.addProperty("messageid", id);
        notifyStaff(s.staff, s.visitor, r);
        return id;
    }

    /**
     * The visitor writes a text in the session: the staff gets it as talk 101/2.
     */
    public Map<Integer, String> visitorSays(long sessionId, String text) {
        return visitorSends(sessionId, 0, text, null);
    }

    /** The visitor's message of a type (0 text; 100 custom, whose attach is a cmd JSON), as visitorSays. */
    public Map<Integer, String> visitorSends(long sessionId, int type, String text, String attach) {
        Session s = sessions.get(sessionId);
        Map<Integer, String> msg = message(s, type, text, attach);
        if (type == 2) { // a voice message's ext takes its text once recognised (cmd 136 or 6/5)
            msg.put(15, "{}");
        }
        long serverId = addToApi(s, 1, typeName(String.valueOf(type)), attach == null ? text : attach, Long.parseLong(msg.get(7)));
        msg.put(11, s.id + "#" + serverId); // the client id the HTTP history gives it too
        msg.put(12, String.valueOf(serverId)); // one server id over IM and HTTP
        s.messages.add(msg);
        deliver(s.staff, msg);
        return msg;
    }

    /** A message from the session's visitor to its staff, sent now: later than the one before it, as the server orders them. */
    private Map<Integer, String> message(Session s, int type, String text, String attach) {
        Map<Integer, String> msg = new TreeMap<>();
        msg.put(0, String.valueOf(SESSION_YSF));
        msg.put(1, s.staff);
        msg.put(2, s.visitor);
        msg.put(4, "16");
        msg.put(7, String.valueOf(sent.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()))));
        msg.put(8, String.valueOf(type));
        msg.put(9, text);
        if (attach != null) {
            msg.put(10, attach);
        }
        return msg;
    }

    /** Pushes a message to the staff as talk 101/2, or keeps it for its sync. */
    private void deliver(String staffImid, Map<Integer, String> msg) {
        synchronized (accounts.get(staffImid)) { // against a sync that is handing the offline ones on
            Conn c = online.get(staffImid);
            if (c != null && c.synced) {
                c.send(101, 2, (short) 0, 200, propertyBytes(msg));
            } else {
                accounts.get(staffImid).offlineMessages.add(msg);
            }
        }
    }

    /**
     * Sends a custom notification (a cmd JSON) to the staff as 101/3, or keeps it for its sync.
     */
    public void notifyStaff(String staffImid, String from, JsonObject json) {
        Account a = accounts.get(staffImid);
        synchronized (a != null ? a : this) { // against a sync that is handing the offline ones on
            Conn c = online.get(staffImid);
            if (c != null && c.synced) {
                c.sendCustom(from, json.toString());
            } else if (a != null) {
                a.offlineNotifications.add(from + "\n" + json);
            }
        }
    }

    /** The server kicks the account's connection (2/5, reason 2: by the server). */
    public void kick(String imid, int reason) {
        Conn c = online.remove(imid);
        if (c != null) {
            c.send(2, 5, (short) 0, 200, ints(1, reason));
            c.close();
        }
    }

    /** The visitor answers the desk's ringing video call: the call runs in its room (the HTTP session's), which is ready (11096). */
    public void visitorAnswersVideo(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s != null && videoRinging.remove(sessionId)) {
            for (JsonObject corp : api.corps.values()) {
                JsonObject o = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), sessionId);
                if (o != null) {
                    o.addProperty("videoRoomName", "room-" + sessionId);
                }
            }
            JsonObject r = cmd(11096);
            r.addProperty("sessionid", sessionId);
            notifyStaff(s.staff, s.visitor, r);
        }
    }

    /** The server asks the app for its log file (6/3); the app uploads it and answers 6/4. */
    public void requestLogUpload(String imid) {
        Conn c = online.get(imid);
        if (c != null) {
            c.send(6, 3, (short) 0, 200, new byte[0]);
        }
    }

    // ---------------------------------------------------------------- server side of the cmds

    private void onCommand(Conn c, String to, JsonObject json) {
        commands.add(json);
        Account a = c.account;
        int cmd = json.has("cmd") ? json.get("cmd").getAsInt() : 0;
        switch (cmd) {
            case 6: { // end the session, or clear an offline or ended one, by its id in the HTTP data
                long id = json.get("sessionid").getAsLong();
                for (JsonObject corp : api.corps.values()) {
                    JsonObject o = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), id);
                    if (o != null && ApiStandIn.num(o, "status") == 1) { // the HTTP data lists it as ended
                        o.addProperty("status", 3);
                        o.addProperty("closeTime", System.currentTimeMillis());
                        o.addProperty("closeType", 7); // the app shows 7 as 会话已结束
                    } else if (o != null) { // the session lists leave it out
                        o.addProperty("cleared", true);
                    }
                }
                Session s = sessions.get(id);
                if (s != null) {
                    s.closed = true;
                    JsonObject r = cmd(84);
                    r.addProperty("sessionid", s.id);
                    r.addProperty("closeType", 7);
                    r.addProperty("closeTime", System.currentTimeMillis());
                    notifyStaff(s.staff, to, r);
                }
                break;
            }
            case 12: { // status change: cmd 13 from the account's state
                a.status = json.has("status") ? json.get("status").getAsInt() : a.status;
                a.statusExt = json.has("statusExt") ? json.get("statusExt").getAsInt() : 0;
                JsonObject r = cmd(13);
                r.addProperty("result", 1); // the desk takes 1 as accepted (StatusManager.onLoginResult)
                r.addProperty("status", a.status);
                r.addProperty("statusExt", a.statusExt);
                for (JsonObject corp : api.corps.values()) { // the corp's reasons: lists as JSON text in an object as JSON text
                    if (a.appKey.equals(corp.get("appKey").getAsString()) && corp.has("statusSetting")) {
                        JsonObject set = corp.getAsJsonObject("statusSetting").deepCopy();
                        set.addProperty("statusExtSet", set.get("statusExtSet").toString());
                        set.addProperty("suspendExtSet", set.get("suspendExtSet").toString());
                        r.addProperty("statusExtSet", set.toString());
                    }
                }
                notifyStaff(a.imid, to, r);
                break;
            }
            case 27: { // recall a sent message: cmd 28
                Session s = sessions.get(json.get("sessionid").getAsLong());
                String msgId = json.get("msgidClient").getAsString();
                boolean found = s != null && s.messages.removeIf(m -> msgId.equals(m.get(11)));
                for (JsonObject corp : api.corps.values()) { // the HTTP history marks it recalled (status 2)
                    for (JsonElement e : ApiStandIn.rows(corp, "messages")) {
                        if (found && msgId.equals(ApiStandIn.str(e.getAsJsonObject(), "msgIdClient"))) {
                            e.getAsJsonObject().addProperty("status", 2);
                        }
                    }
                }
                JsonObject r = cmd(28);
                r.addProperty("sessionid", json.get("sessionid").getAsLong());
                r.addProperty("msgidClient", msgId);
                r.addProperty("result", found ? 200 : 404);
                r.addProperty("timestamp", System.currentTimeMillis());
                notifyStaff(a.imid, to, r);
                break;
            }
            case 53: { // take a visitor from the queue: cmd 54 with the new session; refused (no session) once the
                // corp's trial has ended (403), or for a queued visitor no longer waiting, such as one a colleague took (405)
                long userId = json.has("userid") ? json.get("userid").getAsLong() : ids.incrementAndGet();
                long old = json.has("sessionid") ? json.get("sessionid").getAsLong() : 0;
                JsonObject queued = queued(a, old);
                int refused = 0;
                for (JsonObject corp : api.corps.values()) {
                    if (a.appKey.equals(corp.get("appKey").getAsString())) {
                        boolean taken = "queue".equals(ApiStandIn.str(json, "sessiontype")) && queued == null
                                && ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), old) != null;
                        boolean ended = !corp.get("formal").getAsBoolean() && corp.get("trialEnd").getAsLong() <= System.currentTimeMillis();
                        refused = ended ? 403 : taken ? 405 : 0;
                    }
                }
                if (refused != 0) {
                    JsonObject r = cmd(54);
                    r.addProperty("code", refused);
                    if (refused == 403) {
                        r.addProperty("message", "免费试用已到期，提前进线失败");
                    }
                    r.addProperty("sessionid", 0);
                    r.addProperty("old_sessionid", old);
                    r.addProperty("sessiontype", json.has("sessiontype") ? json.get("sessiontype").getAsString() : "");
                    r.addProperty("timestamp", json.has("timestamp") ? json.get("timestamp").getAsLong() : System.currentTimeMillis());
                    notifyStaff(a.imid, to, r);
                    break;
                }
                Session s = queued != null
                        ? new Session(old, queued.get("userId").getAsLong(), "visitor_" + queued.get("userId").getAsLong(), a.imid)
                        : new Session(ids.incrementAndGet(), userId, "visitor_" + userId, a.imid);
                sessions.put(s.id, s);
                if (queued != null) { // the queued session of the HTTP data goes to this staff, having waited since its start
                    queued.addProperty("staffId", a.staffId);
                    queued.addProperty("status", 1);
                    queued.addProperty("waitInQueueTime", System.currentTimeMillis() - ApiStandIn.num(queued, "startTime"));
                } else {
                    addToApi(a, s);
                }
                JsonObject r = cmd(54);
                r.addProperty("code", 200);
                r.addProperty("sessionid", s.id);
                r.addProperty("old_sessionid", old);
                r.addProperty("sessiontype", json.has("sessiontype") ? json.get("sessiontype").getAsString() : "");
                r.addProperty("timestamp", json.has("timestamp") ? json.get("timestamp").getAsLong() : System.currentTimeMillis());
                notifyStaff(a.imid, to, r);
                notifyNewSession(a, s, null);
                break;
            }
            case 11086: { // pick up a waiting video call: the session goes to the staff (3), and its room is ready (11097)
                long id = json.get("sessionid").getAsLong();
                JsonObject queued = queued(a, id);
                JsonObject r = cmd(11097);
                r.addProperty("sessionid", id);
                if (queued == null || !queued.has("videoRoomName")) {
                    r.addProperty("code", 404);
                    r.addProperty("error", "视频通话已结束");
                } else {
                    long userId = queued.get("userId").getAsLong();
                    Session s = new Session(id, userId, "visitor_" + userId, a.imid);
                    sessions.put(s.id, s);
                    queued.addProperty("staffId", a.staffId);
                    queued.addProperty("status", 1);
                    queued.addProperty("waitInQueueTime", System.currentTimeMillis() - ApiStandIn.num(queued, "startTime"));
                    notifyNewSession(a, s, null);
                    r.addProperty("code", 200);
                    r.addProperty("roomName", queued.get("videoRoomName").getAsString());
                    JsonObject config = new JsonObject();
                    config.addProperty("cameraSwitch", 1);
                    config.addProperty("microphoneSwitch", 1);
                    r.add("videoConfig", config);
                    // the room is ready once the visitor's side has joined it, after the desk has opened the session
                    CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS).execute(() -> notifyStaff(a.imid, to, r));
                    break;
                }
                notifyStaff(a.imid, to, r);
                break;
            }
            case 11078: { // call the visitor by video: 11078 back with the room, or why not
                Session s = sessions.get(json.get("sessionid").getAsLong());
                JsonObject r = cmd(11078);
                r.addProperty("sessionid", json.get("sessionid").getAsLong());
                r.addProperty("allowVideoCall", s == null || s.closed ? 0 : 1);
                if (s == null || s.closed) {
                    r.addProperty("reason", "会话已结束");
                } else {
                    r.addProperty("roomName", "room-" + s.id);
                    r.addProperty("userImid", s.visitor);
                    JsonObject config = new JsonObject();
                    config.addProperty("cameraSwitch", 1);
                    config.addProperty("microphoneSwitch", 1);
                    r.add("videoConfig", config);
                }
                notifyStaff(a.imid, to, r);
                break;
            }
            case 11093: // the desk is ready for its video call: the visitor is rung
                if (json.has("available") && json.get("available").getAsBoolean()) {
                    videoRinging.add(json.get("sessionid").getAsLong());
                }
                break;
            case 91: // transfer to a staff (type 2) or a group (1): 92 to the target; a cancel (0): 96 to it
                transfer(a, json);
                break;
            case 93: // the target accepts (1) or rejects: 94 to the requester, 3 to the target
                answerTransfer(a, json.get("transferid").getAsLong(), json.get("result").getAsInt() == 1);
                break;
            case 300: { // invite the visitor to rate: refused for a rated session, or one invited as often as the corp allows (once, or multiTimes)
                long id = json.get("sessionid").getAsLong();
                JsonObject row = null;
                JsonObject invite = null;
                for (JsonObject corp : api.corps.values()) {
                    if (ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), id) != null) {
                        row = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), id);
                        invite = corp.getAsJsonObject("evaluationInvite");
                    }
                }
                long multiTimes = ApiStandIn.num(invite, "multiTimes");
                boolean rated = row != null && row.has("evaluation");
                boolean send = row != null && ApiStandIn.num(invite, "switch") != 0 && !rated
                        && ApiStandIn.num(row, "invited") < Math.max(1, multiTimes);
                if (send) {
                    row.addProperty("invited", ApiStandIn.num(row, "invited") + 1);
                }
                JsonObject r = cmd(300);
                r.addProperty("sessionid", id);
                r.addProperty("send", send);
                r.addProperty("evaluationInviteSwitch", ApiStandIn.num(invite, "switch"));
                r.addProperty("enable_evaluation_muttimes", multiTimes > 0 ? 1 : 0);
                r.addProperty("evaluated", rated ? 1 : 0);
                notifyStaff(a.imid, to, r);
                break;
            }
            case 11062: { // transfer to a sub-company: 11064 tells the result; one whose staff are online takes it (11065)
                Session s = sessions.get(json.get("curSessionId").getAsLong());
                JsonObject sub = null;
                for (JsonObject corp : api.corps.values()) {
                    if (a.appKey.equals(corp.get("appKey").getAsString())) {
                        sub = ApiStandIn.find(ApiStandIn.rows(corp, "subCorps"), "corpId", json.get("subCorpId").getAsString());
                    }
                }
                if (s == null) {
                    break;
                }
                boolean taken = !s.closed && sub != null && sub.get("online").getAsBoolean();
                JsonObject r = cmd(11064);
                r.addProperty("sessionId", s.id);
                r.addProperty("transferStatus", s.closed ? -2 : taken ? 1 : -1);
                r.addProperty("subCorpName", sub == null ? "" : sub.get("name").getAsString());
                r.addProperty("subCorpCode", sub == null ? "" : sub.get("code").getAsString());
                r.addProperty("time", String.valueOf(System.currentTimeMillis()));
                visitorSends(s.id, 100, "", r.toString());
                if (taken) {
                    JsonObject t = cmd(11065);
                    t.addProperty("sessionId", s.id);
                    t.addProperty("transferTime", String.valueOf(System.currentTimeMillis()));
                    t.addProperty("acceptSubCorpName", sub.get("name").getAsString());
                    visitorSends(s.id, 100, "", t.toString());
                }
                break;
            }
            case 131: // the staff has read the visitor's messages: the HTTP data marks them read
                for (JsonObject corp : api.corps.values()) {
                    JsonArray list = ApiStandIn.rows(corp, "messages");
                    synchronized (list) {
                        for (JsonElement e : list) {
                            JsonObject m = e.getAsJsonObject();
                            if (ApiStandIn.num(m, "sessionId") == json.get("sessionid").getAsLong() && ApiStandIn.num(m, "fromUser") == 1) {
                                m.addProperty("read", 1);
                            }
                        }
                    }
                }
                break;
            default:
                // 58 (typing preview), 114 (push token) and the others are kept in commands only
                break;
        }
    }

    /**
     * The staff's cmd 91 (a test may play another staff's): to a staff (type 2) or to a group's staff, one online
     * first (type 1), the target gets cmd 92; returns the transfer id, or 0. A cancel (type 0) drops the session's
     * pending transfer and tells its target (cmd 96).
     */
    public long transfer(Account a, JsonObject json) {
        Session s = sessions.get(json.get("sessionid").getAsLong());
        int type = json.has("type") ? json.get("type").getAsInt() : 2;
        for (Map.Entry<Long, long[]> t : transfers.entrySet()) {
            if (type == 0 && s != null && t.getValue()[0] == s.id && transfers.remove(t.getKey()) != null) {
                pending(t.getKey(), null);
                JsonObject r = cmd(96);
                r.addProperty("sessionid", s.id);
                r.addProperty("staffid", a.staffId);
                r.addProperty("transferid", t.getKey());
                notifyStaff(byStaffId(t.getValue()[2]).imid, a.imid, r);
            }
        }
        Account target = type == 1 ? groupStaff(a, json.get("groupid").getAsLong())
                : byStaffId(type == 2 && json.has("staffid") ? json.get("staffid").getAsLong() : 0);
        if (s != null && target != null) {
            long transferId = ids.incrementAndGet();
            transfers.put(transferId, new long[]{s.id, a.staffId, target.staffId});
            JsonObject r = cmd(92);
            r.addProperty("sessionid", s.id);
            r.addProperty("staffid", a.staffId);
            r.addProperty("staffname", a.name);
            r.addProperty("transferid", transferId);
            s.transferRemarks = json.has("remarks") ? json.get("remarks").getAsString() : "";
            r.addProperty("remarks", s.transferRemarks);
            r.addProperty("timestamp", System.currentTimeMillis());
            JsonObject row = new JsonObject(); // as the target's session list sends it (transferList)
            row.addProperty("id", transferId);
            row.addProperty("targetId", target.staffId);
            row.addProperty("sessionId", s.id);
            row.addProperty("staffId", a.staffId);
            row.addProperty("staffName", a.name);
            row.addProperty("remarks", s.transferRemarks);
            row.add("createtime", r.get("timestamp"));
            pending(transferId, row);
            notifyStaff(target.imid, a.imid, r);
            return transferId;
        }
        return 0;
    }

    /** Keeps a pending transfer in the HTTP data of the session's corp, or drops it (row null). */
    private void pending(long transferId, JsonObject row) {
        for (JsonObject corp : api.corps.values()) {
            JsonArray rows = ApiStandIn.rows(corp, "transfers");
            rows.remove(ApiStandIn.byId(rows, transferId));
            if (row != null && ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), row.get("sessionId").getAsLong()) != null) {
                rows.add(row);
            }
        }
    }

    /** A staff of the group, other than the one transferring, one online first; or null. */
    private Account groupStaff(Account from, long groupId) {
        Account found = null;
        for (JsonObject corp : api.corps.values()) {
            for (JsonElement e : corp.getAsJsonArray("staff")) {
                Account m = accounts.get(e.getAsJsonObject().get("imid").getAsString());
                if (m != from && from.appKey.equals(m.appKey) && (found == null || isOnline(m.imid))
                        && e.getAsJsonObject().getAsJsonArray("groupIds").contains(new com.google.gson.JsonPrimitive(groupId))) {
                    found = m;
                }
            }
        }
        return found;
    }

    /** Plays the target of the session's pending transfer answering it (its cmd 93); false when none is pending. */
    public boolean transferAnswered(long sessionId, boolean accepted) {
        for (Map.Entry<Long, long[]> t : transfers.entrySet()) {
            if (t.getValue()[0] == sessionId) {
                answerTransfer(byStaffId(t.getValue()[2]), t.getKey(), accepted);
                return true;
            }
        }
        return false;
    }

    /**
     * The target's answer: accepted, the session goes to it (3, and the HTTP data, which tells it transferred:
     * related type 4, from whom, with what remarks); the requester gets 94.
     */
    private void answerTransfer(Account a, long transferId, boolean accepted) {
        long[] t = transfers.remove(transferId);
        if (t != null) {
            pending(transferId, null);
            Session s = sessions.get(t[0]);
            Account from = byStaffId(t[1]);
            if (accepted) {
                s.staff = a.imid;
                for (JsonObject corp : api.corps.values()) { // the HTTP data lists it under the new staff
                    JsonObject o = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), s.id);
                    if (o != null) {
                        o.addProperty("staffId", a.staffId);
                        o.addProperty("relatedSessionType", 4);
                        o.addProperty("senderStaffName", from.name);
                        o.addProperty("transferRemarksStart", s.transferRemarks);
                    }
                }
                notifyNewSession(a, s, from);
            }
            JsonObject r = cmd(94);
            r.addProperty("sessionid", s.id);
            r.addProperty("staffid", a.staffId);
            r.addProperty("staffname", a.name);
            r.addProperty("transferid", transferId);
            r.addProperty("status", accepted ? 1 : 2);
            r.addProperty("timestamp", System.currentTimeMillis());
            notifyStaff(from.imid, a.imid, r);
        }
    }

    private Account byStaffId(long staffId) {
        for (Account a : accounts.values()) {
            if (a.staffId == staffId) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject cmd(int cmd) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", cmd);
        return o;
    }

    private static JsonObject staffInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.staffId);
        o.addProperty("realname", a.name);
        return o;
    }

    /** The HTTP stand-in's waiting session (status 0) of the staff's corp with this id, or null. */
    private JsonObject queued(Account a, long sessionId) {
        for (JsonObject corp : api.corps.values()) {
            if (a.appKey.equals(corp.get("appKey").getAsString()) && corp.has("sessions")) {
                for (JsonElement e : corp.getAsJsonArray("sessions")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("id").getAsLong() == sessionId && o.has("status") && o.get("status").getAsInt() == 0) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    /** The HTTP stand-in lists the session too (its online list). */
    private void addToApi(Account a, Session s) {
        for (JsonObject corp : api.corps.values()) {
            if (a != null && a.appKey.equals(corp.get("appKey").getAsString()) && corp.has("sessions")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id);
                o.addProperty("userId", s.userId);
                o.addProperty("staffId", a.staffId);
                o.addProperty("status", 1);
                long start = System.currentTimeMillis();
                o.addProperty("startTime", start);
                sent.accumulateAndGet(start, Math::max); // the visitor's first words come after the session's start
                o.addProperty("category", 0);
                o.addProperty("description", "");
                JsonObject known = ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), s.userId);
                // a web visitor, unless the customer's data names the channel it writes from
                o.addProperty("fromType", known != null && known.has("fromType") ? known.get("fromType").getAsString() : "web");
                JsonArray list = corp.getAsJsonArray("sessions");
                synchronized (list) {
                    list.add(o);
                }
                if (ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), s.userId) == null) { // a visitor new to the corp
                    JsonObject c = new JsonObject();
                    c.addProperty("id", s.userId);
                    c.addProperty("foreignId", "u-" + s.userId);
                    c.addProperty("name", "访客" + s.userId);
                    corp.getAsJsonArray("customers").add(c);
                }
            }
        }
    }

    /**
     * The session's opening message in the HTTP history: added once, at the session's start before its other
     * messages, as the server's notice (fromUser 0, so the session has its last message); it takes the content of
     * the latest cmd 3. Null for a session the HTTP data does not list.
     */
    private JsonObject opening(Session s, String cmd) {
        for (JsonObject corp : api.corps.values()) {
            JsonObject session = ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), s.id);
            if (session != null) {
                JsonArray list = corp.getAsJsonArray("messages");
                synchronized (list) {
                    JsonObject m = ApiStandIn.byId(list, s.opening);
                    if (m == null) {
                        m = new JsonObject();
                        s.opening = ids.incrementAndGet();
                        m.addProperty("id", s.opening);
                        m.addProperty("sessionId", s.id);
                        m.addProperty("fromUser", 0);
                        m.addProperty("type", "custom");
                        m.addProperty("time", ApiStandIn.num(session, "startTime"));
                        int at = 0;
                        while (at < list.size() && ApiStandIn.num(list.get(at).getAsJsonObject(), "sessionId") != s.id) {
                            at++;
                        }
                        list.asList().add(at, m);
                    }
                    m.addProperty("content", cmd);
                    return m;
                }
            }
        }
        return null;
    }

    /** The HTTP history's name of an IM message type (0 text, 1 image, 2 audio, 3 video, 6 file; the others custom). */
    private static String typeName(String type) {
        return "0".equals(type) ? "text" : "1".equals(type) ? "image" : "2".equals(type) ? "audio" : "3".equals(type) ? "video"
                : "6".equals(type) ? "file" : "custom";
    }

    /** The HTTP stand-in keeps the message too (history, the session's last message). */
    private long addToApi(Session s, int fromUser, String type, String content) {
        return addToApi(s, fromUser, type, content, System.currentTimeMillis());
    }

    /** As above, at the time its IM copy carries: one message has one time over IM and HTTP. */
    private long addToApi(Session s, int fromUser, String type, String content, long time) {
        long id = ids.incrementAndGet();
        for (JsonObject corp : api.corps.values()) {
            if (ApiStandIn.byId(ApiStandIn.rows(corp, "sessions"), s.id) != null) {
                JsonObject m = new JsonObject();
                m.addProperty("id", id);
                m.addProperty("sessionId", s.id);
                m.addProperty("fromUser", fromUser);
                m.addProperty("type", type);
                m.addProperty("content", content);
                m.addProperty("time", time);
                JsonArray list = corp.getAsJsonArray("messages");
                synchronized (list) {
                    list.add(m);
                }
            }
        }
        return id;
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Conn c = new Conn(socket);
                Thread t = new Thread(c::run, "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: reads frames, answers, pushes. */
    class Conn {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        Rc4 rc4In;
        Rc4 rc4Out;
        Account account;
        volatile boolean synced;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        void run() {
            try {
                while (true) {
                    Frame f = readFrame();
                    handle(f);
                }
            } catch (Exception e) {
                // closed or broken
            } finally {
                if (account != null) {
                    online.remove(account.imid, this);
                }
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing
            }
        }

        private int readByte() throws IOException {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            if (rc4In != null) {
                byte[] one = {(byte) b};
                rc4In.apply(one, 0, 1);
                b = one[0] & 0xff;
            }
            return b;
        }

        Frame readFrame() throws IOException {
            int len = 0;
            int shift = 1;
            int b;
            do {
                b = readByte();
                len += (b & 0x7f) * shift;
                shift *= 128;
            } while ((b & 0x80) != 0);
            byte[] data = new byte[len];
            int read = 0;
            while (read < len) {
                int n = in.read(data, read, len - read);
                if (n < 0) {
                    throw new EOFException();
                }
                read += n;
            }
            if (rc4In != null) {
                rc4In.apply(data, 0, len);
            }
            return Frame.parse(data);
        }

        void handle(Frame f) throws Exception {
            int key = (f.sid << 8) | (f.cid & 0xff);
            // before a login only the handshake, keep-alive and the login itself are served
            if (account == null && f.sid != 1 && !(f.sid == 2 && f.cid == 2)) {
                send(f.sid, f.cid, f.serial, 403, new byte[0]);
                return;
            }
            switch (key) {
                case (1 << 8) | 1:
                    handshake(f);
                    break;
                case (1 << 8) | 2:
                    if (answerKeepAlive) {
                        send(1, 2, f.serial, 200, new byte[0]);
                    }
                    break;
                case (2 << 8) | 2:
                    login(f);
                    break;
                case (2 << 8) | 6:
                    close();
                    break;
                case (5 << 8) | 1:
                    sync(f);
                    break;
                case (7 << 8) | 1:
                case (101 << 8) | 1:
                    talk(f);
                    break;
                case (7 << 8) | 7:
                case (101 << 8) | 7:
                    command(f);
                    break;
                case (7 << 8) | 6:
                    history(f);
                    break;
                case (4 << 8) | 3:
                case (4 << 8) | 5:
                    break;
                case (6 << 8) | 1:
                    nosTokens(f);
                    break;
                case (6 << 8) | 4:
                    uploadedLogs.add(new Reader(f.body).string());
                    send(6, 4, f.serial, 200, new byte[0]);
                    break;
                case (6 << 8) | 5:
                    voiceToText(f);
                    break;
                default:
                    send(f.sid, f.cid, f.serial, 404, new byte[0]);
                    break;
            }
        }

        /** Version, then RSA blocks of 128 bytes holding the RC4 key and the first request. */
        private void handshake(Frame f) throws Exception {
            CountDownLatch gate = handshakeGate;
            if (gate != null) {
                gate.await();
            }
            ByteBuffer body = ByteBuffer.wrap(f.body).order(ByteOrder.LITTLE_ENDIAN);
            body.getInt();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            while (body.remaining() >= 128) {
                byte[] block = new byte[128];
                body.get(block);
                plain.write(cipher.doFinal(block));
            }
            Reader r = new Reader(plain.toByteArray());
            byte[] key = r.varbin();
            rc4In = new Rc4(key);
            rc4Out = new Rc4(key);
            send(1, 1, f.serial, 200, new byte[0]);
            r.varint();
            Frame first = Frame.parseAfterLength(r);
            handle(first);
        }

        private void login(Frame f) {
            Map<Integer, String> pres = new Reader(f.body).property();
            Account a = accounts.get(pres.getOrDefault(19, ""));
            if (a == null || !a.token.equals(pres.get(1000)) || !a.appKey.equals(pres.get(18))) {
                send(2, 2, f.serial, 302, new byte[0]);
                return;
            }
            Conn old = online.put(a.imid, this);
            if (old != null && old != this) {
                old.send(2, 5, (short) 0, 200, ints(1, 1));
                old.close();
            }
            if (account != null && account != a) { // a login of another account on this link ends the earlier one's
                online.remove(account.imid, this);
            }
            account = a;
            synced = false; // until this login's sync, notifications wait for it as offline ones
            Map<Integer, String> info = new TreeMap<>();
            info.put(103, socket.getInetAddress().getHostAddress());
            info.put(109, String.valueOf(System.currentTimeMillis()));
            Writer w = new Writer();
            w.property(info);
            w.varint(0);
            send(2, 2, f.serial, 200, w.bytes());
        }

        private void sync(Frame f) {
            synchronized (account) { // against a message or notification put aside meanwhile
                List<Map<Integer, String>> msgs = new ArrayList<>(account.offlineMessages);
                account.offlineMessages.removeAll(msgs);
                if (!msgs.isEmpty()) {
                    Writer w = new Writer();
                    w.varint(msgs.size());
                    for (Map<Integer, String> m : msgs) {
                        w.property(m);
                    }
                    send(4, 100, (short) 0, 200, w.bytes());
                }
                Writer w = new Writer();
                w.long64(System.currentTimeMillis());
                send(5, 1, f.serial, 200, w.bytes());
                synced = true;
                List<String> notes = new ArrayList<>(account.offlineNotifications);
                account.offlineNotifications.removeAll(notes);
                for (String n : notes) {
                    int i = n.indexOf('\n');
                    sendCustom(n.substring(0, i), n.substring(i + 1));
                }
            }
        }

        /** A staff message: stored in its session, answered with server id (12) and time (7). */
        private void talk(Frame f) {
            Map<Integer, String> msg = new Reader(f.body).property();
            String uuid = msg.getOrDefault(11, "");
            long time = System.currentTimeMillis();
            long serverId = ids.incrementAndGet();
            msg.put(2, account.imid);
            msg.put(7, String.valueOf(time));
            msg.put(12, String.valueOf(serverId));
            Session s = null;
            int hash = uuid.indexOf('#');
            if (hash > 0) {
                try {
                    s = sessions.get(Long.parseLong(uuid.substring(0, hash)));
                } catch (NumberFormatException ignored) {
                    // not a session message
                }
            }
            if (s != null) {
                s.messages.add(msg);
                String type = msg.getOrDefault(8, "0"); // the HTTP history keeps the staff's message too
                long id = addToApi(s, 0, typeName(type),
                        msg.containsKey(10) ? msg.get(10) : msg.getOrDefault(9, ""), time);
                for (JsonObject corp : api.corps.values()) { // under the client id the desk sent it with
                    JsonObject m = ApiStandIn.byId(ApiStandIn.rows(corp, "messages"), id);
                    if (m != null) {
                        m.addProperty("msgIdClient", uuid);
                        if (msg.containsKey(15)) { // and its ext (a quote reply's quoteMessage)
                            m.addProperty("ext", msg.get(15));
                        }
                    }
                }
            }
            Map<Integer, String> reply = new TreeMap<>();
            reply.put(7, String.valueOf(time));
            reply.put(11, uuid);
            reply.put(12, String.valueOf(serverId));
            send(f.sid, f.cid, f.serial, 200, propertyBytes(reply));
        }

        private void command(Frame f) {
            Map<Integer, String> msg = new Reader(f.body).property();
            send(f.sid, f.cid, f.serial, 200, new byte[0]);
            JsonElement json;
            try {
                json = JsonParser.parseString(msg.getOrDefault(5, "{}"));
            } catch (Exception e) {
                return;
            }
            if (json.isJsonObject() && account != null) {
                onCommand(this, msg.get(2), json.getAsJsonObject());
            }
        }

        /** Upload tokens (6/1): object names the HTTP stand-in's object store accepts. */
        private void nosTokens(Frame f) {
            int count = Math.max(1, Math.min(ByteBuffer.wrap(f.body).order(ByteOrder.LITTLE_ENDIAN).getInt(), 50));
            Writer w = new Writer();
            w.varint(count);
            for (int i = 0; i < count; i++) {
                Map<Integer, String> t = new TreeMap<>();
                t.put(1, UUID.randomUUID().toString().replace("-", ""));
                t.put(2, "nos-token-" + account.imid);
                t.put(3, "nim");
                t.put(4, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
                w.property(t);
            }
            send(6, 1, f.serial, 200, w.bytes());
        }

        /**
         * Voice to text (6/5: format, rate, file URL, duration). No speech recognition here: the answer
         * is the text that the voice message with that file carries beside it (its body), else 404.
         */
        private void voiceToText(Frame f) {
            String url = new Reader(f.body).property().getOrDefault(2, "");
            for (Session s : sessions.values()) {
                for (Map<Integer, String> m : s.messages) {
                    String attach = m.get(10);
                    if (attach != null && attach.startsWith("{") && !m.getOrDefault(9, "").isEmpty()
                            && JsonParser.parseString(attach).getAsJsonObject().has("url")
                            && url.equals(JsonParser.parseString(attach).getAsJsonObject().get("url").getAsString())) {
                        Writer w = new Writer();
                        w.string(m.get(9));
                        send(6, 5, f.serial, 200, w.bytes());
                        return;
                    }
                }
            }
            send(6, 5, f.serial, 404, new byte[0]);
        }

        /** Roaming history of a visitor (7/6): the messages of that visitor's sessions. */
        private void history(Frame f) {
            Reader r = new Reader(f.body);
            String visitor = r.string();
            List<Map<Integer, String>> list = new ArrayList<>();
            for (Session s : sessions.values()) {
                if (s.visitor.equals(visitor)) {
                    list.addAll(s.messages);
                }
            }
            Writer w = new Writer();
            w.varint(list.size());
            for (Map<Integer, String> m : list) {
                w.property(m);
            }
            send(7, 6, f.serial, 200, w.bytes());
        }

        void sendCustom(String from, String json) {
            Map<Integer, String> p = new TreeMap<>();
            p.put(0, String.valueOf(System.currentTimeMillis()));
            p.put(1, String.valueOf(CUSTOM_YSF));
            p.put(2, account.imid);
            p.put(3, from);
            p.put(5, json);
            p.put(6, String.valueOf(ids.incrementAndGet()));
            send(101, 3, (short) 0, 200, propertyBytes(p));
        }

        synchronized void send(int sid, int cid, short serial, int resCode, byte[] body) {
            byte tag = 2;
            if (body.length >= 1024) {
                body = compress(body);
                tag |= 1;
            }
            Writer h = new Writer();
            h.byte8(sid);
            h.byte8(cid);
            h.short16(serial);
            h.byte8(tag);
            h.short16((short) resCode);
            byte[] head = h.bytes();
            Writer w = new Writer();
            w.varint(head.length + body.length);
            w.raw(head);
            w.raw(body);
            byte[] packet = w.bytes();
            if (rc4Out != null) {
                rc4Out.apply(packet, 0, packet.length);
            }
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    // ---------------------------------------------------------------- wire helpers

    static byte[] propertyBytes(Map<Integer, String> p) {
        Writer w = new Writer();
        w.property(p);
        return w.bytes();
    }

    static byte[] ints(int a, int b) {
        Writer w = new Writer();
        w.int32(a);
        w.int32(b);
        return w.bytes();
    }

    static byte[] compress(byte[] body) {
        Deflater d = new Deflater();
        d.setInput(body);
        d.finish();
        byte[] buf = new byte[body.length + 64];
        int n = d.deflate(buf);
        d.end();
        Writer w = new Writer();
        w.int32(body.length);
        w.raw(java.util.Arrays.copyOf(buf, n));
        return w.bytes();
    }

    static byte[] uncompress(byte[] body) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] out = new byte[b.getInt()];
        Inflater inf = new Inflater();
        inf.setInput(body, 4, body.length - 4);
        inf.inflate(out);
        inf.end();
        return out;
    }

    /** A frame without its length: service, command, serial, tag, result code, body. */
    static class Frame {
        int sid;
        int cid;
        short serial;
        int tag;
        int resCode = 200;
        byte[] body;

        static Frame parse(byte[] data) {
            return parseAfterLength(new Reader(data));
        }

        static Frame parseAfterLength(Reader r) {
            Frame f = new Frame();
            f.sid = r.byte8();
            f.cid = r.byte8();
            f.serial = r.short16();
            f.tag = r.byte8();
            if ((f.tag & 2) != 0) {
                f.resCode = r.short16();
            }
            f.body = r.rest();
            if ((f.tag & 1) != 0) {
                try {
                    f.body = uncompress(f.body);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return f;
        }
    }

    static class Reader {
        final ByteBuffer b;

        Reader(byte[] data) {
            b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        int byte8() {
            return b.get() & 0xff;
        }

        short short16() {
            return b.getShort();
        }

        int varint() {
            int v = 0;
            int m = 1;
            int x;
            do {
                x = b.get() & 0xff;
                v += (x & 0x7f) * m;
                m *= 128;
            } while ((x & 0x80) != 0);
            return v;
        }

        byte[] varbin() {
            byte[] out = new byte[varint()];
            b.get(out);
            return out;
        }

        String string() {
            return new String(varbin(), StandardCharsets.UTF_8);
        }

        Map<Integer, String> property() {
            Map<Integer, String> p = new TreeMap<>();
            int n = varint();
            for (int i = 0; i < n; i++) {
                int k = varint();
                p.put(k, string());
            }
            return p;
        }

        byte[] rest() {
            byte[] out = new byte[b.remaining()];
            b.get(out);
            return out;
        }
    }

    static class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void byte8(int v) {
            out.write(v);
        }

        void short16(short v) {
            out.write(v & 0xff);
            out.write((v >> 8) & 0xff);
        }

        void int32(int v) {
            for (int i = 0; i < 4; i++) {
                out.write((v >> (8 * i)) & 0xff);
            }
        }

        void long64(long v) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (v >> (8 * i)) & 0xff);
            }
        }

        void varint(int v) {
            do {
                int x = v % 128;
                v /= 128;
                out.write(v > 0 ? x | 0x80 : x);
            } while (v > 0);
        }

        void raw(byte[] data) {
            out.write(data, 0, data.length);
        }

        void string(String s) {
            byte[] data = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            varint(data.length);
            raw(data);
        }

        void property(Map<Integer, String> p) {
            varint(p.size());
            for (Map.Entry<Integer, String> e : p.entrySet()) {
                varint(e.getKey());
                string(e.getValue());
            }
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** RC4 stream: one instance per direction. */
    static class Rc4 {
        private final byte[] s = new byte[256];
        private int i;
        private int j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = (byte) k;
            }
            int x = 0;
            for (int k = 0; k < 256; k++) {
                x = (x + (s[k] & 0xff) + (key[k % key.length] & 0xff)) & 0xff;
                byte t = s[k];
                s[k] = s[x];
                s[x] = t;
            }
        }

        void apply(byte[] data, int off, int len) {
            for (int k = off; k < off + len; k++) {
                i = (i + 1) & 0xff;
                j = (j + (s[i] & 0xff)) & 0xff;
                byte t = s[i];
                s[i] = s[j];
                s[j] = t;
                data[k] ^= s[((s[i] & 0xff) + (s[j] & 0xff)) & 0xff];
            }
        }
    }
}
