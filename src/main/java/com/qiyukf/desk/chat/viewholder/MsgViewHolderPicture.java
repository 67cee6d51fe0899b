/*
 * Opens the picture viewer on the image messages held by the adapter, starting at the one that was
 * tapped.
 */
package com.qiyukf.desk.chat.viewholder;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chat.activity.WatchMessagePictureActivity;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void onItemClick() {
        int index = 0;
        ArrayList<IMMessage> messages = new ArrayList<>();
        for (IMMessage item : getAdapter().getItems()) {
            if (item.getMsgType() == MsgTypeEnum.image) {
                // The index counts image messages only. Example: items [text, A, text, B] with B
                // tapped give the list [A, B] and index 1; if nothing matches, the index stays 0.
                if (item.isTheSame(message)) {
                    index = messages.size();
                }
                messages.add(item);
            }
        }
        WatchMessagePictureActivity.start(context, messages, index);
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        // The source path is used as the thumbnail path unchanged.
        return path;
    }
}
