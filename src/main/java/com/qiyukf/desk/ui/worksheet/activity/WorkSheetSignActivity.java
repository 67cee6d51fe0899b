/*
 * Runs the screen for adding a sign-off step to a worksheet: the user picks targets when the
 * action's target type needs them, writes a reason, optionally attaches files, and submits.
 * onCreate parses the sheet and action JSON from the intent and derives targetType. When a target
 * is needed, it also inserts a picker row and loads candidates, which onTargetsLoaded turns into
 * sorted TargetItems and matches against any restored selection. Submitting takes two requests:
 * onSubmitContent validates input and fetches fresh sheet detail, then onSignSubmitResult rechecks
 * permissions against that detail and calls addSign, whose reply onSignResult handles. The flags
 * and requestSeq below decide what the user may do and which callbacks still count, and
 * onSaveInstanceState persists them for onCreate.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.transmit.TargetItem;

import com.qiyukf.rpcinterface.model.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util2.ToastUtil;
import util2.ScreenUtil;
import app.util.PinyinUtils;

import app.ui.dialog.DialogUtils;

import app.session.SessionManager2;

import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import app.worksheet.WorkSheetService;

/**
 * 加签发表意见页：选择目标人/角色 + 填加签原因 + 附件，提交后返回工单
 */
public class WorkSheetSignActivity extends WorkSheetBaseActivity {

    /**
     * Stays -1 until onCreate parses the action, and any negative value makes onCreate finish.
     * Types 1, 3 and 5 need a target, type 1 loads node leaders, and type 5 allows multi-select.
     */
    private int targetType = -1;
    private JSONObject sheet;
    private JSONObject action;

    /**
     * Candidates are the sorted list from the last successful load; after reconcileSelection,
     * selectedTargets holds instances taken from this list.
     */
    private ArrayList<TargetItem> candidates = new ArrayList<>();
    private ArrayList<TargetItem> selectedTargets = new ArrayList<>();
    private TextView selectedText;
    private boolean targetsLoaded;
    private boolean loadingTargets;
    /**
     * signing is true only while the addSign request is in flight.
     */
    private boolean signing;
    /**
     * Set when state is saved during the detail fetch, so that fetch's callback is dropped until
     * onStart clears it.
     */
    private boolean signPaused;
    /**
     * Set when addSign returned no response: the sign may or may not have happened, so loading,
     * picking and editing stay blocked.
     */
    private boolean resultUnknown;
    /**
     * Bumped for every detail fetch and on pause; a callback whose captured seq differs is stale
     * and ignored.
     */
    private int requestSeq;

    /**
     * Every network callback checks this first so a late result never updates a finishing or
     * destroyed screen.
     */
    private boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Clearing targetsLoaded means the next tap on the row goes through onTargetPick into
     * loadTargets, which is how "click to retry" works.
     */
    private void showLoadError(String message) {
        loadingTargets = false;
        targetsLoaded = false;
        candidates.clear();
        if (selectedText != null) {
            selectedText.setText(message);
        }
        updateSubmitButton();
    }

    /**
     * signing is cleared before the base reset so isEditable can return true again.
     */
    private void showSignError(String message) {
        signing = false;
        showErrorAndReset(message);
    }

    /**
     * Builds the 48dp picker row and a 1dp divider. The label reads "负责人" only for type 1.
     */
    private void addTargetRow() {
        ViewGroup container = (LinearLayout) findViewById(R.id.worksheet_base_container);

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(ScreenUtil.dpToPx(16.0F), 0, ScreenUtil.dpToPx(16.0F), 0);
        row.setBackgroundColor(getResources().getColor(R.color.White));

        TextView labelText = new TextView(this);
        labelText.setText(targetType == 1 ? "加签负责人" : "加签审批至");
        labelText.setGravity(Gravity.CENTER_VERTICAL);
        labelText.setTextColor(getResources().getColor(R.color.gray_1));
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(labelText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(48.0F)));

        selectedText = new TextView(this);
        selectedText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        selectedText.setSingleLine(true);
        selectedText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        selectedText.setText("加载中…");
        selectedText.setTextColor(getResources().getColor(R.color.gray_1));
        selectedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon, 0);
        selectedText.setCompoundDrawablePadding(ScreenUtil.dpToPx(12.0F));
        row.addView(selectedText, new LinearLayout.LayoutParams(0, ScreenUtil.dpToPx(48.0F), 1));
        row.setOnClickListener(this::onTargetRowClick);

        // The row takes the attachment container's old index and the divider takes index + 1, so
        // the order becomes row, divider, attachments.
        int index = container.indexOfChild(attachContainer);
        container.addView(row, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(48.0F)
        ));

        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.line_1));
        container.addView(divider, index + 1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1.0F)
        ));
    }

    private void onTargetRowClick(View v) {
        onTargetPick();
    }

    /**
     * Maps each leader into the same shape buildSignTargets yields. Example:
     * {"id":7,"realname":"A"} becomes {"id":7,"name":"A","type":2,"holderPlatformId":0}. Entries
     * that are not objects are skipped.
     */
    private void onLoadLeaderResult(int code, ApiResponse response) {
        if (!isActivityAlive()) return;
        if (code != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            showLoadError("负责人加载失败，点击重试");
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        for (Object obj : (JSONArray) response.getData()) {
            if (!(obj instanceof JSONObject)) continue;
            JSONObject leader = (JSONObject) obj;
            // The true flag makes fastjson keep insertion order for the keys.
            JSONObject target = new JSONObject(true);
            target.put("id", leader.get("id"));
            target.put("name", leader.getString("realname"));
            target.put("type", 2);
            target.put("holderPlatformId", 0);
            list.add(target);
        }
        onTargetsLoaded(list);
    }

    private void onLoadTargetResult(int code, ApiResponse response) {
        if (!isActivityAlive()) return;
        if (code != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            showLoadError("加签目标加载失败，点击重试");
            return;
        }
        // A null from buildSignTargets is treated as unusable data rather than as an empty list.
        List<JSONObject> targets = FlowActionUtils.buildSignTargets(response.getData(), targetType);
        if (targets == null) {
            showLoadError("加签目标数据无效，点击重试");
            return;
        }
        onTargetsLoaded(targets);
    }

    /**
     * A null response is not treated as failure: the sign may have gone through, so retry is
     * disabled and the user is told to refresh. Success needs code 200 and truthy data, and it
     * returns the button type and sheet id to the caller.
     */
    private void onSignResult(int code, ApiResponse response) {
        if (!isActivityAlive()) return;
        if (response == null) {
            signing = false;
            resultUnknown = true;
            resetSubmitState();
            if (selectedText != null) {
                selectedText.setText("上次操作结果未知，请返回刷新工单");
            }
            updateSubmitButton();
            ToastUtil.showLong("加签结果未知，请返回刷新工单后再决定是否重试");
            return;
        }
        signing = false;
        if (code == 200 && FlowActionUtils.isTruthy(response.getData())) {
            resetSubmitState();
            ToastUtil.showShort("加签成功");
            setResult(RESULT_OK, new Intent()
                    .putExtra("flowActionType", action.getIntValue("buttonType"))
                    .putExtra("flowWorksheetId", sheet.getLongValue("id")));
            finish();
            return;
        }
        showSignError(FlowActionUtils.getErrorMessage(code));
    }

    /**
     * Second step of submit: the fresh sheet detail must still allow this action before addSign is
     * sent.
     */
    private void onSignSubmitResult(int seq, String content, JSONArray attachments, int code, ApiResponse response) {
        // 页面已保存状态或已有更新的请求时忽略本次结果
        if (!isActivityAlive() || seq != requestSeq || signPaused) return;
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showSignError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject tasks = (JSONObject) response.getData();
        // Both the role-based permission and the presence of a matching button are rechecked,
        // because the node may have moved since the page opened.
        if (!FlowActionUtils.canPerformButtonWith(sheet, tasks, action, SessionManager2.getInstance().getRole())
                || !FlowActionUtils.hasMatchingButton(tasks, action)) {
            showSignError("节点、权限或加签配置已变化，请返回刷新工单；当前输入已保留");
            return;
        }
        JSONObject params;
        try {
            // buildSignParams signals stale targets or content by throwing
            // IllegalArgumentException.
            params = FlowActionUtils.buildSignParams(tasks, targetType, buildTargetIdList(), content, attachments);
        } catch (IllegalArgumentException e) {
            showSignError("加签目标或原因已失效，请重新选择");
            return;
        }
        try {
            // signing is set before the call, so if addSign throws, showSignError clears it again.
            signing = true;
            WorkSheetApi.addSign(params, (resultCode, result) -> onSignResult(resultCode, result));
        } catch (RuntimeException e) {
            showSignError("加签请求发起失败，请重试");
        }
    }

    /**
     * Only code 0 from the dialog closes the page as cancelled; any other code leaves it open.
     */
    private void onDiscardResult(int code) {
        if (code == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Converts to a numeric id: a Number gives its long value, a numeric string is parsed ("42"
     * gives 42), and anything else gives 0. The original id is also kept in strId and rawId.
     */
    private long toLongId(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try { return Long.parseLong((String) value); } catch (NumberFormatException ignore) { }
        }
        return 0;
    }

    /** 按 targetType 请求可加签目标；类型 1 用当前节点负责人 */
    private void loadTargets() {
        // Skips a second load while one is running, and skips loading entirely once the sign
        // result is unknown.
        if (loadingTargets || resultUnknown) return;
        loadingTargets = true;
        targetsLoaded = false;
        if (selectedText != null) selectedText.setText("加载中…");
        updateSubmitButton();
        if (targetType == 1) {
            WorkSheetApi.getGroupManagers(sheet, (code, response) -> onLoadLeaderResult(code, response));
        } else {
            WorkSheetApi.getStaffListByType(targetType, (code, response) -> onLoadTargetResult(code, response));
        }
    }

    /**
     * A tap before targets are loaded starts (or retries) the load instead of opening the picker.
     * Type 5 opens the picker in mode 2 and other types in mode 1. The picker's result comes back
     * under request code 702.
     */
    private void onTargetPick() {
        if (resultUnknown || signing || submitting) return;
        if (!targetsLoaded) {
            loadTargets();
            return;
        }
        boolean multi = targetType == 5;
        WorkSheetCheckSelectActivity.launchWithLists(
                this, 702, candidates, selectedTargets, multi ? 2 : 1, 10
        );
    }

    /**
     * Example: one selection shows its name, and three show "已选择 3 个".
     */
    private void refreshTargetLabel() {
        if (selectedText == null) return;
        if (selectedTargets.isEmpty()) {
            selectedText.setText("请选择");
        } else if (selectedTargets.size() == 1) {
            selectedText.setText(selectedTargets.get(0).getName());
        } else {
            selectedText.setText("已选择 " + selectedTargets.size() + " 个");
        }
    }

    private boolean requiresTarget() {
        return targetType == 1 || targetType == 3 || targetType == 5;
    }

    /**
     * The saved JSON goes through toTargetItems, so entries missing an id or name are dropped. The
     * survivors are matched against fresh candidates later by reconcileSelection.
     */
    private void restoreSelectedTargets(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        JSONArray saved = JSON.parseArray(savedInstanceState.getString(
                "sign_selected_targets", "[]"
        ));
        List<JSONObject> targets = new ArrayList<>();
        if (saved != null) {
            for (Object obj : saved) if (obj instanceof JSONObject) targets.add((JSONObject) obj);
        }
        selectedTargets = toTargetItems(targets);
    }

    /**
     * Keeps only selections that still appear among candidates, in selected order, replacing each
     * with the candidate instance. Anything not found is dropped.
     */
    private void reconcileSelection() {
        ArrayList<TargetItem> valid = new ArrayList<>();
        for (TargetItem selected : selectedTargets) {
            for (TargetItem candidate : candidates) {
                if (isSameTarget(selected, candidate)) {
                    valid.add(candidate);
                    break;
                }
            }
        }
        selectedTargets = valid;
    }

    /**
     * The key includes the id's class, so Long 5 and String "5" count as different targets.
     */
    private boolean isSameTarget(TargetItem left, TargetItem right) {
        return targetKey(left).equals(targetKey(right))
                && left.getHolderPlatformId() == right.getHolderPlatformId();
    }

    /**
     * Type 5 targets are sent with type 1 and all other types with type 2. The id prefers rawId,
     * then strId, then the numeric id, so the server gets its original value back.
     */
    private List<JSONObject> buildTargetIdList() {
        List<JSONObject> targets = new ArrayList<>();
        int targetTypeValue = targetType == 5 ? 1 : 2;
        for (TargetItem item : selectedTargets) {
            Object id = item.getRawId() != null ? item.getRawId() : (item.getStrId() != null ? item.getStrId() : item.getId());
            JSONObject target = new JSONObject(true);
            target.put("id", id);
            target.put("type", targetTypeValue);
            targets.add(target);
        }
        return targets;
    }

    public static void start(Fragment fragment, int requestCode, JSONObject sheet, JSONObject action) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetSignActivity.class);
        intent.putExtra("sheet", sheet.toJSONString());
        intent.putExtra("action", action.toJSONString());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Example: an Integer id 5 gives "java.lang.Integer:5".
     */
    private String targetKey(TargetItem item) {
        Object id = item.getRawId() != null ? item.getRawId() : (item.getStrId() != null ? item.getStrId() : item.getId());
        return id.getClass().getName() + ":" + id;
    }

    /**
     * An empty list clears any selection and shows the retry message. For type 1 with exactly one
     * leader and nothing selected, that leader is chosen automatically.
     */
    private void onTargetsLoaded(List<JSONObject> targets) {
        loadingTargets = false;
        candidates = toTargetItems(targets);
        if (candidates.isEmpty()) {
            selectedTargets.clear();
            showLoadError(targetType == 1 ? "当前节点无可用负责人，点击重试" : "暂无可选加签目标，点击重试");
            return;
        }
        reconcileSelection();
        if (targetType == 1 && candidates.size() == 1 && selectedTargets.isEmpty()) {
            selectedTargets.add(candidates.get(0));
        }
        targetsLoaded = true;
        refreshTargetLabel();
        updateSubmitButton();
    }

    /**
     * Skips entries with a null id or empty name. strId is the id's string form, rawId keeps the
     * id itself when it is Serializable, and the result is sorted by TargetItem's natural order.
     */
    private ArrayList<TargetItem> toTargetItems(List<JSONObject> targets) {
        ArrayList<TargetItem> result = new ArrayList<>();
        for (JSONObject target : targets) {
            String name = target.getString("name");
            Object id = target.get("id");
            if (id == null || TextUtils.isEmpty(name)) continue;
            TargetItem item = new TargetItem(false, toLongId(id), name, PinyinUtils.getPinyin(name).toUpperCase());
            item.setStrId(String.valueOf(id));
            if (id instanceof Serializable) item.setRawId((Serializable) id);
            item.setHolderPlatformId(target.getLongValue("holderPlatformId"));
            result.add(item);
        }
        java.util.Collections.sort(result);
        return result;
    }

    @Override
    protected boolean allowDismissWhileBusy() { return false; }

    /**
     * Editing is possible only when targets are loaded, a required target is chosen, no addSign is
     * in flight and the result is known.
     */
    @Override
    protected boolean isEditable() {
        return super.isEditable() && targetsLoaded && (!requiresTarget() || !selectedTargets.isEmpty()) && !signing && !resultUnknown;
    }

    @Override
    protected void onAttachAction() {
        if (resultUnknown) {
            ToastUtil.showShort("加签结果未知，请返回刷新工单");
            return;
        }
        // Blocked once the result is unknown; otherwise it opens the pre-reply picker for this
        // sheet's id.
        WorkSheetPrereplyActivity.Launcher.start(this, sheet.getLongValue("id"));
    }

    /**
     * Validates the targets, a reason of 1 to 3000 characters, and that every attachment has an
     * uploaded URL, then fetches fresh detail. Each failure goes through showSignError, which also
     * clears signing.
     */
    @Override
    protected void onSubmitContent(String content, List<AttachFieldBean> files) {
        if (signPaused) return;
        if (!targetsLoaded || (requiresTarget() && selectedTargets.isEmpty())) {
            showSignError("请选择有效的加签目标");
            return;
        }
        if (content.isEmpty() || content.length() > 3000) {
            showSignError("请填写加签原因，最多 3000 字");
            return;
        }
        JSONArray attachments = new JSONArray();
        for (AttachFieldBean file : files) {
            if (TextUtils.isEmpty(file.getUrl())) {
                showSignError("请等待附件上传完成");
                return;
            }
            JSONObject item = new JSONObject(true);
            item.put("name", file.getName());
            // Size is stored as a boxed Long in the attachment JSON.
            item.put("size", Long.valueOf(file.getSize()));
            item.put("url", file.getUrl());
            attachments.add(item);
        }
        // Refuses while a field save on this same sheet is still pending.
        if (WorkSheetService.isPending(sheet.getLongValue("id"))) {
            showSignError("字段正在保存，请保存完成后重试");
            return;
        }
        // The seq captured here lets onSignSubmitResult spot replies made stale by a newer request
        // or a pause.
        int seq = ++requestSeq;
        WorkSheetApi.getSheetDetail(sheet, (code, response) ->
                onSignSubmitResult(seq, content, attachments, code, response));
    }

    @Override
    protected void onSubmitAction() {
        // Gives a specific hint for the two most common reasons editing is disabled; other reasons
        // return silently.
        if (!isEditable()) {
            if (!targetsLoaded) ToastUtil.showShort("请先加载加签目标");
            else if (requiresTarget() && selectedTargets.isEmpty()) ToastUtil.showShort(targetType == 5 ? "请选择加签审批组" : "请选择加签审批人");
            return;
        }
        String content = editText.getText().toString().trim();
        if (content.isEmpty() || content.length() > 3000) {
            ToastUtil.showShort("请填写加签原因，最多 3000 字");
            return;
        }
        startSubmit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 51 replaces the reason text; 702 replaces the whole selection with the
        // picker's returned list.
        if (requestCode == 51 && resultCode == RESULT_OK && data != null) {
            editText.setText(data.getStringExtra("result"));
        } else if (requestCode == 702 && resultCode == RESULT_OK && data != null) {
            Object value = data.getSerializableExtra("WORK_SHEET_CHECK_ITEM_LIST");
            if (value instanceof ArrayList) selectedTargets = (ArrayList<TargetItem>) value;
            refreshTargetLabel();
            updateSubmitButton();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while any request is running; with text or a selection present, a
        // confirm dialog is shown first.
        if (submitting || signing) {
            ToastUtil.showShort("正在处理，请稍候");
            return;
        }
        if (!hasContent() && selectedTargets.isEmpty()) {
            super.onBackPressed();
        } else {
            DialogUtils.createDefaultTwoButtonDialog(this, null,
                    "是否确定放弃加签？", true, code -> onDiscardResult(code));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sheet = JSON.parseObject(getIntent().getStringExtra("sheet"));
        action = JSON.parseObject(getIntent().getStringExtra("action"));
        targetType = action == null ? -1 : FlowActionUtils.parseTargetType(action.get("targetType"));
        if (sheet == null || action == null || targetType < 0) {
            ToastUtil.showShort("加签配置无效");
            finish();
            return;
        }
        setTitle(FlowActionUtils.getButtonName(action));
        editText.setHint("请输入加签原因");
        if (requiresTarget()) addTargetRow();
        // restoreState runs before the targets are restored, and the unknown flag is read
        // afterward. loadTargets then reconciles the restored selection once candidates arrive.
        restoreState(savedInstanceState);
        restoreSelectedTargets(savedInstanceState);
        resultUnknown = savedInstanceState != null && savedInstanceState.getBoolean("sign_result_unknown");
        if (resultUnknown) {
            if (selectedText != null) selectedText.setText("上次操作结果未知，请返回刷新工单");
            ToastUtil.showLong("上次加签结果未知，请返回刷新工单后再决定是否重试");
        } else if (requiresTarget()) {
            loadTargets();
        } else {
            // Types that need no target are ready immediately.
            targetsLoaded = true;
        }
        updateSubmitButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // If the detail fetch is running but addSign has not been sent, the submit is paused and
        // the seq bumped so the fetch's callback is ignored.
        if (submitting && !signing) {
            signPaused = true;
            requestSeq++;
        }
        saveState(outState);
        JSONArray targets = new JSONArray();
        List<JSONObject> snapshots = buildTargetIdList();
        // Index i lines up because buildTargetIdList walks selectedTargets in order. Name and
        // holderPlatformId are added so that toTargetItems and isSameTarget can rebuild and match
        // them.
        for (int i = 0; i < snapshots.size(); i++) {
            JSONObject target = snapshots.get(i);
            target.put("name", selectedTargets.get(i).getName());
            target.put("holderPlatformId", selectedTargets.get(i).getHolderPlatformId());
            targets.add(target);
        }
        outState.putString("sign_selected_targets", targets.toJSONString());
        // An in-flight addSign is saved as unknown, because its reply will not reach the recreated
        // page.
        outState.putBoolean("sign_result_unknown", resultUnknown || signing);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Undoes a pause from onSaveInstanceState and resets the submit state so the user can
        // submit again.
        if (signPaused && !signing) {
            signPaused = false;
            resetSubmitState();
        }
    }
}
