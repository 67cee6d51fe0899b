/*
 * Turns raw attachment strings into YsfAttachmentBase objects. The single instance registers
 * classes by their CmdId when it is first created. parse reads the cmd key, instantiates the
 * matching class, and lets it fill itself with fromJson.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.CMD;

import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.desk.protocol.constant.CmdId;

public class YsfNotificationParser implements MsgAttachmentParser {
	private static YsfNotificationParser instance;

	/**
	 * Keyed by command number; registering a second class with the same number replaces the first.
	 */
	private final SparseArray<Class<? extends YsfAttachmentBase>> classes = new SparseArray<>();

	public static YsfNotificationParser getInstance() {
		if (instance == null) {
			instance = new YsfNotificationParser();
		}
		return instance;
	}

	private YsfNotificationParser() {
		registerClasses();
	}

	@Override
	public YsfAttachmentBase parse(String attach) {
		try {
			JSONObject json = JSONObject.parseObject(attach);
			int cmdId = json.getIntValue(CMD);
			// An absent cmd reads as 0, and an unregistered number finds no class; both cases
			// return null.
			Class<? extends YsfAttachmentBase> clz = classes.get(cmdId);
			if (clz != null) {
                // Needs an accessible no-argument constructor, which the classes shown declare
                // explicitly or get implicitly.
                YsfAttachmentBase attachment = clz.newInstance();
                attachment.fromJson(json);
				return attachment;
			}
		} catch (Exception e) {
			// Any parse or reflection error is printed and turned into a null result.
			e.printStackTrace();
		}
		return null;
	}

	private void registerClasses() {
		registerClass(VisitorInAttachment.class);
		registerClass(VisitorOutAttachment.class);
		registerClass(CloseSessionAttachment.class);
		registerClass(SessionClosedAttachment.class);
		registerClass(KickedBySystemAttachment.class);
		registerClass(UpdateCrmAttachment.class);
		registerClass(QueueChangedAttachment.class);
		registerClass(WelcomeAttachment.class);
		registerClass(CloseTimeoutAttachment.class);
		registerClass(CloseWarningAttachment.class);
		registerClass(WxMessageAttachment.class);
		registerClass(SessionEndAttachment.class);
		registerClass(RobotAnswerAttachment.class);
		registerClass(RobotFeedBackAttachment.class);
		registerClass(KickedByOtherAttachment.class); 
	}

	private void registerClass(Class<? extends YsfAttachmentBase> cls) {
        CmdId ci = cls.getAnnotation(CmdId.class);
		// Classes without CmdId are skipped.
		if (ci != null) {
			classes.put(ci.value(), cls);
		}
	}

}
