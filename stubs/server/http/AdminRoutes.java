/*
 * Admin statistics paths of the HTTP API stand-in (not the real service): the dashboard, trend,
 * visitor-source and agent-state figures, counted from the corp's in-memory "staff", "sessions"
 * and "messages", so a session added by another route shows up in the next answer; the robots
 * ("robots", one made on first use) keep the welcome messages that setCfg stores.
 * install(ApiStandIn.use()) adds them.
 */
package http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AdminRoutes {

    /** Session status the app reads as queued (not yet taken by an agent). */
    private static final int QUEUED = 0;
    /** Session status of a running session. */
    private static final int RUNNING = 1;

    private AdminRoutes() {
    }

    public static void install(ApiStandIn api) {
        installRobots(api);
        ApiStandIn.Route headline = r -> ApiStandIn.ok(sessionSummary(api, r));
        api.route("/api/statistics/headline", headline);
        api.route("/api/statistics/sessionNums", headline);
        api.route("/api/statistics/trend", r -> ApiStandIn.ok(trend(api, r)));
        api.route("/chat/api/statistics/sessionFrom", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject s : sessions(api, r)) {
                String from = s.has("fromType") ? s.get("fromType").getAsString() : "";
                counts.merge(from, 1, Integer::sum);
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("from", e.getKey());
                item.addProperty("amount", e.getValue());
                items.add(item);
            }
            return ApiStandIn.list(items);
        });
        api.route("/api/statistics/ipcc/report/seatStatus/summary", r -> {
            JsonObject o = new JsonObject();
            int online = 0;
            for (JsonElement e : array(api, r, "staff")) {
                if (isOnline(e.getAsJsonObject())) {
                    online++;
                }
            }
            o.addProperty("onlineStaffCount", online);
            o.addProperty("callingStaffCount", 0);
            o.addProperty("queueSize", 0);
            return ApiStandIn.ok(o);
        });
        api.route("/osm/api/kefu/online", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : array(api, r, "staff")) {
                JsonObject staff = e.getAsJsonObject();
                long id = staff.get("id").getAsLong();
                int current = 0;
                int all = 0;
                for (JsonElement se : array(api, r, "sessions")) {
                    JsonObject s = se.getAsJsonObject();
                    if (s.has("staffId") && s.get("staffId").getAsLong() == id) {
                        all++;
                        if (s.get("status").getAsInt() == RUNNING) {
                            current++;
                        }
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("name", staff.get(staff.has("realname") ? "realname" : "name"));
                item.addProperty("onlineStatus", isOnline(staff) ? 1 : 0);
                item.addProperty("currentSession", current);
                item.addProperty("accuSession", all);
                item.addProperty("maxSession", staff.has("maxSession") ? staff.get("maxSession").getAsInt() : 10);
                items.add(item);
            }
            return ApiStandIn.list(items);
        });
    }

    private static void installRobots(ApiStandIn api) {
        api.route("/robot/api/robot/new/selectList", r -> {
            JsonArray robots = robots(api, r);
            JsonObject o = new JsonObject();
            o.add("current", robots.size() == 0 ? null : robots.get(0).getAsJsonObject().get("value"));
            o.add("list", robots);
            return ApiStandIn.ok(o);
        });
        api.route("/robot/api/setting/welcome/setCfg", r -> {
            JsonElement body = r.jsonBody();
            if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("robotId")) {
                return ApiStandIn.error(400, "参数错误");
            }
            JsonObject cfg = body.getAsJsonObject();
            for (JsonElement e : robots(api, r)) {
                JsonObject robot = e.getAsJsonObject();
                if (robot.get("value").getAsLong() == cfg.get("robotId").getAsLong()) {
                    JsonObject welcome = robot.has("welcome") ? robot.getAsJsonObject("welcome") : new JsonObject();
                    for (String channel : cfg.keySet()) {
                        if (!"robotId".equals(channel)) {
                            welcome.add(channel, cfg.get(channel));
                        }
                    }
                    robot.add("welcome", welcome);
                    return ApiStandIn.ok(null);
                }
            }
            return ApiStandIn.error(404, "机器人不存在");
        });
    }

    private static JsonArray robots(ApiStandIn api, ApiStandIn.Request r) {
        JsonObject corp = api.corp(r);
        if (corp == null) {
            return new JsonArray();
        }
        synchronized (corp) {
            if (!corp.has("robots")) {
                JsonArray robots = new JsonArray();
                JsonObject robot = new JsonObject();
                robot.addProperty("value", 1);
                robot.addProperty("label", "智能机器人");
                robot.addProperty("type", 0);
                robot.addProperty("enable", true);
                robot.addProperty("hasData", true);
                robot.addProperty("creating", false);
                robots.add(robot);
                corp.add("robots", robots);
            }
            return corp.getAsJsonArray("robots");
        }
    }

    private static boolean isOnline(JsonObject staff) {
        return staff.has("onlineStatus") && "1".equals(staff.get("onlineStatus").getAsString());
    }

    private static JsonArray array(ApiStandIn api, ApiStandIn.Request r, String name) {
        JsonObject corp = api.corp(r);
        return corp != null && corp.has(name) ? corp.getAsJsonArray(name) : new JsonArray();
    }

    /** The corp's sessions started in [startTime, endTime]; a missing bound is open. */
    private static java.util.List<JsonObject> sessions(ApiStandIn api, ApiStandIn.Request r) {
        long start = r.longParam("startTime", Long.MIN_VALUE);
        long end = r.longParam("endTime", Long.MAX_VALUE);
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : array(api, r, "sessions")) {
            JsonObject s = e.getAsJsonObject();
            long t = s.has("startTime") ? s.get("startTime").getAsLong() : 0;
            if (t >= start && t <= end) {
                out.add(s);
            }
        }
        return out;
    }

    private static JsonObject sessionSummary(ApiStandIn api, ApiStandIn.Request r) {
        java.util.List<JsonObject> sessions = sessions(api, r);
        Set<Long> ids = new HashSet<>();
        Set<Long> visitors = new HashSet<>();
        int unassigned = 0;
        int queued = 0;
        for (JsonObject s : sessions) {
            ids.add(s.get("id").getAsLong());
            if (s.has("userId")) {
                visitors.add(s.get("userId").getAsLong());
            }
            if (!s.has("staffId") || s.get("staffId").getAsLong() == 0) {
                unassigned++;
            }
            if (s.get("status").getAsInt() == QUEUED) {
                queued++;
            }
        }
        int messages = 0;
        for (JsonElement e : array(api, r, "messages")) {
            if (ids.contains(e.getAsJsonObject().get("sessionId").getAsLong())) {
                messages++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sessions", sessions.size());
        o.addProperty("unAssignedSessions", unassigned);
        o.addProperty("queueCount", queued);
        o.addProperty("messages", messages);
        o.addProperty("visit", visitors.size());
        o.addProperty("assignedRatio", sessions.isEmpty() ? 0f : (sessions.size() - unassigned) * 100f / sessions.size());
        return o;
    }

    /** Per hour of the day: sessions taken by an agent, not taken, and still queued. */
    private static JsonObject trend(ApiStandIn api, ApiStandIn.Request r) {
        JsonArray picked = new JsonArray();
        JsonArray unpick = new JsonArray();
        JsonArray waitqueue = new JsonArray();
        int[][] counts = new int[3][24];
        Calendar c = Calendar.getInstance();
        for (JsonObject s : sessions(api, r)) {
            c.setTimeInMillis(s.get("startTime").getAsLong());
            int h = c.get(Calendar.HOUR_OF_DAY);
            boolean taken = s.has("staffId") && s.get("staffId").getAsLong() != 0;
            counts[taken ? 0 : 1][h]++;
            if (s.get("status").getAsInt() == QUEUED) {
                counts[2][h]++;
            }
        }
        for (int h = 0; h < 24; h++) {
            picked.add(counts[0][h]);
            unpick.add(counts[1][h]);
            waitqueue.add(counts[2][h]);
        }
        JsonObject o = new JsonObject();
        o.add("picked", picked);
        o.add("unpick", unpick);
        o.add("waitqueue", waitqueue);
        return o;
    }
}
