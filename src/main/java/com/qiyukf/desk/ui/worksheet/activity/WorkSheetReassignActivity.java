/*
 * Lets the user reassign a work sheet to another staff target, with a reason and attachments
 * entered through the base sheet screen. Loading chains loadConfig, onConfigLoaded and
 * onStaffListLoaded, which turns the staff list into sorted candidates; tapping the target row
 * restarts this chain whenever targetLoaded is false. Submitting re-fetches the sheet detail,
 * drops replies whose requestSeq is stale, rechecks node and permission against the latest data,
 * then sends the reassign request. The flags loading, reassignInFlight, suspended and
 * resultUnknown gate editing, selection, back and reloads, and resultUnknown survives recreation
 * so an unconfirmed request is not offered again.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.session.SessionManager2;
import app.transmit.TargetItem;
import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import app.worksheet.WorkSheetService;
import app.ui.dialog.DialogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.util.PinyinUtils;

import util2.ScreenUtil;
import util2.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkSheetReassignActivity extends WorkSheetBaseActivity {

    /**
     * The sheet as passed in at launch; its id keys the detail fetch, the pending-save check, the
     * reassign-reason helper screen and the success result.
     */
    private JSONObject sheet;

    private JSONObject action;

    /**
     * Chosen target as a JSON object with id, name, type and holderPlatformId; null until picked
     * or restored, and cleared when it no longer matches the loaded candidates or the configured
     * type.
     */
    private JSONObject target;
    /**
     * True only after a non-empty candidate list has loaded; showError and loadConfig set it back
     * to false.
     */
    private boolean targetLoaded;
    private boolean loading;
    /**
     * True from just before reassignSheet is called until its reply or a failure to start it;
     * saved as an unknown result if state is saved meanwhile.
     */
    private boolean reassignInFlight;
    /**
     * Set when state is saved during a detail check, so the late detail reply and any further
     * submit are ignored until onStart clears it.
     */
    private boolean suspended;
    /**
     * Set by a reassign reply without a response, or restored from saved state; it is never
     * cleared in this class, so it blocks loading, selection and editing for the rest of this
     * instance.
     */
    private boolean resultUnknown;
    /**
     * Incremented for each detail fetch and on suspension; a detail reply proceeds only when the
     * value it captured still equals this one.
     */
    private int requestSeq;

    /**
     * Used until a configuration reply or saved state supplies a value; onConfigLoaded replaces it
     * with the configured type.
     */
    private int reassignType = 2;

    /**
     * Sorted selectable targets from the last staff-list load; showError empties it.
     */
    private ArrayList<TargetItem> candidates = new ArrayList<>();

    private TextView targetText;

    /**
     * Sheet and action travel as JSON strings and are parsed back in onCreate.
     */
    public static void start(Fragment fragment, int code, JSONObject sheet, JSONObject action) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetReassignActivity.class);
        intent.putExtra("sheet", sheet.toJSONString());
        intent.putExtra("action", action.toJSONString());
        fragment.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sheet = JSON.parseObject(getIntent().getStringExtra("sheet"));
        action = JSON.parseObject(getIntent().getStringExtra("action"));
        // A null parse result for either extra ends the screen before any row is added or any
        // request is made.
        if (sheet == null || action == null) {
            finish();
            return;
        }
        // Sheets at an add-sign node are refused up front; onSheetDetailLoaded repeats the check
        // on the latest data.
        if (FlowActionUtils.isAddSignNode(sheet)) {
            ToastUtil.showShort("加签节点改派暂不支持");
            finish();
            return;
        }

        setTitle(FlowActionUtils.getButtonName(action));
        editText.setHint("请输入改派原因");
        // The row has to exist before refreshTargetText and the error texts below write to
        // targetText.
        addTargetRow();
        restoreState(savedInstanceState);
        // State saved while a reassign call was out comes back here as an unknown result.
        resultUnknown = savedInstanceState != null && savedInstanceState.getBoolean("reassign_result_unknown");
        if (savedInstanceState != null) {
            target = JSON.parseObject(savedInstanceState.getString("reassign_target"));
            reassignType = savedInstanceState.getInt("reassign_target_type", 2);
        }
        refreshTargetText();
        // With an unknown earlier result no configuration is loaded, so targetLoaded stays false
        // and isEditable stays false.
        if (resultUnknown) {
            targetText.setText("上次操作结果未知，请返回刷新工单");
            ToastUtil.showLong("上次操作结果未知，请返回刷新工单后再决定是否重试");
        } else {
            loadConfig();
        }
        updateSubmitButton();
    }

    @Override
    protected boolean allowDismissWhileBusy() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Example: a detail check tagged 3 is out with no reassign call yet; the bump to 4 makes
        // its reply fail the check in onSheetDetailLoaded.
        if (submitting && !reassignInFlight) {
            // A detail check still in flight must not go on to submit once the activity has been left.
            suspended = true;
            requestSeq++;
        }
        saveState(outState);
        outState.putString("reassign_target", target == null ? null : target.toJSONString());
        outState.putInt("reassign_target_type", reassignType);
        // A reassign call still outstanding is saved as an unknown result, so the recreated screen
        // locks instead of offering to resend it.
        outState.putBoolean("reassign_result_unknown", resultUnknown || reassignInFlight);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back after a suspended detail check restores the submit controls, unless a
        // reassign call is out.
        if (suspended && !reassignInFlight) {
            suspended = false;
            resetSubmitState();
        }
    }

    /**
     * Inserts a 48dp target row and a 1dp divider directly above attachContainer in the base
     * layout; a tap on the row goes to onTargetSelect.
     */
    private void addTargetRow() {
        LinearLayout parent = findViewById(R.id.worksheet_base_container);
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(ScreenUtil.dpToPx(16), 0, ScreenUtil.dpToPx(16), 0);
        row.setBackgroundColor(getResources().getColor(R.color.ysf_app_color_white));

        TextView label = new TextView(this);
        label.setText("改派至");
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(getResources().getColor(R.color.ysf_app_secondary));
        label.setTextSize(15);
        row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(48)));

        targetText = new TextView(this);
        targetText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        targetText.setSingleLine(true);
        targetText.setEllipsize(TextUtils.TruncateAt.END);
        targetText.setTextColor(getResources().getColor(R.color.ysf_app_secondary));
        targetText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ysf_app_arrow_right, 0);
        targetText.setCompoundDrawablePadding(ScreenUtil.dpToPx(12));
        row.addView(targetText, new LinearLayout.LayoutParams(0, ScreenUtil.dpToPx(48), 1));

        row.setOnClickListener(this::onTargetClick);
        int index = parent.indexOfChild(attachContainer);
        parent.addView(row, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(48)));

        View line = new View(this);
        line.setBackgroundColor(getResources().getColor(R.color.ysf_divider));
        // index + 1 places the divider between the new row and the attachment container.
        parent.addView(line, index + 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1)));
    }

    private void onTargetClick(View v) {
        onTargetSelect();
    }

    @Override
    protected boolean isEditable() {
        // On top of the base rules, editing needs a loaded target list, a chosen target, no
        // reassign call out and no unknown result.
        return super.isEditable() && targetLoaded && target != null && !reassignInFlight && !resultUnknown;
    }

    @Override
    protected void onAttachAction() {
        WorkSheetPrereplyActivity.Launcher.start(this, sheet.getLongValue("id"));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSubmitContent(String content, List<AttachFieldBean> attachList) {
        // A suspended screen neither validates nor fetches anything.
        if (suspended) {
            return;
        }
        if (target == null || !targetLoaded) {
            showFailure("请选择改派目标");
            return;
        }
        if (content.isEmpty() || content.length() > 3000) {
            showFailure("请填写改派原因，最多 3000 字");
            return;
        }

        JSONArray attachment = new JSONArray();
        for (AttachFieldBean file : attachList) {
            // Any attachment without a URL stops the submit, so only fully uploaded files are
            // sent; each item keeps its keys in insertion order.
            if (file.getUrl() == null || file.getUrl().isEmpty()) {
                showFailure("请等待附件上传完成");
                return;
            }
            JSONObject item = new JSONObject(true);
            item.put("name", file.getName());
            item.put("size", file.getSize());
            item.put("url", file.getUrl());
            attachment.add(item);
        }
        // Refuses while a field save for this sheet is still pending.
        if (WorkSheetService.isPending(sheet.getLongValue("id"))) {
            showFailure("字段正在保存，请保存完成后重试");
            return;
        }
        // The captured value tags this fetch; a later fetch or a suspension makes its reply stale.
        int currentSeq = ++requestSeq;
        WorkSheetApi.getSheetDetail(sheet, (code, response) ->
                onSheetDetailLoaded(currentSeq, content, attachment, code, response));
    }

    @Override
    protected void onSubmitAction() {
        // When not editable, a toast explains only the two target cases; other blocked states
        // return silently.
        if (!isEditable()) {
            if (!targetLoaded) {
                ToastUtil.showShort("请先加载改派目标");
            } else if (target == null) {
                ToastUtil.showShort("请选择改派目标");
            }
            return;
        }
        // Trimmed before the check, so a reason of only spaces counts as empty.
        String content = editText.getText().toString().trim();
        if (content.isEmpty() || content.length() > 3000) {
            ToastUtil.showShort("请填写改派原因，最多 3000 字");
            return;
        }
        startSubmit();
    }

    private void onSheetDetailLoaded(int currentSeq, String content, JSONArray attachment, int code, ApiResponse response) {
        // Replies arriving after finish or destroy are dropped without touching views.
        if (!isAlive()) {
            return;
        }
        // Drops a reply from an earlier fetch or one that arrives while suspended.
        if (currentSeq != requestSeq || suspended) {
            return;
        }
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showFailure(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject latest = (JSONObject) response.getData();
        // Node and permission are rechecked against the latest detail with the current session
        // role; the typed input is kept for a retry.
        if (!FlowActionUtils.canPerformButtonWith(sheet, latest, action, SessionManager2.getInstance().getRole())) {
            showFailure("节点或权限已变化，请返回刷新工单；当前输入已保留");
            return;
        }
        if (FlowActionUtils.isAddSignNode(latest)) {
            showFailure("加签节点改派暂不支持");
            return;
        }
        JSONObject params;
        // buildReassignParams throwing IllegalArgumentException is reported as a target or reason
        // that is no longer valid.
        try {
            params = FlowActionUtils.buildReassignParams(
                    latest, target, reassignType, content, attachment);
        } catch (IllegalArgumentException e) {
            showFailure("改派目标或原因已失效，请重新选择");
            return;
        }
        try {
            // Set before the call so onSaveInstanceState and onBackPressed already see a request
            // as out; if starting it throws, showFailure clears the flag again.
            reassignInFlight = true;
            WorkSheetApi.reassignSheet(params, this::onReassignResult);
        } catch (RuntimeException e) {
            showFailure("改派请求发起失败，请重试");
        }
    }

    /**
     * Numbers are narrowed to long, numeric strings parsed, everything else becomes 0: 42 gives
     * 42, "42" gives 42, "u42" gives 0, null gives 0.
     */
    private long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Validates the reassign settings, then chains the staff-list request; any problem goes to
     * showError, whose text in the target row invites a tap that reloads.
     */
    private void onConfigLoaded(int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showError("配置加载失败，点击重试");
            return;
        }
        JSONObject config = (JSONObject) response.getData();
        // A sign type of 0 from getSignType is treated as an invalid configuration.
        int type = FlowActionUtils.getSignType(config.get("reassignType"));
        if (type == 0) {
            showError("改派配置无效，点击重试");
            return;
        }
        // Loading continues only when isBlankStringList accepts the reassignRange value.
        if (!FlowActionUtils.isBlankStringList(config.get("reassignRange"))) {
            showError("改派范围无效，点击重试");
            return;
        }
        // A target picked under a different type is dropped when the configured type differs.
        if (reassignType != type) {
            target = null;
        }
        reassignType = type;
        JSONArray range = FlowActionUtils.toJsonArray(config.get("reassignRange"));
        WorkSheetApi.getStaffList(reassignType, (staffCode, payload) ->
                onStaffListLoaded(range, staffCode, payload));
    }

    @SuppressWarnings("unchecked")
    private void onStaffListLoaded(JSONArray range, int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        // loading stays true from loadConfig through the configuration reply until here or
        // showError, so repeated row taps in between start nothing.
        loading = false;
        if (code != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            showError("目标加载失败，点击重试");
            return;
        }
        // collectSignNodes filters the staff data by range and type; the result becomes sorted
        // candidates.
        candidates = toCandidates(FlowActionUtils.collectSignNodes(
                (JSONArray) response.getData(), range, reassignType, true));
        if (candidates.isEmpty()) {
            target = null;
            showError("暂无可改派目标，点击重试");
            return;
        }
        // A restored or earlier target that is no longer offered is cleared, so a stale choice is
        // never submitted.
        if (target != null && !containsCandidate(target)) {
            target = null;
        }
        targetLoaded = true;
        refreshTargetText();
        updateSubmitButton();
    }

    /**
     * Matches on the string form of id and holderPlatformId together; the same id under another
     * holderPlatformId does not count.
     */
    private boolean containsCandidate(JSONObject item) {
        String id = String.valueOf(item.get("id"));
        long holderPlatformId = item.getLongValue("holderPlatformId");
        for (TargetItem candidate : candidates) {
            if (id.equals(candidate.getStrId()) && holderPlatformId == candidate.getHolderPlatformId()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Used for load failures: resets load flags and candidates so the next row tap goes through
     * loadConfig again.
     */
    private void showError(String message) {
        loading = false;
        targetLoaded = false;
        candidates.clear();
        targetText.setText(message);
        updateSubmitButton();
    }

    /**
     * Used for submit failures: clears the in-flight flag before the base reset so editing can
     * resume.
     */
    private void showFailure(String content) {
        reassignInFlight = false;
        showErrorAndReset(content);
    }

    private void onReassignResult(int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        // A missing response leaves the outcome unknown, so instead of allowing a retry the screen
        // locks through resultUnknown and asks the user to refresh the sheet.
        if (response == null) {
            reassignInFlight = false;
            resultUnknown = true;
            resetSubmitState();
            targetText.setText("上次操作结果未知，请返回刷新工单");
            updateSubmitButton();
            ToastUtil.showLong("改派结果未知，请返回刷新工单后再决定是否重试");
            return;
        }
        reassignInFlight = false;
        // A non-200 code or untruthy data is a plain failure, which keeps the input for another
        // attempt.
        if (code != 200 || !FlowActionUtils.isTruthy(response.getData())) {
            showFailure(FlowActionUtils.getErrorMessage(code));
            return;
        }
        resetSubmitState();
        ToastUtil.showShort("改派成功");
        // The caller receives flow action type 6 and the sheet id.
        setResult(RESULT_OK, new Intent()
                .putExtra("flowActionType", 6)
                .putExtra("flowWorksheetId", sheet.getLongValue("id")));
        finish();
    }

    private void loadConfig() {
        // Skips when a load is already running or after an unknown result.
        if (loading || resultUnknown) {
            return;
        }
        loading = true;
        targetLoaded = false;
        targetText.setText("加载中…");
        updateSubmitButton();
        WorkSheetApi.getReassignSetting(sheet, (code, response) -> onConfigLoaded(code, response));
    }

    private void refreshTargetText() {
        if (targetText != null) {
            targetText.setText(target == null ? "请选择" : target.getString("name"));
        }
    }

    /**
     * Ignored while submitting, while a reassign call is out or after an unknown result; before
     * the list has loaded, a tap retries loading instead of opening the picker.
     */
    private void onTargetSelect() {
        if (resultUnknown || reassignInFlight || submitting) {
            return;
        }
        if (!targetLoaded) {
            loadConfig();
            return;
        }
        // The picker answers in onActivityResult under request 701.
        WorkSheetSelectActivity.startWithToken(this, 701, candidates, 0L,
                reassignType == 1 ? 1 : 0);
    }

    /**
     * Each candidate keeps its id three ways: as a long through toLong, as a string for matching,
     * and as the raw object when it is Serializable. The upper-cased pinyin of the name is passed
     * in, and the list is sorted by TargetItem's own ordering.
     */
    private ArrayList<TargetItem> toCandidates(List<JSONObject> items) {
        ArrayList<TargetItem> list = new ArrayList<>();
        for (JSONObject item : items) {
            String name = item.getString("name");
            Object id = item.get("id");
            String strId = String.valueOf(id);
            TargetItem target = new TargetItem(false, toLong(id), name, PinyinUtils.getPinyin(name).toUpperCase());
            target.setStrId(strId);
            if (id instanceof Serializable) {
                target.setRawId((Serializable) id);
            }
            target.setHolderPlatformId(item.getLongValue("holderPlatformId"));
            list.add(target);
        }
        Collections.sort(list);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 51 copies the returned "result" text into the reason field.
        if (requestCode == 51 && resultCode == RESULT_OK && data != null) {
            editText.setText(data.getStringExtra("result"));
        } else if (requestCode == 701) {
            if (resultCode == RESULT_OK && data != null) {
                TargetItem selected = (TargetItem) data
                        .getSerializableExtra("selected");
                if (selected != null) {
                    target = new JSONObject(true);
                    // The raw id is preferred so the id goes back in its original form; otherwise
                    // the string id, and only without one the numeric id.
                    Serializable rawId = selected.getRawId();
                    if (rawId == null) {
                        rawId = selected.getStrId() == null ? selected.getId() : selected.getStrId();
                    }
                    target.put("id", rawId);
                    target.put("name", selected.getName());
                    target.put("type", reassignType);
                    target.put("holderPlatformId", selected.getHolderPlatformId());
                }
            } else if (resultCode == 10) {
                target = null;
            }
            // Runs for every 701 result, including cancels, so the row and button always match the
            // current target.
            refreshTargetText();
            updateSubmitButton();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a detail check or a reassign call is out.
        if (submitting || reassignInFlight) {
            ToastUtil.showShort("正在处理，请稍候");
            return;
        }
        // Leaves directly only when nothing is typed and no target is chosen; otherwise asks
        // before discarding.
        if (!hasContent() && target == null) {
            super.onBackPressed();
        } else {
            DialogUtils.createDefaultTwoButtonDialog(this, null, "是否确定放弃改派？", true, which -> {
                onDiscardConfirmed(which);
            });
        }
    }

    private void onDiscardConfirmed(int which) {
        // Only choice 0 discards, returning RESULT_CANCELED.
        if (which == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
