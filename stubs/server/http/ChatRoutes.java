/*
 * Session and chat paths of the HTTP API stand-in (not the real service): session lists, queue,
 * records, leave messages, message history, quick replies, transfer targets, customer info, the
 * knowledge base, settings, materials, OCR and translation, over the corp's in-memory data in
 * ApiStandIn. Requests that change a session, a leave message or a customer change that data.
 * OCR and translation are plain stand-ins: the recognised text is the image's stored "text" and a
 * translation is the text marked with its language. install(ApiStandIn.use()) adds them.
 */
package http;

import static http.ApiStandIn.byId;
import static http.ApiStandIn.error;
import static http.ApiStandIn.list;
import static http.ApiStandIn.num;
import static http.ApiStandIn.ok;
import static http.ApiStandIn.page;
import static http.ApiStandIn.rows;
import static http.ApiStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Predicate;

public final class ChatRoutes {

    /** Session states: waiting in the queue, in session (the sessiongroup keys). */
    private static final int QUEUED = 0;
    private static final int RUNNING = 1;

    /** The platform names the desk shows (getTerminalStr) for the channel numbers it knows (ChannelType); web, app stay as stored. */
    private static final JsonObject PLATFORMS = JsonParser.parseString("{\"2\": \"wx\", \"5\": \"wx_ma\", \"6\": \"wb\", \"9\": \"douyin\", "
            + "\"10\": \"baidu\", \"11\": \"wxkf\", \"12\": \"facebook\", \"13\": \"wx_work\", \"14\": \"twitter\", \"15\": \"line\", "
            + "\"24\": \"xiaohongshu\"}").getAsJsonObject();

    private ChatRoutes() {
    }

    public static void install(ApiStandIn api) {
        installSessions(api);
        installMessages(api);
        installReplies(api);
        installCustomers(api);
        installKnowledge(api);
        installTranslate(api);
        installRecommend(api);
    }

    // ---------------------------------------------------------------- views

    static JsonObject user(JsonObject corp, long id) {
        JsonObject c = byId(rows(corp, "customers"), id);
        if (c == null) {
            return null;
        }
        JsonObject v = c.deepCopy();
        v.remove("tagIds");
        v.add("realname", c.get("name"));
        v.add("username", c.get("name"));
        v.addProperty("yxId", "visitor_" + id);
        v.add("crmId", c.get("foreignId"));
        return v;
    }

    static JsonObject kefu(JsonObject corp, long id) {
        JsonObject s = byId(rows(corp, "staff"), id);
        if (s == null) {
            return null;
        }
        JsonObject v = new JsonObject();
        for (String key : new String[]{"id", "username", "nickname", "realname", "role", "email", "mobile",
                "groupIds", "onlineStatus", "maxSession", "pinyin", "status", "portrait"}) {
            v.add(key, s.get(key));
        }
        return v;
    }

    /** A session in the names ChatSession and the session record and detail responses read. */
    static JsonObject session(JsonObject corp, JsonObject s) {
        JsonObject v = new JsonObject();
        long id = num(s, "id");
        for (String key : new String[]{"id", "startTime", "closeTime", "closeType", "description",
                "videoRoomName", "treatedStatus", "treatedTime", "leaveType",
                "relatedSessionType", "senderStaffName", "transferRemarksStart"}) { // a transfer's: type 4, from whom, its remarks
            if (s.has(key)) {
                v.add(key, s.get(key));
            }
        }
        v.addProperty("status", num(s, "treatedStatus")); // the desk reads status as the service note's: 0 未解决, 1 已解决, 2 解决中
        v.addProperty("inTime", num(s, "startTime"));
        String from = str(s, "fromType");
        v.addProperty("fromType", from.matches("\\d+") ? Integer.parseInt(from) : 1);
        String platform = PLATFORMS.has(from) ? str(PLATFORMS, from) : from; // a channel's number (13) as the name the desk reads (wx_work)
        v.addProperty("platform", platform);
        JsonObject referrer = new JsonObject(); // the page the visitor came from, where the data names one
        referrer.addProperty("title", str(s, "referrerTitle"));
        referrer.addProperty("url", str(s, "referrerUrl"));
        referrer.addProperty("platform", platform);
        // the visitor's client: the session's own user agent, else its customer's
        String ua = s.has("userAgent") ? str(s, "userAgent") : str(byId(rows(corp, "customers"), num(s, "userId")), "userAgent");
        referrer.addProperty("userAgent", ua);
        v.addProperty("userAgent", ua);
        v.add("referrer", referrer);
        v.addProperty("interaction", num(s, "staffId") > 0 ? 0 : 1); // 1: the robot's, no staff served it
        v.addProperty("valid", 1);
        v.addProperty("isValid", 1);
        // 邀请评价 is offered while an invite would go (cmd 300's rule): the corp's invite on, not rated, invited fewer times than it allows
        JsonObject invite = corp.getAsJsonObject("evaluationInvite");
        v.addProperty("showInviteEvaluationButton", num(invite, "switch") != 0 && !s.has("evaluation")
                && num(s, "invited") < Math.max(1, num(invite, "multiTimes")) ? 1 : 0);
        JsonObject category = CallRoutes.category(corp, num(s, "category"));
        // an unclassified session carries a category with an empty path
        v.add("category", category != null ? category : JsonParser.parseString("{\"id\":0,\"name\":\"\",\"path\":\"\"}"));
        v.addProperty("categoryDescription", str(category, "path"));
        JsonObject user = user(corp, num(s, "userId"));
        v.add("user", user);
        v.add("foreignId", user == null ? null : user.get("foreignId"));
        v.add("userTags", tags(corp, byId(rows(corp, "customers"), num(s, "userId"))));
        v.add("kefu", kefu(corp, num(s, "staffId")));
        JsonObject last = null;
        for (JsonElement e : rows(corp, "messages")) {
            if (num(e.getAsJsonObject(), "sessionId") == id) {
                last = e.getAsJsonObject();
            }
        }
        // a session without messages yet has an empty one from the visitor at its start
        JsonObject m = new JsonObject();
        m.add("content", last != null ? last.get("content") : new com.google.gson.JsonPrimitive(""));
        m.add("time", last != null ? last.get("time") : s.get("startTime"));
        m.add("type", last != null ? last.get("type") : new com.google.gson.JsonPrimitive("text"));
        m.add("fromUser", last != null ? last.get("fromUser") : new com.google.gson.JsonPrimitive(1));
        m.add("userName", user == null ? null : user.get("realname"));
        v.add("lastMessage", m);
        return v;
    }

    /** Where the customer's IP lies, in the list form the app reads ("[中国, 浙江, 杭州, ]"): its location, else its address. */
    private static String location(JsonObject customer) {
        return str(customer, customer != null && customer.has("location") ? "location" : "address");
    }

    /** The corp's sessions that pass the test, as views. */
    private static JsonArray sessions(JsonObject corp, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows(corp, "sessions")) {
            if (test.test(e.getAsJsonObject())) {
                out.add(session(corp, e.getAsJsonObject()));
            }
        }
        return out;
    }

    private static boolean mine(ApiStandIn.Request r, JsonObject s) {
        return num(s, "staffId") == r.myId();
    }

    // ---------------------------------------------------------------- sessions

    private static void installSessions(ApiStandIn api) {
        api.route("/chat/api/sessiongroup/list", r -> {
            JsonArray groups = new JsonArray();
            String[][] tabs = {{"online", "会话中", "1"}, {"offline", "离线", "4"}, {"closed", "已结束", "3"}};
            for (String[] tab : tabs) {
                int status = Integer.parseInt(tab[2]);
                JsonObject g = new JsonObject();
                g.addProperty("key", tab[0]);
                g.addProperty("name", tab[1]);
                g.addProperty("sessionStatus", status);
                g.addProperty("currentCount", sessions(api.corp(r), s -> mine(r, s) && num(s, "status") == status && !s.has("cleared")).size());
                groups.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("filterGroupList", groups);
            return ok(o);
        });
        api.route("/chat/api/session/online", r -> {
            JsonObject o = new JsonObject();
            JsonArray list = sessions(api.corp(r), s -> mine(r, s) && num(s, "status") == RUNNING);
            for (JsonElement e : list) { // the visitor's messages the staff has not read yet (cmd 131 reads them)
                long id = num(e.getAsJsonObject(), "id");
                e.getAsJsonObject().addProperty("unread", rows(api.corp(r), "messages").asList().stream().filter(m -> num(m.getAsJsonObject(), "sessionId") == id
                        && num(m.getAsJsonObject(), "fromUser") == 1 && !m.getAsJsonObject().has("read")).count());
            }
            o.add("sessionList", list);
            JsonArray transfers = new JsonArray(); // the transfers to the staff not answered yet (the IM stand-in keeps them)
            rows(api.corp(r), "transfers").forEach(t -> { if (num(t.getAsJsonObject(), "targetId") == r.myId()) { transfers.add(t); } });
            o.add("transferList", transfers);
            return ok(o);
        });
        api.route("/chat/api/session/online/new", r -> {
            long status = r.longParam("sessionStatus", RUNNING);
            JsonArray out = sessions(api.corp(r), s -> mine(r, s) && num(s, "status") == status && !s.has("cleared"));
            for (JsonElement e : out) {
                JsonObject v = e.getAsJsonObject();
                JsonObject user = v.getAsJsonObject("user");
                v.add("realName", user == null ? null : user.get("realname"));
                v.add("mobile", user == null ? null : user.get("mobile"));
            }
            return page(out, r);
        });
        api.route("/chat/polling/api/queue/new", r -> list(sessions(api.corp(r),
                s -> num(s, "status") == QUEUED && !s.has("videoRoomName"))));
        // The settings asked for by key (keyList), from the corp's "settings".
        api.route("/chat/api/setting/common/get", r -> {
            JsonObject settings = api.corp(r).getAsJsonObject("settings");
            JsonObject f = r.fields();
            JsonArray list = new JsonArray();
            for (String key : settings.keySet()) {
                if (!f.has("keyList") || f.getAsJsonArray("keyList").toString().contains("\"" + key + "\"")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("key", key);
                    s.add("value", settings.get(key));
                    list.add(s);
                }
            }
            JsonObject o = new JsonObject();
            o.add("settingList", list);
            return ok(o);
        });
        // The settings query ({"query":"{ user }"}): each field it names, from the corp's "jingwei".
        api.route("/jingwei/setting/data", r -> {
            JsonObject settings = api.corp(r).getAsJsonObject("jingwei");
            JsonObject data = new JsonObject();
            for (String field : str(r.fields(), "query").replaceAll("[{}]", " ").trim().split("\\s+")) {
                if (settings.has(field)) {
                    data.add(field, settings.get(field));
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return ok(o);
        });
        api.route("/chat/api/session/history", r -> {
            JsonObject f = r.fields();
            String keyword = str(f, "keyword");
            long staffId = num(f, "staffId");
            // owner 2 is every staff's sessions, else the staff's own; type 1 the robot's sessions, 0 the staff's
            long owner = num(f, "owner");
            JsonArray fields = f.has("searchFields") ? f.getAsJsonArray("searchFields") : JsonParser.parseString("[1, 2, 3, 5]").getAsJsonArray();
            JsonArray out = sessions(api.corp(r), s -> {
                long t = num(s, "startTime");
                JsonObject u = byId(rows(api.corp(r), "customers"), num(s, "userId"));
                return (num(f, "startTime") <= 0 || t >= num(f, "startTime")) && (num(f, "endTime") <= 0 || t <= num(f, "endTime"))
                        && (owner == 2 || staffId <= 0 || num(s, "staffId") == staffId) && num(s, "type") == num(f, "type")
                        && (keyword.isEmpty() || found(api.corp(r), s, u, keyword, fields));
            });
            // Newest first, as a history reads.
            out.asList().sort((a, b) -> Long.compare(num(b.getAsJsonObject(), "startTime"), num(a.getAsJsonObject(), "startTime")));
            return page(out, r);
        });
        // A session or a leave message by its id, with where its customer's IP lies (the list form the app reads).
        ApiStandIn.Route get = r -> {
            JsonObject s = byId(rows(api.corp(r), "sessions"), r.longParam("id", 0));
            JsonObject l = byId(rows(api.corp(r), "leaves"), r.longParam("id", 0));
            JsonObject v = s != null ? session(api.corp(r), s) : l != null ? leave(api.corp(r), l) : null;
            JsonObject customer = byId(rows(api.corp(r), "customers"), num(s != null ? s : l, "userId"));
            if (v != null && customer != null) {
                v.addProperty("address", location(customer));
            }
            if (s != null && s.has("chatGroupId")) { // a group chat (WX_WORK)
                v.add("chatGroupId", s.get("chatGroupId"));
            }
            return v == null ? error(404, "会话不存在") : ok(v);
        };
        api.route("/chat/api/session/get", get);
        // The group chat of a session (its "chatGroup"), with the members a message may mention.
        api.route("/chat/api/group/info", r -> {
            JsonObject s = ApiStandIn.find(rows(api.corp(r), "sessions"), "chatGroupId", String.valueOf(r.longParam("chatGroupId", 0)));
            return s == null ? error(404, "群聊不存在") : ok(s.get("chatGroup"));
        });
        // The same group on the customer screen, with its size, its staff (escrow 1) and its outside members counted.
        api.route("/crm/api/group/info", r -> {
            JsonObject s = ApiStandIn.find(rows(api.corp(r), "sessions"), "chatGroupId", String.valueOf(r.longParam("chatGroupId", 0)));
            if (s == null) {
                return error(404, "群聊不存在");
            }
            JsonObject g = s.getAsJsonObject("chatGroup").deepCopy();
            JsonArray members = g.has("members") ? g.getAsJsonArray("members") : new JsonArray();
            g.add("chatGroupId", s.get("chatGroupId"));
            g.addProperty("memberSize", members.size());
            long staff = members.asList().stream().filter(m -> num(m.getAsJsonObject(), "escrow") == 1).count();
            g.addProperty("staffMemberSize", staff);
            g.addProperty("customerMemberSize", members.size() - staff);
            // the owner (the userId the group names) by the name the member goes by in the group
            members.asList().stream().map(JsonElement::getAsJsonObject).filter(m -> g.has("owner") && g.get("owner").equals(m.get("userId")))
                    .forEach(m -> g.add("ownerName", m.has("userGroupName") ? m.get("userGroupName") : m.get("wxNickName")));
            return ok(g);
        });
        api.route("/chat/api/session/update", r -> {
            JsonObject f = r.fields();
            JsonObject s = byId(rows(api.corp(r), "sessions"), num(f, "id"));
            if (s == null) {
                return error(404, "会话不存在");
            }
            if (f.has("categorys") || f.has("category")) {
                s.addProperty("category", num(f, f.has("categorys") ? "categorys" : "category"));
            }
            for (String key : new String[]{"description", "customField", "templateId"}) {
                if (f.has(key)) {
                    s.add(key, f.get(key));
                }
            }
            if (f.has("status")) {
                s.addProperty("treatedStatus", num(f, "status"));
            }
            return ok(session(api.corp(r), s));
        });
        // A customer's sessions and leave messages (sessionType 0) or worksheets (6).
        api.route("/api/session/chat/service/record", r -> {
            long userId = r.longParam("userId", 0);
            if (r.longParam("sessionType", 0) != 6) {
                JsonArray out = sessions(api.corp(r), s -> num(s, "userId") == userId);
                // leaveType 1: a plain session, which the readers open as messages (0 is a form leave)
                out.forEach(e -> e.getAsJsonObject().addProperty("leaveType", 1));
                for (JsonElement e : rows(api.corp(r), "leaves")) { // and the customer's leave messages
                    if (num(e.getAsJsonObject(), "userId") == userId) {
                        out.add(leave(api.corp(r), e.getAsJsonObject()));
                    }
                }
                String location = location(byId(rows(api.corp(r), "customers"), userId));
                out.forEach(e -> e.getAsJsonObject().addProperty("address", location));
                return page(out, r);
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "worksheets")) {
                JsonObject w = e.getAsJsonObject();
                if (num(w, "userId") == userId) {
                    JsonObject o = new JsonObject();
                    o.add("workSheetId", w.get("id"));
                    o.add("id", w.get("id"));
                    o.add("workSheetTitle", w.get("title"));
                    o.add("workSheetContent", w.get("content"));
                    o.addProperty("workSheetStatus", WorksheetRoutes.status(w));
                    o.add("startTime", w.get("createTime"));
                    o.add("staffId", w.get("staffId"));
                    o.addProperty("workSheetDealer", str(kefu(api.corp(r), num(w, "staffId")), "realname"));
                    o.addProperty("sessionType", 6);
                    out.add(o);
                }
            }
            return page(out, r);
        });
        api.route("/chat/api/session/leave", r -> {
            JsonObject f = r.fields();
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "leaves")) {
                JsonObject l = e.getAsJsonObject();
                long t = num(l, "startTime");
                // the status asked for (empty: every one); owner 1 the staff's own, else every staff's
                if ((num(f, "startTime") <= 0 || t >= num(f, "startTime")) && (num(f, "endTime") <= 0 || t <= num(f, "endTime"))
                        && (str(f, "status").isEmpty() || str(f, "status").equals(String.valueOf(num(l, "status"))))
                        && (num(f, "owner") != 1 || mine(r, l))) {
                    out.add(leave(api.corp(r), l));
                }
            }
            // by the leave's time (sortBy lt), newest first unless the order asked is asc
            out.asList().sort((a, b) -> Long.compare(num(b.getAsJsonObject(), "startTime"), num(a.getAsJsonObject(), "startTime")) * ("asc".equals(str(f, "order")) ? -1 : 1));
            return page(out, r);
        });
        api.route("/chat/api/session/setLeaveStatus", r -> {
            JsonObject l = byId(rows(api.corp(r), "leaves"), num(r.fields(), "id"));
            if (l == null) {
                return error(404, "留言不存在");
            }
            l.addProperty("status", num(r.fields(), "status"));
            l.addProperty("treatedTime", System.currentTimeMillis());
            l.add("treatedName", r.staff.get("realname"));
            l.addProperty("staffId", r.myId());
            return ok(null);
        });
    }

    /** Whether a field that searchFields asks for (the ids of the records' search scope) holds the keyword. */
    private static boolean found(JsonObject corp, JsonObject s, JsonObject u, String keyword, JsonArray fields) {
        for (JsonElement e : fields) {
            int field = e.getAsInt();
            boolean hit = field == 2 && (str(u, "name").contains(keyword) || str(u, "mobile").contains(keyword))
                    || field == 3 && str(s, "description").contains(keyword)
                    || field == 5 && String.valueOf(num(s, "id")).equals(keyword)
                    || field == 6 && String.valueOf(num(s, "userId")).equals(keyword)
                    || field == 7 && str(u, "mobile").contains(keyword)
                    || field == 8 && str(s, "ip").equals(keyword);
            for (JsonElement m : rows(corp, "messages")) { // 1 every message, 9 the visitor's, 10 the staff's
                JsonObject o = m.getAsJsonObject();
                hit |= num(o, "sessionId") == num(s, "id") && str(o, "content").contains(keyword)
                        && (field == 1 || field == 9 && num(o, "fromUser") == 1 || field == 10 && num(o, "fromUser") == 0);
            }
            if (hit) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject leave(JsonObject corp, JsonObject l) {
        JsonObject v = session(corp, l);
        v.addProperty("treatedStatus", num(l, "status"));
        v.addProperty("status", num(l, "status")); // as its treatedStatus: a handled leave reads 已解决 in a customer's records
        v.add("treatedName", l.get("treatedName"));
        v.add("customFields", l.get("customFields"));
        v.add("closeTime", l.has("closeTime") ? l.get("closeTime") : l.get("startTime")); // left with no staff there: it closed as it was left
        v.add("closeType", l.has("closeType") ? l.get("closeType") : new com.google.gson.JsonPrimitive(1)); // closed as a leave: 1 ([留言])
        JsonObject m = new JsonObject();
        m.add("content", l.get("content"));
        m.add("time", l.get("startTime"));
        m.addProperty("type", "text");
        m.addProperty("fromUser", 1);
        v.add("lastMessage", m);
        return v;
    }

    // ---------------------------------------------------------------- messages

    /** A message in the names ServerMessage reads; fromUser 0 is the staff's side. */
    private static JsonObject message(JsonObject corp, JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject s = byId(rows(corp, "sessions"), num(m, "sessionId"));
        JsonObject user = user(corp, num(s, "userId"));
        v.add("user", user == null ? new JsonObject() : user);
        v.add("kefu", kefu(corp, num(s, "staffId")));
        v.addProperty("sessionStartTime", num(s, "startTime"));
        if (!m.has("msgIdClient")) { // a staff's message keeps the id its desk sent it with
            v.addProperty("msgIdClient", num(m, "sessionId") + "#" + num(m, "id"));
        }
        return v;
    }

    private static JsonArray messages(JsonObject corp, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows(corp, "messages")) {
            if (test.test(e.getAsJsonObject())) {
                out.add(message(corp, e.getAsJsonObject()));
            }
        }
        return out;
    }

    private static void installMessages(ApiStandIn api) {
        // Newest first (the app reverses the page).
        api.route("/chat/api/message/list", r -> {
            JsonArray oldestFirst = messages(api.corp(r), m -> num(m, "sessionId") == r.longParam("id", 0));
            JsonArray out = new JsonArray();
            for (int i = oldestFirst.size() - 1; i >= 0; i--) {
                out.add(oldestFirst.get(i));
            }
            return page(out, r);
        });
        // The offset counts back from the newest, as above; the page comes oldest first (the app keeps its order).
        api.route("/chat/api/message/list/type2", r -> {
            JsonArray oldestFirst = messages(api.corp(r), m -> num(m, "sessionId") == r.longParam("sessionId", 0));
            JsonArray newestFirst = new JsonArray();
            for (int i = oldestFirst.size() - 1; i >= 0; i--) {
                newestFirst.add(oldestFirst.get(i));
            }
            JsonObject o = page(newestFirst, r);
            JsonArray newest = o.getAsJsonArray("result");
            JsonArray page = new JsonArray();
            for (int i = newest.size() - 1; i >= 0; i--) {
                page.add(newest.get(i));
            }
            o.add("result", page);
            return o;
        });
        // The customer's messages of other sessions, before message mid; "end" when none are left.
        api.route("/chat/api/message/list/history", r -> {
            JsonObject corp = api.corp(r);
            long uid = r.longParam("uid", 0);
            long current = r.longParam("currentSid", 0);
            long mid = r.longParam("mid", -1);
            JsonArray all = messages(corp, m -> {
                JsonObject s = byId(rows(corp, "sessions"), num(m, "sessionId"));
                return num(s, "userId") == uid && num(s, "id") != current && (mid < 0 || num(m, "id") < mid);
            });
            int limit = (int) r.longParam("limit", 20);
            JsonArray out = new JsonArray();
            for (int i = Math.max(0, all.size() - limit); i < all.size(); i++) {
                out.add(all.get(i));
            }
            JsonObject o = ok(out);
            o.addProperty("message", all.size() <= limit ? "end" : "");
            return o;
        });
        // The messages a merged message carries (its "mergedIds").
        api.route("/chat/api/message/merge/list", r -> {
            JsonObject merged = byId(rows(api.corp(r), "messages"), r.longParam("messageId", 0));
            JsonArray ids = merged != null && merged.has("mergedIds") ? merged.getAsJsonArray("mergedIds") : new JsonArray();
            return list(messages(api.corp(r), m -> ids.contains(m.get("id"))));
        });
    }

    // ---------------------------------------------------------------- quick replies, staff, transfer

    private static void installReplies(ApiStandIn api) {
        api.route("/api/reply/sumList", r -> {
            JsonObject o = new JsonObject();
            o.add("list", rows(api.corp(r), "quickReplies"));
            return ok(o);
        });
        api.route("/api/reply/category/list/get", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "quickReplyCategories")) {
                if (r.param("replyType") == null || r.param("replyType").isEmpty()
                        || num(e.getAsJsonObject(), "replyType") == r.longParam("replyType", 0)) {
                    out.add(e);
                }
            }
            return list(out);
        });
        api.route("/api/reply/list", r -> {
            boolean collected = "1".equals(r.param("collection"));
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "quickReplies")) {
                JsonObject q = e.getAsJsonObject();
                if (collected ? q.has("collected") && q.get("collected").getAsBoolean()
                        : num(q, "categoryId") == r.longParam("categoryId", 0)) {
                    out.add(q);
                }
            }
            return list(out);
        });
        api.route("/api/kefuGroup/list", r -> page(rows(api.corp(r), "groups"), r));
        api.route("/api/kefu/simpleList", r -> {
            long gid = r.longParam("gid", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "staff")) {
                JsonObject s = e.getAsJsonObject();
                if (gid <= 0 || s.getAsJsonArray("groupIds").contains(new com.google.gson.JsonPrimitive(gid))) {
                    out.add(kefu(api.corp(r), num(s, "id")));
                }
            }
            return page(out, r);
        });
        // Transfer targets: the other staff and the groups, with their load.
        api.route("/chat/api/kefu/kefuEntry", r -> {
            JsonObject corp = api.corp(r);
            JsonArray staff = new JsonArray();
            for (JsonElement e : rows(corp, "staff")) {
                JsonObject s = e.getAsJsonObject();
                if (num(s, "id") != r.myId()) {
                    JsonObject m = kefu(corp, num(s, "id"));
                    m.addProperty("onlineStatus", "1".equals(str(s, "onlineStatus")) ? 1 : 0);
                    m.addProperty("maxServiceCnt", num(s, "maxSession"));
                    m.addProperty("serviceCnt", sessions(corp, x -> num(x, "staffId") == num(s, "id")
                            && num(x, "status") == RUNNING).size());
                    staff.add(m);
                }
            }
            JsonArray groups = new JsonArray();
            for (JsonElement e : rows(corp, "groups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("onlineStatus", 1);
                groups.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("kefu", staff);
            o.add("kefuGroup", groups);
            o.addProperty("transferRemarkRequired", num(corp, "transferRemarkRequired"));
            return ok(o);
        });
        api.route("/chat/api/company/checkTopCorp", r -> ok(api.corp(r).get("platformCorp").getAsBoolean()));
        api.route("/chat/api/company/get", r -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword");
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "subCorps")) {
                if (str(e.getAsJsonObject(), "name").contains(keyword)) {
                    out.add(e);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("total", out.size());
            o.add("corpList", out);
            return ok(o);
        });
        api.route("/api/kefuSet/query/role/byKeys", r -> {
            JsonObject authority = r.staff.getAsJsonObject("authority");
            JsonArray out = new JsonArray();
            for (String key : String.valueOf(r.param("moduleKeyList")).split(",")) {
                JsonObject o = new JsonObject();
                o.addProperty("moduleKey", key.trim());
                o.addProperty("status", authority.has(key.trim()) ? 1 : 0);
                out.add(o);
            }
            return list(out);
        });
    }

    /** Recommended replies (the corp's "recommendations"): a customer's list, and sending or ignoring one. */
    private static void installRecommend(ApiStandIn api) {
        api.route("/chat/api/zhice/recommend", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "recommendations")) {
                if (str(e.getAsJsonObject(), "uid").equals(r.param("userId"))) {
                    out.add(e);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", out);
            o.addProperty("pageSize", out.size());
            return ok(o);
        });
        api.route("/chat/api/zhice/msg/send", r -> {
            JsonObject f = r.fields();
            JsonObject m = ApiStandIn.find(rows(api.corp(r), "recommendations"), "msgId", str(f, "msgId"));
            if (m == null) {
                return error(404, "推荐消息不存在");
            }
            m.addProperty("status", num(f, "status"));
            m.addProperty("kefuOpTime", System.currentTimeMillis());
            return ok(true);
        });
    }

    // ---------------------------------------------------------------- customers

    /** The customer's tags (the corp's tags its tagIds name); empty for none or no customer. */
    static JsonArray tags(JsonObject corp, JsonObject customer) {
        JsonArray out = new JsonArray();
        for (JsonElement id : customer != null && customer.has("tagIds") ? customer.getAsJsonArray("tagIds") : new JsonArray()) {
            out.add(byId(rows(corp, "tags"), id.getAsLong()));
        }
        return out;
    }

    private static void installCustomers(ApiStandIn api) {
        ApiStandIn.Route tags = r -> { // the customer by id, else by CRM id (a group member's)
            JsonObject c = byId(rows(api.corp(r), "customers"), r.longParam("userId", 0));
            return list(tags(api.corp(r), c != null ? c : ApiStandIn.find(rows(api.corp(r), "customers"), "foreignId", r.param("crmId"))));
        };
        api.route("/api/tags/user/list", tags);
        api.route("/crm/api/detail", r -> {
            JsonObject u = user(api.corp(r), r.longParam("userId", 0));
            if (u == null) {
                u = ApiStandIn.find(rows(api.corp(r), "customers"), "foreignId", r.param("crmId"));
                u = u == null ? null : user(api.corp(r), num(u, "id"));
            }
            if (u == null) {
                return error(404, "客户不存在");
            }
            u.add("foreign_id", u.get("foreignId"));
            u.add("phone", u.get("mobile"));
            u.add("customFieldValues", new JsonArray());
            // the start of the customer's first and last sessions
            for (JsonElement e : rows(api.corp(r), "sessions")) {
                long start = num(e.getAsJsonObject(), "startTime");
                if (num(e.getAsJsonObject(), "userId") == num(u, "id")) {
                    u.addProperty("firstSessionTime", u.has("firstSessionTime") ? Math.min(start, num(u, "firstSessionTime")) : start);
                    u.addProperty("lastSessionTime", Math.max(start, num(u, "lastSessionTime")));
                }
            }
            return ok(u);
        });
        // Customers by name, and a new customer (the worksheet's associated customer).
        api.route("/crm/api/related/user", r -> {
            String name = r.param("userName") == null ? "" : r.param("userName");
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "customers")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "name").contains(name)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(c, "id"));
                    o.add("name", c.get("name"));
                    o.add("realname", c.get("name"));
                    out.add(o);
                }
            }
            return page(out, r);
        });
        api.route("/crm/api/related/create", r -> {
            JsonObject f = r.fields();
            if (str(f, "realname").trim().isEmpty()) {
                return error(400, "姓名不能为空");
            }
            JsonObject c = new JsonObject();
            long id = ApiStandIn.nextId(api.corp(r));
            c.addProperty("id", id);
            c.addProperty("foreignId", "u-" + id);
            c.add("name", f.get("realname"));
            for (String key : new String[]{"mobile", "email", "address", "remarks"}) {
                c.addProperty(key, str(f, key));
            }
            rows(api.corp(r), "customers").add(c);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            o.add("name", f.get("realname"));
            return ok(o);
        });
        api.route("/api/user/update", r -> {
            JsonObject f = r.fields();
            JsonObject c = byId(rows(api.corp(r), "customers"), num(f, "id"));
            if (c == null) {
                return error(404, "客户不存在");
            }
            for (String key : new String[]{"mobile", "email", "remarks"}) {
                if (f.has(key)) {
                    c.add(key, f.get(key));
                }
            }
            if (f.has("realname")) {
                c.add("name", f.get("realname"));
            }
            return ok(null);
        });
        // The corp's eco page for the customer, when the corp has one.
        api.route("/api/eco/ws/iframe/list", r -> {
            String home = str(api.corp(r), "ecoHomeUrl");
            return ok(home.isEmpty() ? null : home + "?userId=" + r.param("userId") + "&foreignId=" + r.param("foreignId"));
        });
        api.route("/api/eco/third/platform/corp/flat/simple/list", r -> list(rows(api.corp(r), "thirdPlatformCorps")));
        // The corp's service-note templates (serviceNote) and the session's values: the treated status,
        // category and description it was updated with, and its customField ([{id, value}] as text).
        api.route("/api/user/customfield/template/dropdown/query", r -> {
            JsonObject notes = api.corp(r).getAsJsonObject("serviceNote");
            JsonArray templates = new JsonArray();
            for (JsonElement e : notes.getAsJsonArray("templates")) {
                JsonObject t = new JsonObject();
                t.add("id", e.getAsJsonObject().get("id"));
                t.add("name", e.getAsJsonObject().get("name"));
                templates.add(t);
            }
            JsonObject o = new JsonObject();
            o.addProperty("number", templates.size());
            o.add("switchable", notes.get("switchable"));
            o.add("templates", templates);
            return ok(o);
        });
        api.route("/api/user/customfield/template", r -> {
            JsonObject t = byId(api.corp(r).getAsJsonObject("serviceNote").getAsJsonArray("templates"), r.longParam("id", 0));
            JsonObject s = byId(rows(api.corp(r), "sessions"), r.longParam("sessionId", 0));
            if (t == null || s == null) {
                return error(404, "模板不存在");
            }
            JsonArray fields = t.getAsJsonArray("fields").deepCopy();
            JsonArray values = s.has("customField") ? JsonParser.parseString(str(s, "customField")).getAsJsonArray() : new JsonArray();
            for (JsonElement f : fields) {
                JsonObject v = byId(values, num(f.getAsJsonObject(), "id"));
                f.getAsJsonObject().addProperty("value", v == null ? "" : str(v, "value"));
            }
            return list(fields);
        });
        api.route("/chat/api/session/tab/customfield", r -> {
            JsonObject s = byId(rows(api.corp(r), "sessions"), r.longParam("sessionId", 0));
            if (s == null) {
                return error(404, "会话不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", s.has("treatedStatus") ? num(s, "treatedStatus") : 0);
            o.addProperty("description", str(s, "description"));
            if (num(s, "category") != 0) { // an unclassified session has none
                o.add("category", CallRoutes.category(api.corp(r), num(s, "category")));
            }
            return ok(o);
        });
    }

    // ---------------------------------------------------------------- knowledge base, materials

    private static JsonArray search(JsonArray items, ApiStandIn.Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject k = e.getAsJsonObject();
            if (str(k, "name").contains(keyword) || str(k, "answer").contains(keyword) || str(k, "content").contains(keyword)) {
                out.add(k);
            }
        }
        return out;
    }

    private static void installKnowledge(ApiStandIn api) {
        ApiStandIn.Route questions = r -> page(search(rows(api.corp(r), "knowledge"), r), r);
        api.route("/robot/api/knowledge/question/search", questions);
        api.route("/robot/api/knowledge/question/search/new", questions);
        ApiStandIn.Route points = r -> page(search(rows(api.corp(r), "documents"), r), r);
        api.route("/api/kms/point/search", points);
        api.route("/api/kms/point/search/new", points);
        api.route("/robot/api/knowledge/question/get", r -> detail(byId(rows(api.corp(r), "knowledge"), r.longParam("id", 0))));
        api.route("/api/kms/point/get", r -> detail(byId(rows(api.corp(r), "documents"), r.longParam("id", 0))));
        api.route("/robot/api/source/list", r -> { // the robot's terminals (channels) that answers are ruled by
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "robotSources")) {
                if (num(e.getAsJsonObject(), "robotId") == r.longParam("robotId", 0)) {
                    out.add(e);
                }
            }
            return list(out);
        });
        ApiStandIn.Route materials = r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "materials")) {
                if (r.path.endsWith("/" + str(e.getAsJsonObject(), "kind"))) {
                    out.add(e);
                }
            }
            int size = (int) r.longParam("pageSize", 20);
            int from = (int) (Math.max(r.longParam("pageNum", 1), 1) - 1) * size;
            JsonArray pageItems = new JsonArray();
            for (int i = from; i < out.size() && pageItems.size() < size; i++) {
                pageItems.add(out.get(i));
            }
            JsonObject o = ok(pageItems);
            o.addProperty("total", String.valueOf(out.size()));
            return o;
        };
        api.route("/chat/api/xiaohongshu/matrials/page", materials);
        api.route("/chat/api/xiaohongshu/matrials/service", materials);
        api.route("/chat/api/xiaohongshu/matrials/social/card", materials);
        api.route("/chat/api/session/tab/xiaohongshu", r -> ok(api.corp(r).get("xiaohongshuTab")));
    }

    private static JsonObject detail(JsonObject k) {
        if (k == null) {
            return error(404, "知识不存在");
        }
        JsonObject v = k.deepCopy();
        v.add("title", k.get("name"));
        v.add("standard", k.get("name"));
        return ok(v);
    }

    // ---------------------------------------------------------------- translation and OCR

    /** The text marked with the language asked for; plain text, as a translation is (a "[" would read as JSON). */
    private static String translated(String text, String lang) {
        return "(" + lang + ") " + text;
    }

    private static void installTranslate(ApiStandIn api) {
        api.route("/api/corp/settingCenter/multiLang/list", r -> list(rows(api.corp(r), "languages")));
        api.route("/chat/api/translate", r -> {
            JsonObject o = new JsonObject();
            String text = translated(r.param("text"), r.param("lang"));
            JsonObject language = ApiStandIn.find(rows(api.corp(r), "languages"), "type", r.param("lang"));
            if (language != null && language.has("aigc")) { // the AIGC translator answers with a task, polled for its text
                JsonObject task = new JsonObject();
                task.addProperty("taskId", java.util.UUID.randomUUID().toString());
                task.addProperty("text", r.param("text"));
                task.addProperty("translateResult", text);
                task.addProperty("taskStatus", 2);
                rows(api.corp(r), "aigcTasks").add(task);
                o.addProperty("needPooling", true);
                o.addProperty("aigc", true);
                o.add("taskId", task.get("taskId"));
                return ok(o);
            }
            o.addProperty("success", true);
            o.addProperty("translateResult", text);
            o.addProperty("translatedText", text);
            o.addProperty("result", text);
            return ok(o);
        });
        api.route("/chat/api/translate/batch", r -> list(translations(api, r)));
        // A task: its result is ready for the next poll.
        api.route("/chat/api/translate/batch/new", r -> {
            String taskId = java.util.UUID.randomUUID().toString();
            api.corp(r).add("task-" + taskId, translations(api, r));
            JsonObject o = new JsonObject();
            o.addProperty("taskId", taskId);
            o.addProperty("needPooling", true);
            return ok(o);
        });
        api.route("/chat/api/translate/batch/result", r -> {
            JsonElement done = api.corp(r).remove("task-" + r.param("taskId"));
            return done == null ? error(404, "任务不存在") : ok(done);
        });
        api.route("/robot/api/aigc/task/query", r -> {
            JsonObject task = ApiStandIn.find(rows(api.corp(r), "aigcTasks"), "taskId", r.param("taskId"));
            return task == null ? error(404, "任务不存在") : ok(task);
        });
        // OCR: a task per image; its text is the stored image's "text", if any.
        api.route("/chat/api/ocr/analysis", r -> {
            String code = java.util.UUID.randomUUID().toString();
            JsonObject task = new JsonObject();
            task.addProperty("imgUrl", str(r.fields(), "imgUrl"));
            api.corp(r).add("ocr-" + code, task);
            return ok(code);
        });
        api.route("/chat/api/ocr/get", r -> {
            JsonElement task = api.corp(r).get("ocr-" + r.param("taskCode"));
            if (task == null) {
                return error(404, "任务不存在");
            }
            JsonObject image = ApiStandIn.find(rows(api.corp(r), "images"), "url", str(task.getAsJsonObject(), "imgUrl"));
            JsonObject o = new JsonObject();
            o.addProperty("ocrContent", str(image, "text"));
            o.add("ocrInfo", new JsonArray());
            return ok(o);
        });
    }

    /** The visitor's text messages (ids in the JSON array body) marked with the staff's language. */
    private static JsonArray translations(ApiStandIn api, ApiStandIn.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : com.google.gson.JsonParser.parseString(r.body).getAsJsonArray()) {
            JsonObject m = byId(rows(api.corp(r), "messages"), id.getAsLong());
            if (m != null && num(m, "fromUser") == 1 && "text".equals(str(m, "type"))) {
                JsonObject t = new JsonObject();
                t.addProperty("msgId", id.getAsString());
                t.addProperty("msgIdClient", num(m, "sessionId") + "#" + num(m, "id"));
                t.addProperty("translateResult", translated(str(m, "content"), "zh"));
                out.add(t);
            }
        }
        return out;
    }
}
