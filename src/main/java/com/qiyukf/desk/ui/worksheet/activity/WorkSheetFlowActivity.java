/*
 * Turns the base editor into a reason form for one worksheet flow action, which startFlowActivity
 * opens as a reject screen for type 1 and an approve screen otherwise. The sheet arrives as JSON
 * in the intent. After the base class finishes its uploads, onSubmitContent checks the
 * attachments, the reason length and any pending field save, and then loads the latest sheet.
 * onSubmitResult checks on that fresh copy that the action is still allowed before it sends the
 * action, and onFlowResult returns the action type and sheet id to the caller. requestPending
 * marks a request in flight, and unknownResult carries an interrupted request across a recreate so
 * the action is not sent twice.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.rpcinterface.response.worksheet.AttachFieldBean;

import app.session.SessionManager2;
import app.ui.dialog.DialogUtils;
import app.worksheet.FlowActionUtils;
import app.worksheet.WorkSheetApi;
import app.worksheet.WorkSheetService;
import com.qiyukf.rpcinterface.model.ApiResponse;
import util2.ToastUtil;

import java.util.List;

public abstract class WorkSheetFlowActivity extends WorkSheetBaseActivity {

    protected JSONObject sheet;
    /**
     * True from the sheet-detail request until the action succeeds or fails; back, editing and
     * save state all check it.
     */
    private boolean requestPending;
    /**
     * Restored from saved state when a request was still in flight; while set, this screen never
     * allows submitting again.
     */
    private boolean unknownResult;

    protected abstract int getFlowType();

    protected abstract String getActionName();

    protected JSONObject getFlowExtra() {
        return null;
    }

    protected String getBlockedMessage() {
        return null;
    }

    @Override
    protected boolean isEditable() {
        // Editing and submitting are also blocked while a request is in flight or an earlier
        // result is unknown.
        return super.isEditable() && !requestPending && !unknownResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sheet = JSON.parseObject(getIntent().getStringExtra("sheet"));
        // A missing or unreadable sheet extra closes the screen before any field is set up.
        if (sheet == null) {
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra("title"));
        attachContainer.setVisibility(View.GONE);
        editText.setHint("请输入" + getActionName() + "原因");
        // Read before restoreState, so the updateSubmitButton call that follows already sees the
        // flag.
        unknownResult = savedInstanceState != null && savedInstanceState.getBoolean("node_action_result_unknown");
        restoreState(savedInstanceState);
        updateSubmitButton();
        if (unknownResult) {
            ToastUtil.showLong("上次操作结果未知，请返回刷新工单后再决定是否重试");
        }
    }

    @Override
    protected void onAttachAction() {
    }

    @Override
    protected void onSubmitAction() {
        if (!isEditable()) {
            return;
        }
        String blockedMessage = getBlockedMessage();
        if (blockedMessage != null) {
            ToastUtil.showShort(blockedMessage);
            return;
        }
        startSubmit();
    }

    @Override
    protected void onSubmitContent(String content, List<AttachFieldBean> attachments) {
        JSONArray apiAttachments = new JSONArray();
        for (AttachFieldBean attachment : attachments) {
            JSONObject item = new JSONObject();
            item.put("name", attachment.getName());
            item.put("size", attachment.getSize());
            item.put("url", attachment.getUrl());
            apiAttachments.add(item);
        }
        String attachmentError = FlowActionUtils.validateAttachments(apiAttachments);
        if (attachmentError != null) {
            showFlowError(attachmentError);
            return;
        }
        // The content is already trimmed by the base class, so the reason must be 1 to 3000
        // characters after trimming.
        if (content.isEmpty() || content.length() > 3000) {
            showFlowError("请填写" + getActionName() + "原因，最多 3000 字");
            return;
        }
        for (AttachFieldBean attachment : attachments) {
            if (attachment.getUrl() == null || attachment.getUrl().isEmpty()) {
                showFlowError("请等待附件上传完成");
                return;
            }
        }
        long sheetId = sheet.getLongValue("id");
        // The action waits while WorkSheetService still reports this sheet as pending.
        if (WorkSheetService.isPending(sheetId)) {
            showFlowError("字段正在保存，请保存完成后重试");
            return;
        }
        // Set before the request so that back presses and saved state treat the action as in
        // flight.
        requestPending = true;
        WorkSheetApi.getSheetDetail(sheet, (code, response) -> onSubmitResult(content, apiAttachments, code, response));
    }

    // Re-checks the latest sheet state before performing the flow action
    private void onSubmitResult(String content, JSONArray attachments, int code, ApiResponse response) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showFlowError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject latest = (JSONObject) response.getData();
        int role = SessionManager2.getInstance().getRole();
        if (!FlowActionUtils.canPerformButton(sheet, latest, getFlowType(), role)) {
            showFlowError("节点或权限已变化，请返回刷新工单；当前输入已保留");
            return;
        }
        // For flow type 1 a subclass must supply a non-null extra, since its rejectToPosition is
        // read here.
        if (getFlowType() == 1
                && getFlowExtra().getIntValue("rejectToPosition") == -1
                && latest.getLongValue("originStaff") == -1) {
            showFlowError("访客发起工单不能驳回至发起人");
            return;
        }
        WorkSheetApi.handleSheetAction(latest, getFlowType(), content, attachments, getFlowExtra(), this::onFlowResult);
    }

    private void onFlowResult(int code, ApiResponse response) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (code != 200) {
            showFlowError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        // Cleared before the reset so isEditable is true again when the button state is updated.
        requestPending = false;
        resetSubmitState();
        ToastUtil.showShort(getActionName() + "成功");
        setResult(RESULT_OK, new Intent()
                .putExtra("flowActionType", getFlowType())
                .putExtra("flowWorksheetId", sheet.getLongValue("id")));
        finish();
    }

    private void showFlowError(String message) {
        // The reset keeps the typed reason and images, so the user can retry without entering them
        // again.
        requestPending = false;
        showErrorAndReset(message);
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while uploads or the action request are still running.
        if (submitting || requestPending) {
            ToastUtil.showShort("正在处理，请稍候");
            return;
        }
        // The screen closes without a prompt only when there is no text, no image and no flow
        // extra.
        if (!hasContent() && getFlowExtra() == null) {
            super.onBackPressed();
            return;
        }
        DialogUtils.createDefaultTwoButtonDialog(this, null, "是否确定放弃" + getActionName() + "？", true,
                this::onDiscardChoice);
    }

    private void onDiscardChoice(int which) {
        // Choice 0 closes the screen with RESULT_CANCELED; any other choice keeps it open.
        if (which == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        // A request still in flight is saved as an unknown result, so the recreated screen blocks
        // resubmitting and shows a warning.
        outState.putBoolean("node_action_result_unknown", unknownResult || requestPending);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean allowDismissWhileBusy() {
        // Returning false makes the progress dialog non-cancelable and disables the inputs and
        // grid taps during a submit.
        return false;
    }

    public static void startFlowActivity(Fragment fragment, int requestCode, JSONObject sheet, int flowType, String title) {
        Class<?> activityClass = flowType == 1 ? WorkSheetRejectActivity.class : WorkSheetApproveActivity.class;
        Intent intent = new Intent(fragment.getContext(), activityClass);
        // The sheet is passed as a JSON string, which onCreate parses back.
        intent.putExtra("sheet", sheet.toJSONString());
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, requestCode);
    }

}
