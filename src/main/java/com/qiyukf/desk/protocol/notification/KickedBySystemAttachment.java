/*
 * Command 10 notification carrying a staff id, a timestamp and a reason. It has no setters, so its
 * fields are filled only by reflective parsing.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.TIMESTAMP;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

@CmdId(10)
public class KickedBySystemAttachment extends YsfAttachmentBase {

	@AttachTag("staffid")
	private long staffId;
	/**
	 * Read through getIntValue, so the timestamp must fit in an int.
	 */
	@AttachTag(TIMESTAMP)
	private int timeStamp;
	@AttachTag("reason")
	private int reason;

	public long getStaffId() {
		return staffId;
	}


	public int getTimeStamp() {
		return timeStamp;
	}


	public int getReason() {
		return reason;
	}

}
