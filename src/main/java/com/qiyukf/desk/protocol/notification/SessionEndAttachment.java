/*
 * Command 84 notification carrying the session id and an int close type. It extends
 * SessionUniqueAttachment directly, so it does not inherit CloseSessionAttachment's getContent.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.SESSION_ID;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 会话结束
 * 
 */
@CmdId(84)
public class SessionEndAttachment extends SessionUniqueAttachment {

	@AttachTag(SESSION_ID)
	private long sessionId;
	/**
	 * Same key string as NimTags.CLOSE_TYPE.
	 */
	@AttachTag("closeType")
	private int closeType;

	@Override
	public long getSessionId() {
		return sessionId;
	}


	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}


	public int getCloseType() {
		return closeType;
	}


	public void setCloseType(int closeType) {
		this.closeType = closeType;
	}
}
