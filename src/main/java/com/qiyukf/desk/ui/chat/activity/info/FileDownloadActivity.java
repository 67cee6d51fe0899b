/*
 * Shows one file attachment from a chat message and lets the user download it, follow its
 * progress, cancel it, or open it once it is on disk. The message arrives as a serializable intent
 * extra and is replaced whenever a download callback reports a newer copy of the same message. The
 * screen registers itself as the download manager's callback in onCreate and clears it in
 * onDestroy. Every UI update reads the message's attach status and the manager's downloaded check,
 * so the button label, progress row and status text follow whichever message object is current.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.utils.file.AttachDownloadManager;
import com.qiyukf.desk.utils.file.FileTypeIcons;
import com.qiyukf.desk.utils.file.FileUriHelper;
import com.qiyukf.desk.widget.textview.FileNameTextView;

import java.io.File;

import app.annotation.FieldTag;
import app.ui.dialog.DialogUtils;
import fileutil.FileSizeFormat;
import util2.NetworkUtils;
import util2.ToastUtil;

/**
 * 描述: 文件下载界面
 */

public class FileDownloadActivity extends BaseActivity implements View.OnClickListener, AttachDownloadManager.DownloadCallback {
    /**
     * Intent key shared by start() and onCreate for passing the serialized message.
     */
    private static final String EXTRA_MESSAGE = "extra_message";
    @FieldTag(R.id.file_download_action_button)
    private Button actionButton;
    @FieldTag(R.id.file_download_cancel_button)
    private ImageView cancelButton;
    @FieldTag(R.id.file_download_progress_layout)
    private LinearLayout progressLayout;
    @FieldTag(R.id.file_download_status_text)
    private TextView statusText;
    @FieldTag(R.id.file_download_progress_bar)
    private ProgressBar progressBar;
    @FieldTag(R.id.file_download_file_icon)
    private ImageView fileIcon;
    @FieldTag(R.id.file_download_file_name)
    private FileNameTextView fileName;
    @FieldTag(R.id.file_download_progress_text)
    private TextView progressText;

    /**
     * Current copy of the message; onDownloadFailed and onDownloadSuccess swap in the callback's
     * copy so later status checks see the updated state.
     */
    private IMMessage message;

    /**
     * 设置下载状态
     *
     * @param downloaded 下载完成
     */
    private void setDownloadState(boolean downloaded) {
        // Hides the progress row and brings back the action button; updateProgress(null) always
        // takes its size-only branch, so the text falls back to the file's total size.
        setProgressVisible(false);
        updateProgress(null);
        actionButton.setText(!downloaded ? R.string.file_download_download : R.string.file_download_open);
        statusText.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击下载
     */
    private void onActionClick() {
        // A download already running for this message is not restarted; the button is disabled
        // instead, so repeated taps do nothing further.
        if (AttachDownloadManager.isDownloading(message)) {
            ToastUtil.showToast(R.string.file_download_in_progress);
            actionButton.setEnabled(false);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(R.string.file_download_no_network);
            return;
        }
        // On mobile or metered networks the download waits for the confirmation dialog, whose
        // result goes to onPermissionResult; otherwise it starts at once.
        if (NetworkUtils.isMobileNetwork(this) || NetworkUtils.isMeteredNetwork(this)) {
            DialogUtils.createTwoButtonDialog(this, getString(R.string.file_download_mobile_network_title), getString(R.string.file_download_mobile_network_message), getString(R.string.file_download_continue),
                    getString(R.string.file_download_cancel), true, FileDownloadActivity.this::onPermissionResult);
        } else {
            beginDownload();
        }
    }

    /**
     * 开始下载
     */
    private void beginDownload() {
        // Progress is shown before the manager is asked to start, so the row is already visible
        // when the first onProgress arrives.
        setProgressVisible(true);
        AttachDownloadManager.getInstance().startDownload(message);
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        int resId = FileTypeIcons.getIconRes(attachment.getDisplayName());
        fileIcon.setImageResource(resId);
        fileName.setText(attachment.getDisplayName());
        statusText.setVisibility(AttachDownloadManager.isFileDownloaded(message) ? View.VISIBLE : View.GONE);
        // A transfer that is still running when the screen opens resumes its progress display from
        // the manager's last known progress instead of showing the action button.
        if (message.getAttachStatus() == AttachStatusEnum.transferring) {
            setProgressVisible(true);
            AttachmentProgress progress = AttachDownloadManager.getInstance().getProgress(message);
            onProgress(progress);
            updateProgress(progress);
        } else {
            actionButton.setText(AttachDownloadManager.isFileDownloaded(message) ? R.string.file_download_open : R.string.file_download_download);
            updateProgress(null);
        }
    }

    /**
     * 网络提醒对话框的结果，0 为继续下载
     */
    private void onPermissionResult(int r) {
        if (r == 0) {
            beginDownload();
        }
    }

    /**
     * 打开文件
     */
    private void openFile(String path, String name) {
        File file = new File(path);
        String type = FileSizeFormat.getMimeType(name);
        try {
            // A content URI from FileUriHelper is passed together with the read-grant flag, so the
            // viewer app can read the file; any exception, such as no app handling the MIME type,
            // becomes a toast.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(FileUriHelper.getUriForFile(this, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.file_download_no_app);
        }
    }

    /**
     * 注册下载监听
     */
    private void registerObserver(boolean open) {
        // Passing null on destroy clears this screen from the manager, so callbacks stop reaching
        // a finished activity.
        AttachDownloadManager.getInstance().setCallback(open ? this : null);
    }

    /**
     * 设置进度的显示
     */
    private void setProgressVisible(boolean open) {
        actionButton.setVisibility(open ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setClass(context, FileDownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示进度
     */
    private void updateProgress(AttachmentProgress progress) {
        // Live numbers are shown only while the message is still transferring and a progress
        // object is given, and the bar's max and position use the same byte counts as the text.
        // Otherwise the text shows the attachment size alone; if that size is zero or less, the
        // text keeps whatever it showed before.
        if (message.getAttachStatus() == AttachStatusEnum.transferring && progress != null) {
            String transferred = FileSizeFormat.formatSize(progress.getTransferred());
            String total = FileSizeFormat.formatSize(progress.getTotal());
            progressText.setText(getString(R.string.file_download_progress, transferred, total));
            progressBar.setMax((int) progress.getTotal());
            progressBar.setProgress((int) progress.getTransferred());
        } else {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            if (attachment.getSize() > 0) {
                String transferred = FileSizeFormat.formatSize(attachment.getSize());
                progressText.setText(getString(R.string.file_download_size, transferred));
            }
        }
    }

    private void initListeners() {
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onDownloadFailed(IMMessage msg) {
        // Callbacks are matched with isTheSame, so a failure for another message leaves this
        // screen alone.
        if (message.isTheSame(msg)) {
            message = msg;
            ToastUtil.showToast(R.string.file_download_failed);
            setDownloadState(false);
        }
    }

    @Override
    public void onDownloadSuccess(IMMessage msg) {
        if (message.isTheSame(msg)) {
            message = msg;
            setDownloadState(true);
        }
    }

    @Override
    public void onProgress(AttachmentProgress progress) {
        if (progress == null) {
            return;
        }
        // Progress is matched by UUID, so updates for other messages' downloads are ignored.
        if (TextUtils.equals(message.getUuid(), progress.getUuid())) {
            updateProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_download_action_button:
                // The same button either opens the file or starts a download, depending on whether
                // the manager reports the file as already downloaded.
                if (AttachDownloadManager.isFileDownloaded(message)) {  // 已下载，打开文件
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    openFile(attachment.getPath(), attachment.getDisplayName());
                } else {  // 未下载，开始下载
                    onActionClick();
                }
                break;
            case R.id.file_download_cancel_button:
                // Cancelling resets the screen to the not-downloaded state right away instead of
                // waiting for a callback.
                AttachDownloadManager.getInstance().cancelDownload(message);
                setDownloadState(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // A missing message, a missing attachment or a non-file attachment closes the screen,
        // because every later cast to FileAttachment depends on this check.
        if (message == null || message.getAttachment() == null || !(message.getAttachment() instanceof FileAttachment)) {
            ToastUtil.showToast(R.string.file_download_no_file);
            finish();
            return;
        }
        refreshView();
        initListeners();
        // The callback is registered last, after the views are filled and the listeners are set.
        registerObserver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObserver(false);
    }
}
