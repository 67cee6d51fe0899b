package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 本地提示消息(如"评价邀请已发送")：一行文字，存在消息记录里，不经服务器。
 * 本地历史重新读出时按 cmd 解析，所以要有一个号；服务器不用它，这里取一个服务器不用的号。
 */
@ServiceCommand(90000)
public class TextNotification extends CommandAttachment {

    @FieldAlias("text")
    private String text;

    public String getContent() {
        return text;
    }

    @Override
    public String getContent(Context context) {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
