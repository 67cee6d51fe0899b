/*
 * Command 8 notification whose JSON carries only a staff id, which YsfAttachmentBase reads into
 * and writes from staffId.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.STAFF_ID;

import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

@CmdId(8)
public class HeartBeatAttachment extends YsfAttachmentBase {

	@AttachTag(STAFF_ID)
	private long staffId;

	public long getStaffId() {
		return staffId;
	}


	public void setStaffId(long staffId) {
		this.staffId = staffId;
	}
}
