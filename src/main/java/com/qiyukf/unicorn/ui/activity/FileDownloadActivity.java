/*
 * Shows one file attachment carried by an IMMessage, downloads it through AttachmentManager, shows
 * progress, and opens the finished file in another app. start() passes the message as a
 * Serializable extra, and onCreate rejects anything that is not a FileAttachment. After setup, the
 * activity registers itself as the AttachmentManager observer, and onDestroy undoes that. A click
 * on the progress button opens the file if it is already downloaded, or else runs expiry and
 * network checks before it calls download. The manager callbacks are filtered to this message, and
 * they drive updateProgress, afterDownload and setDownStatus, which switch the screen between the
 * idle state and the downloading state.
 */
package com.qiyukf.unicorn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.utils.sys.NetworkUtil;
import com.qiyukf.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.uikit.common.activity.BaseFragmentActivity;
import com.qiyukf.uikit.provider.UnicornProvider;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.ToastHelper;
import com.qiyukf.unicorn.util.file.AttachmentManager;
import com.qiyukf.unicorn.util.file.FileExtensionUtil;
import com.qiyukf.unicorn.util.file.FileIconResolver;
import com.qiyukf.unicorn.widget.FileNameTextView;
import com.qiyukf.unicorn.widget.ProgressButton;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadActivity extends BaseFragmentActivity implements View.OnClickListener, AttachmentManager.AttachmentObserver {

    private final Logger mLogger = LoggerFactory.getLogger(FileDownloadActivity.class);

    /**
     * The message being shown; onSuccess and onFail replace it with the copy they receive, so
     * later status and path checks read the updated message.
     */
    private IMMessage message;

    private ImageView ivFileIcon;
    private FileNameTextView tvFileName;
    private TextView tvFileSize;
    private ImageView ivStopDownload;
    private TextView tvTips;
    private ProgressButton ysfProgressBtn;

    /**
     * The extra key here must match the key onCreate reads, or the screen finishes at once as
     * invalid.
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra("extra_message", message);
        intent.setClass(context, FileDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_file_download);

        message = (IMMessage) getIntent().getSerializableExtra("extra_message");
        // Only a file attachment can be shown, so the screen closes before any view lookup; the
        // return keeps the rest of setup from touching a null or wrong-typed attachment.
        if (message == null || message.getAttachment() == null ||
                !(message.getAttachment() instanceof FileAttachment)) {
            ToastHelper.showToast(R.string.ysf_file_invalid);
            finish();
            return;
        }

        findView();
        initView();
        setListener();
        // Registration comes after the views are bound, because the callbacks write straight into
        // them.
        registerObservers(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes null to setObserver, which undoes the registration made in onCreate.
        registerObservers(false);
    }

    private void findView() {
        ivFileIcon = findViewById(R.id.ysf_iv_file_icon);
        tvFileName = findViewById(R.id.tv_file_name);
        tvFileSize = findViewById(R.id.tv_file_size);
        ivStopDownload = findViewById(R.id.iv_stop_download);
        tvTips = findViewById(R.id.tv_tips);
        ysfProgressBtn = findViewById(R.id.ysf_progress_btn);
    }

    private void initView() {
        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();

        int id = FileIconResolver.getIconResId(fileAttachment.getDisplayName(), true);
        ivFileIcon.setImageResource(id);
        tvFileName.setText(fileAttachment.getDisplayName());

        // The hint appears only when the file is already downloaded.
        tvTips.setVisibility(AttachmentManager.isDownloaded(message) ? View.VISIBLE : View.GONE);

        AttachStatusEnum status = message.getAttachStatus();
        // When a transfer is already running, the screen switches to downloading mode and paints
        // the last known progress at once instead of waiting for the next callback.
        if (status == AttachStatusEnum.transferring) {
            setDownStatus(true);
            AttachmentProgress attachmentProgress = AttachmentManager.getInstance()
                    .getAttachmentProgress(message);
            onProgress(attachmentProgress);
            updateProgress(attachmentProgress);
        } else {
            // State 0 is the idle button; its label offers either opening in another app or
            // downloading, depending on whether the file is on disk.
            ysfProgressBtn.setState(0);
            ysfProgressBtn.setCurrentText(getString(
                    AttachmentManager.isDownloaded(message) ? R.string.ysf_download_for_other_app : R.string.ysf_file_download));
            updateProgress(null);
        }
    }

    private void setListener() {
        ysfProgressBtn.setOnClickListener(this);
        ivStopDownload.setOnClickListener(this);
    }

    private void registerObservers(boolean register) {
        AttachmentManager.getInstance().setObserver(register ? this : null);
    }

    private void updateProgress(AttachmentProgress progress) {
        // Transferred and total sizes appear only during an active transfer with known progress;
        // otherwise this falls through to the static file size.
        if (message.getAttachStatus() == AttachStatusEnum.transferring && progress != null) {
            String transfer = FileExtensionUtil.formatSize(progress.getTransferred());
            String total = FileExtensionUtil.formatSize(progress.getTotal());
            tvFileSize.setText(getString(R.string.ysf_file_download_progress, transfer, total));
            mLogger.info("total={} transfer={}", progress.getTotal(), progress.getTransferred());
            mLogger.info("total={} transferr={}", total, transfer);
            ysfProgressBtn.setProgressText("下载中", getProgress(progress.getTotal(), progress.getTransferred()));
            return;
        }

        String size = FileExtensionUtil.formatSize(
                ((FileAttachment) message.getAttachment()).getSize());
        // A size that formats as empty or as zero bytes hides the size label.
        if (TextUtils.isEmpty(size) || size.equals("0 B") || size.equals("0 B")) {
            tvFileSize.setVisibility(View.GONE);
        } else {
            tvFileSize.setText(getString(R.string.ysf_file_download_file_size, size));
        }
    }

    /**
     * Takes the MIME type from the extension of the display name and asks another app to view the
     * file. An empty name leaves the type as an empty string, and a failed lookup leaves it null.
     */
    private void openFile(String path, String fileName) {
        File file = new File(path);
        String type = "";
        if (!TextUtils.isEmpty(fileName)) {
            String mimeType = null;
            String ext = FileExtensionUtil.getExtension(fileName);
            if (!TextUtils.isEmpty(ext)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            // When the lookup gives nothing for the aac extension, an explicit audio type is used
            // instead.
            if (TextUtils.isEmpty(mimeType) && TextUtils.equals(ext, "aac")) {
                mimeType = "audio/aac";
            }
            type = mimeType;
            Log.i("FileUtil", "fileName:" + fileName + " type:" + type);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } catch (Exception e) {
            // file:// URIs are rejected on newer platforms; retry through the content provider
            if (TextUtils.equals(e.getClass().getName(), "android.os.FileUriExposedException")) {
                // The retry happens only when the provider is enabled for this context; if it also
                // fails, control falls through to the failure toast.
                if (UnicornProvider.useFileProvider(this)) {
                    try {
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        newIntent.setDataAndType(UnicornProvider.getUriForFile(this, file), type);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(newIntent);
                        return;
                    } catch (Exception ignore) {
                    }
                }
            }
            // Any other launch error also ends here, for example when no app handles the type.
            ToastHelper.showToast(R.string.ysf_file_open_fail);
        }
    }

    @Override
    public void onClick(View v) {
        // The main button opens the file once it is downloaded; otherwise it starts the
        // pre-download checks.
        if (v == ysfProgressBtn) {
            if (AttachmentManager.isDownloaded(message)) {
                FileAttachment file = (FileAttachment) message.getAttachment();
                openFile(file.getPath(), file.getDisplayName());
                return;
            }

            checkDownload();
        } else if (v == ivStopDownload) {
            // Stopping resets the UI the same way a failed download does, so the button offers
            // downloading again.
            AttachmentManager.getInstance().stop(message);
            afterDownload(false);
        }
    }

    private void checkDownload() {
        // An expired attachment cannot be fetched, so the button is disabled and no download
        // starts.
        if (AttachmentManager.isExpired(message)) {
            ToastHelper.showToast(R.string.ysf_file_out_of_date);
            ysfProgressBtn.setEnabled(false);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(R.string.ysf_network_unable);
            return;
        }

        // On a mobile or metered connection the user must confirm first; the download runs only
        // when the dialog reports index 0.
        if (NetworkUtil.isMobileNetwork(this) || NetworkUtil.isMeteredNetwork(this)) {
            UnicornDialog.showDoubleBtnDialog(this,
                    getString(R.string.ysf_download_tips_title),
                    getString(R.string.ysf_download_tips_message),
                    getString(R.string.ysf_download_tips_sure),
                    getString(R.string.ysf_cancel), true, new UnicornDialog.OnClickListener() {
                        @Override
                        public void onClick(int index) {
                            if (index == 0) {
                                download();
                            }
                        }
                    });
            return;
        }

        download();
    }

    private void download() {
        // The UI enters downloading mode, with the button disabled, before the request is issued.
        setDownStatus(true);
        AttachmentManager.getInstance().download(message);
    }

    @Override
    public void onSuccess(IMMessage message) {
        // Callbacks for other messages are ignored; only a message that isTheSame as the shown one
        // updates the screen.
        if (this.message.isTheSame(message)) {
            this.message = message;
            afterDownload(true);
        }
    }

    @Override
    public void onFail(IMMessage message) {
        if (this.message.isTheSame(message)) {
            this.message = message;
            ToastHelper.showToast(R.string.ysf_file_download_fail);
            afterDownload(false);
        }
    }

    @Override
    public void onProgress(AttachmentProgress progress) {
        if (progress == null) {
            return;
        }

        // Progress is matched by uuid, because the callback carries no message object.
        if (TextUtils.equals(message.getUuid(), progress.getUuid())) {
            updateProgress(progress);
        }
    }

    /**
     * Returns the percent done, or 0 when either value is zero, which also avoids dividing by
     * zero. For example, total 2048 and transferred 512 give 512*100/2048 = 25. The multiply is
     * done in long before the cast.
     */
    private int getProgress(long total, long transfer) {
        if (total == 0 || transfer == 0) {
            return 0;
        }
        return (int) (transfer * 100 / total);
    }

    /**
     * Common end state for success, failure and a user stop. It leaves downloading mode, shows the
     * static size, and labels the button for opening or for another download attempt.
     */
    private void afterDownload(boolean success) {
        setDownStatus(false);
        updateProgress(null);
        if (success) {
            ysfProgressBtn.setCurrentText(getString(R.string.ysf_download_for_other_app));
        } else {
            ysfProgressBtn.setCurrentText(getString(R.string.ysf_file_download));
        }
        tvTips.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * State 1 means downloading and 0 means idle; while downloading, the button is disabled and
     * only the stop icon responds.
     */
    private void setDownStatus(boolean downloading) {
        ivStopDownload.setVisibility(downloading ? View.VISIBLE : View.GONE);
        ysfProgressBtn.setEnabled(!downloading);
        ysfProgressBtn.setState(downloading ? 1 : 0);
    }
}
