/*
 * Collects a text comment and up to six image attachments and sends them as a reply to one work
 * sheet. Chosen file paths live in attachmentPaths and fill the grid. Each file is uploaded
 * through MsgService: successes are stored in pendingAttachments and failures go to failedFiles.
 * Pressing submit sets submitting, retries failed files, shows a cancelable progress dialog and
 * calls submitIfReady, which sends the reply through WorkSheetApi once the upload counts match.
 * Images removed in the preview screen are dropped from all three collections, so a late upload
 * for them is ignored.
 */
package com.qiyukf.desk.ui.worksheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import util2.ScreenUtil;
import com.qiyukf.common.util.string.StringUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.api.WorkSheetApi;
import com.qiyukf.desk.api.model.WorkSheetAttachment;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.activity.pick.PickImageActivity;
import com.qiyukf.desk.ui.chat.helper.ChatMediaHelper;
import com.qiyukf.desk.util.annotation.ViewInject;
import com.qiyukf.desk.util.storage.FileStorage;
import com.qiyukf.desk.util.storage.StorageType;
import com.qiyukf.desk.widget.dialog.ConfirmDialog;
import com.qiyukf.desk.widget.dialog.LoadingDialog;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSheetReplyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.et_work_sheet_reply_comment)
    EditText commentInput;

    @ViewInject(id = R.id.gv_work_sheet_reply_attaches)
    private GridView attachGrid;
    /**
     * Created in onCreate as a title-bar button rather than injected; it is enabled only while the
     * trimmed comment is non-empty.
     */
    private TextView submitButton;

    BaseAdapter attachAdapter;

    private LoadingDialog progressDialog;
    private long workSheetId;
    /**
     * Upload results keyed by file path; submitIfReady compares its size with attachmentPaths to
     * tell when all uploads are done.
     */
    private Map<String, WorkSheetAttachment> pendingAttachments = new HashMap<>();

    /**
     * Local paths in the order they were chosen; they fill the grid and set the order of
     * attachments in the reply.
     */
    ArrayList<String> attachmentPaths = new ArrayList<>();
    /**
     * Files whose upload failed; each submit retries them once and then clears the list.
     */
    private List<File> failedFiles = new ArrayList<>();
    /**
     * Reset here when an upload fails during submit. While true, any later successful upload can
     * trigger the send.
     */
    boolean submitting = false;

    /**
     * The result comes back to the fragment with request code 1; a missing id reads as 0.
     */
    public static void startForResult(Fragment fragment, long workSheetId) {
        Intent intent = new Intent(fragment.getContext(), WorkSheetReplyActivity.class);
        intent.putExtra("work_sheet_id", workSheetId);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sheet_reply);
        setTitleBarOptions(true, true);
        workSheetId = getIntent().getLongExtra("work_sheet_id", 0);

        submitButton = addTitleBarTextButton(R.string.ysf_ok);
        submitButton.setOnClickListener(this);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        commentInput.setOnTouchListener(new ReplyCommentTouchListener(this));
        // Runs once so the button starts disabled while the comment is empty.
        updateSubmitButton();

        attachAdapter = new BaseAdapter() {

            // Up to 6 cells; while fewer than 6 attachments are chosen the last cell is the "add" button
            @Override
            public int getCount() {
                // For example, 3 paths give 4 cells with the fourth as the add cell, while 6 paths
                // give 6 cells and no add cell.
                return attachmentPaths.size() < 6 ? attachmentPaths.size() + 1 : 6;
            }

            @Override
            public Object getItem(int i) {
                // The add cell has no item behind it, so it returns null.
                return i < attachmentPaths.size() ? attachmentPaths.get(i) : null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ImageView imageView = (ImageView) view;
                if (imageView == null) {
                    imageView = new ImageView(WorkSheetReplyActivity.this);
                    // Square cells a quarter of the screen wide less 15 dp; for example, a 1080 px
                    // screen at 3x density gives 270 − 45 = 225 px.
                    int length = ScreenUtil.getScreenWidth() / 4 - ScreenUtil.dpToPx(15);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(length, length));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (i < attachmentPaths.size()) {
                    ImageLoader.load("file://" + attachmentPaths.get(i), imageView);
                } else {
                    // A recycled cell may last have shown an attachment, so it is reset before the
                    // add icon is set.
                    ImageLoader.reset(imageView);
                    imageView.setImageResource(R.drawable.dash_board_add);
                }
                return imageView;
            }

        };
        attachGrid.setAdapter(attachAdapter);
        attachGrid.setFocusable(false);
        attachGrid.setHorizontalSpacing(ScreenUtil.dpToPx(8));
        attachGrid.setVerticalSpacing(ScreenUtil.dpToPx(8));
        attachGrid.setOnItemClickListener(new ReplyAttachClickListener(this));
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            // Set before the retries so that a retried upload that fails again can end the submit
            // and report the error.
            submitting = true;
            for (File attach : failedFiles) {
                uploadAttachment(attach);
            }
            failedFiles.clear();

            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.ysf_committing));
                progressDialog.setOnCancelListener(new ReplyCancelListener(this));
            }
            progressDialog.show();
            // With no attachments, both counts are 0, so this sends the reply at once.
            submitIfReady();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results go to the base class unchanged.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4:
                // Picker results are handed to ChatMediaHelper together with pickerCallback.
                ChatMediaHelper.handleResult(this, null, data, 6, pickerCallback);
                break;
            case 6:
                // A preview result either sends the picked image through pickerCallback or, when a
                // retake is asked for, reopens the picker with a new randomly named temporary .jpg
                // path.
                if (data.getBooleanExtra("RESULT_SEND", false)) {
                    ChatMediaHelper.handlePreviewSend(data, pickerCallback);
                    break;
                }
                if (data.getBooleanExtra("RESULT_RETAKE", false)) {
                    String path = FileStorage.getWritePath(StringUtil.randomName() + ".jpg", StorageType.TYPE_TEMP);
                    if (requestCode == 6) {
                        PickImageActivity.start(this, 4, 2, path, 1);
                    }
                }
                break;
            // Returned by WorkSheetImagePreviewActivity.startPreviewForResult, carrying the paths
            // removed there.
            case 101:
                removeSelectedAttachments(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An enabled button means a non-blank comment, so leaving asks for confirmation first.
        if (submitButton.isEnabled()) {
            ConfirmDialog.show(this, null,
                    getString(R.string.work_sheet_reply_cancel_confirm), true, new ReplyExitConfirmListener(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uploads one local file as a FileAttachment and records the result for the reply. A success
     * is kept only if the path is still chosen, so a file removed during its upload is ignored.
     * The method then calls submitIfReady, which sends only after submit was pressed. A failure is
     * queued in failedFiles; if a submit is running, it ends that submit once by resetting
     * submitting, reporting the code and dismissing the dialog.
     */
    final void uploadAttachment(final File file) {
        FileAttachment attachment = new FileAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        NIMClient.getService(MsgService.class).sendFile(attachment).setCallback(new RequestCallbackWrapper<FileAttachment>() {
            @Override
            public void onResult(int code, FileAttachment result, Throwable exception) {
                FileAttachment attachment = result;
                if (code == 200) {
                    if (attachmentPaths.contains(file.getPath())) {
                        WorkSheetAttachment workSheetAttachment = new WorkSheetAttachment();
                        workSheetAttachment.fileName = attachment.getFileName();
                        workSheetAttachment.size = attachment.getSize();
                        workSheetAttachment.url = attachment.getUrl();
                        pendingAttachments.put(file.getAbsolutePath(), workSheetAttachment);
                        submitIfReady();
                    }
                } else {
                    failedFiles.add(file);
                    if (submitting) {
                        submitting = false;
                        com.qiyukf.desk.ui.worksheet.helper.WorkSheetErrorHandler.handle(code);
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    // Sends the reply once every chosen attachment has been uploaded; missing ones are uploaded again
    private void submitIfReady() {
        if (submitting && pendingAttachments.size() == attachmentPaths.size()) {
            List<WorkSheetAttachment> attachments = new ArrayList<WorkSheetAttachment>();
            for (String path : attachmentPaths) {
                WorkSheetAttachment attachment = pendingAttachments.get(path);
                if (attachment == null) {
                    uploadAttachment(new File(path));
                } else {
                    attachments.add(attachment);
                }
            }
            // Sends when the list built from the chosen paths is at least as long as the stored
            // results; for example, 3 paths with 3 stored results give 3 attachments and the reply
            // goes out.
            if (attachments.size() >= pendingAttachments.size()) {
                String comment = commentInput.getText().toString().trim();
                // The reply carries the trimmed comment and the attachments in path order;
                // ReplyCallback handles the response.
                WorkSheetApi.reply(workSheetId, comment, attachments, new ReplyCallback(this));
            }
        }
    }

    final void updateSubmitButton() {
        // A comment of only whitespace counts as empty.
        if (commentInput.getText().toString().trim().length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Each removed path is dropped from the chosen list, the retry queue and the stored results,
     * and then the grid and the button are refreshed.
     */
    private void removeSelectedAttachments(Intent data) {
        for (String attach : data.getStringArrayListExtra("result")) {
            attachmentPaths.remove(attach);
            // File.equals compares pathnames, so a new File for the same path matches the queued
            // one.
            failedFiles.remove(new File(attach));
            pendingAttachments.remove(attach);
        }
        attachAdapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    /**
     * Receives the images picked or confirmed through ChatMediaHelper.
     */
    private ChatMediaHelper.PickerCallback pickerCallback = new ReplyImagePickerCallback(this);
}
