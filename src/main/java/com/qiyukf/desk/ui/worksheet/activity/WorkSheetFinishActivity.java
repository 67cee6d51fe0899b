/*
 * Drives a screen that completes a sheet with flow action code 3, collecting an optional reason
 * and file attachments and then submitting them. Each picked file is copied into the cache
 * directory on a background thread and uploaded through the messaging file service. The shared
 * attachments array and the busy, importing and uncertainSubmission flags gate every user action
 * through updateButtons. Corporate settings must load before submitting, because they decide
 * whether the reason and attachments are used. On submit, the sheet is fetched again and checked
 * for permission and required fields, and only then is the action sent.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;

import com.qiyukf.desk.ui.BaseActivity;

import com.qiyukf.rpcinterface.model.ApiResponse;

import app.worksheet.FlowActionUtils;

import app.worksheet.WorkSheetApi;

import app.worksheet.WorkSheetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util2.ToastUtil;

import app.session.SessionManager2;

public class WorkSheetFinishActivity extends BaseActivity {

    /**
     * Combined limit of 104,857,600 bytes, checked in addAttachment after a copy finishes.
     */
    private static final int MAX_TOTAL_BYTES = 100 * 1024 * 1024;
    /**
     * Per-file limit of 52,428,801 bytes or more is rejected during streaming in copyAttachment,
     * so an oversized file is not read past this point.
     */
    private static final int MAX_FILE_BYTES = 50 * 1024 * 1024;
    /**
     * Checked in onActivityResult before an import starts; only finished imports are counted.
     */
    private static final int MAX_FILES = 100;
    /**
     * Identifies the document picker result in onActivityResult.
     */
    private static final int REQUEST_FILE = 700;

    /**
     * Each entry holds name, size, path (a cache copy this activity deletes), uploading and, after
     * a successful upload, url. The whole array is written to saved state.
     */
    private final JSONArray attachments = new JSONArray();
    private JSONObject sheet;
    private EditText reasonInput;
    private Button addButton;
    private Button submitButton;
    private TextView statusText;
    private LinearLayout attachmentContainer;

    /**
     * Stays false after a failed settings load, so the submit button reloads settings instead of
     * submitting.
     */
    private boolean configurationLoaded;
    /**
     * Starts true so the inputs stay editable until settings say otherwise; when false, submit
     * sends an empty reason.
     */
    private boolean confirmation = true;
    /**
     * True while a settings load or a submission request is in flight; it blocks finish(),
     * uploads, menus and further submits.
     */
    private boolean busy;
    /**
     * True from a picker result until the copy's UI-thread callback runs.
     */
    private boolean importing;
    /**
     * Once set, submit stays disabled for the rest of this instance, because an earlier request
     * may already have been applied.
     */
    private boolean uncertainSubmission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra does not parse to an object, the screen closes before any view is built.
        sheet = JSON.parseObject(getIntent().getStringExtra("sheet"));
        if (sheet == null) {
            finish();
            return;
        }

        ScrollView scrollView = new ScrollView(this);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 3.0 this gives 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(contentLayout);
        setContentView(scrollView);
        setBackAndTitleVisibility(true, true);
        setTitle(getIntent().getStringExtra("title"));

        statusText = new TextView(this);
        statusText.setText("理由最多 3000 字；附件单个 50MB，合计 100MB，最多 100 个");
        contentLayout.addView(statusText);

        reasonInput = new EditText(this);
        reasonInput.setGravity(Gravity.TOP);
        reasonInput.setMinLines(6);
        reasonInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Caps typing at the same 3000 characters that submit checks.
        reasonInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3000)});
        reasonInput.setHint("完结备注（选填）");
        contentLayout.addView(reasonInput);

        attachmentContainer = new LinearLayout(this);
        attachmentContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(attachmentContainer);

        addButton = new Button(this);
        addButton.setText("添加附件");
        contentLayout.addView(addButton);
        addButton.setOnClickListener(this::onAddClick);

        submitButton = new Button(this);
        submitButton.setText("提交");
        contentLayout.addView(submitButton);
        submitButton.setOnClickListener(this::onSubmitClick);

        if (savedInstanceState != null) {
            reasonInput.setText(savedInstanceState.getString("reason", ""));
            attachments.addAll(JSON.parseArray(
                    savedInstanceState.getString("files", "[]")));
            configurationLoaded = savedInstanceState.getBoolean("configurationLoaded");
            confirmation = savedInstanceState.getBoolean("confirmation", true);
            // Upload callbacks do not survive recreation, so the flags are cleared; items without
            // a url then show as failed and can be retried.
            for (Object item : attachments) {
                ((JSONObject) item).put("uploading", false);
            }
            // A request still running when the state was saved may or may not have been applied
            uncertainSubmission = (savedInstanceState.getBoolean("busy") && configurationLoaded)
                    || savedInstanceState.getBoolean("uncertainSubmission");
            // Busy with settings not yet loaded can only mean the settings request, which is
            // simply repeated below.
            if (uncertainSubmission) {
                statusText.setText("上次操作结果未知，请返回刷新工单后再决定是否重试");
            }
        }
        refreshAttachments();
        if (!configurationLoaded) {
            // Auto-submit happens only on a fresh launch; after recreation the user must press
            // submit even when no confirmation is configured.
            loadConfig(savedInstanceState == null);
        }
        updateButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode != REQUEST_FILE || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        if (attachments.size() >= MAX_FILES) {
            ToastUtil.showShort("最多添加 100 个附件");
            return;
        }
        Uri uri = data.getData();
        // Disables add and submit until the copy reports back; the copy runs off the main thread
        // because it reads the whole stream.
        importing = true;
        updateButtons();
        new Thread(() -> copyAttachment(uri), "flow-file-import").start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("reason", reasonInput.getText().toString());
        outState.putString("files", attachments.toJSONString());
        outState.putBoolean("configurationLoaded", configurationLoaded);
        outState.putBoolean("confirmation", confirmation);
        outState.putBoolean("busy", busy);
        outState.putBoolean("uncertainSubmission", uncertainSubmission);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Back navigation and programmatic finishes are refused while a request is in flight;
        // onSubmitResult clears busy first for that reason.
        if (busy) {
            ToastUtil.showShort("正在处理，请稍候");
            return;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cache copies are deleted only when leaving for good; on recreation, the new instance
        // restores their paths from saved state and reuses the files.
        if (isFinishing()) {
            for (Object item : attachments) {
                new File(((JSONObject) item).getString("path")).delete();
            }
        }
        super.onDestroy();
    }

    /**
     * The flag is forwarded to onConfigLoaded to decide whether to submit immediately when no
     * confirmation is configured.
     */
    private void loadConfig(boolean autoSubmitWhenReadthrough) {
        busy = true;
        updateButtons();
        WorkSheetApi.getCorpSettings((code, response) ->
                onConfigLoaded(autoSubmitWhenReadthrough, code, response));
    }

    private void onConfigLoaded(boolean autoSubmitWhenReadthrough, int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        busy = false;
        // Failure leaves configurationLoaded false, so the next submit click retries the load.
        if (code != 200 || response == null || !(response.getData() instanceof JSONArray)) {
            statusText.setText("完结配置加载失败，点击提交重试");
            updateButtons();
            return;
        }
        // An absent setting means no confirmation. If the key appears more than once, the last
        // entry wins: "1" gives true, and any other value gives false.
        confirmation = false;
        for (Object item : (JSONArray) response.getData()) {
            if (item instanceof JSONObject
                    && "WS_FINISH_SEC_CONFIRM".equals(((JSONObject) item).getString("settingKey"))) {
                confirmation = "1".equals(((JSONObject) item).getString("currentValue"));
            }
        }
        configurationLoaded = true;
        updateButtons();
        // Without a second confirmation step the action is submitted right away
        if (!confirmation && autoSubmitWhenReadthrough) {
            submit();
        }
    }

    private void onAddClick(View view) {
        // Accepts any MIME type, limited to documents that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    private void copyAttachment(Uri uri) {
        File target = null;
        try {
            // Used when the provider returns no row for the display name.
            String name = "附件";
            try (Cursor cursor = getContentResolver().query(uri,
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            // A uniquely named temp file in the cache directory; its path becomes the item's path.
            target = File.createTempFile("flow-attachment-", ".tmp", getCacheDir());
            long total = 0;
            try (InputStream input = getContentResolver().openInputStream(uri);
                 FileOutputStream output = new FileOutputStream(target)) {
                // openInputStream can return null, which is turned into an error so the temp file
                // is removed in the catch block.
                if (input == null) {
                    throw new IOException("无法读取附件");
                }
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    total += count;
                    // The check runs before the write, so the partial file never exceeds the limit
                    // before it is deleted.
                    if (total > MAX_FILE_BYTES) {
                        throw new IOException("单个附件不能超过 50MB");
                    }
                    output.write(buffer, 0, count);
                }
            }
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("size", total);
            item.put("path", target.getAbsolutePath());
            // The lambda needs an effectively final reference, and target is reassigned.
            File imported = target;
            runOnUiThread(() -> addAttachment(imported, item));
        } catch (Exception error) {
            if (target != null) {
                target.delete();
            }
            runOnUiThread(() -> onCopyFailed(error));
        }
    }

    private void addAttachment(File imported, JSONObject item) {
        importing = false;
        // If the screen is gone, nothing would own the copy, so it is deleted here.
        if (!isAlive()) {
            imported.delete();
            return;
        }
        // Sums existing sizes with the new one; for example, 60 MB already added plus a new 45 MB
        // file gives 105 MB, so the new file is rejected.
        long total = item.getLongValue("size");
        for (Object existing : attachments) {
            total += ((JSONObject) existing).getLongValue("size");
        }
        if (total > MAX_TOTAL_BYTES) {
            imported.delete();
            statusText.setText("附件总大小不能超过 100MB");
            updateButtons();
            return;
        }
        attachments.add(item);
        refreshAttachments();
        // If busy, uploadAttachment returns at once, and the item shows as failed until the user
        // retries it.
        uploadAttachment(item);
    }

    private void onCopyFailed(Exception error) {
        importing = false;
        if (isAlive()) {
            statusText.setText(error.getMessage() == null ? "附件读取失败，请重试" : error.getMessage());
            updateButtons();
        }
    }

    private void uploadAttachment(JSONObject item) {
        // Prevents a second upload of the same item while one is running, and prevents uploads
        // during settings or submission requests.
        if (busy || item.getBooleanValue("uploading")) {
            return;
        }
        item.put("uploading", true);
        refreshAttachments();
        FileAttachment attachment = new FileAttachment();
        attachment.setPath(item.getString("path"));
        attachment.setSize(item.getLongValue("size"));
        NIMClient.getService(MsgService.class).sendFile(attachment)
                .setCallback(new RequestCallbackWrapper<FileAttachment>() {
                    @Override
                    public void onResult(int code, FileAttachment result, Throwable error) {
                        // Moves back to the UI thread before touching the item and the views.
                        runOnUiThread(() -> finishUpload(item, code, result));
                    }
                });
    }

    private void finishUpload(JSONObject item, int code, FileAttachment result) {
        // The item is updated even if the screen is gone; without a url it renders as failed and
        // can be retried.
        item.put("uploading", false);
        if (code == 200 && result != null && result.getUrl() != null && !result.getUrl().isEmpty()) {
            item.put("url", result.getUrl());
        }
        if (isAlive()) {
            refreshAttachments();
        }
    }

    private void refreshAttachments() {
        attachmentContainer.removeAllViews();
        for (Object object : attachments) {
            JSONObject item = (JSONObject) object;
            boolean uploading = item.getBooleanValue("uploading");
            // An item counts as uploaded only when it has a url.
            boolean uploaded = item.getString("url") != null;
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setText(item.getString("name") + (uploading
                    ? " — 上传中"
                    : uploaded ? " — 已上传" : " — 上传失败，点击重试"));
            // The captured uploaded value stays current because every change rebuilds these
            // buttons.
            button.setOnClickListener(v -> showAttachmentMenu(item, uploaded, v));
            attachmentContainer.addView(button);
        }
        updateButtons();
    }

    private void showAttachmentMenu(JSONObject item, boolean uploaded, View anchor) {
        // No menu opens while anything is in flight, so removing or retrying cannot overlap an
        // upload or a submission.
        if (busy || importing || item.getBooleanValue("uploading")) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Choice index 0 means retry only in the two-entry menu, which onMenuChoice relies on.
        String[] items = uploaded ? new String[]{"移除"} : new String[]{"重试上传", "移除"};
        builder.setItems(items, (dialog, choice) -> onMenuChoice(uploaded, item, dialog, choice))
                .show();
    }

    private void onMenuChoice(boolean uploaded, JSONObject item, DialogInterface dialog, int choice) {
        if (!uploaded && choice == 0) {
            uploadAttachment(item);
            return;
        }
        // Removing an item also deletes its cache copy.
        attachments.remove(item);
        new File(item.getString("path")).delete();
        refreshAttachments();
    }

    private void onSubmitClick(View view) {
        // After a failed settings load, a tap only reloads, without auto-submit; a later tap
        // submits.
        if (!configurationLoaded) {
            loadConfig(false);
        } else {
            submit();
        }
    }

    private void submit() {
        if (busy || importing || uncertainSubmission) {
            return;
        }
        // Refuses while field edits for this sheet id are still being saved.
        if (WorkSheetService.isPending(sheet.getLongValue("id"))) {
            statusText.setText("字段正在保存，请保存完成后重试");
            return;
        }
        // Without confirmation, any typed text is dropped and an empty reason is sent.
        String reason = confirmation ? reasonInput.getText().toString() : "";
        if (reason.length() > 3000) {
            statusText.setText("理由不能超过 3000 字");
            return;
        }
        String validationError = FlowActionUtils.validateAttachments(attachments);
        if (validationError != null) {
            statusText.setText(validationError);
            return;
        }
        // Only name, size and url are sent; the local path and flags stay on the device.
        JSONArray uploads = new JSONArray();
        for (Object object : attachments) {
            JSONObject item = (JSONObject) object;
            // Submission waits until every item has a url; one failed or pending item blocks the
            // whole submission.
            if (item.getBooleanValue("uploading") || item.getString("url") == null) {
                statusText.setText("请等待附件上传完成，或重试/移除失败附件");
                return;
            }
            JSONObject upload = new JSONObject();
            upload.put("name", item.get("name"));
            upload.put("size", item.get("size"));
            upload.put("url", item.get("url"));
            uploads.add(upload);
        }
        // Busy stays true across both requests and is cleared only in showError or on success.
        busy = true;
        updateButtons();
        statusText.setText("正在核对工单状态…");
        // The current sheet is fetched so the permission and field checks below run on fresh data,
        // not on the launch copy.
        WorkSheetApi.getSheetDetail(sheet, (code, response) ->
                onWorksheetChecked(reason, uploads, code, response));
    }

    private void onWorksheetChecked(String reason, JSONArray uploads,
                                    int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        if (code != 200 || response == null || !(response.getData() instanceof JSONObject)) {
            showError(FlowActionUtils.getErrorMessage(code));
            return;
        }
        JSONObject latest = (JSONObject) response.getData();
        // Compares the launch copy with the fresh detail for action 3 and the current session
        // role.
        if (!FlowActionUtils.canPerformButton(sheet, latest, 3,
                SessionManager2.getInstance().getRole())) {
            showError("节点或权限已变化，请返回刷新工单；当前输入已保留");
            return;
        }
        String missing = FlowActionUtils.validateRequiredField(latest);
        if (missing != null) {
            showError("请先返回填写：" + missing);
            return;
        }
        statusText.setText("正在提交…");
        // The fresh detail, not the launch copy, is sent with the action.
        WorkSheetApi.handleSheetAction(latest, 3, reason, uploads, null,
                (actionCode, result) -> onSubmitResult(actionCode, result));
    }

    private void onSubmitResult(int code, ApiResponse response) {
        if (!isAlive()) {
            return;
        }
        // Any non-200 code keeps the typed reason and attachments so the user can retry.
        if (code == 200) {
            // Must be cleared before finish(), which refuses to close while busy.
            busy = false;
            ToastUtil.showShort("操作成功");
            // Tells the caller which action completed and on which sheet id.
            setResult(RESULT_OK, new Intent()
                    .putExtra("flowActionType", 3)
                    .putExtra("flowWorksheetId", sheet.getLongValue("id")));
            finish();
            return;
        }
        showError(FlowActionUtils.getErrorMessage(code));
    }

    /**
     * Clears busy after a failed check or request, re-enabling the inputs while keeping what the
     * user entered.
     */
    private void showError(String message) {
        busy = false;
        statusText.setText(message);
        updateButtons();
    }

    /**
     * Callbacks arriving after the screen closes use this check to skip view updates.
     */
    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    private void updateButtons() {
        // Submit is additionally blocked while a previous submission's outcome is unknown.
        boolean enabled = !busy && !importing;
        submitButton.setEnabled(enabled && !uncertainSubmission);
        // Reason and attachments are only editable when a second confirmation is configured
        addButton.setEnabled(enabled && confirmation);
        reasonInput.setEnabled(enabled && confirmation);
    }
}
