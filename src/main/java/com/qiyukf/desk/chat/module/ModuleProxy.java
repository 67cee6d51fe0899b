/*
 * Lets chat modules send messages and ask about or change the host's input state.
 */
package com.qiyukf.desk.chat.module;

import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {

    boolean sendMessage(IMMessage message, boolean reset);

    boolean isLongClickEnabled();

    void shouldCollapseInputPanel();

    boolean isAllowSendMessage();
}
