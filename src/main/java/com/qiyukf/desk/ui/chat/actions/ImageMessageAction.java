/*
 * Image-picking chat action with multi-select on; each picked file is sent as an image message
 * named after the file.
 */
package com.qiyukf.desk.ui.chat.actions;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

public class ImageMessageAction extends MediaPickAction {

    public ImageMessageAction() {
        super(R.drawable.ysf_icn_chatting_operation_panel_share_selector, R.string.input_panel_pic, true);
    }

    @Override
    protected void onPicked(File file) {
        sendMessage(MessageBuilder.createImageMessage(getSessionId(), getSessionType(), file, file.getName()));
    }
}
