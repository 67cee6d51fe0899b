/*
 * Renders a file message as a bubble with a type icon, the file name and, for received messages
 * only, a status line. The status line shows the size and whether the file is downloaded, expired
 * or not yet downloaded. Tapping the item opens the download page unless the file is expired and
 * not downloaded.
 */
package com.qiyukf.uikit.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.file.AttachmentManager;
import com.qiyukf.unicorn.util.file.FileIconResolver;
import com.qiyukf.unicorn.util.file.FileExtensionUtil;
import com.qiyukf.unicorn.ui.activity.FileDownloadActivity;
import com.qiyukf.unicorn.widget.FileNameTextView;

public class MsgViewHolderFile extends MsgViewHolderBase {

    private LinearLayout llContent;
    private ImageView fileIcon;
    private FileNameTextView fileNameLabel;
    private TextView fileStatusLabel;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        fileIcon = (ImageView) findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = (FileNameTextView) findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = (TextView) findViewById(R.id.message_item_file_status_label);
    }

    @Override
    protected void bindContentView() {
        // The bubble drawable goes on the content layout itself, chosen by direction.
        llContent.setBackgroundResource(getContentBackground());

        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
        // The icon is picked from the display name, so a name without a recognised extension still
        // gets whatever icon the resolver returns for it.
        int fileIconId = FileIconResolver.getFileIconResId(fileAttachment.getDisplayName(), false);
        fileIcon.setImageResource(fileIconId);
        fileNameLabel.setText(fileAttachment.getDisplayName());
        updateFileStatusLabel(fileAttachment);
    }

    @Override
    protected int leftBackground() {
        // Zero here, while the real bubble is set on llContent in bindContentView.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    private int getContentBackground() {
        return isReceivedMessage() ?
                R.drawable.ysf_msg_back_left_selector : R.drawable.ysf_msg_white_back_right_selector;
    }

    private void updateFileStatusLabel(FileAttachment attachment) {
        // Sent files get no status line at all.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            fileStatusLabel.setVisibility(View.GONE);
            return;
        }

        fileStatusLabel.setVisibility(View.VISIBLE);
        StringBuilder fileStateDes = new StringBuilder();
        // Builds text such as a formatted size, two spaces, then one state string.
        fileStateDes.append(FileExtensionUtil.formatSize(attachment.getSize()));
        fileStateDes.append("  ");
        // Downloaded is checked first, so a file that is both downloaded and expired shows as
        // downloaded.
        if (AttachmentManager.isDownloaded(message)) {
            fileStateDes.append(context.getString(R.string.ysf_msg_file_downloaded));
        } else if (AttachmentManager.isExpired(message)) {
            fileStateDes.append(context.getString(R.string.ysf_msg_file_expired));
        } else {
            fileStateDes.append(context.getString(R.string.ysf_msg_file_not_downloaded));
        }
        fileStatusLabel.setText(fileStateDes.toString());
    }

    @Override
    protected void onItemClick() {
        // 已下载或未过期的文件，打开文件下载页
        if (AttachmentManager.isDownloaded(message) || !AttachmentManager.isExpired(message)) {
            FileDownloadActivity.start(context, message);
        }
    }
}
