/*
 * Runtime field annotation naming the JSON key under which YsfAttachmentBase reads and writes the
 * field.
 */
package com.qiyukf.desk.protocol.constant;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttachTag {
	String value();
}
