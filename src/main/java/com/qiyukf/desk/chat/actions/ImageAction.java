/*
 * Lets the user pick an image through the parent pick action and sends it to the current session
 * as an image message.
 */
package com.qiyukf.desk.chat.actions;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ImageAction extends PickImageAction {

    public ImageAction() {
        super(R.drawable.nim_message_plus_photo_selector, R.string.ysf_input_panel_photo, true);
    }

    @Override
    protected void onPicked(File file) {
        // The picked file's own name goes with the file when the image message is built.
        IMMessage message = MessageBuilder.createImageMessage(getSessionId(), getSessionType(), file, file.getName());
        sendMessage(message);
    }
}
