/*
 * Models one customer-service session, filled from a server JSON object by fromJson. fromJson
 * builds nested Referrer, Visitor, UnicornStaff and Category objects, plus a RecentContactImpl for
 * the last message. Missing sub-objects leave the matching fields unset, and unknown status or
 * source codes fall back to enum defaults. Identity rests on id alone, since equals and hashCode
 * both use it, so collections treat two parses of the same session as one.
 */
package com.qiyukf.desk.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.common.serialize.Jsonable;
import com.qiyukf.desk.model.constant.SessionFromType;
import com.qiyukf.desk.model.constant.SessionStatus;
import com.qiyukf.desk.model.constant.Tags;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.utils.string.StringUtil;

import java.io.Serializable;

public class UnicornSession implements Jsonable, Serializable {

    /* 客服关闭 */
    public static final int CLOSE_TYPE_STAFF_CLOSE     = 0;
    /* 客户主动离开 */
    public static final int CLOSE_TYPE_VISITOR_LEAVE   = 1;
    /* 系统超时或被系统关闭 */
    public static final int CLOSE_TYPE_BY_SYSTEM       = 2;
    /* 机器人自动应答 */
    public static final int CLOSE_TYPE_ROBOT_DONE      = 3;
    /* 会话中客服客户主动关闭 */
    public static final int CLOSE_TYPE_STAFF_LEAVE     = 4;

    /**
     * Identity of the session. equals and hashCode use only this field. fromJson copies it into
     * the recent contact's session id and compares it with SDKState.getChattingSession() to decide
     * whether to apply an unread count.
     */
    private long id;
    private String description;
    private Referrer referrer;
    private SessionStatus status;
    private long startTime;
    private long closeTime;
    private Visitor visitor;
    private UnicornStaff staff;
    /**
     * Starts false and changes only through setNew; fromJson never touches it.
     */
    private boolean isNew = false;

    private Category category;
    /* 最后一条消息 */
    private RecentContact recentContact;
    private String foreignId;
    private SessionFromType fromType;
    /**
     * fromJson does not read this field, so it stays null unless setCrmInfo is called.
     */
    private JSONObject crmInfo;
    private boolean robot;
    // 会话关闭类型
    private int closeType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Referrer getReferrer() {
        return referrer;
    }

    public void setReferrer(Referrer referrer) {
        this.referrer = referrer;
    }

    public SessionStatus getStatus() {
        return status;
    }

    public void setStatus(SessionStatus status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public Visitor getVisitor() {
        return visitor;
    }

    public void setVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    public UnicornStaff getStaff() {
        return staff;
    }

    public void setStaff(UnicornStaff staff) {
        this.staff = staff;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }

    public void setRecentContact(RecentContact recentContact) {
        this.recentContact = recentContact;
    }

    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public SessionFromType getFromType() {
        return fromType;
    }

    public void setFromType(SessionFromType fromType) {
        this.fromType = fromType;
    }

    public JSONObject getCrmInfo() {
        return crmInfo;
    }

    public void setCrmInfo(JSONObject crmInfo) {
        this.crmInfo = crmInfo;
    }

    public boolean isRobot() {
        return robot;
    }

    public void setRobot(boolean robot) {
        this.robot = robot;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    @Override
    public void fromJson(JSONObject object) {
        // getLongValue returns 0 for a missing key, so a session with no id parses with id 0.
        setId(object.getLongValue(Tags.ID));
        setDescription(object.getString(Tags.DESC));
        // A Referrer is always attached, even when there is no referrer object. In that case title
        // and url stay null, while userAgent, platform and address still come from the top level.
        Referrer referrer = new Referrer();
        JSONObject refObject = object.getJSONObject(Tags.REFERRER);
        if (refObject != null) {
            referrer.setTitle(refObject.getString(Tags.TITLE));
            referrer.setUrl(refObject.getString(Tags.URL));
        }
        referrer.setUserAgent(object.getString(Tags.USER_AGENT));
        referrer.setPlatform(object.getString(Tags.PLATFORM));
        referrer.setAddress(object.getString(Tags.ADDRESS));
        setReferrer(referrer);
        // Only 1 yields RESOLVED. A value of 0, a missing key and any other number all give OPEN.
        setStatus(SessionStatus.statusOfValue(object.getIntValue(Tags.STATUS)));
        setStartTime(object.getLongValue(Tags.START_TIME));
        setCloseTime(object.getLongValue(Tags.CLOSE_TIME));

        // The Visitor is created up front so the foreign loop below can write into it. It is
        // attached to the session only when a user object exists.
        Visitor visitor = new Visitor();
        JSONObject visitorObject = object.getJSONObject(Tags.USER);
        if (visitorObject != null) {
            visitor.setId(visitorObject.getLongValue(Tags.ID));
            visitor.setUserName(visitorObject.getString(Tags.USER_NAME));
            visitor.setRealName(visitorObject.getString(Tags.REAL_NAME));
            visitor.setMobile(visitorObject.getString(Tags.MOBILE));
            visitor.setEmail(visitorObject.getString(Tags.EMAIL));
            visitor.setNimId(visitorObject.getString(Tags.YX_ID));
            setVisitor(visitor);
        }
        UnicornStaff staff = new UnicornStaff();
        JSONObject staffObject = object.getJSONObject(Tags.KEFU);
        // An empty kefu object counts as missing, so staff keeps its previous value, which is null
        // on a fresh instance.
        if (staffObject != null && !staffObject.isEmpty()) {
            staff.fromJson(staffObject);
            setStaff(staff);
        }
        // foreign arrives as a string holding a JSON array, so it needs a second parse. A null
        // result skips the loop.
        String foreign = object.getString(Tags.FOREIGN);
        JSONArray foreignArray = JSONArray.parseArray(foreign);
        if (foreignArray != null) {
            for (int i = 0; i < foreignArray.size(); i++) {
                JSONObject foreignItem = foreignArray.getJSONObject(i);
                // Entries are applied in order and override the user object's values, so a later
                // duplicate key wins. For example, realname "A" in user followed by a real_name
                // entry "B" leaves the visitor with "B". Keys other than these three are ignored.
                if (foreignItem.getString(Tags.KEY).equals("real_name")) {
                    visitor.setRealName(foreignItem.getString(Tags.VALUE));
                } else if (foreignItem.getString(Tags.KEY).equals("mobile_phone")) {
                    visitor.setMobile(foreignItem.getString(Tags.VALUE));
                } else if (foreignItem.getString(Tags.KEY).equals("email")) {
                    visitor.setEmail(foreignItem.getString(Tags.VALUE));
                }
            }
        }

        JSONObject catObject = object.getJSONObject(Tags.CATEGORY);
        if (catObject != null) {
            Category category = new Category();
            category.setId(catObject.getLongValue(Tags.ID));
            category.setName(catObject.getString(Tags.NAME));
            category.setParent(catObject.getString(Tags.PARENT));
            setCategory(category);
        }

        JSONObject msgObject = object.getJSONObject(Tags.LAST_MSG);
        // A last message also needs the user object. If either is missing, recentContact stays
        // null.
        if (msgObject != null && visitorObject != null) {
            RecentContactImpl contact = new RecentContactImpl();
            contact.setSessionId(id);
            contact.setSessionType(SessionTypeEnum.Ysf);
            String msgType = msgObject.getString(Tags.TYPE);
            // A missing type becomes an empty string because switching on a null String throws.
            // The empty string then falls through to the text default.
            contact.setTypeOfMsg(toTypeEnum(msgType == null ? "" : msgType));
            contact.setContent(msgObject.getString(Tags.CONTENT));
            // A zero or missing message time falls back to the session's startTime. For example,
            // with time absent and startTime 1500, the contact time is 1500.
            long time = msgObject.getLongValue(Tags.TIME) == 0 ?
                    object.getLongValue(Tags.START_TIME) :
                    msgObject.getLongValue(Tags.TIME);
            contact.setTime(time);
            contact.setMsgStatus(MsgStatusEnum.success);
            // A new id is generated on every parse, so two parses of the same session give
            // contacts with different message ids.
            contact.setRecentMessageId(StringUtil.get32UUID());
            // For the session currently open in chat, the server's unread value is ignored and the
            // count is left unset.
            if (SDKState.getChattingSession() != id) {
                contact.setUnreadCount(object.getIntValue(Tags.UNREAD));
            }
            setRecentContact(contact);
        }
        setForeignId(object.getString(Tags.FOREIGN_ID));
        // Only 2 yields WEIXIN. Every other value, including a missing one, gives NIM.
        setFromType(SessionFromType.typeOfValue(object.getIntValue(Tags.FROM_TYPE)));
        setRobot(object.getIntValue(Tags.INTERACTION) == 1);
        // The raw integer is stored unchanged, so it can hold a value outside the CLOSE_TYPE_*
        // constants.
        setCloseType(object.getIntValue(Tags.CLOSE_TYPE));
    }


    /**
     * Maps the server's type string to a message type value. "text", "image" and "audio" map
     * directly; anything else, such as "video" or "", becomes text.
     */
    private static int toTypeEnum(String type) {
        switch (type) {
            case "text":
                return MsgTypeEnum.text.getValue();
            case "image":
                return MsgTypeEnum.image.getValue();
            case "audio":
                return MsgTypeEnum.audio.getValue();
            default:
                return MsgTypeEnum.text.getValue();
        }
    }

    public boolean isClosed() {
        // Depends only on closeTime, not status. A missing closeTime parses to 0, so the session
        // counts as open even when status is RESOLVED.
        return closeTime > 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores every field except id, which matches hashCode below.
        return obj != null && obj instanceof UnicornSession && this.id == ((UnicornSession) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids always
        // hash alike.
        return (int) (id ^ (id >>> 32));
    }
}
