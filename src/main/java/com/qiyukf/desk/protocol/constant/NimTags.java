/*
 * Shared string keys for the notification JSON. Fields in the attachment classes name their key
 * through AttachTag using these constants. CMD is the key that holds the command number the parser
 * dispatches on.
 */
package com.qiyukf.desk.protocol.constant;

public interface NimTags {
	/**
	 * Key of the command number. toJson writes it first, and YsfNotificationParser reads it to
	 * choose the attachment class.
	 */
	String CMD = "cmd";
	String USER_ID = "userid";
	String FOREIGN_ID = "foreignid";
	String PRODUCT_ID = "bundleid";
	String SESSION_ID = "sessionid";
	String OLD_SESSION_ID = "old_sessionid";
	String TIMESTAMP = "timestamp";
	String TYPE = "type";
	String FROM = "from";
	String TO = "to";
	String MESSAGE = "message";
	String CODE = "code";
	String DEVICE_ID = "deviceid";
	String STAFF_ID = "staffid";
	String STAFF_NAME = "staffname";
	String STAFF_TYPE = "stafftype";
	/**
	 * The key string differs from the constant name, so match raw JSON by the string, not the
	 * name.
	 */
	String QUEUE_SIZE = "count";
	String EVALUATION = "evaluation";
	String EVALUATION_SUCCESS = "evaluation_success";
	String PLATFORM = "platform";
	String FROM_TYPE = "fromType";
	String FROM_PAGE = "fromPage";
	String FROM_IP = "fromIp";
	String FROM_SUB_TYPE = "fromSubType";
	String FROM_CUSTOM = "fromCustom";
	String FROM_TITLE = "fromTitle";
	String VERSION = "version";
	/**
	 * As with QUEUE_SIZE and PRODUCT_ID, the wire key is not derived from the constant name.
	 */
	String STAFF_ICON = "iconurl";
	String EXCHANGE = "exchange";
	String BEFORE = "before";
	String BODY = "body";
	String STATUS = "status";
	String CLOSE_TYPE = "closeType";
	String USER_INFO = "userinfo";
	String WELCOME = "welcome";
	String QUESTION = "question";
	String ANSWER = "answer";
	String ORIGINAL_QUESTION = "original_question";
	String MATCHED_QUESTION = "matched_question";
	String VALID = "valid";
	String ANSWER_LIST = "answer_list";
	String ANSWER_TYPE = "answer_type";
	String ANSWER_LABEL = "answer_label";
	String LOGIN_COOKIE = "login_cookie";
	String OPERATOR_HINT_DESC = "operator_hint_desc";
	String ANSWER_CNT = "answer_cnt";
	String OPERATOR_ENABLE = "operator_enable";
}
