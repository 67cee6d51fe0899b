/*
 * Worksheet paths of the HTTP API stand-in (not the real service): the worksheet jobs' answers
 * (filters, lists, badge, search, detail, custom forms, flow history, create, claim, reply, pending
 * reply, transfer, finish, approve, send back, reopen, edit, followers, evaluation, templates,
 * categories, common replies, SMS templates, the customer fields, and the auto-flow node actions:
 * sign, reassign, custom actions and their pages, reject nodes) over the corp's "worksheets" and the other
 * "worksheet..." records in ApiStandIn's in-memory data. Each action changes the sheet and adds a
 * history record (a field edit only moves the sheet's modifyTime), so later reads see it. install(ApiStandIn.use()) adds them.
 */
package http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class WorksheetRoutes {

    /**
     * actionStatus values the app reads: 5 waiting to be claimed, 10 being handled, 20 finished,
     * 25 sent back to its creator, 50 on hold (挂起).
     */
    private static final int WAITING = 5;
    private static final int HANDLING = 10;
    private static final int FINISHED = 20;
    private static final int SENT_BACK = 25;
    private static final int PENDING = 50;
    /** History actions: submitted, resumed, closed, transferred (also a sheet sent back or rejected to a node), signed. */
    private static final int ACTION_SUBMIT = 1;
    private static final int ACTION_RESUME = 20;
    private static final int ACTION_CLOSE = 35;
    private static final int ACTION_TRANSFER = 40;
    private static final int ACTION_SIGN = 90;
    /** WorksheetFlowRecord.action of a reply (supplement), of an approval (a supplement noted 批准) and of a claim (transfer). */
    private static final int ACTION_REPLY = 5;
    private static final int ACTION_APPROVE = 10;
    private static final int ACTION_CLAIM = 45;

    private WorksheetRoutes() {
    }

    public static void install(ApiStandIn api) {
        api.route("/worksheet/api/sheet/get", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("id", 0));
            return sheet == null ? ApiStandIn.error(8150, "无权限查看该工单") : ApiStandIn.ok(view(api, sheet, r));
        });
        // The corp's forms of the sheet's template, each field holding the value stored for the sheet.
        api.route("/worksheet/api/sheet/getForm/list", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("worksheetId", 0));
            JsonArray out = new JsonArray();
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheetForms")) {
                JsonObject form = e.getAsJsonObject().deepCopy();
                if (sheet != null && ApiStandIn.num(form, "templateId") == ApiStandIn.num(sheet, "templateId")) {
                    for (JsonElement field : form.getAsJsonArray("fields")) {
                        String key = "form-" + ApiStandIn.num(form, "id") + "-" + ApiStandIn.num(field.getAsJsonObject(), "fieldId");
                        field.getAsJsonObject().addProperty("value", ApiStandIn.str(sheet, key));
                    }
                    out.add(form);
                }
            }
            JsonObject forms = new JsonObject();
            forms.add("formClassification", out);
            return ApiStandIn.ok(forms);
        });
        api.route("/worksheet/api/sheet/history", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("id", 0));
            return sheet == null ? ApiStandIn.error(8150, "无权限查看该工单") : ApiStandIn.list(history(sheet));
        });
        api.route("/worksheet/api/sheet/handle", r -> {
            JsonObject body = r.fields();
            JsonObject sheet = sheet(api, r, body.has("id") ? body.get("id").getAsLong() : 0);
            if (sheet == null) {
                return ApiStandIn.error(8150, "无权限查看该工单");
            }
            if (sheet.has("actionStatus") && sheet.get("actionStatus").getAsInt() == HANDLING) {
                return ApiStandIn.error(8152, "工单已被领取");
            }
            sheet.addProperty("staffId", r.staff.get("id").getAsLong());
            sheet.addProperty("actionStatus", HANDLING);
            record(api.corp(r), sheet, r, ACTION_CLAIM, "");
            return ApiStandIn.ok(null);
        });
        api.route("/worksheet/api/sheet/reply", r -> reply(api, r, r.longParam("id", 0), r.param("text"), 0));
        api.route("/worksheet/api/sheet/pending", r -> {
            JsonObject body = r.fields();
            return reply(api, r, body.has("id") ? body.get("id").getAsLong() : 0,
                    body.has("text") ? body.get("text").getAsString() : null,
                    body.has("type") ? body.get("type").getAsInt() : 1);
        });
        installLists(api);
        installActions(api);
        installSettings(api);
    }

    static int status(JsonObject sheet) {
        return sheet.has("actionStatus") ? sheet.get("actionStatus").getAsInt()
                : (sheet.get("status").getAsInt() == 0 ? WAITING : HANDLING);
    }

    private static boolean inMyGroups(ApiStandIn.Request r, JsonObject sheet) {
        return r.staff.getAsJsonArray("groupIds").contains(sheet.get("groupId"));
    }

    /** Whether the sheet passes a filter's rule (the corp's "worksheetFilters"). */
    private static boolean passes(String rule, ApiStandIn.Request r, JsonObject sheet) {
        long me = r.myId();
        int status = status(sheet);
        switch (rule) {
            case "mine":
                return ApiStandIn.num(sheet, "staffId") == me && status != WAITING && status != FINISHED;
            case "pool":
                return status == WAITING && inMyGroups(r, sheet);
            case "created":
                return sheet.has("originStaff") ? ApiStandIn.num(sheet, "originStaff") == me : ApiStandIn.num(sheet, "staffId") == me;
            case "done":
                return status == FINISHED;
            default:
                return true;
        }
    }

    private static JsonArray views(ApiStandIn api, ApiStandIn.Request r, java.util.function.Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheets")) {
            if (test.test(e.getAsJsonObject())) {
                out.add(view(api, e.getAsJsonObject(), r));
            }
        }
        return out;
    }

    /** Newest first by creation (ct) or last change (ut), or most urgent first (pr), as the request's sortBy asks. */
    private static JsonArray sorted(JsonArray found, ApiStandIn.Request r) {
        String key = "pr".equals(r.param("sortBy")) ? "priority" : "ut".equals(r.param("sortBy")) ? "modifyTime" : "createTime";
        found.asList().sort((a, b) -> Long.compare(ApiStandIn.num(b.getAsJsonObject(), key), ApiStandIn.num(a.getAsJsonObject(), key)));
        return found;
    }

    private static void installLists(ApiStandIn api) {
        api.route("/worksheet/api/filter/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheetFilters")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.remove("rule");
                f.addProperty("selected", out.size() == 0);
                out.add(f);
            }
            return ApiStandIn.list(out);
        });
        api.route("/worksheet/api/list", r -> {
            JsonObject filter = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetFilters"), r.longParam("filterId", 0));
            String rule = ApiStandIn.str(filter, "rule");
            JsonObject page = ApiStandIn.page(sorted(views(api, r, w -> passes(rule, r, w)), r), r);
            JsonObject o = new JsonObject();
            o.add("list", page.get("result"));
            JsonObject answer = ApiStandIn.ok(o);
            answer.add("total", page.get("total"));
            return answer;
        });
        // pending: sheets of mine not yet opened; committed: sheets I created that are still open.
        api.route("/worksheet/api/badge", r -> {
            int pending = 0;
            int committed = 0;
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheets")) {
                JsonObject w = e.getAsJsonObject();
                pending += passes("mine", r, w) && w.has("unread") ? 1 : 0;
                committed += passes("created", r, w) && status(w) != FINISHED ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("pending", pending);
            o.addProperty("committed", committed);
            return ApiStandIn.ok(o);
        });
        api.route("/worksheet/api/sheet/badge/reset", r -> {
            JsonObject sheet = sheet(api, r, ApiStandIn.num(r.fields(), "id"));
            if (sheet != null) {
                sheet.remove("unread");
            }
            return ApiStandIn.ok(null);
        });
        api.route("/worksheet/api/sheet/search/combination", r -> {
            JsonObject f = r.fields();
            String title = ApiStandIn.str(f, "title");
            String origin = "," + ApiStandIn.str(f, "originPerson") + ",";
            String states = "," + ApiStandIn.str(f, "actionStatus") + ",";
            long id = ApiStandIn.num(f, "sheetId");
            // the app's one box sends its text as both title and number: either may match
            return ApiStandIn.page(sorted(views(api, r, w -> (title.isEmpty() && id <= 0 || !title.isEmpty() && ApiStandIn.str(w, "title").contains(title)
                        || id > 0 && ApiStandIn.num(w, "id") == id)
                    && (ApiStandIn.num(f, "groupId") <= 0 || ApiStandIn.num(w, "groupId") == ApiStandIn.num(f, "groupId"))
                    // the handler and the creator asked for are alternatives: sheets one handles or created
                    && (ApiStandIn.num(f, "targetPerson") <= 0 && origin.equals(",,")
                        || ApiStandIn.num(f, "targetPerson") > 0 && ApiStandIn.num(w, "staffId") == ApiStandIn.num(f, "targetPerson")
                        || origin.contains("," + ApiStandIn.num(w, "originStaff") + ","))
                    && (states.equals(",,") || states.contains("," + status(w) + ","))), r), r);
        });
        api.route("/api/statistics/workOrder/headline", r -> {
            long start = r.longParam("startTime", 0);
            long end = r.longParam("endTime", Long.MAX_VALUE);
            int created = 0;
            int finished = 0;
            int reopened = 0;
            java.util.Set<Long> visitors = new java.util.HashSet<>();
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheets")) {
                JsonObject w = e.getAsJsonObject();
                long t = ApiStandIn.num(w, "createTime");
                if (t >= start && t <= end) {
                    created++;
                    finished += status(w) == FINISHED ? 1 : 0;
                    if (w.has("userId")) {
                        visitors.add(ApiStandIn.num(w, "userId"));
                    }
                }
                // a sheet reopened or re-initiated (an ACTION_RESUME record) within the range
                boolean again = false;
                for (JsonElement h : ApiStandIn.rows(w, "history")) {
                    long at = ApiStandIn.num(h.getAsJsonObject(), "createTime");
                    again |= ApiStandIn.num(h.getAsJsonObject(), "action") == ACTION_RESUME && at >= start && at <= end;
                }
                reopened += again ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("createCount", created);
            o.addProperty("createVisitorCount", visitors.size());
            o.addProperty("reopenCount", reopened);
            o.addProperty("finishCount", finished);
            o.addProperty("createFinishCount", finished);
            o.addProperty("finishRatio", created == 0 ? 0 : finished * 100.0 / created);
            o.addProperty("startTime", start);
            o.addProperty("endTime", end);
            return ApiStandIn.ok(o);
        });
    }

    private static void installActions(ApiStandIn api) {
        api.route("/worksheet/api/sheet/add", r -> {
            JsonObject f = r.fields();
            if (ApiStandIn.str(f, "title").trim().isEmpty()) {
                return ApiStandIn.error(400, "工单标题不能为空");
            }
            JsonObject corp = api.corp(r);
            JsonObject sheet = new JsonObject();
            sheet.addProperty("id", ApiStandIn.nextId(corp));
            sheet.add("title", f.get("title"));
            sheet.addProperty("content", ApiStandIn.str(f, "content"));
            sheet.addProperty("priority", ApiStandIn.num(f, "priority"));
            // a customer picked on the form comes as its crmId, with userId 0
            sheet.addProperty("userId", ApiStandIn.num(f, "userId") > 0 ? ApiStandIn.num(f, "userId") : ApiStandIn.num(f, "crmId"));
            sheet.addProperty("templateId", ApiStandIn.num(f, "templateId"));
            sheet.addProperty("category", ApiStandIn.num(f, "category"));
            sheet.addProperty("createTime", System.currentTimeMillis());
            sheet.addProperty("originStaff", r.myId());
            long person = ApiStandIn.num(f, "handlePerson");
            sheet.addProperty("groupId", ApiStandIn.num(f, "handleGroup"));
            sheet.addProperty("staffId", person);
            sheet.addProperty("status", person > 0 ? HANDLING : 0);
            sheet.addProperty("actionStatus", person > 0 ? HANDLING : WAITING);
            if (person > 0 && person != r.myId()) {
                sheet.addProperty("unread", true);
            }
            sheet.add("followers", ids(ApiStandIn.str(f, "followerIds")));
            // the files added to the description (name, size, url), which the detail shows as the sheet's attachments
            sheet.add("attachs", com.google.gson.JsonParser.parseString(ApiStandIn.str(f, "attachs").isEmpty() ? "[]" : ApiStandIn.str(f, "attachs")));
            // the custom fields' values, as a modify stores them (an attachment field's files as their JSON text)
            for (JsonElement e : com.google.gson.JsonParser.parseString(ApiStandIn.str(f, "customField").isEmpty() ? "[]" : ApiStandIn.str(f, "customField")).getAsJsonArray()) {
                JsonElement value = e.getAsJsonObject().get("value");
                if (value != null && !value.isJsonNull()) {
                    sheet.add("custom-" + ApiStandIn.num(e.getAsJsonObject(), "id") + "-0", value.isJsonPrimitive() ? value : new com.google.gson.JsonPrimitive(value.toString()));
                }
            }
            ApiStandIn.rows(corp, "worksheets").add(sheet);
            record(corp, sheet, r, ACTION_SUBMIT, ApiStandIn.str(f, "content"));
            return ApiStandIn.ok(sheet.get("id"));
        });
        api.route("/worksheet/api/sheet/transmit", r -> act(api, r, (sheet, f) -> {
            long person = ApiStandIn.num(f, "person");
            if (f.has("group")) {
                sheet.addProperty("groupId", ApiStandIn.num(f, "group"));
            }
            sheet.addProperty("staffId", person);
            sheet.addProperty("actionStatus", person > 0 ? HANDLING : WAITING);
            if (person > 0 && person != r.myId()) {
                sheet.addProperty("unread", true);
            }
            return ACTION_TRANSFER;
        }));
        ApiStandIn.Route finish = r -> act(api, r, (sheet, f) -> {
            sheet.addProperty("actionStatus", FINISHED);
            return ACTION_CLOSE;
        });
        api.route("/worksheet/api/sheet/finish", finish);
        // the approval's row carries its reason at its node; the finish's record waits for the evaluation
        api.route("/worksheet/api/sheet/approve", r -> {
            JsonObject sheet = sheet(api, r, ApiStandIn.num(r.fields(), "id"));
            if (sheet != null) {
                record(api.corp(r), sheet, r, ACTION_APPROVE, ApiStandIn.str(r.fields(), "text")).addProperty("notation", "（批准）");
            }
            return finish.handle(r);
        });
        // An auto-flow sheet goes back to the node asked for (one before its current node); another to its creator.
        api.route("/worksheet/api/sheet/reject", r -> {
            String back = ApiStandIn.str(r.fields(), "rejectToNodeCode");
            JsonObject rejected = sheet(api, r, ApiStandIn.num(r.fields(), "id"));
            if (!back.isEmpty() && rejected != null && ApiStandIn.find(rejectNodes(api.corp(r), rejected), "code", back) == null) {
                return ApiStandIn.error(8820, "该节点已处理");
            }
            return act(api, r, (sheet, f) -> {
                if (!back.isEmpty()) {
                    sheet.addProperty("node", back);
                    return ACTION_TRANSFER;
                }
                sheet.addProperty("actionStatus", SENT_BACK);
                sheet.add("staffId", sheet.has("originStaff") ? sheet.get("originStaff") : sheet.get("staffId"));
                return ACTION_TRANSFER;
            });
        });
        ApiStandIn.Route reopen = r -> act(api, r, (sheet, f) -> {
            if (f.has("group")) {
                sheet.addProperty("groupId", ApiStandIn.num(f, "group"));
            }
            long person = f.has("person") ? ApiStandIn.num(f, "person") : r.myId();
            sheet.addProperty("staffId", person);
            sheet.addProperty("actionStatus", HANDLING);
            return ACTION_RESUME;
        });
        api.route("/worksheet/api/sheet/reopen", reopen);
        api.route("/worksheet/api/sheet/reborn", reopen);
        // type 1 title, 2 priority, 3 category, 4 name, 5 mobile, 6 email, 0 a custom field, 10 a form field.
        api.route("/worksheet/api/sheet/modify", r -> {
            JsonObject f = r.fields();
            JsonObject sheet = sheet(api, r, ApiStandIn.num(f, "worksheetId"));
            if (sheet == null) {
                return ApiStandIn.error(8150, "无权限查看该工单");
            }
            String[] keys = {"", "title", "priority", "category", "realname", "mobile", "email"};
            int type = (int) ApiStandIn.num(f, "type");
            String key = type > 0 && type < keys.length ? keys[type] : "custom-" + ApiStandIn.num(f, "customId") + "-" + type;
            if (type == 10) {
                JsonObject field = com.google.gson.JsonParser.parseString(ApiStandIn.str(f, "value")).getAsJsonObject();
                sheet.addProperty("form-" + ApiStandIn.num(field, "formId") + "-" + ApiStandIn.num(field, "fieldId"), ApiStandIn.str(field, "value"));
            } else if (type == 2 || type == 3) {
                sheet.addProperty(key, Long.parseLong(ApiStandIn.str(f, "value")));
            } else {
                sheet.addProperty(key, ApiStandIn.str(f, "value"));
            }
            // an edit writes no history record (the history has no action for it) but moves the sheet's update time (ut)
            sheet.addProperty("modifyTime", System.currentTimeMillis());
            return ApiStandIn.ok(null);
        });
        // optype 1 adds the staff to the followers, 2 makes them the followers, anything else removes them.
        api.route("/worksheet/api/followers/update", r -> {
            JsonObject f = r.fields();
            JsonObject sheet = sheet(api, r, ApiStandIn.num(f, "id"));
            if (sheet == null) {
                return ApiStandIn.error(8150, "无权限查看该工单");
            }
            long optype = ApiStandIn.num(f, "optype");
            JsonArray followers = sheet.has("followers") && optype != 2 ? sheet.getAsJsonArray("followers") : new JsonArray();
            for (JsonElement id : ids(ApiStandIn.str(f, "followers"))) {
                followers.remove(id);
                if (optype == 1 || optype == 2) {
                    followers.add(id);
                }
            }
            sheet.add("followers", followers);
            sheet.addProperty("modifyTime", System.currentTimeMillis());
            return ApiStandIn.ok(null);
        });
        api.route("/worksheet/api/satisfaction/getRule", r -> ApiStandIn.ok(api.corp(r).get("worksheetEvaluation")));
        api.route("/worksheet/api/satisfaction/getEvaluationStatus", r -> {
            JsonObject sheet = sheet(api, r, ApiStandIn.num(r.fields(), "worksheetId"));
            JsonObject o = new JsonObject();
            o.addProperty("evaluationStatus", sheet == null ? 0 : evaluationStatus(sheet));
            o.addProperty("evaluationTxt", ApiStandIn.str(sheet, "evaluationTxt"));
            return ApiStandIn.ok(o);
        });
        // Stores the evaluation (the score under the name the corp's rule gives it); the sheet's last 完结 record carries it.
        api.route("/worksheet/api/satisfaction/clickEvaluation", r -> {
            JsonObject f = r.fields();
            JsonObject sheet = sheet(api, r, ApiStandIn.num(f, "worksheetId"));
            if (sheet == null) {
                return ApiStandIn.error(8150, "无权限查看该工单");
            }
            String name = "";
            for (JsonElement c : api.corp(r).getAsJsonObject("worksheetEvaluation").getAsJsonArray("list")) {
                JsonObject option = ApiStandIn.find(c.getAsJsonObject().getAsJsonArray("settings"), "value",
                        String.valueOf(ApiStandIn.num(f, "evaluationValue")));
                name = option == null ? name : ApiStandIn.str(option, "name");
            }
            sheet.addProperty("evaluationTxt", name);
            JsonObject notation = new JsonObject();
            for (String key : new String[]{"evaluationModel", "evaluationValue", "evaluationTags", "evaluationContent", "isSolved"}) {
                sheet.add(key, f.get(key));
                notation.add(key, f.get(key));
            }
            JsonObject close = null;
            for (JsonElement e : history(sheet)) {
                close = ApiStandIn.num(e.getAsJsonObject(), "action") == ACTION_CLOSE ? e.getAsJsonObject() : close;
            }
            if (close != null) {
                close.addProperty("notation", notation.toString());
            }
            return ApiStandIn.ok(true);
        });
    }

    private interface Action {
        int apply(JsonObject sheet, JsonObject fields);
    }

    /** Applies a flow action to the sheet of the request's id and records it with its text. */
    private static JsonObject act(ApiStandIn api, ApiStandIn.Request r, Action action) {
        JsonObject f = r.fields();
        JsonObject sheet = sheet(api, r, ApiStandIn.num(f, "id"));
        if (sheet == null) {
            return ApiStandIn.error(8150, "无权限查看该工单");
        }
        // recorded at the node where it was done, before the action moves the sheet
        JsonObject record = record(api.corp(r), sheet, r, 0, ApiStandIn.str(f, f.has("reply") ? "reply" : f.has("reason") ? "reason" : "text"));
        record.addProperty("action", action.apply(sheet, f));
        return ApiStandIn.ok(null);
    }

    /** The flow screens (sign, reassign) take a done action's answer as true. */
    private static JsonObject done(JsonObject answer) {
        if (answer.get("code").getAsInt() == 200) {
            answer.addProperty("result", true);
        }
        return answer;
    }

    private static JsonArray ids(String commaSeparated) {
        JsonArray out = new JsonArray();
        for (String id : commaSeparated.replaceAll("[\\[\\] ]", "").split(",")) {
            if (!id.isEmpty()) {
                out.add(Long.parseLong(id));
            }
        }
        return out;
    }

    /** Flow targets: groups (type 1), each with its staff (type 2) unless only groups are asked for. */
    private static JsonArray targets(ApiStandIn api, ApiStandIn.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ApiStandIn.rows(api.corp(r), "groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject node = new JsonObject();
            node.add("id", g.get("id"));
            node.addProperty("type", 1);
            node.add("name", g.get("name"));
            if (r.longParam("type", 2) != 1) {
                JsonArray staff = new JsonArray();
                for (JsonElement s : ApiStandIn.rows(api.corp(r), "staff")) {
                    if (s.getAsJsonObject().getAsJsonArray("groupIds").contains(g.get("id"))) {
                        JsonObject leaf = new JsonObject();
                        leaf.add("id", s.getAsJsonObject().get("id"));
                        leaf.addProperty("type", 2);
                        leaf.add("name", s.getAsJsonObject().get("realname"));
                        staff.add(leaf);
                    }
                }
                node.add("children", staff);
            }
            out.add(node);
        }
        return out;
    }

    private static void installFlow(ApiStandIn api) {
        api.route("/worksheet/api/v2/staff/all", r -> ApiStandIn.ok(targets(api, r)));
        // The managers (role above agent) of the sheet's group.
        api.route("/worksheet/api/sheet/groupManagers", r -> {
            JsonObject sheet = sheet(api, r, ApiStandIn.num(r.fields(), "worksheetId"));
            JsonArray out = new JsonArray();
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "staff")) {
                JsonObject s = e.getAsJsonObject();
                if (sheet != null && ApiStandIn.num(s, "role") > 0 && s.getAsJsonArray("groupIds").contains(sheet.get("groupId"))) {
                    out.add(ChatRoutes.kefu(api.corp(r), ApiStandIn.num(s, "id")));
                }
            }
            return ApiStandIn.ok(out);
        });
        // the sign holders join the sheet's signers; the record names them (staff, or groups: type 1) and the sign's
        // type, taken from the node's sign button (4 before the node, 5 after it)
        api.route("/worksheet/api/sheet/addSign", r -> done(act(api, r, (sheet, f) -> {
            JsonArray signers = sheet.has("signers") ? sheet.getAsJsonArray("signers") : new JsonArray();
            JsonArray names = new JsonArray();
            for (JsonElement holder : f.has("signHolderInfos") ? f.getAsJsonArray("signHolderInfos") : new JsonArray()) {
                signers.add(holder.getAsJsonObject().get("id"));
                long id = ApiStandIn.num(holder.getAsJsonObject(), "id");
                names.add(ApiStandIn.num(holder.getAsJsonObject(), "type") == 1
                        ? ApiStandIn.str(ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "groups"), id), "name") : staffName(api.corp(r), id));
            }
            sheet.add("signers", signers);
            JsonObject record = history(sheet).get(history(sheet).size() - 1).getAsJsonObject();
            record.add("targetPersons", names);
            JsonObject node = node(api.corp(r), sheet);
            record.addProperty("signType", node != null && ApiStandIn.find(node.getAsJsonArray("buttons"), "buttonType", "5") != null
                    ? "AFTER_ADD_SIGN" : "PRE_ADD_SIGN");
            return ACTION_SIGN;
        })));
        api.route("/worksheet/api/sheet/reassign", r -> done(act(api, r, (sheet, f) -> {
            if (f.has("toGroupId")) {
                sheet.addProperty("groupId", ApiStandIn.num(f, "toGroupId"));
                sheet.addProperty("staffId", 0);
                sheet.addProperty("actionStatus", WAITING);
            } else {
                sheet.addProperty("staffId", ApiStandIn.num(f, "toStaffId"));
                sheet.addProperty("unread", true);
            }
            return ACTION_TRANSFER;
        })));
    }

    /** The sheet's place in its template's flow (the template's "nodes"); null unless it runs an auto-flow template. */
    private static JsonObject node(JsonObject corp, JsonObject sheet) {
        JsonObject template = ApiStandIn.byId(ApiStandIn.rows(corp, "worksheetTemplates"), ApiStandIn.num(sheet, "templateId"));
        if (template == null || !template.has("nodes")) {
            return null;
        }
        JsonArray nodes = template.getAsJsonArray("nodes");
        JsonObject node = ApiStandIn.find(nodes, "code", ApiStandIn.str(sheet, "node"));
        return node != null ? node : nodes.get(0).getAsJsonObject();
    }

    /** An auto-flow sheet (type 2) carries its node's actions, the node and the node's execution id. */
    private static void flow(JsonObject corp, JsonObject sheet, JsonObject v) {
        JsonObject node = node(corp, sheet);
        v.addProperty("autoFlowType", node == null ? 0 : 2);
        if (node != null) {
            if (node.has("flowStatus")) {
                v.add("flowStatus", node.get("flowStatus")); // an approval node (2) offers 驳回 and 批准 to its holder
            }
            v.add("buttonInfo", node.get("buttons"));
            JsonObject info = new JsonObject();
            info.addProperty("selected", true);
            info.add("name", node.get("name"));
            info.add("groupId", sheet.get("groupId"));
            info.addProperty("nodeType", "NORMAL");
            JsonArray infos = new JsonArray();
            infos.add(info);
            v.add("nodeInfoList", infos);
            v.addProperty("processInstanceExeId", ApiStandIn.num(sheet, "id") * 100 + Math.floorMod(ApiStandIn.str(node, "code").hashCode(), 100));
        }
    }

    /** The button of the sheet's current node with the request's buttonId (sent as 9001 or 9001.0), or null. */
    private static JsonObject button(ApiStandIn api, ApiStandIn.Request r, JsonObject sheet) {
        JsonObject node = sheet == null ? null : node(api.corp(r), sheet);
        for (JsonElement b : node == null ? new JsonArray() : node.getAsJsonArray("buttons")) {
            if (b.getAsJsonObject().has("buttonId") && r.param("buttonId") != null
                    && ApiStandIn.num(b.getAsJsonObject(), "buttonId") == (long) Double.parseDouble(r.param("buttonId"))) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** The nodes before the sheet's current one, where a reject may send it. */
    private static JsonArray rejectNodes(JsonObject corp, JsonObject sheet) {
        JsonObject node = node(corp, sheet);
        JsonArray out = new JsonArray();
        JsonObject template = node == null ? null : ApiStandIn.byId(ApiStandIn.rows(corp, "worksheetTemplates"), ApiStandIn.num(sheet, "templateId"));
        for (JsonElement e : template == null ? new JsonArray() : template.getAsJsonArray("nodes")) {
            if (e.equals(node)) {
                break;
            }
            JsonObject back = new JsonObject();
            back.add("code", e.getAsJsonObject().get("code"));
            back.add("name", e.getAsJsonObject().get("name"));
            back.addProperty("position", out.size());
            back.addProperty("processInstanceId", ApiStandIn.num(sheet, "id"));
            out.add(back);
        }
        return out;
    }

    private static void installNodes(ApiStandIn api) {
        // A custom button's page (102/103) and its run: the run records the button and moves the sheet to the node it names.
        api.route("/worksheet/api/sheet/getCustomAction", r -> {
            JsonObject button = button(api, r, sheet(api, r, r.longParam("sheetId", 0)));
            JsonArray out = new JsonArray();
            if (button != null && button.has("iframeId")) {
                JsonObject config = new JsonObject();
                config.add("iframeId", button.get("iframeId"));
                out.add(config);
            }
            return button == null ? ApiStandIn.error(8820, "该节点已处理") : ApiStandIn.ok(out);
        });
        api.route("/worksheet/api/sheet/exeCustomAction", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("sheetId", 0));
            JsonObject button = button(api, r, sheet);
            if (button == null) {
                return ApiStandIn.error(8820, "该节点已处理");
            }
            record(api.corp(r), sheet, r, ACTION_SUBMIT, ApiStandIn.str(button, "name"));
            if (button.has("next")) {
                sheet.add("node", button.get("next"));
            }
            return ApiStandIn.ok(true);
        });
        // A page button's page: the corp's worksheet page of the id, told the sheet, its customer and the staff.
        api.route("/api/iframe/target/url/param", r -> {
            JsonObject page = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetIframes"), r.longParam("id", 0));
            StringBuilder url = new StringBuilder(ApiStandIn.str(page, "url"));
            for (String key : new String[]{"from", "anyId", "foreignId", "phone", "account"}) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(key).append('=')
                        .append(java.net.URLEncoder.encode(r.param(key) == null ? "" : r.param(key), "UTF-8"));
            }
            return page == null ? ApiStandIn.error(404, "页面不存在") : ApiStandIn.ok(url.toString());
        });
        // Reassigning goes to a colleague (type 1, to a group 0) anywhere, unless the template limits it.
        api.route("/worksheet/api/sheet/reassign/setting", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("worksheetId", 0));
            JsonObject template = sheet == null ? null : ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetTemplates"), ApiStandIn.num(sheet, "templateId"));
            return template == null || !template.has("reassign") ? ApiStandIn.error(8007, "流程已不存在") : ApiStandIn.ok(template.get("reassign"));
        });
        // The nodes before the sheet's current one, where a reject may send it.
        api.route("/worksheet/api/sheet/rejectnode/list", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("id", 0));
            return ApiStandIn.ok(sheet == null ? new JsonArray() : rejectNodes(api.corp(r), sheet));
        });
        api.route("/api/corp/settingCenter/settings/get", r -> ApiStandIn.ok(ApiStandIn.rows(api.corp(r), "settingCenter")));
    }

    private static void installSettings(ApiStandIn api) {
        installFlow(api);
        installNodes(api);
        api.route("/worksheet/api/template/list", r -> ApiStandIn.list(ApiStandIn.rows(api.corp(r), "worksheetTemplates")));
        api.route("/worksheet/api/template/detail", r -> {
            JsonObject t = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetTemplates"), r.longParam("id", 0));
            return t == null ? ApiStandIn.error(404, "模板不存在") : ApiStandIn.ok(t);
        });
        ApiStandIn.Route categories = r -> ApiStandIn.list(CallRoutes.categoryTree(api.corp(r), "worksheetCategories"));
        api.route("/worksheet/api/category/list/get", categories);
        // the only caller, the session screens, picks a consultation category
        api.route("/api/category/list/get", r -> ApiStandIn.list(CallRoutes.categoryTree(api.corp(r), "sessionCategories")));
        api.route("/api/customfield/base/category/get", categories);
        // the corp's customer fields (the new-customer screen's form)
        api.route("/api/customfield/assign/query", r -> ApiStandIn.list(ApiStandIn.rows(api.corp(r), "customerFields")));
        api.route("/worksheet/api/prereply/list", r -> {
            String title = r.param("title") == null ? "" : r.param("title");
            JsonArray out = new JsonArray();
            for (JsonElement e : ApiStandIn.rows(api.corp(r), "worksheetPrereplies")) {
                if (ApiStandIn.str(e.getAsJsonObject(), "title").contains(title)) {
                    out.add(e);
                }
            }
            return ApiStandIn.page(out, r);
        });
        api.route("/worksheet/api/prereply/get/content", r -> {
            JsonObject p = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetPrereplies"), r.longParam("id", 0));
            return p == null ? ApiStandIn.error(404, "常用回复不存在") : ApiStandIn.ok(p.get("content"));
        });
        api.route("/api/pigeon/template", r -> {
            JsonObject o = new JsonObject();
            o.add("data", ApiStandIn.page(ApiStandIn.rows(api.corp(r), "smsTemplates"), r).get("result"));
            return ApiStandIn.ok(o);
        });
        // Keeps the SMS as sent.
        api.route("/api/pigeon/send", r -> {
            JsonElement body = r.jsonBody();
            if (body == null) {
                return ApiStandIn.error(400, "参数错误");
            }
            ApiStandIn.rows(api.corp(r), "smsSent").add(body);
            return ApiStandIn.ok(null);
        });
    }

    private static JsonObject reply(ApiStandIn api, ApiStandIn.Request r, long id, String text, int pendingType) {
        JsonObject sheet = sheet(api, r, id);
        if (sheet == null) {
            return ApiStandIn.error(8150, "无权限查看该工单");
        }
        if (text == null || text.trim().isEmpty()) {
            return ApiStandIn.error(400, "回复内容不能为空");
        }
        record(api.corp(r), sheet, r, ACTION_REPLY, text.trim());
        // the history reads "<staff> 补充了信息 <notation>：<text>"
        history(sheet).get(history(sheet).size() - 1).getAsJsonObject().addProperty("notation",
                pendingType == 0 ? "（立即回复）" : pendingType == 1 ? "（挂起，待客户回复）" : "（挂起，待定）");
        if (pendingType != 0) {
            sheet.addProperty("pendingType", pendingType);
            sheet.addProperty("actionStatus", PENDING);
        }
        return ApiStandIn.ok(null);
    }

    /** The signed-in staff's corp sheet with this id, or null. */
    private static JsonObject sheet(ApiStandIn api, ApiStandIn.Request r, long id) {
        JsonObject corp = api.corp(r);
        if (corp == null || r.staff == null || !corp.has("worksheets")) {
            return null;
        }
        for (JsonElement e : corp.getAsJsonArray("worksheets")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The sheet in the field names WorkSheetItem reads. */
    private static JsonObject view(ApiStandIn api, JsonObject sheet, ApiStandIn.Request r) {
        JsonObject v = new JsonObject();
        long me = r.staff.get("id").getAsLong();
        long holder = sheet.has("staffId") ? sheet.get("staffId").getAsLong() : 0;
        int status = status(sheet);
        v.addProperty("id", sheet.get("id").getAsLong());
        v.addProperty("title", sheet.get("title").getAsString());
        v.addProperty("content", sheet.get("content").getAsString());
        v.addProperty("priority", sheet.get("priority").getAsInt());
        v.addProperty("createTime", sheet.get("createTime").getAsLong());
        v.addProperty("modifyTime", sheet.has("modifyTime") ? ApiStandIn.num(sheet, "modifyTime") : ApiStandIn.num(sheet, "createTime"));
        v.addProperty("userId", sheet.get("userId").getAsLong());
        v.addProperty("sessionId", ApiStandIn.num(sheet, "sessionId"));
        v.addProperty("groupId", sheet.get("groupId").getAsLong());
        v.addProperty("holderId", holder);
        // the transfer screen starts from the group's and the holder's names
        v.addProperty("targetGroup", ApiStandIn.str(ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "groups"), sheet.get("groupId").getAsLong()), "name"));
        v.addProperty("targetPerson", staffName(api.corp(r), holder));
        v.addProperty("actionStatus", status);
        v.addProperty("isHolding", holder == me && status == HANDLING);
        // a held sheet's holder may change the hold (挂起（待定）)
        v.addProperty("canPending", holder == me && (status == HANDLING || status == PENDING));
        v.addProperty("canPick", status == WAITING);
        v.addProperty("isRead", !sheet.has("unread"));
        v.addProperty("flowStatus", ApiStandIn.num(sheet, "flowStatus"));
        flow(api.corp(r), sheet, v);
        // The creator is the first holder in the data; a claim moves only the holder.
        if (!sheet.has("originStaff")) {
            sheet.addProperty("originStaff", holder);
        }
        v.addProperty("originStaff", sheet.get("originStaff").getAsLong());
        v.addProperty("originPerson", staffName(api.corp(r), sheet.get("originStaff").getAsLong()));
        v.addProperty("isCreator", sheet.get("originStaff").getAsLong() == me);
        // A finished sheet asks its creator for an evaluation (the corp's rule).
        v.addProperty("needEvaluation", api.corp(r).has("worksheetEvaluation"));
        v.addProperty("originAuth", sheet.get("originStaff").getAsLong() == me);
        v.addProperty("evaluationStatus", evaluationStatus(sheet));
        v.addProperty("evaluationTxt", ApiStandIn.str(sheet, "evaluationTxt"));
        // The customer of the sheet, as the customer tab reads it.
        JsonObject customer = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "customers"), sheet.get("userId").getAsLong());
        if (customer != null) {
            v.add("crmId", customer.get("foreignId"));
            v.add("crm_user_name", customer.get("name"));
            v.add("crm_user_phone", customer.get("mobile"));
            v.add("crm_user_email", customer.get("email"));
        }
        v.add("attachs", sheet.has("attachs") ? sheet.get("attachs") : new JsonArray());
        v.add("classification", classification(api.corp(r), sheet));
        JsonObject category = ApiStandIn.byId(ApiStandIn.rows(api.corp(r), "worksheetCategories"), ApiStandIn.num(sheet, "category"));
        if (category != null) {
            v.addProperty("questionType", category.toString());
        }
        return v;
    }

    /**
     * The classifications of the sheet's template, each field holding the sheet's value: its own
     * property of the field's typename, the names of its followers, its customer's name, or what modify stored for it.
     */
    private static JsonArray classification(JsonObject corp, JsonObject sheet) {
        JsonObject template = ApiStandIn.byId(ApiStandIn.rows(corp, "worksheetTemplates"), ApiStandIn.num(sheet, "templateId"));
        JsonArray out = template == null || !template.has("classification") ? new JsonArray()
                : template.getAsJsonArray("classification").deepCopy();
        for (JsonElement c : out) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = e.getAsJsonObject();
                String typename = ApiStandIn.str(field, "typename");
                String key = sheet.has(typename) ? typename : "custom-" + ApiStandIn.num(field, "id") + "-0";
                if ("follower".equals(typename)) {
                    StringBuilder names = new StringBuilder();
                    for (JsonElement id : sheet.has("followers") ? sheet.getAsJsonArray("followers") : new JsonArray()) {
                        names.append(names.length() == 0 ? "" : ";").append(staffName(corp, id.getAsLong()));
                    }
                    field.addProperty("value", names.toString());
                } else if ("customer".equals(typename)) {
                    field.addProperty("value", ApiStandIn.str(ApiStandIn.byId(ApiStandIn.rows(corp, "customers"), ApiStandIn.num(sheet, "userId")), "name"));
                } else {
                    field.addProperty("value", sheet.has(key) ? sheet.get(key).getAsString() : ApiStandIn.str(field, "value"));
                }
            }
        }
        return out;
    }

    /** 0 not yet to evaluate, 1 open for evaluation (finished), 2 evaluated. */
    private static int evaluationStatus(JsonObject sheet) {
        return sheet.has("evaluationValue") ? 2 : status(sheet) == FINISHED ? 1 : 0;
    }

    private static String staffName(JsonObject corp, long id) {
        for (JsonElement e : corp.getAsJsonArray("staff")) {
            JsonObject staff = e.getAsJsonObject();
            if (staff.get("id").getAsLong() == id && staff.has("realname")) {
                return staff.get("realname").getAsString();
            }
        }
        return "";
    }

    private static JsonArray history(JsonObject sheet) {
        if (!sheet.has("history")) {
            sheet.add("history", new JsonArray());
        }
        return sheet.getAsJsonArray("history");
    }

    /** Adds a history record; a flow sheet's record carries its node's name. */
    private static JsonObject record(JsonObject corp, JsonObject sheet, ApiStandIn.Request r, int action, String comment) {
        JsonObject record = new JsonObject();
        record.addProperty("createTime", System.currentTimeMillis());
        sheet.add("modifyTime", record.get("createTime"));
        record.addProperty("staff", r.staff.has("realname") ? r.staff.get("realname").getAsString() : "");
        record.addProperty("action", action);
        record.addProperty("comment", comment);
        // the files sent with the action (attachs: an array, or its JSON text in a form)
        JsonElement files = r.fields().get("attachs");
        files = files != null && files.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(files.getAsString()) : files;
        record.add("attachments", files != null && files.isJsonArray() ? files : new JsonArray());
        JsonObject node = node(corp, sheet);
        if (node != null) {
            record.add("nodeName", node.get("name"));
        }
        history(sheet).add(record);
        return record;
    }
}
