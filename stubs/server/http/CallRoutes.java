/*
 * Call-centre and video paths of the HTTP API stand-in (not the real service): the staff's phone
 * status, outbound calls, call records and missed calls, outbound call tasks with their guests,
 * reserved callbacks, service notes in the corp's templates, and the video queue, over the corp's
 * in-memory "callRecords", "callTasks", "callbacks", "callNoteTemplates" and "sessions". An
 * outbound call adds a record and rings (cmd 130 over the IM stand-in); answer() and hangUp() play
 * the callee, videoInvite() a visitor asking for a video call; the staff's own hang-up (the cloud-call
 * stand-in's bye) closes the call as hangUp() does. install(ApiStandIn.use()) adds them.
 */
package http;

import static http.ApiStandIn.byId;
import static http.ApiStandIn.error;
import static http.ApiStandIn.num;
import static http.ApiStandIn.ok;
import static http.ApiStandIn.page;
import static http.ApiStandIn.rows;
import static http.ApiStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.rn.cloudcall.CloudcallPackage;

public final class CallRoutes {

    /** answerType of an answered call; "0" is not answered by the staff, "4" not by the customer. */
    private static final String ANSWERED = "1";
    /** A task guest's callResult once a call reached them; 1 is called but not reached, 0 not called yet. */
    private static final int GUEST_ANSWERED = 2;
    /** callType of an inbound call (1) and of an outbound one (2). */
    private static final int OUTBOUND = 2;
    /** Callback states: waiting to be called back, and done. */
    private static final int CALLBACK_DONE = 3;
    /** A service note's state by "resolved": 0 not resolved, 1 resolved, 2 in progress. */
    private static final String[] RESOLVED = {"未解决", "已解决", "解决中"};

    private CallRoutes() {
    }

    public static void install(ApiStandIn api) {
        api.route("/api/callcenter/phone/baseInfo", r -> {
            JsonObject info = api.corp(r).getAsJsonObject("callBaseInfo").deepCopy();
            info.addProperty("status", r.staff.has("callStatus") ? num(r.staff, "callStatus") : 0);
            return ok(info);
        });
        api.route("/api/callcenter/phone/setStatus", r -> setStatus(r, num(r.fields(), "status")));
        api.route("/api/callcenter/deal/setStatus", r -> {
            r.staff.addProperty("dealStatus", num(r.fields(), "status"));
            return ok("");
        });
        api.route("/api/callcenter/outcall", r -> outcall(api, r));
        api.route("/api/callcenter/history", r -> {
            JsonObject f = r.fields();
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callRecords")) {
                JsonObject c = e.getAsJsonObject();
                boolean mine = !f.has("kid") || num(f, "kid") == 0 || num(c, "staffId") == num(f, "kid");
                if (mine && inTime(c, f, "sessionCreateTimeBegin", "sessionCreateTimeEnd")) {
                    out.add(view(api, r, c));
                }
            }
            return page(out, r);
        });
        api.route("/api/callcenter/session/failedCallList", r -> {
            JsonObject f = r.fields();
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callRecords")) {
                JsonObject c = e.getAsJsonObject();
                if (!ANSWERED.equals(str(c, "answerType")) && inTime(c, f, "sessionCreateTimeBegin", "sessionCreateTimeEnd")) {
                    JsonObject customer = byId(rows(api.corp(r), "customers"), num(c, "userId"));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", num(c, "id"));
                    o.addProperty("createtime", num(c, "sessionCreateTime"));
                    o.addProperty("ipcc_status", str(c, "answerType"));
                    // the desk shows and calls back ipcc_to: the customer's number, whichever way the call went
                    o.addProperty("ipcc_from", str(c, "callNum"));
                    o.addProperty("ipcc_to", str(c, "mobile"));
                    o.addProperty("user_id", num(c, "userId"));
                    o.addProperty("user_name", str(customer, "name"));
                    o.addProperty("staff_name", str(byId(rows(api.corp(r), "staff"), num(c, "staffId")), "realname"));
                    o.addProperty("failedCallCoverType", c.has("calledBack") ? 1 : 0);
                    out.add(o);
                }
            }
            // newest first when the desk asks for it (order desc)
            if ("desc".equals(r.param("order"))) {
                out.asList().sort((a, b) -> Long.compare(num(b.getAsJsonObject(), "createtime"), num(a.getAsJsonObject(), "createtime")));
            }
            return page(out, r);
        });
        api.route("/api/callcenter/session/detail", r -> {
            JsonObject c = byId(rows(api.corp(r), "callRecords"), r.longParam("id", 0));
            return c == null ? error(404, "通话记录不存在") : ok(view(api, r, c));
        });
        api.route("/api/callcenter/session/update", r -> {
            JsonObject f = r.fields();
            JsonObject c = byId(rows(api.corp(r), "callRecords"), num(f, "id"));
            if (c == null) {
                return error(404, "通话记录不存在");
            }
            for (String key : new String[]{"description", "category", "resolved", "customField", "templateId"}) {
                if (f.has(key)) {
                    c.add(key, f.get(key));
                }
            }
            // a service note names its category as "categorys" (empty when it has none)
            if (f.has("categorys") && !str(f, "categorys").isEmpty()) {
                c.addProperty("category", Long.parseLong(str(f, "categorys")));
            }
            return ok(num(c, "id"));
        });
        // Service notes: the corp's templates, and a record's values in a template's fields
        // (-3 resolved, -1 category, -2 description, the others from its customField).
        api.route("/api/callcenter/customfield/template/group_list", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callNoteTemplates")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.remove("fields");
                list.add(t);
            }
            JsonObject o = new JsonObject();
            o.addProperty("templateEnabled", list.size() > 1 ? 1 : 0);
            o.add("templateList", list);
            return ok(o);
        });
        api.route("/api/callcenter/customfield/valueList", r -> {
            JsonObject c = byId(rows(api.corp(r), "callRecords"), r.longParam("id", 0));
            JsonObject t = byId(rows(api.corp(r), "callNoteTemplates"), r.longParam("templateId", 0));
            if (c == null || t == null) {
                return error(404, "通话记录不存在");
            }
            JsonArray values = str(c, "customField").startsWith("[") ? JsonParser.parseString(str(c, "customField")).getAsJsonArray() : new JsonArray();
            JsonArray out = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("fields")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                long id = num(f, "id");
                JsonObject custom = ApiStandIn.find(values, "id", String.valueOf(id));
                f.addProperty("value", id == -3 ? RESOLVED[(int) num(c, "resolved")] : id == -1 ? str(category(api.corp(r), num(c, "category")), "path")
                        : id == -2 ? str(c, "description") : str(custom, "value"));
                out.add(f);
            }
            return ApiStandIn.list(out);
        });
        api.route("/api/callcenter/calltask/getcalllist", r -> {
            long tab = r.longParam("tabType", 0);
            long from = r.longParam("startTime", 0);
            long to = r.longParam("endTime", 0);
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callTasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                // tab 1 is the pending tasks, tab 2 the finished ones (done, expired, done late)
                boolean finished = num(t, "status") >= 2 && num(t, "status") <= 4;
                // a task shows when it runs within the asked time
                if (tab == 1 && finished || tab == 2 && !finished
                        || from > 0 && num(t, "endTime") < from || to > 0 && num(t, "startTime") > to) {
                    continue;
                }
                JsonArray guests = (JsonArray) t.remove("guests");
                int called = 0;
                int calls = 0;
                int answered = 0;
                for (JsonElement g : guests) {
                    called += num(g.getAsJsonObject(), "callCount") > 0 ? 1 : 0;
                    calls += num(g.getAsJsonObject(), "callCount");
                    answered += num(g.getAsJsonObject(), "callResult") == GUEST_ANSWERED ? 1 : 0;
                }
                t.addProperty("customCount", guests.size());
                t.addProperty("executeCount", called);
                t.addProperty("callCount", calls);
                t.addProperty("answerCount", answered);
                out.add(t);
            }
            // by the field the desk names (startTime), newest first when it asks desc
            String by = r.param("sortBy");
            if (by != null && !by.isEmpty()) {
                int sign = "desc".equals(r.param("order")) ? -1 : 1;
                out.asList().sort((a, b) -> sign * Long.compare(num(a.getAsJsonObject(), by), num(b.getAsJsonObject(), by)));
            }
            return page(out, r);
        });
        api.route("/api/callcenter/calltask/getguestlist", r -> {
            JsonObject task = byId(rows(api.corp(r), "callTasks"), r.longParam("id", 0));
            if (task == null) {
                return error(404, "任务不存在");
            }
            long result = r.longParam("callResult", -1);
            JsonArray out = new JsonArray();
            for (JsonElement g : task.getAsJsonArray("guests")) {
                // -1 asks for every guest; -2 (marked finished) is a result of its own
                if (result == -1 || num(g.getAsJsonObject(), "callResult") == result) {
                    JsonObject o = g.getAsJsonObject().deepCopy();
                    o.addProperty("taskId", num(task, "id"));
                    out.add(o);
                }
            }
            return page(out, r);
        });
        api.route("/api/callcenter/calltask/guestdetail", r -> {
            JsonObject guest = guest(api, r, r.longParam("taskDetailId", 0));
            if (guest == null) {
                return error(404, "客户不存在");
            }
            JsonObject record = new JsonObject();
            record.addProperty("taskDetailId", num(guest, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("sessionId", num(guest, "sessionId"));
            o.add("taskDetailRecord", record);
            return ok(o);
        });
        api.route("/api/callcenter/callback/list", r -> {
            String states = r.param("statusList");
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callbacks")) {
                JsonObject c = e.getAsJsonObject();
                // "-1" asks for every state
            boolean wanted = states == null || states.isEmpty() || "-1".equals(states)
                        || ("," + states.replaceAll("[\\[\\] ]", "") + ",").contains("," + num(c, "status") + ",");
                if (wanted && num(c, "staffId") == r.myId() && inTime(c, r.fields(), "startTime", "endTime")) {
                    out.add(c);
                }
            }
            return page(out, r);
        });
        api.route("/api/session/user/serviceHistory", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "callRecords")) {
                JsonObject c = e.getAsJsonObject();
                if (num(c, "userId") == r.longParam("id", 0)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", num(c, "id"));
                    o.addProperty("startTime", num(c, "sessionCreateTime"));
                    o.addProperty("resolved", num(c, "resolved"));
                    o.add("category", category(api.corp(r), num(c, "category")));
                    out.add(o);
                }
            }
            return page(out, r);
        });
        installVideo(api);
        // the staff hangs up on the soft phone: the call ends as when the other side hangs up
        CloudcallPackage.callCentre = (corpCode, account) -> {
            JsonObject staff = ApiStandIn.find(api.corps.get(corpCode).getAsJsonArray("staff"), "ipccVoipAccount", account);
            if (staff != null && staff.has("callingId")) {
                hangUp(api, corpCode, str(staff, "username"), 0);
            }
        };
    }

    private static JsonObject setStatus(ApiStandIn.Request r, long status) {
        r.staff.addProperty("callStatus", status);
        return ok("");
    }

    /** Starts an outbound call: a new record, and the callee's phone rings (cmd 130). */
    private static JsonObject outcall(ApiStandIn api, ApiStandIn.Request r) {
        JsonObject corp = api.corp(r);
        String phone = r.param("phone");
        if (phone == null || !phone.matches("\\d{3,20}")) {
            return error(400, "号码格式不正确");
        }
        JsonObject callback = byId(rows(corp, "callbacks"), r.longParam("callbackId", 0));
        if (callback != null) {
            callback.addProperty("status", CALLBACK_DONE);
        }
        JsonObject guest = guest(api, r, r.longParam("taskDetailId", 0));
        if (guest != null) {
            guest.addProperty("callCount", num(guest, "callCount") + 1);
        }
        JsonObject c = ring(api, corp, r.staff, phone, r.param("did") == null ? "" : r.param("did"), OUTBOUND);
        if (guest != null) {
            guest.addProperty("sessionId", num(c, "id"));
        }
        return ok("");
    }

    /** A test's own call: a customer calls the corp's number and the call is put through to the staff (cmd 130). */
    public static void callIn(ApiStandIn api, String corpCode, String username, String phone) {
        JsonObject corp = api.corps.get(corpCode);
        JsonObject staff = ApiStandIn.find(corp.getAsJsonArray("staff"), "username", username);
        ring(api, corp, staff, phone, corp.getAsJsonArray("didNumbers").get(0).getAsString(), 1);
    }

    /** A test's own call: a session's visitor asks for a video call; it waits in the video queue and the staff is told (cmd 11127). */
    public static void videoInvite(ApiStandIn api, String corpCode, String username, long sessionId) {
        JsonObject corp = api.corps.get(corpCode);
        JsonObject s = byId(rows(corp, "sessions"), sessionId);
        s.addProperty("status", 0);
        s.addProperty("staffId", 0);
        s.addProperty("videoRoomName", "room-" + sessionId);
        JsonObject invite = new JsonObject();
        invite.addProperty("cmd", 11127);
        invite.addProperty("sessionid", sessionId);
        invite.addProperty("userid", num(s, "userId"));
        invite.addProperty("userName", str(byId(rows(corp, "customers"), num(s, "userId")), "name"));
        api.notifyStaff(ApiStandIn.find(corp.getAsJsonArray("staff"), "username", username), invite);
    }

    /** A new call record of the staff with the customer's phone, which rings (cmd 130 in the call's direction). */
    private static JsonObject ring(ApiStandIn api, JsonObject corp, JsonObject staff, String phone, String did, int direction) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ApiStandIn.nextId(corp));
        c.addProperty("callType", direction);
        c.addProperty("mobile", phone);
        c.addProperty("callNum", did);
        c.addProperty("staffId", num(staff, "id"));
        JsonObject customer = ApiStandIn.find(rows(corp, "customers"), "mobile", phone);
        if (customer == null) {
            // the call centre keeps a customer for a number it did not know, so every call names one
            customer = new JsonObject();
            customer.addProperty("id", ApiStandIn.nextId(corp));
            customer.addProperty("name", "");
            customer.addProperty("mobile", phone);
            rows(corp, "customers").add(customer);
        }
        c.addProperty("userId", num(customer, "id"));
        c.addProperty("answerType", "0");
        c.addProperty("sessionCreateTime", System.currentTimeMillis());
        c.addProperty("description", "");
        rows(corp, "callRecords").add(c);
        staff.addProperty("callingId", num(c, "id"));
        JsonObject ring = new JsonObject();
        ring.addProperty("cmd", 130);
        ring.addProperty("sessionid", String.valueOf(num(c, "id")));
        ring.addProperty("address", customer == null ? "" : str(customer, "address"));
        ring.addProperty("direction", direction);
        ring.addProperty("usernumber", phone);
        ring.addProperty("username", str(customer, "name"));
        ring.addProperty("starttime", num(c, "sessionCreateTime"));
        api.notifyStaff(staff, ring);
        return c;
    }

    /** A test's own call: the callee of the staff's current call answers (cmd 132). */
    public static void answer(ApiStandIn api, String corpCode, String username) {
        JsonObject staff = ApiStandIn.find(api.corps.get(corpCode).getAsJsonArray("staff"), "username", username);
        JsonObject c = byId(rows(api.corps.get(corpCode), "callRecords"), num(staff, "callingId"));
        c.addProperty("answerType", ANSWERED);
        c.addProperty("connectionBeginTime", System.currentTimeMillis());
        JsonObject guest = guestOfRecord(api.corps.get(corpCode), num(c, "id"));
        if (guest != null) {
            guest.addProperty("callResult", GUEST_ANSWERED);
        }
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmd", 132);
        cmd.addProperty("sessionid", num(c, "id"));
        api.notifyStaff(staff, cmd);
    }

    /** A test's own call: the callee hangs up (cmd 131; reason 0 normal, 1 invalid number, 2 busy). */
    public static void hangUp(ApiStandIn api, String corpCode, String username, int reason) {
        JsonObject staff = ApiStandIn.find(api.corps.get(corpCode).getAsJsonArray("staff"), "username", username);
        JsonObject c = byId(rows(api.corps.get(corpCode), "callRecords"), num(staff, "callingId"));
        long now = System.currentTimeMillis();
        if (ANSWERED.equals(str(c, "answerType"))) {
            c.addProperty("connectionEndTime", now);
        } else {
            // who didn't answer: the busy (2) or invalid (3) number, the called customer (4), or the staff (0)
            c.addProperty("answerType", reason == 2 ? "2" : reason == 1 ? "3" : num(c, "callType") == OUTBOUND ? "4" : "0");
            JsonObject guest = guestOfRecord(api.corps.get(corpCode), num(c, "id"));
            if (guest != null && num(guest, "callResult") != GUEST_ANSWERED) {
                guest.addProperty("callResult", 1);
            }
        }
        c.addProperty("sessionEndTime", now);
        staff.remove("callingId");
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmd", 131);
        cmd.addProperty("sessionid", num(c, "id"));
        cmd.addProperty("reason", reason);
        api.notifyStaff(staff, cmd);
    }

    private static JsonObject guest(ApiStandIn api, ApiStandIn.Request r, long id) {
        for (JsonElement t : rows(api.corp(r), "callTasks")) {
            JsonObject g = byId(t.getAsJsonObject().getAsJsonArray("guests"), id);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    private static JsonObject guestOfRecord(JsonObject corp, long recordId) {
        for (JsonElement t : rows(corp, "callTasks")) {
            JsonObject g = ApiStandIn.find(t.getAsJsonObject().getAsJsonArray("guests"), "sessionId", String.valueOf(recordId));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    private static boolean inTime(JsonObject row, JsonObject f, String from, String to) {
        long t = num(row, row.has("sessionCreateTime") ? "sessionCreateTime" : "time");
        return (num(f, from) <= 0 || t >= num(f, from)) && (num(f, to) <= 0 || t <= num(f, to));
    }

    /** A call record in the names CallRecordItemEntry and CallRecordDetailResponse read. */
    private static JsonObject view(ApiStandIn api, ApiStandIn.Request r, JsonObject c) {
        JsonObject corp = api.corp(r);
        JsonObject v = c.deepCopy();
        v.remove("staffId");
        v.remove("userId");
        v.remove("categorys");
        v.remove("customField");
        v.add("category", category(corp, num(c, "category")));
        v.add("user", ChatRoutes.user(corp, num(c, "userId")));
        v.add("kefu", ChatRoutes.kefu(corp, num(c, "staffId")));
        // the talk lasts from the connect to its end (or now, while it runs); the number's area is the customer's address
        long talk = !c.has("connectionBeginTime") ? 0
                : ((c.has("connectionEndTime") ? num(c, "connectionEndTime") : System.currentTimeMillis()) - num(c, "connectionBeginTime")) / 1000;
        v.addProperty("dealtTime", String.format("%02d:%02d:%02d", talk / 3600, talk / 60 % 60, talk % 60));
        JsonObject customer = byId(rows(corp, "customers"), num(c, "userId"));
        String area = str(customer, "address");
        v.addProperty("mobileArea", area.isEmpty() ? "未知地区" : area);
        v.add("userTags", ChatRoutes.tags(corp, customer));
        return v;
    }

    /** The category of that id; an unclassified record (0) carries one with an empty name and path. */
    static JsonObject category(JsonObject corp, long id) {
        return id == 0 ? JsonParser.parseString("{\"id\":0,\"name\":\"\",\"path\":\"\"}").getAsJsonObject()
                : byId(rows(corp, "sessionCategories"), id);
    }

    /** The categories as a tree (children under their parent). */
    static JsonArray categoryTree(JsonObject corp, String name) {
        JsonArray top = new JsonArray();
        for (JsonElement e : rows(corp, name)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray children = new JsonArray();
            for (JsonElement k : rows(corp, name)) {
                if (num(k.getAsJsonObject(), "parent") == num(c, "id")) {
                    children.add(k);
                }
            }
            c.add("children", children);
            if (num(c, "parent") == 0) {
                top.add(c);
            }
        }
        return top;
    }

    // ---------------------------------------------------------------- video

    private static void installVideo(ApiStandIn api) {
        api.route("/chat/polling/api/video/queue", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows(api.corp(r), "sessions")) {
                JsonObject s = e.getAsJsonObject();
                if (s.has("videoRoomName") && num(s, "status") == 0) {
                    JsonObject v = ChatRoutes.session(api.corp(r), s);
                    v.addProperty("videoCallRoomName", str(s, "videoRoomName"));
                    out.add(v);
                }
            }
            return ApiStandIn.list(out);
        });
        // Rejoins the staff's running video session (the desk asks after its sessions load).
        api.route("/chat/api/video/call/in", r -> {
            JsonObject pick = null;
            for (JsonElement e : rows(api.corp(r), "sessions")) {
                JsonObject s = e.getAsJsonObject();
                if (s.has("videoRoomName") && num(s, "status") == 1 && num(s, "staffId") == r.myId()) {
                    pick = s;
                }
            }
            if (pick == null) {
                return error(404, "没有进行中的视频通话");
            }
            JsonObject o = new JsonObject();
            o.addProperty("sessionId", num(pick, "id"));
            o.addProperty("videoRoomName", str(pick, "videoRoomName"));
            o.addProperty("videoChannelId", str(pick, "videoRoomName"));
            return ok(o);
        });
        api.route("/api/callcenter/video/token", r ->
                ok(ApiStandIn.md5(api.corp(r).get("appKey").getAsString() + r.param("channelName") + r.param("uid"))));
        api.route("/chat/api/video/call/staff/hangup", r -> {
            JsonObject s = byId(rows(api.corp(r), "sessions"), num(r.fields(), "sessionId"));
            if (s != null) {
                s.remove("videoRoomName");
            }
            return ok(null);
        });
    }
}
