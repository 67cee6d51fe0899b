/*
 * Image variant of the file thumbnail holder. It measures from the attachment, and when the stored
 * size is unset it reads the size from the thumbnail file and writes it back to the message. File
 * paths are used unchanged. Tapping opens a picture viewer over every image message in the
 * adapter, starting at this one.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.ImageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.chat.activity.message.WatchMessagePictureActivity;

import app.image.ImageSizes;
import app.image.ThumbSizer;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageMessageViewHolder extends FileThumbViewHolder {
    @Override
    protected int[] measureImage() {
        ImageAttachment attachment = (ImageAttachment) this.message.getAttachment();
        // A zero width or height triggers a read from the thumbnail file. The values are stored on
        // the attachment and written back through updateIMMessageStatus, so later binds skip the
        // read. Without a thumbnail path the zeros are returned, and the base class falls back to
        // its default square.
        if (attachment.getWidth() == 0 || attachment.getHeight() == 0) {
            String thumbPath = attachment.getThumbPath();
            if (!TextUtils.isEmpty(thumbPath)) {
                int[] imageSize = ImageSizes.readSize(thumbPath);
                attachment.setWidth(imageSize[0]);
                attachment.setHeight(imageSize[1]);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(this.message, false);
            }
        }
        return new int[]{attachment.getWidth(), attachment.getHeight()};
    }

    @Override
    protected void applyThumbSize(ThumbSizer.Size size) {
        // -2 is wrap content and 16 is vertical centering; the cover icon gets the computed
        // thumbnail size.
        FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(-2, -2);
        thumbParams.gravity = 16;
        thumbView.setLayoutParams(thumbParams);
        setViewSize(size.width, size.height, iconView);
    }

    @Override
    protected String resolvePath(String source) {
        return source;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.msg_item_image;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void onContentClick() {
        ArrayList<IMMessage> arrayList = new ArrayList<>();
        Iterator<IMMessage> it = getAdapter().getItems().iterator();
        // The index is counted within the filtered image list, not the adapter. Example: items
        // text, image A, image B (this one) give list [A, B] and index 1; with no match the index
        // stays 0.
        int i = 0;
        while (it.hasNext()) {
            IMMessage next = it.next();
            if (next.getMsgType() == MsgTypeEnum.image) {
                if (next.isTheSame(this.message)) {
                    i = arrayList.size();
                }
                arrayList.add(next);
            }
        }
        WatchMessagePictureActivity.start(this.context, arrayList, i);
    }
}
