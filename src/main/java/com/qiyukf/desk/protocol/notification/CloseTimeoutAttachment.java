/*
 * Command 71 variant of CloseSessionAttachment, carrying the same inherited session id and text.
 */
package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 会话超时关闭时服务器发出此信息。
 * 
 */
@CmdId(71)
public class CloseTimeoutAttachment extends CloseSessionAttachment {

	public CloseTimeoutAttachment() {
	}

}
