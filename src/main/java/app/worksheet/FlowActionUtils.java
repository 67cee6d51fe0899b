/*
 * Decides which actions a worksheet flow node offers, checks a requested action against a freshly
 * loaded node, validates user input, and builds the parameter objects and query strings for reply,
 * reject, reassign, sign and custom-button requests. getAvailableActions adds synthetic buttons
 * from the node's status flags, then appends the configured buttons that getVisibleButtons filters
 * through resolveFlowState and buildButtonKey. canPerformButtonWith reuses the same filtering so
 * that an action is accepted only if it would still be shown. collectSignNodes walks a nested tree
 * of flow nodes to find sign targets for buildSignParams. Every method is static and works only on
 * the fastjson objects passed in.
 */
package app.worksheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FlowActionUtils {

    /**
     * WriteMapNullValue makes keys whose value is null appear as "key":null instead of being
     * dropped from the output.
     */
    public static String toJsonKeepNulls(JSONObject json) {
        return JSON.toJSONString(json, SerializerFeature.WriteMapNullValue);
    }

    /**
     * Returns nothing unless autoFlowType is 2. Otherwise it adds the synthetic types -1, -2 and
     * -3 (labelled by getButtonName) from the node's flags, then appends the configured buttons.
     * Those come sorted by rank among themselves, so the synthetic ones always stay in front.
     */
    public static List<JSONObject> getAvailableActions(JSONObject node, int isCharge, boolean canUpdateTransferProcessor) {
        List<JSONObject> actions = new ArrayList<>();
        if (node.getIntValue("autoFlowType") != 2) {
            return actions;
        }

        int actionStatus = node.getIntValue("actionStatus");
        int flowStatus = node.getIntValue("flowStatus");
        boolean isCreator = node.getBooleanValue("isCreator");
        boolean isHolding = node.getBooleanValue("isHolding");
        // Only actionStatus 10 or 25 counts here. canHandle also requires a role: creator, holder,
        // group leader, isCharge 2, or an open flow (flowStatus 0) together with transfer rights.
        boolean handleByCurrentUser = actionStatus == 10 || actionStatus == 25;
        boolean canHandle = handleByCurrentUser
                && (isCreator || isHolding || node.getBooleanValue("izGroupLeader") || isCharge == 2 || (flowStatus == 0 && canUpdateTransferProcessor));
        // Any one branch enables reply. Example: actionStatus 5, canPick false, flowStatus 0,
        // target "abc", isCreator true gives true through the third branch. isNonZeroValue treats
        // any non-empty string, even "0", as set.
        boolean enableReply = canHandle
                || (actionStatus == 5 && node.getBooleanValue("canPick"))
                || (flowStatus == 0
                && actionStatus == 5
                && isNonZeroValue(node.get("target"))
                && (node.getBooleanValue("canPick") || isCreator || canUpdateTransferProcessor))
                || (actionStatus == 20 && (isCreator || isHolding || (flowStatus == 0 && canUpdateTransferProcessor)));
        // With replySettingMode 2, replyEnable alone decides, overriding every rule above,
        // including canHandle.
        if (node.getIntValue("replySettingMode") == 2) {
            enableReply = node.getBooleanValue("replyEnable");
        }

        if (enableReply) {
            actions.add(createButton(-1));
        }

        // Any nodeInfoList entry with system 1 suppresses both state buttons. Because
        // resolveFlowState returns 0 only for flowStatus 0, -3 appears only on open flows, and -2
        // appears for states 1 and 6, which come only from flowStatus 1.
        if (canHandle && !hasSystemNode(node)) {
            int state = resolveFlowState(node, isCharge);
            if (state == 1 || state == 6) {
                actions.add(createButton(-2));
            }
            if (state == 0) {
                actions.add(createButton(-3));
            }
        }

        // getVisibleButtons repeats the autoFlowType and system-node checks itself, because it is
        // also called directly by canPerformButtonWith.
        actions.addAll(getVisibleButtons(node, isCharge));
        return actions;
    }

    /**
     * Maps flowStatus and the node's role flags to a small state code. 0 becomes 0. 1 becomes 6
     * for a group leader (read as the int 1 here) or isCharge 2, else 1 for the creator, else -1.
     * 2, or 3 with isLastAndAfterSign, counts as completed: a holder gets 5 if creator else 3,
     * otherwise creator 2. A plain 3 gives holder 4 or creator 2. Anything else is -1. Example:
     * flowStatus 3, not last, holding gives 4.
     */
    private static int resolveFlowState(JSONObject node, int isCharge) {
        int flowStatus = node.getIntValue("flowStatus");
        if (flowStatus == 0) {
            return 0;
        }
        if (flowStatus == 1) {
            return node.getIntValue("izGroupLeader") == 1 || isCharge == 2 ? 6 : node.getBooleanValue("isCreator") ? 1 : -1;
        }

        boolean completed = flowStatus == 2
                || (flowStatus == 3 && node.getBooleanValue("isLastAndAfterSign"));
        boolean isHolding = node.getBooleanValue("isHolding");
        boolean isCreator = node.getBooleanValue("isCreator");
        if (completed) {
            if (isHolding) {
                return isCreator ? 5 : 3;
            }
            return isCreator ? 2 : -1;
        }
        if (flowStatus == 3) {
            if (isHolding) {
                return 4;
            }
            if (isCreator) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Filters the node's buttonInfo array. An entry is dropped if it is not an object, its
     * buttonType is not an integral number in 1–6 or 100–103, its isShow is not the number 1, or
     * it is custom without a usable buttonId. Example: buttonType 2.5 reads as int 2, but 2.5 !=
     * 2, so it is skipped.
     */
    public static List<JSONObject> getVisibleButtons(JSONObject node, int isCharge) {
        List<JSONObject> buttons = new ArrayList<>();
        if (node.getIntValue("autoFlowType") != 2) {
            return buttons;
        }
        if (hasSystemNode(node)) {
            return buttons;
        }

        int actionStatus = node.getIntValue("actionStatus");
        // Unlike getAvailableActions, this needs only actionStatus 10 or 25, with no role check.
        boolean canHandle = actionStatus == 10 || actionStatus == 25;
        int state = resolveFlowState(node, isCharge);
        // Holds buildButtonKey strings. Built-in types are keyed by type alone, so a second type-1
        // entry is dropped, while custom buttons with different ids both survive.
        Set<String> existing = new HashSet<>();
        for (Object item : toJsonArray(node.get("buttonInfo"))) {
            if (!(item instanceof JSONObject) || !(((JSONObject) item).get("buttonType") instanceof Number)) {
                continue;
            }
            JSONObject button = (JSONObject) item;
            int buttonType = button.getIntValue("buttonType");
            if (!isKnownButtonType(buttonType) || ((Number) button.get("buttonType")).doubleValue() != buttonType) {
                continue;
            }
            // A Boolean true or the string "1" is not a Number, so such entries are hidden.
            if (!(button.get("isShow") instanceof Number) || ((Number) button.get("isShow")).doubleValue() != 1d
                    || (isCustomButtonType(buttonType) && !hasValidButtonId(button))) {
                continue;
            }

            // Custom types 100–103 keep result true and are shown even when the user cannot handle
            // the node.
            boolean result = true;
            // Once canHandle holds, types 3–6 are always shown, and isCharge 2 shows every type.
            // Type 1 needs state 3, 4 or 5 and is still hidden when originStaff is -1 and
            // rejectEnable is not 1. Type 2 needs state 3 or 5. Example: type 1, isCharge 0, state
            // 4, originStaff 8 is shown; with originStaff -1 and rejectEnable 0 it is hidden.
            if (!isCustomButtonType(buttonType)) {
                // Built-in buttons are hidden unless the current user can handle the node and the rule below does not match
                boolean hidden = !canHandle
                        || (buttonType != 3 && buttonType != 6 && buttonType != 4 && buttonType != 5
                        && isCharge != 2
                        && (buttonType != 1 || (state != 3 && state != 4 && state != 5)
                        || (node.getLongValue("originStaff") == -1 && node.getIntValue("rejectEnable") != 1))
                        && (buttonType != 2 || (state != 3 && state != 5)));
                result = !hidden;
            }
            // The key cannot be null here because the checks above already rejected every case in
            // which buildButtonKey returns null.
            if (result && existing.add(buildButtonKey(button))) buttons.add(button);
        }
        // Missing rank reads as 0, and List.sort is stable, so buttons with equal rank keep their
        // buttonInfo order.
        buttons.sort(Comparator.comparingInt(FlowActionUtils::getRank));
        return buttons;
    }

    /**
     * Wraps a bare type as a button. A custom type therefore has no buttonId, its key is null, and
     * the result is false.
     */
    public static boolean canPerformButton(JSONObject node, JSONObject expectedNode, int buttonType, int isCharge) {
        JSONObject button = new JSONObject();
        button.put("buttonType", buttonType);
        return canPerformButtonWith(node, expectedNode, button, isCharge);
    }

    /**
     * First requires both nodes to agree on id, processInstanceExeId and the selected groupId;
     * missing values read as 0 on both sides. Then the expected key must be among the visible
     * buttons of expectedNode, not of node, evaluated with the caller's isCharge.
     */
    public static boolean canPerformButtonWith(JSONObject node, JSONObject expectedNode, JSONObject expectedButton, int isCharge) {
        if (node.getLongValue("id") != expectedNode.getLongValue("id")
                || node.getLongValue("processInstanceExeId") != expectedNode.getLongValue("processInstanceExeId")
                || getCurrentGroupId(node) != getCurrentGroupId(expectedNode)) {
            return false;
        }
        String expectedKey = buildButtonKey(expectedButton);
        if (expectedKey == null) return false;
        for (JSONObject button : getVisibleButtons(expectedNode, isCharge)) {
            if (expectedKey.equals(buildButtonKey(button))) return true;
        }
        return false;
    }

    // True when the value is null or a JSON array made only of non-blank strings
    public static boolean isBlankStringList(Object value) {
        if (value == null) {
            return true;
        }
        // JSON.toJSON turns Java lists and arrays into a JSONArray. An empty array passes, because
        // the loop below finds nothing to reject.
        Object json = JSON.toJSON(value);
        if (!(json instanceof JSONArray)) {
            return false;
        }
        for (Object item : (JSONArray) json) {
            if (!(item instanceof String) || ((String) item).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null, an object or a String (even one holding JSON text) yields a new empty array, so
     * callers can loop without checks.
     */
    public static JSONArray toJsonArray(Object value) {
        Object json = JSON.toJSON(value);
        return json instanceof JSONArray ? (JSONArray) json : new JSONArray();
    }

    /**
     * Returns the first error message, or null when all limits hold: at most 100 items, each with
     * a numeric size from 0 to 50 MiB, and a running total of at most 100 MiB. Example: three 40
     * MiB files fail on the third, at a total of 120 MiB.
     */
    public static String validateAttachments(JSONArray attachments) {
        if (attachments.size() > 100) {
            return "最多添加 100 个附件";
        }
        long totalSize = 0;
        for (Object item : attachments) {
            if (!(item instanceof JSONObject) || !(((JSONObject) item).get("size") instanceof Number)) {
                return "附件大小无效";
            }
            long size = ((JSONObject) item).getLongValue("size");
            // 50 * 1024 * 1024L is 52,428,800 bytes; the L keeps the product in long arithmetic.
            if (size < 0 || size > 50 * 1024 * 1024L) {
                return "单个附件不能超过 50MB";
            }
            totalSize += size;
            if (totalSize > 100 * 1024 * 1024L) {
                return "附件总大小不能超过 100MB";
            }
        }
        return null;
    }

    /**
     * Accepts types 1–3, and only type 1 needs a reject target. The ordered JSONObject(true) keeps
     * insertion order, which toQueryString then follows. attachs is stored as JSON text here,
     * whereas the reassign and sign builders store the array itself.
     */
    public static JSONObject buildActionParams(JSONObject node, int type, String content, JSONArray attachments, JSONObject rejectTarget) {
        if (type < 1 || type > 3) {
            throw new IllegalArgumentException("Unsupported action");
        }
        JSONObject params = new JSONObject(true);
        params.put("id", node.getLongValue("id"));
        params.put("text", content);
        params.put("processInstanceExeId", node.getLongValue("processInstanceExeId"));
        params.put("attachs", attachments.toJSONString());
        // currentGroupId is omitted when no selected nodeInfoList entry exists or its groupId is
        // 0.
        if (getCurrentGroupId(node) != 0) {
            params.put("currentGroupId", getCurrentGroupId(node));
        }
        if (type == 1) {
            if (rejectTarget == null) {
                throw new IllegalArgumentException("Missing reject target");
            }
            // Merged last, so any key in rejectTarget that matches one set above replaces it.
            params.putAll(rejectTarget);
        }
        return params;
    }

    /**
     * reassignType 1 writes toGroupId and 2 writes toStaffId, and target.type must equal it
     * numerically (1.0 passes). Add-sign nodes are refused. The reason is trimmed and must be
     * 1–3000 characters. id and processInstanceExeId are copied as their raw values, not through
     * getLongValue.
     */
    public static JSONObject buildReassignParams(JSONObject node, JSONObject target, int reassignType, String reason, JSONArray attachments) {
        if (node == null || target == null || (reassignType != 1 && reassignType != 2)) {
            throw new IllegalArgumentException("Invalid reassign target");
        }
        if (isAddSignNode(node)) {
            throw new IllegalArgumentException("Sign-node reassign is not supported");
        }
        if (!(target.get("type") instanceof Number) || ((Number) target.get("type")).doubleValue() != reassignType) {
            throw new IllegalArgumentException("Mismatched reassign target type");
        }
        Object targetId = target.get("id");
        if (!(targetId instanceof Number) && !(targetId instanceof String)) {
            throw new IllegalArgumentException("Missing reassign target id");
        }
        if ((targetId instanceof String) && ((String) targetId).trim().isEmpty()) {
            throw new IllegalArgumentException("Missing reassign target id");
        }
        String normalizedReason = reason == null ? "" : reason.trim();
        if (normalizedReason.isEmpty() || normalizedReason.length() > 3000) {
            throw new IllegalArgumentException("Invalid reassign reason");
        }
        JSONObject params = new JSONObject(true);
        params.put("id", node.get("id"));
        params.put("reason", normalizedReason);
        params.put("attachs", attachments == null ? new JSONArray() : attachments);
        params.put("processInstanceExeId", node.get("processInstanceExeId"));
        // A target without holderPlatformId sends 0.
        params.put("holderPlatformId", target.getLongValue("holderPlatformId"));
        params.put(reassignType == 1 ? "toGroupId" : "toStaffId", targetId);
        return params;
    }

    /**
     * Maps an integral 0 to 1 and 1 to 2. Everything else, including null, a Boolean, 0.5 or 2,
     * gives 0.
     */
    public static int getSignType(Object signType) {
        if (!(signType instanceof Number)) {
            return 0;
        }
        int rawType = ((Number) signType).intValue();
        if (((Number) signType).doubleValue() != rawType) {
            return 0;
        }
        if (rawType == 0) {
            return 1;
        }
        if (rawType == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Accepts modes 0–5. Modes 1, 3 and 5 need 1–10 targets, each of type 1 for mode 5 or type 2
     * otherwise. This matches the types that buildSignTargets collects for modes 5 and 3. Other
     * modes send no signHolderInfos.
     */
    public static JSONObject buildSignParams(JSONObject node, int mode, List<JSONObject> targets, String reason, JSONArray attachments) {
        if (node == null || mode < 0 || mode > 5) {
            throw new IllegalArgumentException("Invalid sign configuration");
        }
        Object id = node.get("id");
        Object executionId = node.get("processInstanceExeId");
        if (!isValidId(id) || !isValidId(executionId)) {
            throw new IllegalArgumentException("Missing sign context");
        }

        String normalizedReason = reason == null ? "" : reason.trim();
        if (normalizedReason.isEmpty() || normalizedReason.length() > 3000) {
            throw new IllegalArgumentException("Invalid sign reason");
        }
        boolean requiresTargets = mode == 1 || mode == 3 || mode == 5;
        List<JSONObject> signTargets = targets == null ? new ArrayList<>() : targets;
        if (requiresTargets && (signTargets.isEmpty() || signTargets.size() > 10)) {
            throw new IllegalArgumentException("Invalid sign targets");
        }

        JSONObject params = new JSONObject(true);
        params.put("id", id);
        params.put("reason", normalizedReason);
        params.put("attachs", attachments == null ? new JSONArray() : attachments);
        params.put("processInstanceExeId", executionId);
        if (requiresTargets) {
            int apiType = mode == 5 ? 1 : 2;
            JSONArray infos = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (JSONObject target : signTargets) {
                Object targetId = target == null ? null : target.get("id");
                Object type = target == null ? null : target.get("type");
                if (!isValidId(targetId) || !(type instanceof Number) || ((Number) type).doubleValue() != apiType) {
                    throw new IllegalArgumentException("Invalid sign target");
                }
                // The class name is part of the key, so Integer 5 and "5" stay distinct, and so do
                // Integer 5 and Long 5; only repeats of the same class and value are dropped.
                String key = targetId.getClass().getName() + ":" + targetId;
                if (!seen.add(key)) {
                    continue;
                }
                JSONObject info = new JSONObject(true);
                info.put("id", targetId);
                info.put("type", apiType);
                infos.add(info);
            }
            if (infos.isEmpty() || infos.size() > 10) {
                throw new IllegalArgumentException("Invalid sign targets");
            }
            params.put("signHolderInfos", infos);
        }
        return params;
    }

    /**
     * Mode 3 collects type-2 leaves whatever their holderPlatformId; mode 5 collects type-1 leaves
     * whose holderPlatformId is 0. The empty parent list allows the whole tree.
     */
    public static List<JSONObject> buildSignTargets(Object flowNodes, int mode) {
        if (mode == 3) {
            return collectSignNodes(flowNodes, new JSONArray(), 2, true);
        }
        if (mode == 5) {
            return collectSignNodes(flowNodes, new JSONArray(), 1, false);
        }
        return new ArrayList<>();
    }

    /**
     * parentNodeIds must be null or an array of non-blank strings, otherwise the result is empty.
     * Each entry is a path of "id-type" segments joined by "/", and an empty set allows every
     * node.
     */
    public static List<JSONObject> collectSignNodes(Object flowNodes, Object parentNodeIds, int allowedType, boolean allowWorkgroup) {
        List<JSONObject> targets = new ArrayList<>();
        if (!isBlankStringList(parentNodeIds)) {
            return targets;
        }
        Set<String> allowedPathSet = new HashSet<>();
        for (Object item : toJsonArray(parentNodeIds)) {
            if (item instanceof String && !((String) item).trim().isEmpty()) {
                allowedPathSet.add((String) item);
            }
        }
        // rootAllowed is passed down unchanged, so with no listed paths every leaf of the right
        // type qualifies.
        boolean rootAllowed = allowedPathSet.isEmpty();
        for (Object flowNode : toJsonArray(flowNodes)) {
            if (flowNode instanceof JSONObject) {
                collectNodePaths((JSONObject) flowNode, "", false, 0, allowedPathSet, rootAllowed, allowedType, allowWorkgroup, targets);
            }
        }
        return targets;
    }

    /**
     * Rejects nodes whose id is not a number or non-blank string, or whose type is not an integral
     * number, along with their whole subtree. Permission passes to every descendant of an allowed
     * path. Example: allowed {"7-1/9-2"}. Root id 7, type 1 gives "7-1", which is walked only
     * because of the "7-1/" prefix. Its child id 9, type 2 gives "7-1/9-2", which is allowed.
     */
    private static void collectNodePaths(JSONObject node, String parentPath, boolean parentAllowed, long currentHolderPlatformId, Set<String> allowedPathSet, boolean rootAllowed, int allowedType, boolean allowWorkgroup, List<JSONObject> targets) {
        Object id = node.get("id");
        Object type = node.get("type");
        if (!(id instanceof Number) && !(id instanceof String)) {
            return;
        }
        if (id instanceof String && ((String) id).trim().isEmpty()) {
            return;
        }
        if (!(type instanceof Number)) {
            return;
        }
        int nodeType = ((Number) type).intValue();
        if (((Number) type).doubleValue() != nodeType) {
            return;
        }

        // The id's toString goes into the path, so a Double id 5.0 gives "5.0-1" and will not
        // match "5-1".
        String currentPath = id + "-" + nodeType;
        String nodePath = parentPath.isEmpty() ? currentPath : parentPath + "/" + currentPath;
        boolean canUse = rootAllowed || parentAllowed || allowedPathSet.contains(nodePath);

        // A node that is not allowed itself is still walked when one of its descendants is allowed
        boolean hasAllowedDescendant = canUse;
        if (!canUse) {
            for (String allowed : allowedPathSet) {
                if (allowed.startsWith(nodePath + "/")) {
                    hasAllowedDescendant = true;
                    break;
                }
            }
        }
        if (!hasAllowedDescendant) {
            return;
        }

        // The holder id is inherited from the nearest ancestor that sets one. A value getLongValue
        // cannot convert drops this node and its subtree.
        long holderPlatformId = currentHolderPlatformId;
        if (node.get("holderPlatformId") != null) {
            try {
                holderPlatformId = node.getLongValue("holderPlatformId");
            } catch (RuntimeException e) {
                return;
            }
        }
        Object children = node.get("children");
        Object childrenJson = JSON.toJSON(children);
        // A children value that is not an array drops the node, while a missing one makes it a
        // leaf.
        if (children != null && !(childrenJson instanceof JSONArray)) {
            return;
        }
        JSONArray childArray = childrenJson instanceof JSONArray ? (JSONArray) childrenJson : new JSONArray();
        if (childArray.isEmpty()) {
            // Only leaves become targets. They must be allowed, of exactly allowedType, and either
            // workgroups are accepted or the effective holderPlatformId is 0. A blank name skips
            // the leaf.
            if (canUse && nodeType == allowedType && (allowWorkgroup || holderPlatformId == 0)) {
                String name = node.getString("name");
                if (name == null || name.trim().isEmpty()) {
                    return;
                }
                JSONObject target = new JSONObject(true);
                target.put("id", id);
                target.put("name", name);
                target.put("type", nodeType);
                target.put("path", nodePath);
                target.put("holderPlatformId", holderPlatformId);
                targets.add(target);
            }
            return;
        }
        for (Object child : childArray) {
            if (child instanceof JSONObject) {
                collectNodePaths((JSONObject) child, nodePath, canUse, holderPlatformId, allowedPathSet, rootAllowed, allowedType, allowWorkgroup, targets);
            }
        }
    }

    /**
     * False when no nodeInfoList entry is selected. Otherwise only the first selected entry's
     * nodeType decides.
     */
    public static boolean isAddSignNode(JSONObject node) {
        JSONObject selectedNode = getSelectedNode(node);
        if (selectedNode == null) {
            return false;
        }
        String nodeType = selectedNode.getString("nodeType");
        return "PRE_ADD_SIGN".equals(nodeType) || "AFTER_ADD_SIGN".equals(nodeType);
    }

    /**
     * Returns null for a missing or disabled target. The loop runs backwards so that each item
     * wraps the one after it. Example: path [A, B], target T gives {A, children: {B, children: {T,
     * children: null}}}, with each node's code renamed to taskCode.
     */
    public static JSONObject buildRejectParams(List<JSONObject> selectedPath, JSONObject rejectTarget) {
        if (rejectTarget == null || rejectTarget.getBooleanValue("disable")) {
            return null;
        }
        List<JSONObject> nodes = new ArrayList<>(selectedPath);
        nodes.add(rejectTarget);
        JSONObject rejectPath = null;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            JSONObject node = nodes.get(i);
            JSONObject item = new JSONObject(true);
            if (node.containsKey("processInstanceId")) item.put("processInstanceId", node.get("processInstanceId"));
            if (node.containsKey("code")) item.put("taskCode", node.get("code"));
            item.put("children", rejectPath);
            rejectPath = item;
        }
        JSONObject params = new JSONObject(true);
        if (rejectTarget.containsKey("position")) params.put("rejectToPosition", rejectTarget.get("position"));
        if (rejectTarget.containsKey("code")) params.put("rejectToNodeCode", rejectTarget.get("code"));
        params.put("rejectToProcessPath", rejectPath);
        return params;
    }

    /**
     * A non-blank configured name wins. Otherwise the label comes from the type, and any unlisted
     * or non-numeric type gives an empty string.
     */
    public static String getButtonName(JSONObject button) {
        String name = button.getString("name");
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        switch (button.getIntValue("buttonType")) {
            case 1: return "驳回";
            case 2: return "批准";
            case 3: return "完结";
            case 4:
            case 5: return "加签";
            case 6: return "改派";
            case 100:
            case 101:
            case 102:
            case 103: return "自定义操作";
            case -1: return "回复";
            case -2: return "重新发起";
            case -3: return "转交";
            default: return "";
        }
    }

    /**
     * Requires a type in 100–103 and ids that isValidId accepts. The output names the node id
     * sheetId and passes all three values through unconverted.
     */
    public static JSONObject buildCustomActionParams(JSONObject node, JSONObject button) {
        if (node == null || button == null || !isCustomButtonType(button.getIntValue("buttonType"))) {
            throw new IllegalArgumentException("Invalid custom action");
        }
        Object id = node.get("id");
        Object taskId = node.get("processInstanceExeId");
        Object buttonId = button.get("buttonId");
        if (!isValidId(id) || !isValidId(taskId) || !isValidId(buttonId)) {
            throw new IllegalArgumentException("Missing custom action context");
        }
        JSONObject params = new JSONObject(true);
        params.put("processInstanceExeId", taskId);
        params.put("sheetId", id);
        params.put("buttonId", buttonId);
        return params;
    }

    public static boolean isCustomButtonType(int buttonType) {
        return buttonType >= 100 && buttonType <= 103;
    }

    /**
     * Returns null for a null button, a non-integral or unknown type, or a custom type without a
     * valid buttonId. Examples: "builtin:2", "custom:101:number:42", "custom:101:string:42". The
     * tag keeps the string and number forms of the same id apart.
     */
    public static String buildButtonKey(JSONObject button) {
        if (button == null || !(button.get("buttonType") instanceof Number)) {
            return null;
        }
        Number rawType = (Number) button.get("buttonType");
        int buttonType = rawType.intValue();
        if (!isKnownButtonType(buttonType) || rawType.doubleValue() != buttonType) {
            return null;
        }
        if (!isCustomButtonType(buttonType)) {
            return "builtin:" + buttonType;
        }
        Object id = button.get("buttonId");
        if (!hasValidButtonId(button)) {
            return null;
        }
        return "custom:" + buttonType + ":" + (id instanceof String ? "string" : "number") + ":" + id;
    }

    /**
     * Searches the raw buttonInfo without visibility rules. It needs the same key and the same
     * targetType, which must be in 0–5 on the expected button, so a button without targetType
     * never matches.
     */
    public static boolean hasMatchingButton(JSONObject node, JSONObject expectedButton) {
        int expectedType = expectedButton == null ? -1 : parseTargetType(expectedButton.get("targetType"));
        String expectedKey = buildButtonKey(expectedButton);
        if (expectedType < 0 || expectedKey == null) {
            return false;
        }
        for (Object item : toJsonArray(node == null ? null : node.get("buttonInfo"))) {
            if (!(item instanceof JSONObject)) continue;
            JSONObject button = (JSONObject) item;
            if (expectedKey.equals(buildButtonKey(button))
                    && parseTargetType(button.get("targetType")) == expectedType) {
                return true;
            }
        }
        return false;
    }

    /**
     * A number is valid when longValue is non-zero, so 0.5 truncates to 0 and fails. A string must
     * be non-blank.
     */
    private static boolean hasValidButtonId(JSONObject button) {
        Object id = button.get("buttonId");
        if (id instanceof String) {
            return !((String) id).trim().isEmpty();
        }
        return id instanceof Number && !(id instanceof Boolean) && ((Number) id).longValue() != 0;
    }

    /**
     * Returns the first entry flagged selected, the same rule getCurrentGroupId uses.
     */
    public static JSONObject getSelectedNode(JSONObject node) {
        if (node == null) {
            return null;
        }
        for (Object item : toJsonArray(node.get("nodeInfoList"))) {
            if (item instanceof JSONObject && ((JSONObject) item).getBooleanValue("selected")) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static boolean isKnownButtonType(int buttonType) {
        return (buttonType >= 1 && buttonType <= 6) || isCustomButtonType(buttonType);
    }

    /**
     * Returns the value only when it is an integral number from 0 to 5; otherwise -1.
     */
    public static int parseTargetType(Object value) {
        if (!(value instanceof Number)) {
            return -1;
        }
        int type = ((Number) value).intValue();
        return ((Number) value).doubleValue() == type && type >= 0 && type <= 5 ? type : -1;
    }

    private static boolean hasSystemNode(JSONObject node) {
        for (Object item : toJsonArray(node.get("nodeInfoList"))) {
            if (item instanceof JSONObject && ((JSONObject) item).getIntValue("system") == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-zero numbers and non-empty strings count; "0" and " " count too, while Booleans and
     * other objects do not.
     */
    private static boolean isNonZeroValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value instanceof String && !((String) value).isEmpty();
    }

    /**
     * Only null, false, numeric zero and the empty string are false; any other object, including
     * "0", is true.
     */
    public static boolean isTruthy(Object value) {
        if (value == null || Boolean.FALSE.equals(value)) {
            return false;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0.0;
        }
        return !(value instanceof String) || !((String) value).isEmpty();
    }

    /**
     * Any number passes, including 0 and negatives; strings must be non-blank.
     */
    private static boolean isValidId(Object value) {
        if (value instanceof Number) {
            return !(value instanceof Boolean);
        }
        return value instanceof String && !((String) value).trim().isEmpty();
    }

    /**
     * A missing rank reads as 0, placing unranked buttons among rank-0 ones.
     */
    private static int getRank(JSONObject button) {
        return button.getIntValue("rank");
    }

    /**
     * Returns 0 when nothing is selected, which buildActionParams treats as "omit currentGroupId".
     */
    public static long getCurrentGroupId(JSONObject node) {
        for (Object item : toJsonArray(node.get("nodeInfoList"))) {
            if (item instanceof JSONObject && ((JSONObject) item).getBooleanValue("selected")) {
                return ((JSONObject) item).getLongValue("groupId");
            }
        }
        return 0;
    }

    /**
     * Only 8007, 8802 and 8820 have their own text; every other code falls through to the generic
     * message with the code appended.
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 8007: return "流程已不存在，请返回刷新工单";
            case 8802: return "无操作权限，请返回刷新工单";
            case 8820: return "该节点已处理，请返回刷新工单";
            default: return "操作失败，请重试（" + errorCode + "）";
        }
    }

    /**
     * Keys follow the object's own iteration order, which is insertion order for the
     * JSONObject(true) built by this class. Nested objects such as rejectToProcessPath are
     * serialized with nulls kept, and other values use String.valueOf, so null becomes "null".
     * URLEncoder uses form encoding: {"text":"a b"} gives "text=a+b".
     */
    public static String toQueryString(JSONObject params) {
        StringBuilder query = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                if (query.length() > 0) query.append('&');
                Object value = params.get(key);
                String encodedValue = value instanceof JSONObject
                        ? JSON.toJSONString(value, SerializerFeature.WriteMapNullValue)
                        : String.valueOf(value);
                query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(encodedValue, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch cannot be reached
            // in practice.
            throw new AssertionError(e);
        }
        return query.toString();
    }

    /**
     * Returns the name of the first empty required field (required 2, not marked invisible, not
     * numerically denied view), a fallback label if it has no name, or a reload message when
     * classification is not an array. It returns null when everything is filled.
     */
    public static String validateRequiredField(JSONObject worksheet) {
        if (!(worksheet.get("classification") instanceof JSONArray)) {
            return "工单字段（加载失败，请刷新）";
        }

        for (Object classification : toJsonArray(worksheet.get("classification"))) {
            if (!(classification instanceof JSONObject)) continue;
            for (Object fieldValue : toJsonArray(((JSONObject) classification).get("fields"))) {
                if (!(fieldValue instanceof JSONObject)) continue;

                JSONObject field = (JSONObject) fieldValue;
                if (field.getIntValue("required") != 2
                        || Boolean.FALSE.equals(field.get("visible"))
                        || (field.get("hasViewPermission") instanceof Number
                        && field.getIntValue("hasViewPermission") == 0)) {
                    continue;
                }

                // A blank string or the Boolean false counts as empty.
                String valueText = field.getString("value");
                boolean blank = (valueText == null || valueText.trim().isEmpty())
                        || Boolean.FALSE.equals(field.get("value"));
                // Numeric zero counts as filled only for type 0 with description "1". Example:
                // value 0, type 0, description "1" passes; with type 3 it fails.
                if (field.get("value") instanceof Number && ((Number) field.get("value")).doubleValue() == 0) {
                    blank = field.getIntValue("type") != 0 || !"1".equals(field.getString("description"));
                }

                // Category fields ignore their own value and check that the worksheet's
                // questionType has a non-zero id.
                if ("category".equals(field.getString("typename"))) {
                    JSONObject category = worksheet.getJSONObject("questionType");
                    blank = category == null || category.getLongValue("id") == 0;
                    if (blank) {
                        return field.getString("name") == null ? "必填项" : field.getString("name");
                    }
                    continue;
                }

                // Types 6 and 7 hold JSON text. An empty array, an empty object, an object whose
                // id is "", or unparsable text counts as empty, while scalars such as "5" count as
                // filled.
                if (!blank && (field.getIntValue("type") == 6 || field.getIntValue("type") == 7)) {
                    try {
                        Object parsed = JSON.parse(valueText);
                        blank = parsed instanceof JSONArray
                                ? ((JSONArray) parsed).isEmpty()
                                : parsed instanceof JSONObject && (((JSONObject) parsed).isEmpty()
                                || "".equals(((JSONObject) parsed).getString("id")));
                    } catch (RuntimeException e) {
                        blank = true;
                    }
                }

                if (blank) {
                    return field.getString("name") == null ? "必填项" : field.getString("name");
                }
            }
        }
        return null;
    }

    /**
     * Carries only buttonType, so getButtonName falls back to the default labels for -1, -2 and
     * -3.
     */
    private static JSONObject createButton(int buttonType) {
        JSONObject button = new JSONObject();
        button.put("buttonType", buttonType);
        return button;
    }
}
