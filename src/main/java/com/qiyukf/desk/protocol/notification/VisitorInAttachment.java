/*
 * Command 3 notification that a visitor has joined. It carries the visitor's user id, the new and
 * previous session ids, and the source type.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.FROM_TYPE;
import static com.qiyukf.desk.protocol.constant.NimTags.OLD_SESSION_ID;
import static com.qiyukf.desk.protocol.constant.NimTags.SESSION_ID;
import static com.qiyukf.desk.protocol.constant.NimTags.USER_ID;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 访客新入组时，客户端收到的消息附件。
 * 
 */
@CmdId(3)
public class VisitorInAttachment extends SessionUniqueAttachment {
	@AttachTag(USER_ID)
	private String nimId;

	@AttachTag(SESSION_ID)
	private long sessionId;

	/**
	 * Read with getLongValue, so an absent key leaves 0.
	 */
	@AttachTag(OLD_SESSION_ID)
	private long oldSessionId;

	@AttachTag(FROM_TYPE)
	private String fromType;

	public String getNimId() {
		return nimId;
	}

	@Override
	public long getSessionId() {
		return sessionId;
	}

	public long getOldSessionId() {
		return oldSessionId;
	}


	public String getFromType() {
		return fromType;
	}


	/**
	 * The only attachment shown that counts toward the unread total; the base class returns false.
	 */
	@Override
	public boolean countToUnread() {
		return true;
	}
}
