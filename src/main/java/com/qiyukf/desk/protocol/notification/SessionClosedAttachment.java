/*
 * Command 7 variant of CloseSessionAttachment, reusing its session id and closing text.
 */
package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 关闭会话时通知
 * 
 */
@CmdId(7)
public class SessionClosedAttachment extends CloseSessionAttachment {

	public SessionClosedAttachment() {
	}

}
