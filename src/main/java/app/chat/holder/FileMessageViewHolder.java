/*
 * Shows a file message as a type icon, the file name, and a line giving the file's size and
 * download state. The base class's side backgrounds are turned off, and a direction-dependent
 * bubble is set on the inner `contentLayout2` instead. `initContentViews` must have looked up the
 * views before `bindContent` fills them from the `FileAttachment`. A tap opens the download screen
 * unless the file is both not downloaded and expired.
 */
package app.chat.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.ui.chat.activity.info.FileDownloadActivity;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.utils.file.AttachDownloadManager;
import com.qiyukf.desk.utils.file.FileTypeIcons;
import com.qiyukf.desk.widget.textview.FileNameTextView;

import fileutil.FileSizeFormat;

public class FileMessageViewHolder extends MessageViewHolder {

    private LinearLayout contentLayout2;
    private ImageView fileIcon;
    private FileNameTextView fileNameView;
    private TextView fileInfoView;

    /**
     * Both sides return 0; the bubble is applied to the inner layout in `bindContent` instead.
     */
    @Override
    protected int getLeftBackgroundResId() {
        return 0;
    }

    @Override
    protected int getRightBackgroundResId() {
        return 0;
    }

    /**
     * Incoming messages get the assistant bubble selector, outgoing ones the customer selector.
     */
    private int getBackgroundResId() {
        int resId;
        if (isIncoming()) {
            resId = R.drawable.chat_bubble_assistant_track_color_selector;
        } else {
            resId = R.drawable.chat_bubble_customer_track_color_selector;
        }
        return resId;
    }

    @Override
    protected void bindContent() {
        contentLayout2.setBackgroundResource(getBackgroundResId());
        // The cast relies on the mapper routing only `FileAttachment` (or a subclass) to this
        // holder.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        int iconRes = FileTypeIcons.getIconRes(attachment.getDisplayName());
        fileIcon.setImageResource(iconRes);
        fileNameView.setText(attachment.getDisplayName());
        bindFileInfo(attachment);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.yx_chat_item_file;
    }

    @Override
    protected void initContentViews() {
        contentLayout2 = (LinearLayout) findViewById(R.id.chat_item_content2);
        fileIcon = (ImageView) findViewById(R.id.fileIconView);
        fileNameView = (FileNameTextView) findViewById(R.id.fileNameTextView);
        fileInfoView = (TextView) findViewById(R.id.fileInfoTextView);
    }

    /**
     * The click is ignored only when both conditions hold. A downloaded file still opens after it
     * expires.
     */
    @Override
    protected void onContentClick() {
        if (!AttachDownloadManager.isFileDownloaded(message) && AttachDownloadManager.isExpired(
                message)) {
            return;
        }
        FileDownloadActivity.start(context, message);
    }

    /**
     * The size is shown only when it is positive, and two spaces always follow it. A size of 0
     * therefore yields two leading spaces and then the state. The state is chosen in order:
     * downloaded first, then expired, then not downloaded.
     */
    private void bindFileInfo(FileAttachment attachment) {
        StringBuilder builder = new StringBuilder();
        if (attachment.getSize() > 0) {
            String size = FileSizeFormat.format(attachment.getSize());
            builder.append(size);
        }
        builder.append("  ");
        if (AttachDownloadManager.isFileDownloaded(message)) {
            builder.append("已下载");
        } else if (AttachDownloadManager.isExpired(message)) {
            builder.append("已过期");
        } else {
            builder.append("未下载");
        }

        fileInfoView.setText(builder.toString());
    }
}
