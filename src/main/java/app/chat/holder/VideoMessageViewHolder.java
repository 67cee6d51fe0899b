/*
 * Shows a video message as a thumbnail with its mm:ss duration and file size, relying on
 * FileThumbViewHolder for the thumbnail work. The base class takes width and height from
 * measureImage, gets the computed size back through applyThumbSize, and has thumbnail paths
 * checked by resolvePath. A tap plays the video. A long press opens a menu whose items can play,
 * save, forward or recall the message. bindContent stores the VideoAttachment in a field that the
 * save methods read later, so saving depends on a prior bind.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.ui.chat.activity.message.MediaFileSaveActivity;
import com.qiyukf.desk.ui.chat.activity.message.MergeMessageDetailActivity;
import com.qiyukf.desk.ui.chat.activity.message.WatchVideoActivity;

import app.image.ThumbSizer;
import thumb.ThumbValidator;

import app.protocol.message.MessageIdMessage;

import app.ui.dialog.ItemPopupWindow;

import app.util2.MediaSaver;

import fileutil.FileSizeFormat;

import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoMessageViewHolder extends FileThumbViewHolder {
    private TextView durationView;
    private TextView sizeView;

    private static void showSaveToast(boolean success) {
        int resId = success ? R.string.file_saved_to_album : R.string.save_to_album_failed;
        ToastUtil.showLongRes(resId);
    }

    /**
     * Items are matched by their label text and not by position, because the list varies: with no
     * forward item, recall sits at index 2 instead of 3. The popup is dismissed whatever was
     * chosen.
     */
    private void handleMenuItem(List itemList, String recallText, ItemPopupWindow popupWindow, int position) {
        if (TextUtils.equals(context.getString(R.string.watch_video), (CharSequence) itemList.get(position))) {
            WatchVideoActivity.start(context, message, true);
        } else if (TextUtils.equals(context.getString(R.string.save), (CharSequence) itemList.get(position))) {
            saveVideoFile();
        } else if (TextUtils.equals(context.getString(R.string.forward_chat_records), (CharSequence) itemList.get(position))) {
            getAdapter().getListener().onMessageLongClick(message);
        } else if (TextUtils.equals(recallText, (CharSequence) itemList.get(position))) {
            sendRecallNotice(message);
        }
        popupWindow.dismiss();
    }

    /**
     * Recall sends a custom notification carrying the session id and a client message key built by
     * MessageConverter; the send result is not checked here.
     */
    private void sendRecallNotice(IMMessage message) {
        MessageIdMessage messageIdMessage = new MessageIdMessage();
        messageIdMessage.setSessionid(message.getSessionId());
        messageIdMessage.setMsgidClient(MessageConverter.buildMessageKey(message));

        CustomNotification customNotification = MessageBuilder.createCustomNotification(messageIdMessage);
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.sendCustomNotification(customNotification);
    }

    /**
     * When scoped storage is supported the album route is used; otherwise a missing path or
     * extension stops the save, and MediaFileSaveActivity handles the copy.
     */
    private void saveVideoFile() {
        if (MediaSaver.supportsScopedStorage(context)) {
            saveVideoToAlbum();
            return;
        }
        if (TextUtils.isEmpty(attachment.getPath())) {
            ToastUtil.showShort("请先下载视频");
            return;
        }
        if (TextUtils.isEmpty(attachment.getExtension())) {
            ToastUtil.showShortRes(R.string.save_to_album_failed);
            return;
        }

        // The name is "video_" plus the current epoch milliseconds with ".mp4", and the MIME type
        // is fixed as video/mp4 whatever the extension.
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        MediaFileSaveActivity.start(context, new File(attachment.getPath()), "video/mp4", fileName, false);
    }

    private void saveVideoToAlbum() {
        if (TextUtils.isEmpty(attachment.getPath())) {
            ToastUtil.showShort("请先下载视频");
            return;
        }
        if (TextUtils.isEmpty(attachment.getExtension())) {
            ToastUtil.showShortRes(R.string.save_to_album_failed);
            return;
        }

        String fileName = "video_" + System.currentTimeMillis() + ".mp4";
        // Saving runs asynchronously; the callback shows a long toast with the success or failure
        // text.
        MediaSaver.saveFileToMoviesAsync(context, new File(attachment.getPath()), fileName, "video/mp4", success -> showSaveToast(success));
    }

    private void showOperationMenu(View anchor) {
        List<String> itemList = new ArrayList<>();
        itemList.add(context.getString(R.string.watch_video));
        itemList.add(context.getString(R.string.save));
        String recallText = context.getString(R.string.item_popup_recall);
        // Watch and save are always offered; forward and recall appear only for messages that have
        // not been recalled.
        if (this.message.getStatus() != MsgStatusEnum.recall) {
            if (!getAdapter().getListener().getMenuHelper().isClosed()) {
                itemList.add(context.getString(R.string.forward_chat_records));
            }
            // Recall needs an outgoing, non-failed message at most 2 * 60 * 1000 = 120000 ms old:
            // one sent 90 s ago gives 90000 and qualifies, one sent 121 s ago gives 121000 and
            // does not.
            if (this.message.getDirect() == MsgDirectionEnum.Out && this.message.getStatus() != MsgStatusEnum.fail && System.currentTimeMillis() - this.message.getTime() <= 2 * 60 * 1000) {
                itemList.add(recallText);
            }
        }
        // The popup is offset by the status bar height plus 50 dp.
        int offsetY = ScreenUtil.getStatusBarHeight() + ScreenUtil.dpToPx(50.0F);
        ItemPopupWindow popupWindow = new ItemPopupWindow(context, itemList, offsetY);
        popupWindow.setOnItemClickListener(position -> handleMenuItem(itemList, recallText, popupWindow, position));
        popupWindow.showAtAnchor(anchor);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.message_item_video;
    }

    /**
     * Gives the base class the video's own width and height to size the thumbnail.
     */
    @Override
    protected int[] measureImage() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        return new int[]{attachment.getWidth(), attachment.getHeight()};
    }

    @Override
    protected void applyThumbSize(ThumbSizer.Size layoutInfo) {
        // Keeps the computed size, lets the thumbnail wrap its content centered vertically, and
        // sizes only iconView to the computed width and height.
        this.layoutInfo = layoutInfo;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        thumbView.setLayoutParams(params);
        setViewSize(layoutInfo.width, layoutInfo.height, iconView);
    }

    @Override
    protected String resolvePath(String path) {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String savePath = attachment.getThumbPathForSave();
        // The save path is returned only when ThumbValidator accepts it against the given path and
        // the video's dimensions; otherwise null is returned.
        if (ThumbValidator.isValidThumb(path, savePath, attachment.getWidth(), attachment.getHeight())) {
            return savePath;
        }
        return null;
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        sizeView = (TextView) findViewById(R.id.size);
        durationView = (TextView) findViewById(R.id.duration);
    }

    @Override
    protected void bindContent() {
        // super runs first so the base thumbnail binding happens before the icon is hidden and the
        // attachment field is refreshed.
        super.bindContent();
        iconView.setVisibility(View.GONE);
        attachment = (VideoAttachment) message.getAttachment();
        long duration = TimeUtil.toSeconds(attachment.getDuration());
        // Seconds are shown as minutes and seconds with no hour part: 125 s gives "02:05" and 3725
        // s gives "62:05".
        durationView.setText(String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60));
        if (attachment.getSize() > 0) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileSizeFormat.format(attachment.getSize()));
        } else {
            // INVISIBLE rather than GONE keeps the size view's space when the size is 0 or less.
            sizeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onContentClick() {
        WatchVideoActivity.start(context, message, false);
    }

    @Override
    protected boolean shouldBlockLongClick() {
        // Long press is consumed in both branches; inside MergeMessageDetailActivity no menu is
        // shown.
        if (context instanceof MergeMessageDetailActivity) {
            return true;
        }
        showOperationMenu(thumbView);
        return true;
    }

    /**
     * Set by applyThumbSize.
     */
    ThumbSizer.Size layoutInfo;
    /**
     * Assigned on each bindContent and read by the save methods; null until the first bind.
     */
    VideoAttachment attachment;
}
