/*
 * Reflective JSON mapping shared by every notification attachment. Each field tagged with
 * AttachTag, in the class or any superclass, is written by toJson under its tag and filled by
 * fromJson from the same key. The command number comes from the class's CmdId annotation.
 * Subclasses add behaviour through afterParse, which runs after all fields are set, and through
 * countToUnread.
 */
package com.qiyukf.desk.protocol.notification;

import static com.qiyukf.desk.protocol.constant.NimTags.CMD;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.protocol.constant.AttachTag;
import com.qiyukf.desk.protocol.constant.CmdId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class YsfAttachmentBase implements MsgAttachment {

	@Override
	public String toJson(boolean send) {
		JSONObject json = new JSONObject();
		json.put(CMD, getCmdId());
		List<Field> fields = getFields();
		for (Field field : fields) {
			AttachTag at = field.getAnnotation(AttachTag.class);
			if (at == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(this);
				// Primitive fields box to non-null values, so they are always written. Only null
				// objects, such as unset strings, are omitted.
				if (value != null) {
					json.put(at.value(), value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json.toJSONString();
	}


	public void fromJson(JSONObject json) {
		List<Field> fields = getFields();
		for (Field field : fields) {
			AttachTag at = field.getAnnotation(AttachTag.class);
			if (at == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				// Fields of any other type are skipped. Absent keys give null for strings and zero
				// or false for the numeric and boolean types.
				if (field.getType() == String.class) {
					field.set(this, json.getString(at.value()));
				} else if (field.getType() == int.class || field.getType() == Integer.class) {
					field.set(this, json.getIntValue(at.value()));
				} else if (field.getType() == long.class || field.getType() == Long.class) {
					field.set(this, json.getLongValue(at.value()));
				} else if (field.getType() == float.class || field.getType() == Float.class) {
					field.set(this, json.getFloatValue(at.value()));
				} else if (field.getType() == double.class || field.getType() == Double.class) {
					field.set(this, json.getDoubleValue(at.value()));
				} else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
					field.set(this, json.getBooleanValue(at.value()));
				}
			} catch (Exception e) {
				// A failure on one field is printed, and the remaining fields still load.
				e.printStackTrace();
			}
		}
		afterParse(json);
	}

	/** Collects declared fields of this class and its superclasses up to YsfAttachmentBase. */
	private List<Field> getFields() {
		List<Field> fields = new ArrayList<>();
		Class<?> cls = getClass();
		// Example for CloseTimeoutAttachment: its own fields come first, then
		// CloseSessionAttachment's sessionId, then SessionUniqueAttachment and this class. The
		// walk stops at Object, so inherited private fields are included.
		do {
			Collections.addAll(fields, cls.getDeclaredFields());
			cls = cls.getSuperclass();
		} while (YsfAttachmentBase.class.isAssignableFrom(cls));
		return fields;
	}

	protected void afterParse(JSONObject json) {
	}

	public int getCmdId() {
		CmdId ci = this.getClass().getAnnotation(CmdId.class);
		// Returns 0 when the class has no CmdId annotation.
		return ci != null ? ci.value() : 0;
	}

	@Override
	public boolean countToUnread() {
		return false;
	}
}
