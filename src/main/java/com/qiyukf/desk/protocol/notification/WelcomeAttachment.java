/*
 * Command 40 notification holding the welcome text for a session, plus the user id and session id.
 * All three fields have setters, so it can be built locally and serialized with toJson as well as
 * parsed.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.SESSION_ID;
import static com.qiyukf.desk.protocol.constant.NimTags.USER_ID;
import static com.qiyukf.desk.protocol.constant.NimTags.WELCOME;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 欢迎语通知
 * 
 */
@CmdId(40)
public class WelcomeAttachment extends SessionUniqueAttachment {

	@AttachTag(USER_ID)
	private String nimId;

	@AttachTag(SESSION_ID)
	private long sessionId;

	/**
	 * Null when the key is absent, and then omitted from toJson.
	 */
	@AttachTag(WELCOME)
	private String welcome;

	public String getNimId() {
		return nimId;
	}


	public void setNimId(String nimId) {
		this.nimId = nimId;
	}


	public String getWelcome() {
		return welcome;
	}


	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	@Override
	public long getSessionId() {
		return sessionId;
	}


	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

}
