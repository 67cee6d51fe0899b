/*
 * Command 6 notification that a session was closed. It carries only the session id and shows a
 * fixed localized text; its subclasses reuse both under other command numbers.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.SESSION_ID;

import android.content.Context;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 关闭会话时服务器发送此通知。
 * 
 */
@CmdId(6)
public class CloseSessionAttachment extends SessionUniqueAttachment {

	/**
	 * Subclasses also fill this private field, because field collection walks up the superclasses.
	 */
	@AttachTag(SESSION_ID)
	private long sessionId;

	@Override
	public String getContent(Context context) {
		return context.getString(R.string.im_session_closed_content);
	}

	@Override
	public long getSessionId() {
		return sessionId;
	}


	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
