/*
 * JSON key names shared by the model parsers. HttpResultData reads the envelope keys, and
 * UnicornSession.fromJson reads most of the session keys. Keys are matched exactly, so mixed
 * casing such as staffid beside sessionId must match the server's spelling.
 */
package com.qiyukf.desk.model.constant;

public interface Tags {

    String ID           = "id";
    String STATUS       = "status";
    /**
     * Read from the session's top level, like platform and userAgent, and stored on the Referrer.
     */
    String ADDRESS      = "address";
    String PLATFORM     = "platform";
    String TIME_STAMP   = "timestamp";
    String CODE         = "code";
    String TOTAL        = "total";
    String MESSAGE      = "message";
    /**
     * Payload key of the response envelope. Its value is kept untyped in HttpResultData.
     */
    String RESULT       = "result";
    String TYPE         = "type";
    String GROUP_IDS    = "groupIds";
    String APP_KEY      = "appKey";
    String CONTENT      = "content";
    /**
     * KEY and VALUE name the fields of each entry in the foreign array. Entries keyed real_name,
     * mobile_phone and email overwrite visitor fields.
     */
    String KEY          = "key";
    String VALUE        = "value";
    String URL          = "url";
    String DESC         = "description";
    String USER         = "user";
    String TITLE        = "title";
    String STAFF_ID     = "staffid";
    /**
     * Key of the staff object. If it is absent or empty, no staff is set on the session.
     */
    String KEFU         = "kefu";
    // 云信id
    String IM_ID        = "imid";
    String USER_NAME    = "username";
    String REAL_NAME    = "realname";
    String NICK_NAME    = "nickname";
    String EMAIL        = "email";
    String MOBILE       = "mobile";
    String PINYIN       = "pinyin";
    String IS_FORMAL    = "isformal";
    String LAST_DEVICE  = "lastDevice";
    String ONLINE_STATUS= "onlineStatus";
    String COMPANY      = "campany";
    String MAX_SESSION  = "maxSession";
    String ROLE         = "role";
    String PASSWORD     = "password";
    String IM_TOKEN     = "imtoken";
    String THEME        = "theme";
    String MSGID_CLIENT = "msgIdClient";
    String FROM_USER    = "fromUser";
    /**
     * Also serves as the fallback time for the last message when that message's time is 0 or
     * missing.
     */
    String START_TIME   = "startTime";
    String CLOSE_TIME   = "closeTime";
    String SESSION_ID   = "sessionId";
    String SESSION_START_TIME = "sessionStartTime";
    String FOREIGN_ID = "foreignId";
    String FROM_TYPE    = "fromType";
    String FOREIGN      = "foreign";
    /**
     * The visitor's id under this key is stored through Visitor.setNimId.
     */
    String YX_ID        = "yxId";
    /**
     * The unread count is applied only when the session is not the one currently open in chat.
     */
    String UNREAD       = "unread";
    String TIME         = "time";
    String DISABLED     = "disabled";
    /**
     * Key of the last-message object. It becomes a recent contact only when the user object is
     * also present.
     */
    String LAST_MSG     = "lastMessage";
    String PORTRAIT = "portrait";

    String REASON         = "reason";
    String REFERRER       = "referrer";
    String CATEGORY       = "category";
    String NAME           = "name";
    String PARENT         = "parent";
    /**
     * Read from the session's top level, not from inside the referrer object.
     */
    String USER_AGENT     = "userAgent";
    /* 是否是机器人 */
    String INTERACTION    = "interaction";
    String PAGE_TOKEN     = "pageToken";

    // 会话关闭类型
    String CLOSE_TYPE     = "closeType";
}
