/*
 * Admin statistics paths of the HTTP API stand-in (not the real service): the dashboard, trend,
 * visitor-source, consultation-category, robot, call and agent-state figures, counted from the
 * corp's in-memory "staff", "sessions", "messages" and "callRecords", so a session or call added
 * by another route shows up in the next answer; the robots
 * ("robots", one made on first use) keep the welcome messages that setCfg stores. It also plays the
 * log-report server that the SDK's LogUploadService posts to, keeping the reports in logReports.
 * install(ApiStandIn.use()) adds them.
 */
package http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AdminRoutes {

    /** Session status the app reads as queued (not yet taken by an agent). */
    private static final int QUEUED = 0;
    /** Session status of a running session. */
    private static final int RUNNING = 1;
    private static final long DAY = 24L * 3600 * 1000;
    /** The source names sessionFrom sends for the sessions' stored fromType (the desk shows "from" as it comes). */
    private static final JsonObject SOURCES = com.google.gson.JsonParser.parseString("{\"web\": \"网页\", \"app\": \"App\", "
            + "\"2\": \"微信\", \"5\": \"小程序\", \"6\": \"微博\", \"9\": \"抖音\", \"10\": \"百度\", \"11\": \"微信客服\", "
            + "\"12\": \"Facebook\", \"13\": \"企业微信\", \"14\": \"Twitter\", \"15\": \"LINE\", \"24\": \"小红书\"}").getAsJsonObject();

    private AdminRoutes() {
    }

    /** The reports the log-report server received (LogUploadService's posts), oldest first. */
    public static final java.util.List<JsonObject> logReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void install(ApiStandIn api) {
        // the log-report server: a report names its task, upload and status; it needs no desk login
        api.route("/sdk/log/report", r -> {
            JsonElement body = r.jsonBody();
            if (body == null || !body.isJsonObject() || ApiStandIn.str(body.getAsJsonObject(), "businesslogtaskid").isEmpty()
                    || ApiStandIn.str(body.getAsJsonObject(), "status").isEmpty()) {
                return ApiStandIn.error(400, "参数错误");
            }
            logReports.add(body.getAsJsonObject());
            return ApiStandIn.ok(null);
        });
        api.openPaths.add("/sdk/log/report");
        installRobots(api);
        installCalls(api);
        api.route("/api/statistics/questionFeedback", r -> ApiStandIn.ok(categoryFeedback(api, r)));
        ApiStandIn.Route headline = r -> ApiStandIn.ok(sessionSummary(api, r));
        api.route("/api/statistics/headline", headline);
        api.route("/api/statistics/sessionNums", headline);
        api.route("/api/statistics/trend", r -> ApiStandIn.ok(trend(api, r)));
        api.route("/chat/api/statistics/sessionFrom", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject s : sessions(api, r)) {
                String from = s.has("fromType") ? s.get("fromType").getAsString() : "";
                counts.merge(SOURCES.has(from) ? SOURCES.get(from).getAsString() : from, 1, Integer::sum);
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
            int calling = 0;
            for (JsonElement e : array(api, r, "staff")) {
                // onlineStaffCount is read as the idle agents (空闲客服数): online and not on a call
                if (isOnline(e.getAsJsonObject()) && !e.getAsJsonObject().has("callingId")) {
                    online++;
                }
                calling += e.getAsJsonObject().has("callingId") ? 1 : 0;
            }
            // today's calls; an inbound call not yet answered nor ended waits in the queue
            int in = 0;
            int inAnswered = 0;
            int waiting = 0;
            int rated = 0;
            int satisfied = 0;
            int all = 0;
            for (JsonElement e : array(api, r, "callRecords")) {
                JsonObject c = e.getAsJsonObject();
                if (ApiStandIn.num(c, "sessionCreateTime") >= todayStart()) {
                    boolean inbound = ApiStandIn.num(c, "callType") == 1;
                    all++;
                    in += inbound ? 1 : 0;
                    inAnswered += inbound && answered(c) ? 1 : 0;
                    waiting += inbound && !answered(c) && !c.has("sessionEndTime") ? 1 : 0;
                    rated += ApiStandIn.num(c, "satisfactionValue") > 0 ? 1 : 0;
                    satisfied += ApiStandIn.num(c, "satisfactionValue") >= 75 ? 1 : 0;
                }
            }
            o.addProperty("onlineStaffCount", online);
            o.addProperty("callingStaffCount", calling);
            o.addProperty("queueSize", waiting);
            o.addProperty("inTotal", in);
            o.addProperty("outTotal", all - in);
            o.addProperty("callInRadio", Figures.ratio(inAnswered, in));
            o.addProperty("queueAnswerRadio", Figures.ratio(inAnswered, in));
            o.addProperty("relativeSatisfactionRatio", Figures.ratio(satisfied, rated));
            return ApiStandIn.ok(o);
        });
        api.route("/osm/api/kefu/online", r -> {
            JsonArray items = new JsonArray();
            JsonArray offline = new JsonArray();
            for (JsonElement e : array(api, r, "staff")) {
                JsonObject staff = e.getAsJsonObject();
                long id = staff.get("id").getAsLong();
                int current = 0;
                int all = 0;
                int ended = 0;
                int rated = 0;
                java.util.List<JsonObject> own = new java.util.ArrayList<>();
                for (JsonElement se : array(api, r, "sessions")) {
                    JsonObject s = se.getAsJsonObject();
                    if (s.has("staffId") && s.get("staffId").getAsLong() == id) {
                        own.add(s);
                        all++;
                        if (s.get("status").getAsInt() == RUNNING) {
                            current++;
                        } else if (s.get("status").getAsInt() != QUEUED) {
                            // an ended session; the visitor's rating is stored on it as "evaluation"
                            ended++;
                            rated += s.has("evaluation") ? 1 : 0;
                        }
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("name", staff.get(staff.has("realname") ? "realname" : "name"));
                // the app reads 0, 1, 10 and 20 as online states, any other code as offline
                item.addProperty("onlineStatus", isOnline(staff) ? 1 : -1);
                item.addProperty("groupName", groupNames(api, r, staff));
                item.addProperty("currentSession", current);
                item.addProperty("accuSession", all);
                item.addProperty("maxSession", staff.has("maxSession") ? staff.get("maxSession").getAsInt() : 10);
                item.addProperty("evaluationRatio", (ended == 0 ? 0 : rated * 100 / ended) + "%");
                item.addProperty("onlineDuration", onlineDuration(staff));
                // the agent's messages and times (in seconds) from its sessions, as sessionSummary counts them
                Figures f = new Figures(array(api, r, "messages"), own);
                item.addProperty("messages", f.messages);
                item.addProperty("avgSessionLength", Figures.avg(f.length, f.closed) / 1000);
                item.addProperty("avgFirstResponseLength", Figures.avg(f.firstResponse, f.answered) / 1000);
                item.addProperty("avgResponseLength", Figures.avg(f.response, f.answers) / 1000);
                (isOnline(staff) ? items : offline).add(item);
            }
            // online agents first: the app's next offset counts the online ones it kept
            items.addAll(offline);
            return ApiStandIn.page(items, r);
        });
    }

    /**
     * Call records of the range [startTime, endTime] (a missing bound is open). A call's rating is its
     * satisfactionValue, 0 when unrated, satisfied at 75 (满意) or more.
     */
    private static java.util.List<JsonObject> calls(ApiStandIn api, ApiStandIn.Request r) {
        long start = r.longParam("startTime", Long.MIN_VALUE);
        long end = r.longParam("endTime", Long.MAX_VALUE);
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : array(api, r, "callRecords")) {
            long t = ApiStandIn.num(e.getAsJsonObject(), "sessionCreateTime");
            if (t >= start && t <= end) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean answered(JsonObject call) {
        return "1".equals(ApiStandIn.str(call, "answerType"));
    }

    private static void installCalls(ApiStandIn api) {
        api.route("/api/statistics/ipcc/report/callSummary", r -> {
            int in = 0;
            int out = 0;
            int inAnswered = 0;
            int outAnswered = 0;
            long talk = 0;
            long length = 0;
            int rated = 0;
            int satisfied = 0;
            java.util.List<JsonObject> calls = calls(api, r);
            for (JsonObject c : calls) {
                boolean inbound = ApiStandIn.num(c, "callType") == 1;
                in += inbound ? 1 : 0;
                out += inbound ? 0 : 1;
                // a call lasts from its creation to its end; one still ringing has no end yet
                length += c.has("sessionEndTime") ? ApiStandIn.num(c, "sessionEndTime") - ApiStandIn.num(c, "sessionCreateTime") : 0;
                rated += ApiStandIn.num(c, "satisfactionValue") > 0 ? 1 : 0;
                satisfied += ApiStandIn.num(c, "satisfactionValue") >= 75 ? 1 : 0;
                if (answered(c)) {
                    inAnswered += inbound ? 1 : 0;
                    outAnswered += inbound ? 0 : 1;
                    talk += ApiStandIn.num(c, "connectionEndTime") - ApiStandIn.num(c, "connectionBeginTime");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("callSessionTotalCount", calls.size());
            o.addProperty("callInCount", in);
            o.addProperty("calloutCount", out);
            o.addProperty("unAnswerCount", in - inAnswered);
            o.addProperty("callLossCount", in - inAnswered);
            o.addProperty("callInAnswerRadio", in == 0 ? 0 : inAnswered * 100 / in);
            o.addProperty("callLossRadio", in == 0 ? 0 : (in - inAnswered) * 100 / in);
            o.addProperty("callOutAnswerRadio", out == 0 ? 0 : outAnswered * 100 / out);
            o.addProperty("avgCallLength", inAnswered + outAnswered == 0 ? 0 : talk / (inAnswered + outAnswered));
            o.addProperty("satisfactionRatio", Figures.ratio(satisfied, rated));
            // the agents' talk over the calls' whole length; every inbound call queues for an agent (no IVR here)
            o.addProperty("seatUseRadio", length == 0 ? 0 : (double) talk / length);
            o.addProperty("queueConnectedRatio", Figures.ratio(inAnswered, in));
            o.addProperty("queueCallIn", inAnswered);
            return ApiStandIn.ok(o);
        });
        api.route("/api/callcenter/stats/report/seatStatus/list", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : array(api, r, "staff")) {
                JsonObject staff = e.getAsJsonObject();
                int answeredIn = 0;
                int outTotal = 0;
                int rated = 0;
                int satisfied = 0;
                for (JsonObject c : calls(api, r)) {
                    if (ApiStandIn.num(c, "staffId") == ApiStandIn.num(staff, "id")) {
                        answeredIn += ApiStandIn.num(c, "callType") == 1 && answered(c) ? 1 : 0;
                        outTotal += ApiStandIn.num(c, "callType") == 1 ? 0 : 1;
                        rated += ApiStandIn.num(c, "satisfactionValue") > 0 ? 1 : 0;
                        satisfied += ApiStandIn.num(c, "satisfactionValue") >= 75 ? 1 : 0;
                    }
                }
                JsonObject item = new JsonObject();
                item.add("username", staff.get("realname"));
                item.addProperty("groupName", groupNames(api, r, staff));
                item.addProperty("status", ApiStandIn.num(staff, "callStatus"));
                item.addProperty("ipccStatus", ApiStandIn.num(staff, "callStatus"));
                item.addProperty("answeredIn", answeredIn);
                item.addProperty("outTotal", outTotal);
                item.addProperty("relativeSatisfactionRatio", Figures.ratio(satisfied, rated));
                item.addProperty("onlineDuration", onlineDuration(staff));
                items.add(item);
            }
            return ApiStandIn.page(items, r);
        });
    }

    /**
     * Robot figures: every session meets the robot first; those without an agent stayed with it. A session
     * is valid when its visitor asked at least once; the solve ratio is a fraction of the valid ones. A
     * question that reads as a question of the knowledge base (its name) is matched completely. A session
     * that stayed with the robot holds the robot's rating ("evaluation", good at 75 or more).
     */
    private static JsonObject robotFigures(ApiStandIn api, ApiStandIn.Request r) {
        java.util.List<JsonObject> sessions = sessions(api, r);
        Set<Long> ids = new HashSet<>();
        for (JsonObject s : sessions) {
            ids.add(s.get("id").getAsLong());
        }
        Set<String> known = new HashSet<>();
        for (JsonElement e : array(api, r, "knowledge")) {
            known.add(ApiStandIn.str(e.getAsJsonObject(), "name"));
        }
        int questions = 0;
        int matched = 0;
        Set<Long> asked = new HashSet<>();
        for (JsonElement e : array(api, r, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (ids.contains(ApiStandIn.num(m, "sessionId")) && ApiStandIn.num(m, "fromUser") == 1) {
                questions++;
                matched += known.contains(ApiStandIn.str(m, "content").trim()) ? 1 : 0;
                asked.add(ApiStandIn.num(m, "sessionId"));
            }
        }
        int transferred = 0;
        int solved = 0;
        int rated = 0;
        int good = 0;
        for (JsonObject s : sessions) {
            boolean taken = ApiStandIn.num(s, "staffId") != 0;
            transferred += taken ? 1 : 0;
            solved += !taken && s.get("status").getAsInt() != QUEUED && asked.contains(s.get("id").getAsLong()) ? 1 : 0;
            if (!taken && s.has("evaluation")) {
                rated++;
                JsonElement rating = s.get("evaluation");
                good += rating.isJsonObject() && ApiStandIn.num(rating.getAsJsonObject(), "value") >= 75 ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sessions", sessions.size());
        o.addProperty("validSessions", asked.size());
        o.addProperty("invalidSessions", sessions.size() - asked.size());
        o.addProperty("transferKefu", transferred);
        o.addProperty("questions", questions);
        o.addProperty("solvenums", solved);
        o.addProperty("unSolvenums", sessions.size() - transferred - solved);
        o.addProperty("solveRadio", Figures.ratio(solved, asked.size()));
        o.addProperty("completeMatchRatio", Figures.ratio(matched, questions));
        o.addProperty("evaluateGoodRatio", String.valueOf(Figures.ratio(good, rated)));
        o.addProperty("evaluateJoinRatio", String.valueOf(Figures.ratio(rated, sessions.size())));
        return o;
    }

    private static void installRobots(ApiStandIn api) {
        api.route("/robot/api/statistics/robot/report/summary", r -> ApiStandIn.ok(robotFigures(api, r)));
        api.route("/robot/api/statistics/robot/report/solveRatio", r -> ApiStandIn.ok(robotFigures(api, r)));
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

    /**
     * Sessions per consultation category (series) and per its sub-categories (subSeries), each with its
     * count in the as long period just before (preValue; none without a start).
     */
    private static JsonObject categoryFeedback(ApiStandIn api, ApiStandIn.Request r) {
        JsonArray categories = array(api, r, "sessionCategories");
        long start = r.longParam("startTime", Long.MIN_VALUE);
        java.util.List<JsonObject> before = start == Long.MIN_VALUE ? new java.util.ArrayList<>()
                : sessions(api, r, 2 * start - r.longParam("endTime", start) - 1, start - 1);
        JsonArray series = new JsonArray();
        JsonArray subSeries = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (ApiStandIn.num(c, "parent") != 0) {
                continue;
            }
            JsonArray subs = new JsonArray();
            int total = 0;
            int totalBefore = 0;
            for (JsonElement k : categories) {
                JsonObject sub = k.getAsJsonObject();
                String path = ApiStandIn.str(sub, "path");
                boolean under = path.equals(ApiStandIn.str(c, "path")) || path.startsWith(ApiStandIn.str(c, "path") + "/");
                if (!under) {
                    continue;
                }
                int n = 0;
                for (JsonObject s : sessions(api, r)) {
                    n += ApiStandIn.num(s, "category") == ApiStandIn.num(sub, "id") ? 1 : 0;
                }
                int pre = 0;
                for (JsonObject s : before) {
                    pre += ApiStandIn.num(s, "category") == ApiStandIn.num(sub, "id") ? 1 : 0;
                }
                total += n;
                totalBefore += pre;
                if (ApiStandIn.num(sub, "id") != ApiStandIn.num(c, "id")) {
                    subs.add(item(ApiStandIn.str(sub, "name"), n, pre));
                }
            }
            series.add(item(ApiStandIn.str(c, "name"), total, totalBefore));
            subSeries.add(subs);
        }
        JsonObject o = new JsonObject();
        o.add("series", series);
        o.add("subSeries", subSeries);
        return o;
    }

    private static JsonObject item(String name, int value, int preValue) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        o.addProperty("preValue", preValue);
        return o;
    }

    /** The names of the staff's groups, joined by 、. */
    private static String groupNames(ApiStandIn api, ApiStandIn.Request r, JsonObject staff) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement g : array(api, r, "groups")) {
            if (staff.has("groupIds") && staff.getAsJsonArray("groupIds").contains(g.getAsJsonObject().get("id"))) {
                names.add(ApiStandIn.str(g.getAsJsonObject(), "name"));
            }
        }
        return String.join("、", names);
    }

    /** Milliseconds since the online staff's last login (loginTime, which the login route stores); 0 offline. */
    private static long onlineDuration(JsonObject staff) {
        return isOnline(staff) && staff.has("loginTime") ? System.currentTimeMillis() - ApiStandIn.num(staff, "loginTime") : 0;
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
        return sessions(api, r, r.longParam("startTime", Long.MIN_VALUE), r.longParam("endTime", Long.MAX_VALUE));
    }

    private static java.util.List<JsonObject> sessions(ApiStandIn api, ApiStandIn.Request r, long start, long end) {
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

    /**
     * What the sessions' stored fields and messages tell of their service. A session is taken when it
     * has an agent (staffId) and ended once past the queued and running states; it lasts from startTime
     * to closeTime; its rating is its "evaluation", satisfied at a value of 75 (满意) or more. One never
     * taken that ended left the queue, having waited until its closeTime; one taken from the queue waited
     * its waitInQueueTime (stored at the take). An agent's message (fromUser 0) answers the visitor's since
     * the last answer, the first one in a session being its first response; the server's opening message
     * (fromUser 0 too) stands at the session's start, before the visitor's, and so answers none. A
     * session is specified to the agent it was handed to (its staffId); it is answered as specified when
     * an agent's message answered its visitor (stored messages name no agent: they are the session's).
     */
    static final class Figures {
        int sessions;
        int taken;
        int ended;
        int rated;
        int satisfied;
        int left;
        int closed;
        int waitedOut;
        int answered;
        int answers;
        int messages;
        int specified;
        long length;
        long waited;
        int fromQueue;
        long queueWait;
        long firstResponse;
        long response;

        Figures(JsonArray allMessages, java.util.List<JsonObject> list) {
            Map<Long, java.util.List<JsonObject>> bySession = new HashMap<>();
            for (JsonObject s : list) {
                bySession.put(s.get("id").getAsLong(), new java.util.ArrayList<>());
            }
            synchronized (allMessages) { // the IM stand-in adds messages under this lock
                for (JsonElement e : allMessages) {
                    java.util.List<JsonObject> of = bySession.get(ApiStandIn.num(e.getAsJsonObject(), "sessionId"));
                    if (of != null) {
                        of.add(e.getAsJsonObject());
                    }
                }
            }
            for (JsonObject s : list) {
                sessions++;
                int status = s.get("status").getAsInt();
                boolean over = status != QUEUED && status != RUNNING;
                long lasted = ApiStandIn.num(s, "closeTime") == 0 ? -1 : ApiStandIn.num(s, "closeTime") - ApiStandIn.num(s, "startTime");
                if (ApiStandIn.num(s, "staffId") != 0) {
                    taken++;
                    ended += over ? 1 : 0;
                    closed += lasted >= 0 ? 1 : 0;
                    length += Math.max(lasted, 0);
                    fromQueue += s.has("waitInQueueTime") ? 1 : 0;
                    queueWait += ApiStandIn.num(s, "waitInQueueTime");
                    if (over && s.has("evaluation")) {
                        rated++;
                        JsonElement rating = s.get("evaluation");
                        satisfied += rating.isJsonObject() && ApiStandIn.num(rating.getAsJsonObject(), "value") >= 75 ? 1 : 0;
                    }
                } else if (over) {
                    left++;
                    waitedOut += lasted >= 0 ? 1 : 0;
                    waited += Math.max(lasted, 0);
                }
                java.util.List<JsonObject> talk = bySession.get(s.get("id").getAsLong());
                talk.sort(java.util.Comparator.comparingLong(m -> ApiStandIn.num(m, "time")));
                messages += talk.size();
                long asked = 0;
                boolean responded = false;
                for (JsonObject m : talk) {
                    long t = ApiStandIn.num(m, "time");
                    if (ApiStandIn.num(m, "fromUser") == 1) {
                        asked = asked == 0 ? t : asked;
                    } else {
                        if (asked != 0) {
                            answered += responded ? 0 : 1;
                            firstResponse += responded ? 0 : t - asked;
                            responded = true;
                            answers++;
                            response += t - asked;
                            asked = 0;
                        }
                    }
                }
                specified += responded && ApiStandIn.num(s, "staffId") != 0 ? 1 : 0;
            }
        }

        /** Whether the session queued: still waiting, taken from the queue (a waitInQueueTime), or never taken and ended. */
        static boolean queued(JsonObject s) {
            int status = s.get("status").getAsInt();
            return status == QUEUED || (ApiStandIn.num(s, "staffId") != 0 ? s.has("waitInQueueTime") : status != RUNNING);
        }

        static long avg(long sum, int n) {
            return n == 0 ? 0 : sum / n;
        }

        static float ratio(int part, int whole) {
            return whole == 0 ? 0f : (float) part / whole;
        }

        /** The polling's service figures (ServiceStatistics): times in ms, ratios as fractions. */
        void addTo(JsonObject o) {
            o.addProperty("averageServiceTime", avg(length, closed));
            o.addProperty("evaluatePercent", ratio(rated, ended));
            o.addProperty("servicePercent", ratio(taken, sessions));
            o.addProperty("leaveSessionCount", left);
            o.addProperty("averageWaitingTime", avg(waited + queueWait, waitedOut + fromQueue));
            o.addProperty("averageResponseTime", avg(response, answers));
            o.addProperty("relativeSatisfactionPercent", ratio(satisfied, rated));
        }
    }

    private static JsonObject sessionSummary(ApiStandIn api, ApiStandIn.Request r) {
        java.util.List<JsonObject> sessions = sessions(api, r);
        Set<Long> ids = new HashSet<>();
        Map<Long, Integer> visitors = new HashMap<>();
        int unassigned = 0;
        int queued = 0;
        for (JsonObject s : sessions) {
            ids.add(s.get("id").getAsLong());
            if (s.has("userId")) {
                visitors.merge(s.get("userId").getAsLong(), 1, Integer::sum);
            }
            if (!s.has("staffId") || s.get("staffId").getAsLong() == 0) {
                unassigned++;
            }
            queued += Figures.queued(s) ? 1 : 0;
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
        o.addProperty("messages", messages);
        o.addProperty("visit", visitors.size());
        // ratios as fractions, times in ms, as the history's and dashboard's views read them
        o.addProperty("assignedRatio", sessions.isEmpty() ? 0f : (sessions.size() - unassigned) / (float) sessions.size());
        Figures f = new Figures(array(api, r, "messages"), sessions);
        // queued in the range: still waiting, taken from the queue, or left it, as the queue times count them
        o.addProperty("queueCount", queued);
        o.addProperty("avgTime", Figures.avg(f.length, f.closed));
        o.addProperty("avgRespTime", Figures.avg(f.response, f.answers));
        o.addProperty("avgFirstRespTime", Figures.avg(f.firstResponse, f.answered));
        o.addProperty("avgSucQueueTime", Figures.avg(f.queueWait, f.fromQueue));
        o.addProperty("satisfactionRatio", Figures.ratio(f.satisfied, f.rated));
        o.addProperty("evaRatio", Figures.ratio(f.rated, f.ended));
        o.addProperty("specialAnswerRatio", Figures.ratio(f.specified, f.taken));
        // solved at once: the visitors who did not come back in the range
        o.addProperty("oneOffRatio", Figures.ratio((int) visitors.values().stream().filter(n -> n == 1).count(), visitors.size()));
        return o;
    }

    /** Local midnight of today: the "today" figures count the sessions started since. */
    static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Per hour of one day (today when no range is sent) or per day of a longer range: sessions
     * taken by an agent, not taken, and queued (as queueCount counts them).
     */
    private static JsonObject trend(ApiStandIn api, ApiStandIn.Request r) {
        JsonArray picked = new JsonArray();
        JsonArray unpick = new JsonArray();
        JsonArray waitqueue = new JsonArray();
        long start = r.longParam("startTime", todayStart());
        long end = r.longParam("endTime", start + DAY - 1);
        boolean byDay = end - start >= DAY;
        int[][] counts = new int[3][byDay ? (int) ((end - start) / DAY + 1) : 24];
        Calendar c = Calendar.getInstance();
        for (JsonElement e : array(api, r, "sessions")) {
            JsonObject s = e.getAsJsonObject();
            long t = ApiStandIn.num(s, "startTime");
            if (t < start || t > end) {
                continue;
            }
            c.setTimeInMillis(t);
            int h = byDay ? (int) ((t - start) / DAY) : c.get(Calendar.HOUR_OF_DAY);
            boolean taken = ApiStandIn.num(s, "staffId") != 0;
            counts[taken ? 0 : 1][h]++;
            counts[2][h] += Figures.queued(s) ? 1 : 0;
        }
        for (int h = 0; h < counts[0].length; h++) {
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
