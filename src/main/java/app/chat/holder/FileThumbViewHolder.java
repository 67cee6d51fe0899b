/*
 * Base for messages shown as a file thumbnail with a cover icon and a progress label. bindContent
 * picks the image source in order: the thumbnail path, then the file path passed through
 * resolvePath, and otherwise a loading placeholder. In that last case it also requests a download
 * when the attachment status is transferred or def. The subclass's measureImage supplies the size,
 * which ThumbSizer scales within the screen's cover bounds, and the subclass's applyThumbSize then
 * lays out its own views. refreshStatus runs last to update the resend, progress and percent
 * views.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.widget.imageview.MsgThumbImageView;

import app.crypto.TextUtil;
import app.image.ThumbSizer;
import util2.ScreenUtil;

public abstract class FileThumbViewHolder extends MessageViewHolder {
    protected ImageView iconView;
    protected TextView statusText;
    protected MsgThumbImageView thumbView;

    private int getErrorRes() {
        return isIncoming() ? R.drawable.desk_ysf_message_left_bg : R.drawable.desk_ysf_message_right_bg;
    }

    private int getIconRes() {
        return isIncoming() ? R.drawable.desk_ysf_message_image_cover_left_selector : R.drawable.desk_ysf_message_image_cover_right_selector;
    }

    private int getPlaceholderRes() {
        return R.drawable.desk_ysf_image_placeholder_loading;
    }

    private ThumbSizer.Size getThumbSize() {
        int[] size = measureImage();
        // Missing or non-positive dimensions fall back to a square of half the cover width; for
        // example, a cover width of 600 gives 300x300.
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return new ThumbSizer.Size(ScreenUtil.getCoverWidth() / 2, ScreenUtil.getCoverWidth() / 2);
        }
        return ThumbSizer.computeSize(size[0], size[1], ScreenUtil.getCoverWidth(), ScreenUtil.getCoverHeight());
    }

    private void loadThumb(String imageUrl) {
        ThumbSizer.Size size = getThumbSize();
        // The same computed size is set on the view, handed to the subclass and passed to the
        // loader.
        setViewSize(size.width, size.height, this.thumbView);
        applyThumbSize(size);
        if (imageUrl != null) {
            this.thumbView.setThumbnail(imageUrl, size.width, size.height, getErrorRes());
        } else {
            this.thumbView.setResourceImage(getPlaceholderRes(), size.width, size.height, getErrorRes());
        }
    }

    private void refreshStatus() {
        FileAttachment fileAttachment = (FileAttachment) this.message.getAttachment();
        // Resend visibility is only touched when neither path exists; with a local file or
        // thumbnail, the resend view keeps its current state.
        if (TextUtils.isEmpty(fileAttachment.getPath()) && TextUtils.isEmpty(fileAttachment.getThumbPath())) {
            if (this.message.getAttachStatus() == AttachStatusEnum.fail || this.message.getStatus() == MsgStatusEnum.fail) {
                this.resendView.setVisibility(View.VISIBLE);
            } else {
                this.resendView.setVisibility(View.GONE);
            }
        }
        // While sending or transferring, the percent text shows the adapter's progress for this
        // message. Otherwise only statusText is hidden here.
        if (this.message.getStatus() == MsgStatusEnum.sending || this.message.getAttachStatus() == AttachStatusEnum.transferring) {
            this.sendingProgress.setVisibility(View.VISIBLE);
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(TextUtil.formatPercent(getAdapter().getProgress(this.message)));
            return;
        }
        this.statusText.setVisibility(View.GONE);
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getLeftBackgroundResId() {
        return 0;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getRightBackgroundResId() {
        return 0;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void bindContent() {
        this.iconView.setImageResource(getIconRes());
        FileAttachment fileAttachment = (FileAttachment) this.message.getAttachment();
        String path = fileAttachment.getPath();
        String thumbPath = fileAttachment.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumb(thumbPath);
        } else if (!TextUtils.isEmpty(path)) {
            loadThumb(resolvePath(path));
        } else {
            loadThumb(null);
            // The download starts only when there is no local copy and the status is transferred
            // or def; other statuses do not trigger it here.
            if (this.message.getAttachStatus() == AttachStatusEnum.transferred || this.message.getAttachStatus() == AttachStatusEnum.def) {
                downloadFileAttachment();
            }
        }
        refreshStatus();
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void initContentViews() {
        this.thumbView = (MsgThumbImageView) findViewById(R.id.file_thumb_thumb_view);
        this.iconView = (ImageView) findViewById(R.id.file_thumb_icon_view);
        this.statusText = (TextView) findViewById(R.id.file_thumb_status_text);
        // Layer type 1 is the software layer type.
        ViewCompat.setLayerType(this.thumbView, 1, null);
    }

    protected abstract void applyThumbSize(ThumbSizer.Size size);

    protected abstract int[] measureImage();

    protected abstract String resolvePath(String str);
}
