/*
 * Worksheet paths of the HTTP API stand-in (not the real service): the worksheet jobs' answers
 * (detail, custom forms, flow history, claim, reply, pending reply) over the corp's "worksheets"
 * in ApiStandIn's in-memory data. A reply or a claim changes the sheet and adds a history record,
 * so later reads see it. install(ApiStandIn.use()) adds them.
 */
package http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class WorksheetRoutes {

    /** actionStatus values the app reads: 5 waiting to be claimed, 10 being handled. */
    private static final int WAITING = 5;
    private static final int HANDLING = 10;
    /** WorksheetFlowRecord.action of a reply (supplement) and of a claim (transfer). */
    private static final int ACTION_REPLY = 5;
    private static final int ACTION_CLAIM = 15;

    private WorksheetRoutes() {
    }

    public static void install(ApiStandIn api) {
        api.route("/worksheet/api/sheet/get", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("id", 0));
            return sheet == null ? ApiStandIn.error(8150, "无权限查看该工单") : ApiStandIn.ok(view(api, sheet, r));
        });
        api.route("/worksheet/api/sheet/getForm/list", r -> {
            JsonObject forms = new JsonObject();
            forms.add("formClassification", new JsonArray());
            return ApiStandIn.ok(forms);
        });
        api.route("/worksheet/api/sheet/history", r -> {
            JsonObject sheet = sheet(api, r, r.longParam("id", 0));
            return sheet == null ? ApiStandIn.error(8150, "无权限查看该工单") : ApiStandIn.list(history(sheet));
        });
        api.route("/worksheet/api/sheet/handle", r -> {
            JsonObject body = bodyOrParams(r);
            JsonObject sheet = sheet(api, r, body.has("id") ? body.get("id").getAsLong() : 0);
            if (sheet == null) {
                return ApiStandIn.error(8150, "无权限查看该工单");
            }
            if (sheet.has("actionStatus") && sheet.get("actionStatus").getAsInt() == HANDLING) {
                return ApiStandIn.error(8152, "工单已被领取");
            }
            sheet.addProperty("staffId", r.staff.get("id").getAsLong());
            sheet.addProperty("actionStatus", HANDLING);
            record(sheet, r, ACTION_CLAIM, "");
            return ApiStandIn.ok(null);
        });
        api.route("/worksheet/api/sheet/reply", r -> reply(api, r, r.longParam("id", 0), r.param("text"), 0));
        api.route("/worksheet/api/sheet/pending", r -> {
            JsonObject body = bodyOrParams(r);
            return reply(api, r, body.has("id") ? body.get("id").getAsLong() : 0,
                    body.has("text") ? body.get("text").getAsString() : null,
                    body.has("type") ? body.get("type").getAsInt() : 1);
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
        record(sheet, r, ACTION_REPLY, text.trim());
        if (pendingType != 0) {
            sheet.addProperty("pendingType", pendingType);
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
        int status = sheet.has("actionStatus") ? sheet.get("actionStatus").getAsInt()
                : (sheet.get("status").getAsInt() == 0 ? WAITING : HANDLING);
        v.addProperty("id", sheet.get("id").getAsLong());
        v.addProperty("title", sheet.get("title").getAsString());
        v.addProperty("content", sheet.get("content").getAsString());
        v.addProperty("priority", sheet.get("priority").getAsInt());
        v.addProperty("createTime", sheet.get("createTime").getAsLong());
        v.addProperty("modifyTime", sheet.get("createTime").getAsLong());
        v.addProperty("userId", sheet.get("userId").getAsLong());
        v.addProperty("groupId", sheet.get("groupId").getAsLong());
        v.addProperty("holderId", holder);
        v.addProperty("actionStatus", status);
        v.addProperty("isHolding", holder == me && status == HANDLING);
        v.addProperty("canPick", status == WAITING);
        v.addProperty("isRead", true);
        v.addProperty("autoFlowType", 0);
        // The creator is the first holder in the data; a claim moves only the holder.
        if (!sheet.has("originStaff")) {
            sheet.addProperty("originStaff", holder);
        }
        v.addProperty("originStaff", sheet.get("originStaff").getAsLong());
        v.addProperty("originPerson", staffName(api.corp(r), sheet.get("originStaff").getAsLong()));
        v.add("attachs", new JsonArray());
        v.add("classification", new JsonArray());
        return v;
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

    private static void record(JsonObject sheet, ApiStandIn.Request r, int action, String comment) {
        JsonObject record = new JsonObject();
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("staff", r.staff.has("realname") ? r.staff.get("realname").getAsString() : "");
        record.addProperty("action", action);
        record.addProperty("comment", comment);
        record.add("attachments", new JsonArray());
        history(sheet).add(record);
    }

    private static JsonObject bodyOrParams(ApiStandIn.Request r) {
        JsonElement body = null;
        try {
            body = r.jsonBody();
        } catch (RuntimeException notJson) {
            // a form body: its fields are in params
        }
        if (body != null && body.isJsonObject()) {
            return body.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
            o.add(e.getKey(), JsonParser.parseString(e.getValue().matches("-?\\d+") ? e.getValue() : "\"" + e.getValue().replace("\"", "\\\"") + "\""));
        }
        return o;
    }
}
