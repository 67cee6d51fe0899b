/*
 * Builds worksheet HTTP requests from fastjson JSONObject snapshots of a sheet and hands each
 * response, untyped as ApiResponse, to the caller's HttpCallback. toJsonObject turns a
 * WorkSheetItem into such a snapshot. The other methods read fields such as id,
 * processInstanceExeId, foreignId and crm_user_phone back out of it, then build query strings or
 * form bodies and send them through buildUrl, getRaw, post and postObject from BaseApi. Parameter
 * building for flow actions is delegated to FlowActionUtils, and no state is kept between calls.
 */
package app.worksheet;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import app.chat.network.BaseApi;

import app.http.HttpCallback;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.session.AccountSession;

public final class WorkSheetApi extends BaseApi {

    /**
     * Null becomes an empty string before percent-encoding, so a missing field yields
     * "&foreignId=" rather than "null"; a value such as "a b" is sent as "a%20b".
     */
    private static String encodeParam(Object value) {
        return Uri.encode(value == null ? "" : String.valueOf(value));
    }

    /**
     * Copies the sheet fields that the JSON-based methods here and FlowActionUtils read back. The
     * group-leader flag is stored as 1 or 0 rather than a boolean, and the button and node lists
     * are converted to JSONArray so the object serializes as a whole.
     */
    public static JSONObject toJsonObject(WorkSheetItem item) {
        JSONObject object = new JSONObject();
        object.put("id", item.getId());
        object.put("autoFlowType", item.getAutoFlowType());
        object.put("actionStatus", item.getActionStatus());
        object.put("flowStatus", item.getFlowStatus());
        object.put("isCreator", item.isCreator());
        object.put("isHolding", item.isHolding());
        object.put("izGroupLeader", item.isGroupLeader() ? 1 : 0);
        object.put("canPick", item.getCanPick());
        object.put("target", item.getTarget());
        object.put("replySettingMode", item.getReplySettingMode());
        object.put("replyEnable", item.isReplyEnable());
        object.put("isLastAndAfterSign", item.getIsLastAndAfterSign());
        object.put("originStaff", item.getOriginStaffId());
        object.put("rejectEnable", item.getRejectEnable());
        object.put("processInstanceExeId", item.getProcessInstanceExeId());
        object.put("foreignId", item.getForeignId());
        object.put("crm_user_phone", item.getCrm_user_phone());
        object.put("buttonInfo", FlowActionUtils.toJsonArray(item.getButtonInfo()));
        object.put("nodeInfoList", FlowActionUtils.toJsonArray(item.getNodeInfoList()));
        return object;
    }

    public static void getSheetDetail(final JSONObject info, HttpCallback<ApiResponse> callback) {
        // getLongValue yields 0 for an absent key, so a snapshot without processInstanceExeId
        // still produces a well-formed query carrying the value 0.
        String query = "&processInstanceExeId=" + info.getLongValue("processInstanceExeId")
                + "&currentGroupId=" + FlowActionUtils.getCurrentGroupId(info);
        getRaw(buildUrl("/worksheet/api/sheet/get?id=" + info.getLongValue("id")
                + "&reqFromType=Android&version=116" + query), callback);
    }

    // actionType: 1 = reject, 2 = approve, 3 = finish
    public static void handleSheetAction(final JSONObject info, int actionType, String reply,
                                         JSONArray fileSet, JSONObject transmitInfo,
                                         HttpCallback<ApiResponse> callback) {
        JSONObject params = FlowActionUtils.buildActionParams(info, actionType, reply, fileSet, transmitInfo);
        // The path is picked by indexing with actionType - 1, so only 1 to 3 are accepted. Any
        // other value throws ArrayIndexOutOfBoundsException after the params are built but before
        // any request is sent. Unlike WorkSheetService's approve and reject, the params go out as
        // a form-encoded string, not JSON.
        String url = buildUrl("/worksheet/api" + new String[]{"/sheet/reject", "/sheet/approve", "/sheet/finish"}[actionType - 1]);
        post(url, FlowActionUtils.toQueryString(params), callback);
    }

    public static void addSign(JSONObject params, HttpCallback<ApiResponse> callback) {
        postObject(buildUrl("/worksheet/api/sheet/addSign"), params.toJSONString(), ApiResponse.class, callback);
    }

    public static void reassignSheet(JSONObject info, HttpCallback<ApiResponse> callback) {
        // The whole snapshot, not a selection of its fields, is serialized as the JSON request
        // body.
        postObject(buildUrl("/worksheet/api/sheet/reassign"), info.toJSONString(), ApiResponse.class, callback);
    }

    public static void getReassignSetting(final JSONObject info, HttpCallback<ApiResponse> callback) {
        // This query starts with '?' because the path carries no parameters of its own, unlike
        // getSheetDetail, whose extra parameters follow an existing id.
        String query = "?worksheetId=" + info.getLongValue("id") + "&processInstanceExeId="
                + info.getLongValue("processInstanceExeId");
        getRaw(buildUrl("/worksheet/api/sheet/reassign/setting" + query), callback);
    }

    public static void getStaffList(int agentListType, final HttpCallback<ApiResponse> callback) {
        String url = buildUrl("/worksheet/api/v2/staff/all?type=" + agentListType);
        getRaw(url, callback);
    }

    public static void getCorpSettings(HttpCallback<ApiResponse> callback) {
        getRaw(buildUrl("/api/corp/settingCenter/settings/get"), callback);
    }

    public static void getGroupManagers(final JSONObject detail, HttpCallback<ApiResponse> callback) {
        post(buildUrl("/worksheet/api/sheet/groupManagers"), "worksheetId=" + detail.getLongValue("id"), callback);
    }

    public static void getStaffListByType(int queueType, HttpCallback<ApiResponse> callback) {
        // Only queueType 5 requests staff list type 1; every other queueType, including 0,
        // requests type 2.
        getRaw(buildUrl("/worksheet/api/v2/staff/all?type=" + (queueType == 5 ? 1 : 2)), callback);
    }

    public static void getCustomAction(final JSONObject info, JSONObject actionInfo,
                                       final HttpCallback<ApiResponse> callback) {
        // The three query values come from the params built by FlowActionUtils rather than from
        // info directly. Each is percent-encoded, so a missing key is sent as an empty value.
        JSONObject params = FlowActionUtils.buildCustomActionParams(info, actionInfo);
        String query = "?processInstanceExeId=" + encodeParam(params.get("processInstanceExeId"))
                + "&sheetId=" + encodeParam(params.get("sheetId"))
                + "&buttonId=" + encodeParam(params.get("buttonId"));
        getRaw(buildUrl("/worksheet/api/sheet/getCustomAction" + query), callback);
    }

    public static void executeCustomAction(final JSONObject info, JSONObject actionInfo,
                                           final HttpCallback<ApiResponse> callback) {
        JSONObject params = FlowActionUtils.buildCustomActionParams(info, actionInfo);
        // Uses the same params as getCustomAction, but posts them as a form body instead of a
        // query string.
        post(buildUrl("/worksheet/api/sheet/exeCustomAction"), FlowActionUtils.toQueryString(params), callback);
    }

    public static void getTargetUrl(final JSONObject info, Object target,
                                    HttpCallback<ApiResponse> callback) {
        // The id parameter is the target itself, while anyId carries the sheet id. The account is
        // read from AccountSession at call time, not from the snapshot.
        String query = "?id=" + encodeParam(target)
                + "&from=qiyu_worksheet"
                + "&anyId=" + encodeParam(info.get("id"))
                + "&foreignId=" + encodeParam(info.getString("foreignId"))
                + "&phone=" + encodeParam(info.getString("crm_user_phone"))
                + "&account=" + encodeParam(AccountSession.getAccount());
        getRaw(buildUrl("/api/iframe/target/url/param" + query), callback);
    }

    public static void getRejectNodeList(final JSONObject info, Object processInstanceId,
                                         final HttpCallback<ApiResponse> callback) {
        String query = "&processInstanceExeId=" + info.getLongValue("processInstanceExeId");
        // processInstanceId is optional: with null the parameter is left out entirely rather than
        // sent empty.
        if (processInstanceId != null) {
            query += "&processInstanceId=" + encodeParam(processInstanceId);
        }
        getRaw(buildUrl("/worksheet/api/sheet/rejectnode/list?id=" + info.getLongValue("id") + query), callback);
    }
}
