/*
 * Typed counterpart of the worksheet endpoints: each method builds a URL with buildUrl and fetches
 * a single object, a list or an ApiResponse through getObject, getList or postObject, passing the
 * parsed result to the caller's HttpCallback. Most write requests send a JSON body built from
 * primitive ids, while getSatisfactionRule, getEvaluationStatus and clickEvaluation send
 * form-style strings. Field modifications also go through a shared, synchronized per-sheet
 * counter, so isPending can tell whether a modify for a sheet is still awaiting its response.
 */
package app.worksheet;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.worksheet.model.EvaluationStatus;
import com.qiyukf.desk.worksheet.model.TaskCount;
import com.qiyukf.desk.worksheet.model.WorksheetEvaluation;
import com.qiyukf.desk.worksheet.model.WorksheetFlowRecord;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetCategory;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import app.chat.network.BaseApi;

import app.http.HttpCallback;

import app.model3.StaffGroup;

import com.qiyukf.rpcinterface.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSheetService extends BaseApi {

    // Number of modify requests still in flight, per worksheet id
    private static final Map<Long, Integer> pendingCounts = new HashMap<>();

    public static void getCategories(HttpCallback<List<WorkSheetCategory>> callback) {
        getList(buildUrl("/worksheet/api/category/list/get"), WorkSheetCategory.class, callback);
    }

    public static void getSheetDetail(long id, long processInstanceExeId, long currentGroupId,
                                      HttpCallback<WorkSheetItem> callback) {
        // The values are concatenated without encoding; as longs they contain only digits and a
        // possible minus sign.
        String url = buildUrl("/worksheet/api/sheet/get?id=" + id
                + "&reqFromType=Android&version=116"
                + "&processInstanceExeId=" + processInstanceExeId
                + "&currentGroupId=" + currentGroupId);
        getObject(url, WorkSheetItem.class, callback);
    }

    public static void getSheetDetailById(long id, HttpCallback<WorkSheetItem> callback) {
        // buildUrl runs first, and String.format then fills %d with the id and %s with "116". This
        // gives the same request as getSheetDetail without the processInstanceExeId and
        // currentGroupId parameters.
        String url = String.format(buildUrl("/worksheet/api/sheet/get?id=%d&reqFromType=Android&version=%s"),
                id, String.valueOf(116));
        getObject(url, WorkSheetItem.class, callback);
    }

    public static void loadSheet(WorkSheetItem item, HttpCallback<WorkSheetItem> callback) {
        loadSheet(item, true, callback);
    }

    /**
     * The full detail request is used only when preferList is set and the item's autoFlowType is
     * 2. In that case FlowActionUtils works out the current group id from a JSON snapshot of the
     * item. Every other case falls back to a lookup by id alone, and the one-argument overload
     * passes preferList as true.
     */
    public static void loadSheet(WorkSheetItem item, boolean preferList, HttpCallback<WorkSheetItem> callback) {
        if (preferList && item.getAutoFlowType() == 2) {
            JSONObject info = WorkSheetApi.toJsonObject(item);
            getSheetDetail(item.getId(), item.getProcessInstanceExeId(), FlowActionUtils.getCurrentGroupId(info), callback);
        } else {
            getSheetDetailById(item.getId(), callback);
        }
    }

    public static void getSatisfactionRule(long id, HttpCallback<WorksheetEvaluation> callback) {
        postObject(buildUrl("/worksheet/api/satisfaction/getRule"), "worksheetId=" + id, WorksheetEvaluation.class, callback);
    }

    public static void getEvaluationStatus(long id, HttpCallback<EvaluationStatus> callback) {
        postObject(buildUrl("/worksheet/api/satisfaction/getEvaluationStatus"), "worksheetId=" + id, EvaluationStatus.class, callback);
    }

    public static void getHistory(long id, HttpCallback<List<WorksheetFlowRecord>> callback) {
        String url = String.format(buildUrl("/worksheet/api/sheet/history?id=%d&reqFromType=Android&version=%s"),
                id, String.valueOf(116));
        getList(url, WorksheetFlowRecord.class, callback);
    }

    public static void getMyGroups(HttpCallback<List<StaffGroup>> callback) {
        getList(buildUrl("/api/kefuGroup/mine"), StaffGroup.class, callback);
    }

    public static void getBadge(HttpCallback<TaskCount> callback) {
        getObject(buildUrl("/worksheet/api/badge"), TaskCount.class, callback);
    }

    public static void handleSheet(long id, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        postObject(buildUrl("/worksheet/api/sheet/handle"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static synchronized boolean isPending(long id) {
        return pendingCounts.containsKey(id);
    }

    /**
     * The count is decremented before the response is forwarded, so isPending already reports the
     * updated state when the caller's callback runs.
     */
    private static void onModifyDone(long id, HttpCallback<ApiResponse> callback, int statusCode, ApiResponse response) {
        updatePendingCount(id, -1);
        callback.onResult(statusCode, response);
    }

    public static void modifyField(long id, long fieldId, int type, String value, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("worksheetId", id);
        params.put("type", type);
        params.put("value", value);
        // customId is sent only for type 0; for every other type, fieldId is not used.
        if (type == 0) {
            params.put("customId", fieldId);
        }
        submitModify(id, params, callback);
    }

    public static void modifyFormField(long worksheetId, long formId, long fieldId, String fieldValue,
                                       HttpCallback<ApiResponse> callback) {
        // Form fields are sent as type 10 with a nested JSON object serialized into the value
        // string, e.g. {"formId":3,"fieldId":8,"value":"x"}. A null fieldValue becomes an empty
        // string.
        JSONObject value = new JSONObject();
        value.put("formId", formId);
        value.put("fieldId", fieldId);
        value.put("value", fieldValue == null ? "" : fieldValue);

        JSONObject params = new JSONObject();
        params.put("worksheetId", worksheetId);
        params.put("type", 10);
        params.put("value", value.toJSONString());
        submitModify(worksheetId, params, callback);
    }

    private static void submitModify(long worksheetId, JSONObject params, HttpCallback<ApiResponse> callback) {
        // The count is raised before the request leaves, so a sheet reads as pending from the
        // moment of submission. For example, two quick modifies on sheet 7 make its count 2; after
        // the first response it is 1 and isPending stays true, and after the second the entry is
        // removed. The entry lasts until every submitted request's callback has run.
        updatePendingCount(worksheetId, 1);
        postObject(buildUrl("/worksheet/api/sheet/modify"), params.toJSONString(), ApiResponse.class,
                (statusCode, response) -> onModifyDone(worksheetId, callback, statusCode, response));
    }

    public static void rebornSheet(long id, String text, Long processInstanceExeId, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("text", text);
        // A null processInstanceExeId leaves the key out of the body instead of sending null.
        if (processInstanceExeId != null) {
            params.put("processInstanceExeId", processInstanceExeId);
        }
        postObject(buildUrl("/worksheet/api/sheet/reborn"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void rejectSheet(long id, String reply, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("text", reply);
        postObject(buildUrl("/worksheet/api/sheet/reject"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void reopenSheet(long id, String reply, long groupId, long staffId, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("reply", reply);
        // Group and person are included only when positive, so 0 or a negative id leaves that key
        // out of the body.
        if (groupId > 0) {
            params.put("group", groupId);
        }
        if (staffId > 0) {
            params.put("person", staffId);
        }
        postObject(buildUrl("/worksheet/api/sheet/reopen"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void resetBadge(long businessId, String type, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", businessId);
        params.put("type", type);
        postObject(buildUrl("/worksheet/api/sheet/badge/reset"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void clickEvaluation(long worksheetId, int score, int type, int mode,
                                       List<String> tags, String content, int solved,
                                       HttpCallback<ApiResponse> callback) {
        // Built as a form body in which tags are comma-joined and then encoded, so ["fast","kind"]
        // becomes "fast%2Ckind". Null tags or null content become empty values, and the numeric
        // fields are appended as they are.
        String tagText = tags == null ? "" : TextUtils.join(",", tags);
        String query = "worksheetId=" + worksheetId
                + "&evaluationValue=" + score
                + "&evaluationModel=" + type
                + "&evaluationWay=" + mode
                + "&evaluationTags=" + Uri.encode(tagText)
                + "&evaluationContent=" + Uri.encode(content == null ? "" : content)
                + "&isSolved=" + solved;
        postObject(buildUrl("/worksheet/api/satisfaction/clickEvaluation"),
                query,
                ApiResponse.class, callback);
    }

    public static void transmitSheet(long id, long groupId, long staffId, Long processInstanceExeId,
                                     HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        if (processInstanceExeId != null) {
            params.put("processInstanceExeId", processInstanceExeId);
        }
        // Same rule as reopenSheet: a group or staff id that is not positive is left out.
        if (groupId > 0) {
            params.put("group", groupId);
        }
        if (staffId > 0) {
            params.put("person", staffId);
        }
        postObject(buildUrl("/worksheet/api/sheet/transmit"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void approveSheet(long id, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        // approveSheet and finishSheet always send an empty text, whereas rejectSheet passes the
        // caller's reply.
        params.put("text", "");
        postObject(buildUrl("/worksheet/api/sheet/approve"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void finishSheet(long id, HttpCallback<ApiResponse> callback) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("text", "");
        postObject(buildUrl("/worksheet/api/sheet/finish"), params.toJSONString(), ApiResponse.class, callback);
    }

    private static synchronized void updatePendingCount(long id, int delta) {
        // A missing entry counts as 0, and a result of 0 or less removes the key, so a decrement
        // without a matching increment leaves no negative entry behind.
        Integer value = pendingCounts.get(id);
        int current = value == null ? 0 : value;
        current += delta;
        if (current <= 0) {
            pendingCounts.remove(id);
        } else {
            pendingCounts.put(id, current);
        }
    }
}
