/*
 * Lets the user pick a platform, a holder (seeded from the sheet's group) and a target person for
 * a work sheet, then either transmits the sheet or, when reopen text was passed in, reopens it
 * with those choices. Each row opens WorkSheetSelectActivity with its own request code.
 * onActivityResult stores the picked TargetItem, clears the choices that depend on it and calls
 * refreshViews, which redraws all three rows and decides whether submit is enabled. submit sends
 * the ids through WorkSheetService, and onSubmitResult either finishes with RESULT_OK or clears
 * choices and reloads the shared TargetFetcher.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import app.annotation.FieldTag;
import app.http.HttpCallback;
import app.transmit.TargetFetcher;
import app.transmit.TargetItem;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import app.worksheet.WorkSheetService;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.error.ErrorHandler;

import util2.ToastUtil;

/**
 * 转交/指派页面，和重新打开复用部分界面和逻辑
 */
public class WorkSheetTransmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which of the three selection rows a returned choice
     * belongs to.
     */
    private static final int REQUEST_CODE_SELECT_HOLDER = 22;
    private static final int REQUEST_CODE_SELECT_TARGET = 23;
    private static final int REQUEST_CODE_SELECT_PLATFORM = 51;
    // 选择页返回此结果码时清空对应选项
    private static final int RESULT_FILTER = 10;

    @FieldTag(R.id.holderRow)
    private ViewGroup holderRow;

    @FieldTag(R.id.platformRow)
    private ViewGroup platformRow;

    @FieldTag(R.id.targetRow)
    private ViewGroup targetRow;

    @FieldTag(R.id.submit_button)
    private Button submitButton;

    /**
     * Sheet read from the intent in onCreate; its group, holder and platform ids are the baseline
     * refreshViews compares against.
     */
    private WorkSheetItem worksheet;

    /**
     * Current choices; null means nothing chosen and is read as id 0. holder is seeded from the
     * sheet's group and target from the sheet's holder person.
     */
    private TargetItem holder;
    private TargetItem platform;
    private TargetItem target;

    /**
     * Shared cache reloaded after choices change: fetchGroups is given the current holder id (0
     * once the holder is cleared), and refresh runs on error 8805.
     */
    private TargetFetcher selectionCache = new TargetFetcher();

    private LoadingDialog progressDialog;

    private TextView platformText;
    private TextView holderText;
    private TextView targetText;

    /**
     * True when the chosen platform is not the -1 entry; onClick then passes mode 11 or 10 to the
     * selector instead of 1 or 0.
     */
    private boolean platformIdSet = false ;


    /**
     * A non-empty value switches the screen into reopen mode: no preselection in onCreate, submit
     * calls reopenSheet, and the change check in refreshViews is skipped.
     */
    private String reopenText;


    private void showExitConfirm() {
        DialogUtils.createDefaultTwoButtonDialog(this, null, getString(R.string.exit_transmit_tip),
                true, which -> onExitConfirmed(which));
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void submit() {
        // The platform is not sent; only holder and target ids go out, each 0 when unset, and
        // nothing is sent if both are 0.
        long holderId = holder == null ? 0 : holder.getId();
        long targetId = target == null ? 0 : target.getId();
        if (holderId == 0 && targetId == 0) {
            return;
        }
        showProgress();
        // holderId is captured so the error paths reload groups for the holder that was actually
        // submitted, even if the field changes before the reply arrives.
        HttpCallback<ApiResponse> callback = (code, data) -> onSubmitResult(holderId, code, data);
        if (hasReopenText()) {
            WorkSheetService.reopenSheet(worksheet.getId(), reopenText, holderId, targetId, callback);
        } else {
            // The process instance id is passed only when the sheet's autoFlowType equals 2,
            // otherwise null.
            WorkSheetService.transmitSheet(worksheet.getId(), holderId, targetId,
                    worksheet.getAutoFlowType() == 2 ? worksheet.getProcessInstanceExeId() : null, callback);
        }
    }

    private void initViews() {
        // Each row reuses one layout, so the same target_name_tv and target_label_tv ids are
        // looked up inside each row view.
        platformText = platformRow.findViewById(R.id.target_name_tv);
        platformRow.setOnClickListener(this);
        TextView holderLabel = platformRow.findViewById(R.id.target_label_tv);
        holderLabel.setText(R.string.platform_title);

        holderText = holderRow.findViewById(R.id.target_name_tv);
        holderRow.setOnClickListener(this);
        TextView hold = holderRow.findViewById(R.id.target_label_tv);
        hold.setText(R.string.transmit);

        targetText = targetRow.findViewById(R.id.target_name_tv);
        targetRow.setOnClickListener(this);
        TextView targetLabel = targetRow.findViewById(R.id.target_label_tv);
        targetLabel.setText(R.string.recipient);

        submitButton.setOnClickListener(this);
        // Draws the choices seeded in onCreate and sets the starting enabled state of submit.
        refreshViews();
    }

    private boolean hasReopenText() {
        return !TextUtils.isEmpty(reopenText);
    }

    private void onExitConfirmed(int index) {
        // Only button index 0 closes the screen with RESULT_CANCELED; any other index leaves the
        // user on the page.
        if (index == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 提交结果回调，部分错误码下清空已选项并刷新 selectionCache
     */
    private void onSubmitResult(long holderId, int code, ApiResponse response) {
        dismissProgress();
        if (code == 200) {
            ToastUtil.showShortRes(R.string.operation_successful);
            setResult(RESULT_OK);
            finish();
        } else if (code == 8805) {
            ToastUtil.showShortRes(R.string.holder_not_in_target);
            selectionCache.refresh();
            target = null;
            holder = null;
            refreshViews();
        } else if (code == 8806) {
            ToastUtil.showShortRes(R.string.target_assignee_is_null);
            selectionCache.fetchGroups(null, holderId);
            target = null;
            refreshViews();
        } else if (code == 19254) {
            ToastUtil.showShortRes(R.string.target_holder_is_null);
            selectionCache.fetchGroups(null, holderId);
            target = null;
            refreshViews();
        } else {
            // Any other code goes to ErrorHandler and the screen stays open with its choices
            // intact.
            ErrorHandler.handle(code);
        }
    }

    private void showProgress() {
        // The dialog is built once and reused; it is not cancelable, so it stays up until the
        // callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(getString(R.string.submitting));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public static void startForActivity(Activity context, int requestCode, WorkSheetItem worksheet, String reopenText) {
        Intent intent = new Intent(context, WorkSheetTransmitActivity.class);
        // Extra keys must match those read in onCreate; a missing worksheet makes onCreate finish
        // at once.
        intent.putExtra("work_sheet_item", worksheet);
        intent.putExtra("extra_reopen_text", reopenText);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startForFragment(Fragment fragment, int requestCode, WorkSheetItem worksheet, String reopenText) {
        Intent intent = new Intent(fragment.getActivity(), WorkSheetTransmitActivity.class);
        intent.putExtra("work_sheet_item", worksheet);
        intent.putExtra("extra_reopen_text", reopenText);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void refreshViews() {
        // 平台
        if (platform == null) {
            // Unset rows show the select prompt in the highlight color; set rows show the name in
            // the normal text color.
            platformText.setText(R.string.work_sheet_select_tip);
            platformText.setTextColor(getResources().getColor(R.color.bgRemarkHighlight));
        } else {
            platformText.setText(platform.getName());
            platformText.setTextColor(getResources().getColor(R.color.text666));
        }

        if (holder == null) {
            holderText.setText(R.string.work_sheet_select_tip);
            holderText.setTextColor(getResources().getColor(R.color.bgRemarkHighlight));
        } else {
            holderText.setText(holder.getName());
            holderText.setTextColor(getResources().getColor(R.color.text666));
        }

        if (target == null) {
            targetText.setText(R.string.work_sheet_select_tip);
            targetText.setTextColor(getResources().getColor(R.color.bgRemarkHighlight));
        } else {
            targetText.setText(target.getName());
            targetText.setTextColor(getResources().getColor(R.color.text666));
        }
        long platformId = platform == null ? 0 : platform.getId();
        long holderId = holder == null ? 0 : holder.getId();
        long targetId = target == null ? 0 : target.getId();
        // The initial -1 platform counts as chosen here, since only id 0 is treated as unset.
        boolean empty = platformId == 0 && holderId == 0 && targetId == 0;
        // The platform is compared with the sheet's value, mapping 0 to -1 to match the item
        // onCreate builds. Example: groupId 5, holderId 7, platform 0 gives choices 5, 7, -1, so
        // changed is false and submit stays off until one differs. Picking the -1 entry in the
        // selector stores id 0, which then counts as changed.
        boolean changed =  holderId != worksheet.getGroupId() ||
                targetId != worksheet.getHolderId() || platformId != (worksheet.getHolderPlatformId() == 0 ? -1 : worksheet.getHolderPlatformId());
        // Reopen mode enables submit on any choice; transmit mode also needs a change from the
        // sheet's current assignment.
        if (hasReopenText()) {
            submitButton.setEnabled(!empty);
        } else {
            platformRow.setVisibility(View.VISIBLE);
            submitButton.setEnabled(!empty && changed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // This local shadows the field, so the field is written through this.target below.
            TargetItem target = (TargetItem) data.getSerializableExtra("selected");
            if (requestCode == REQUEST_CODE_SELECT_HOLDER) {
                holder = target;
                // A new holder invalidates the target, because the target selector is opened with
                // the holder's id.
                this.target = null;
                // 选择负责人后，需要刷新协助人
                selectionCache.fetchGroups(null, target.getId());
                refreshViews();
            } else if (requestCode == REQUEST_CODE_SELECT_TARGET) {
                this.target = target;
                refreshViews();
            } else if (requestCode == REQUEST_CODE_SELECT_PLATFORM) {
                // The returned item is changed in place: -1 becomes id 0, any other item takes its
                // numeric id parsed from getStrId.
                this.platform = target;
                if (platform.getId() == -1){
                    // -1 表示工单系统本身，不指定平台
                    platformIdSet = false;
                    platform.setId(0);
                }else {
                    platformIdSet = true;
                    platform.setId(Long.parseLong(platform.getStrId()));
                }
                // A new platform drops both holder and target.
                this.target = null;
                this.holder = null;
                refreshViews();
            }
        } else if (resultCode == RESULT_FILTER) {
            if (requestCode == REQUEST_CODE_SELECT_HOLDER) {
                holder = null;
                selectionCache.fetchGroups(null, 0);
                refreshViews();
            } else if (requestCode == REQUEST_CODE_SELECT_TARGET) {
                this.target = null;
                refreshViews();
            } else if (requestCode == REQUEST_CODE_SELECT_PLATFORM) {
                this.platform = null;
                platformIdSet = false;
                this.target = null;
                this.holder = null;
                refreshViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An enabled submit button stands in for pending choices, so back asks for confirmation
        // only then.
        if (submitButton.isEnabled()) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == holderRow) {
            // The holder selector gets the platform id (0 if none) and mode 11 or 1 by
            // platformIdSet; the target selector below gets the holder id and mode 10 or 0.
            long id = 0;
            if (platform != null){
                id = platform.getId();
            }
            if (platformIdSet){
                WorkSheetSelectActivity.start(this, REQUEST_CODE_SELECT_HOLDER, null, id, 11);
            }else {
                WorkSheetSelectActivity.start(this, REQUEST_CODE_SELECT_HOLDER, null, id, 1);
            }
        } else if (view == targetRow) {
            long id = 0;
            if (holder != null){
                id = holder.getId();
            }

            if (platformIdSet){
                WorkSheetSelectActivity.start(this, REQUEST_CODE_SELECT_TARGET, null, id, 10);
            }else {
                WorkSheetSelectActivity.start(this, REQUEST_CODE_SELECT_TARGET, null, id, 0);
            }

        } else if (view == submitButton) {
            submit();
        }else if (view == platformRow){
            // The platform selector always opens with id 0 and mode -1.
            WorkSheetSelectActivity.start(this, REQUEST_CODE_SELECT_PLATFORM, null, 0, -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sheet_transmit_activity);
        setBackAndTitleVisibility(true, true);
        setTitle(R.string.work_sheet_transmit);
        worksheet = (WorkSheetItem) getIntent().getSerializableExtra("work_sheet_item");
        reopenText = getIntent().getStringExtra("extra_reopen_text");
        // Without a sheet there is nothing to compare or submit, so the screen closes before any
        // view setup.
        if (worksheet == null) {
            finish();
            return;
        }
        // Transmit mode preselects the sheet's current platform, group and holder; a platform id
        // of 0 becomes the -1 entry, which refreshViews treats as unchanged.
        if (!hasReopenText()) {
            if (worksheet.getHolderPlatformId() != 0){
                platformIdSet = true;
                platform = new TargetItem(false,worksheet.getHolderPlatformId(),worksheet.getHolderPlatform(),"");
            }else {
                platform = new TargetItem(false, (long) -1, "工单系统","");
            }


            if (worksheet.getGroupId() != 0) {
                holder = new TargetItem(false,worksheet.getGroupId(),worksheet.getTargetGroup(),"");
            }
            if (worksheet.getHolderId() != 0) {
                target = new TargetItem(false, worksheet.getHolderId(), worksheet.getTargetPerson(),"");
            }
        }
        initViews();

    }
}
