/*
 * Holds one customer-service session, filled either from JSON through the @JsonField fields plus
 * afterParse, or by one of three static converters that copy a history, leave-message or
 * session-record RPC entry into a fresh instance. afterParse derives the fields the annotations
 * cannot express (assignStaffTime, the transfer-sender flag, referrer keys, CRM info) and turns
 * the raw "lastMessage" object into a RecentContactImpl. Wait-time tracking runs through shared
 * state: waitTransferTime picks the anchor time, updateWaitTimer feeds the latest contact into the
 * WaitTimer, restoreWaitState carries timer state over from an older snapshot with the same id,
 * restoreWaitHistory merges fetched history, and waitTimeText formats the result.
 * restoreWaitHistory only acts while needsWaitHistory is true, which requires a recent contact, so
 * it has to follow afterParse or setRecentContact. Equality and hashing use the session id alone.
 */
package app.model3;

import android.text.TextUtils;

import app.json.JsonField;
import app.chat.MessageAudit;
import app.crypto.TextUtil;
import app.json.AfterParseListener;
import com.qiyukf.logmodule.Logger;
import app.model2.ChannelType;
import app.model2.TicketStatus;
import app.session.SessionManager2;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.common.util.JsonUtils;

import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.SessionRecordItemEntry;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import eu.bitwalker.useragentutils.UserAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSession implements AfterParseListener {
    /**
     * Codes for the closeType field; this class stores closeType exactly as received and never
     * compares it with these constants itself.
     */
    public static final int CLOSE_TYPE_BY_SYSTEM = 2;
    // 访客离开
    public static final int CLOSE_TYPE_VISITOR_LEAVE = 1;
    // 坐席关闭
    public static final int CLOSE_TYPE_STAFF_CLOSE = 0;
    // 机器人服务完毕
    public static final int CLOSE_TYPE_ROBOT_DONE = 3;
    // 转会话
    public static final int CLOSE_TYPE_STAFF_TRANSFER = 5;
    // 主动离开
    public static final int CLOSE_TYPE_STAFF_LEAVE = 4;
    // 转企业
    public static final int CLOSE_TYPE_TRANSFER_CORP = 47;
    public static final int CLOSE_TYPE_USE_CLOSE = 7;
    // relatedSessionType 转企业

    public static final int RELATED_SESSION_TYPE_TRANSFER_CORP = 10;
    /**
     * These three top-level keys are also copied into referrer by afterParse, which is the copy
     * that getTerminalStr and getPlatformContainH5 read.
     */
    @JsonField("address")
    public String address;
    @JsonField("platform")
    public String platform;
    @JsonField("userAgent")
    public String userAgent;
    @JsonField("id")
    private long id;
    @JsonField("startTime")
    private long startTime;
    @JsonField("closeTime")
    private long closeTime;
    /**
     * Not bound by annotation: afterParse reads it from the raw JSON, clamped to zero or more, and
     * restoreWaitState may take it from an older snapshot. When positive it is the preferred
     * anchor in waitTransferTime.
     */
    private long assignStaffTime;
    /**
     * Second-choice anchor for waitTransferTime. afterParse clears it on every parse, and only
     * restoreWaitState sets it, to the older snapshot's anchor time.
     */
    private transient long lastWaitTime;
    @JsonField("relatedSessionLastUserMsgTime")
    private long relatedSessionTime;
    @JsonField("closeType")
    private int closeType;
    @JsonField("fromType")
    private int fromType;
    @JsonField("type")
    private int type;
    @JsonField("relatedSessionType")
    private int relatedSessionType;
    @JsonField("transferRemarksStart")
    public String transferRemarksStart;
    @JsonField("topCorpRemark")
    public String topCorpRemark;
    //转接源会话客服
    @JsonField("senderStaffName")
    public String senderStaffName;
    /**
     * Bound from "interaction"; the static converters set it only when the entry's interaction
     * equals 1.
     */
    @JsonField("interaction")
    private boolean robot;
    @JsonField("description")
    private String description;
    @JsonField("foreignId")
    private String foreignId;
    @JsonField("categoryDescription")
    private String categoryDescription;
    @JsonField("inTime")
    private long inTime;
    @JsonField("category")
    private SessionCategory category;
    @JsonField("kefu")
    private StaffAccount staff;
    @JsonField("user")
    private CustomerProfile visitor;
    @JsonField("referrer")
    private SessionReferrer referrer;
    /**
     * Raw code; getStatus maps it through TicketStatus.statusOfValue on each call.
     */
    @JsonField("status")
    private int status;
    @JsonField("videoReserve")
    private int videoReserve;
    @JsonField("videoCallInTransfer")
    private int videoCallInTransfer;
    @JsonField("videoCallRoomName")
    private String videoCallRoomName;
    @JsonField("transferSwitch")
    private int transferSwitch;
    /**
     * Bound from "foreign" and expected to be a JSON array string; getCrmCustomStr parses it and
     * afterParse passes it to the visitor's updateCrmInfo.
     */
    @JsonField("foreign")
    private String crmInfo;
    @JsonField("treatedStatus")
    private int treatedStatus;
    @JsonField("treatedName")
    private String treatedName;
    @JsonField("treatedTime")
    private long treatedTime;
    @JsonField("vipLevel")
    private int vipLevel;
    @JsonField("valid")
    private int valid;
    @JsonField("reason")
    private int reason;
    /**
     * Not bound from JSON: afterParse builds it from "lastMessage", or callers pass it to
     * setRecentContact. Each change runs updateWaitTimer.
     */
    private RecentContact recentContact;
    @JsonField("relatedSessionId")
    private long relatedSessionId;
    private boolean isNew;
    @JsonField("version")
    public int version;
    // 是否允邀请支邀请评价（0否 1是）
    @JsonField("showInviteEvaluationButton")
    private int showInviteEvaluationButton;

    @JsonField("showInviteEvaluationButtonDesc")
    private String showInviteEvaluationButtonDesc;
    /**
     * Methods that use the timer recreate it first when it is null, so none of them depends on
     * this initializer having run.
     */
    private transient WaitTimer waitState = new WaitTimer();
    /**
     * True once no more wait history is needed. A switch of the timer to a new anchor clears it;
     * restoreWaitHistory sets it, and updateWaitTimer sets it once the timer reports a response.
     */
    private transient boolean waitHistoryLoaded;
    private boolean transferSessionLastMessageFromVisitor;
    /**
     * Records whether the JSON carried a real boolean for the previous field, so restoreWaitState
     * can tell a missing value, which reads as false, from an explicit false and take the old
     * snapshot's value only in the first case.
     */
    private boolean hasTransferMessageSender;
    // 当前会话存在几条未发送的消息
    public int unsentMsgCount = 0;
    // 记录该会话是否有推荐消息需要发送
    public boolean showRecommendMsgNotify = false;

    /**
     * Copies a history entry field by field. Visitor, category, staff and referrer are always set,
     * as empty objects when the entry's bean is null. No afterParse runs, so recentContact stays
     * null and the wait fields stay zero; crmInfo is not copied here.
     */
    public static ChatSession transferHistorySession(HistorySessionEntry historySessionEntry) {
        ChatSession unicornSession = new ChatSession();
        unicornSession.setId(historySessionEntry.getId());
        unicornSession.setCloseTime(historySessionEntry.getCloseTime());
        unicornSession.setStartTime(historySessionEntry.getStartTime());
        unicornSession.setCloseType(historySessionEntry.getCloseType());
        unicornSession.setForeignId(historySessionEntry.getForeignId());
        unicornSession.setTreatedTime(historySessionEntry.getTreatedTime());
        unicornSession.setType(historySessionEntry.getType());
        unicornSession.setRobot(historySessionEntry.getInteraction() == 1);
        unicornSession.setFromType(historySessionEntry.getFromType());
        unicornSession.setDescription(historySessionEntry.getDescription());
        unicornSession.setInTime(historySessionEntry.getInTime());
        unicornSession.setCategoryDescription(historySessionEntry.getCategoryDescription());
        try {
            // The entry gives status as a string. Integer.parseInt throws for null or for text
            // such as "abc"; the exception is logged and status stays 0.
            unicornSession.setStatus(Integer.parseInt(historySessionEntry.getStatus()));
        } catch (Exception e) {
            Logger.error("UnicornSession", "transferSessionRecord is exception", e);
        }
        //User
        CustomerProfile unicornUser = new CustomerProfile();
        UserBean user = historySessionEntry.getUser();
        if (user != null) {
            unicornUser.setId(user.getId());
            unicornUser.setRealName(user.getRealname());
            unicornUser.setEmail(user.getEmail());
            unicornUser.setMobile(user.getMobile());
            unicornUser.setNimId(user.getYxId());
            unicornUser.setAddress(user.getAddress());
        }
        unicornSession.setVisitor(unicornUser);
        //Category
        CategoryBean categoryBean = historySessionEntry.getCategory();
        SessionCategory category = new SessionCategory();
        if (categoryBean != null) {
            category.setId(categoryBean.getId());
            category.setName(categoryBean.getName());
            category.setParent(categoryBean.getParent());
        }
        unicornSession.setCategory(category);
        //Staff
        StaffBean staffBean = historySessionEntry.getStaffBean();
        StaffAccount unicornStaff = new StaffAccount();
        if (staffBean != null) {
            unicornStaff.setNickname(staffBean.getNickname());
            unicornStaff.setRealname(staffBean.getRealname());
            unicornStaff.setId(staffBean.getId());
            unicornStaff.setPortrait(staffBean.getPortrait());
        }
        unicornSession.setStaff(unicornStaff);
        //Referrer
        SessionReferrer referrer = new SessionReferrer();
        // Address, platform and user agent come from the entry's top level, and title and app name
        // only from its referrer bean when one is present.
        referrer.setAddress(historySessionEntry.getAddress());
        referrer.setPlatform(historySessionEntry.getPlatform());
        referrer.setUserAgent(historySessionEntry.getUserAgent());
        if (historySessionEntry.getReferrerBean() != null) {
            referrer.setTitle(historySessionEntry.getReferrerBean().getTitle());
            referrer.setAppName(historySessionEntry.getReferrerBean().getAppName());
        }
        unicornSession.setReferrer(referrer);

        return unicornSession;
    }

    /**
     * Like transferHistorySession, but it also copies CRM info, treated status, name and time,
     * validity and reason, and it skips inTime and the category description. The visitor's CRM
     * info is refreshed only when a user bean exists.
     */
    public static ChatSession transferLeaveMessageRecord(LeaveMessageRecordItemEntry leaveMessageRecordItemEntry) {
        ChatSession unicornSession = new ChatSession();
        unicornSession.setId(leaveMessageRecordItemEntry.getId());
        unicornSession.setCloseTime(leaveMessageRecordItemEntry.getCloseTime());
        unicornSession.setStartTime(leaveMessageRecordItemEntry.getStartTime());
        unicornSession.setCloseType(leaveMessageRecordItemEntry.getCloseType());
        unicornSession.setForeignId(leaveMessageRecordItemEntry.getForeignId());
        unicornSession.setType(leaveMessageRecordItemEntry.getType());
        unicornSession.setRobot(leaveMessageRecordItemEntry.getInteraction() == 1);
        unicornSession.setFromType(leaveMessageRecordItemEntry.getFromType());
        unicornSession.setDescription(leaveMessageRecordItemEntry.getDescription());
        unicornSession.setStatus(leaveMessageRecordItemEntry.getStatus());
        unicornSession.setCrmInfo(leaveMessageRecordItemEntry.getForeign());
        unicornSession.setTreatedStatus(leaveMessageRecordItemEntry.getTreatedStatus());
        unicornSession.setTreatedTime(leaveMessageRecordItemEntry.getTreatedTime());
        unicornSession.setTreatedName(leaveMessageRecordItemEntry.getTreatedName());
        unicornSession.setValid(leaveMessageRecordItemEntry.getValid());
        unicornSession.setLeaveMessageReason(leaveMessageRecordItemEntry.getReason());

        //User
        CustomerProfile unicornUser = new CustomerProfile();
        UserBean user = leaveMessageRecordItemEntry.getUser();
        if (user != null) {
            unicornUser.setId(user.getId());
            unicornUser.setRealName(user.getRealname());
            unicornUser.setEmail(user.getEmail());
            unicornUser.setMobile(user.getMobile());
            unicornUser.setNimId(user.getYxId());
            unicornUser.setAddress(user.getAddress());
            unicornUser.updateCrmInfo(leaveMessageRecordItemEntry.getForeign());
        }
        unicornSession.setVisitor(unicornUser);
        //Category
        CategoryBean categoryBean = leaveMessageRecordItemEntry.getCategory();
        SessionCategory category = new SessionCategory();
        if (categoryBean != null) {
            category.setId(categoryBean.getId());
            category.setName(categoryBean.getName());
            category.setParent(categoryBean.getParent());
        }
        unicornSession.setCategory(category);
        //Staff
        StaffBean staffBean = leaveMessageRecordItemEntry.getStaffBean();
        StaffAccount unicornStaff = new StaffAccount();
        if (staffBean != null) {
            unicornStaff.setNickname(staffBean.getNickname());
            unicornStaff.setRealname(staffBean.getRealname());
            unicornStaff.setId(staffBean.getId());
            unicornStaff.setPortrait(staffBean.getPortrait());
        }
        unicornSession.setStaff(unicornStaff);
        //Referrer
        SessionReferrer referrer = new SessionReferrer();
        referrer.setAddress(leaveMessageRecordItemEntry.getAddress());
        referrer.setPlatform(leaveMessageRecordItemEntry.getPlatform());
        referrer.setUserAgent(leaveMessageRecordItemEntry.getUserAgent());
        if (leaveMessageRecordItemEntry.getReferrerBean() != null) {
            referrer.setAppName(leaveMessageRecordItemEntry.getReferrerBean().getAppName());
            referrer.setTitle(leaveMessageRecordItemEntry.getReferrerBean().getTitle());
        }
        if (leaveMessageRecordItemEntry.getReferrerBean() != null) {
            referrer.setTitle(leaveMessageRecordItemEntry.getReferrerBean().getTitle());
        }
        unicornSession.setReferrer(referrer);

        return unicornSession;
    }

    /**
     * Like the other converters, plus relatedSessionType, transfer remarks and the sender staff
     * name. A relatedSessionType of 4 makes waitTransferTime nonzero here, falling back to
     * startTime because assignStaffTime stays 0.
     */
    public static ChatSession transferSessionRecordItem(SessionRecordItemEntry sessionRecordItemEntry) {
        ChatSession unicornSession = new ChatSession();
        unicornSession.setId(sessionRecordItemEntry.getId());
        unicornSession.setCloseTime(sessionRecordItemEntry.getCloseTime());
        unicornSession.setStartTime(sessionRecordItemEntry.getStartTime());
        unicornSession.setCloseType(sessionRecordItemEntry.getCloseType());
        unicornSession.setForeignId(sessionRecordItemEntry.getForeignId());
        unicornSession.setType(sessionRecordItemEntry.getType());
        unicornSession.setRobot(sessionRecordItemEntry.getInteraction() == 1);
        unicornSession.setFromType(sessionRecordItemEntry.getFromType());
        unicornSession.setDescription(sessionRecordItemEntry.getDescription());
        unicornSession.setStatus(sessionRecordItemEntry.getStatus());
        unicornSession.setCrmInfo(sessionRecordItemEntry.getForeign());
        unicornSession.setInTime(sessionRecordItemEntry.getInTime());
        unicornSession.setCategoryDescription(sessionRecordItemEntry.getCategoryDescription());
        unicornSession.setRelatedSessionType(sessionRecordItemEntry.relatedSessionType);
        unicornSession.transferRemarksStart = sessionRecordItemEntry.transferRemarksStart;
        unicornSession.senderStaffName = sessionRecordItemEntry.senderStaffName;
        //User
        CustomerProfile unicornUser = new CustomerProfile();
        UserBean user = sessionRecordItemEntry.getUser();
        if (user != null) {
            unicornUser.setId(user.getId());
            unicornUser.setRealName(user.getRealname());
            unicornUser.setEmail(user.getEmail());
            unicornUser.setMobile(user.getMobile());
            unicornUser.setNimId(user.getYxId());
            unicornUser.setAddress(user.getAddress());
            unicornUser.updateCrmInfo(sessionRecordItemEntry.getForeign());
        }
        unicornSession.setVisitor(unicornUser);
        //Category
        CategoryBean categoryBean = sessionRecordItemEntry.getCategory();
        SessionCategory category = new SessionCategory();
        if (categoryBean != null) {
            category.setId(categoryBean.getId());
            category.setName(categoryBean.getName());
            category.setParent(categoryBean.getParent());
        }
        unicornSession.setCategory(category);
        //Staff
        StaffBean staffBean = sessionRecordItemEntry.getStaffBean();
        StaffAccount unicornStaff = new StaffAccount();
        if (staffBean != null) {
            unicornStaff.setNickname(staffBean.getNickname());
            unicornStaff.setRealname(staffBean.getRealname());
            unicornStaff.setId(staffBean.getId());
            unicornStaff.setPortrait(staffBean.getPortrait());
        }
        unicornSession.setStaff(unicornStaff);
        //Referrer
        SessionReferrer referrer = new SessionReferrer();
        referrer.setAddress(sessionRecordItemEntry.getAddress());
        referrer.setPlatform(sessionRecordItemEntry.getPlatform());
        referrer.setUserAgent(sessionRecordItemEntry.getUserAgent());
        if (sessionRecordItemEntry.getReferrerBean() != null) {
            referrer.setTitle(sessionRecordItemEntry.getReferrerBean().getTitle());
            referrer.setAppName(sessionRecordItemEntry.getReferrerBean().getAppName());
        }
        unicornSession.setReferrer(referrer);
        return unicornSession;
    }

    /**
     * The order matters: lastWaitTime and assignStaffTime are settled before the last message is
     * read, because the time fallback further down calls waitTransferTime.
     */
    @Override
    public void afterParse(com.alibaba.fastjson.JSONObject jsonObject) {
        // 清除缓存的等待时间
        lastWaitTime = 0;
        Object assignStaffTimeValue = jsonObject.get("assignStaffTime");
        // A missing or non-numeric value gives 0, and a negative one is clamped to 0: -5 becomes
        // 0, 1000 stays 1000.
        assignStaffTime = assignStaffTimeValue instanceof Number
                ? Math.max(0L, ((Number) assignStaffTimeValue).longValue()) : 0L;
        // An absent or non-boolean value leaves both flags false; only a real JSON boolean marks
        // the sender as known.
        hasTransferMessageSender = jsonObject.get("transferSessionLastMessageFromVisitor") instanceof Boolean;
        transferSessionLastMessageFromVisitor = Boolean.TRUE.equals(jsonObject.get("transferSessionLastMessageFromVisitor"));
        if (referrer != null) {
            // getString returns null for a missing key, so an absent key overwrites the referrer's
            // existing value with null.
            referrer.setUserAgent(jsonObject.getString("userAgent"));
            referrer.setPlatform(jsonObject.getString("platform"));
            referrer.setAddress(jsonObject.getString("address"));
        }
        //更新下crm字段
        if (visitor != null) {
            visitor.updateCrmInfo(crmInfo);
        }
        com.alibaba.fastjson.JSONObject lastMessage = jsonObject.getJSONObject("lastMessage");
        if (lastMessage != null) {
            RecentContactImpl recentContact = new RecentContactImpl();
            recentContact.setSessionId(id);
            recentContact.setSessionType(SessionTypeEnum.Ysf);
            // The message type arrives as a string and is mapped through MessageConverter before
            // the content branch below reads getMsgType.
            recentContact.setTypeOfMsg(
                    MessageConverter.parseMsgType(lastMessage.getString("type")).getValue());
            // Text and notification messages keep the raw content; any other type stores it as the
            // attachment string after MessageConverter.fixRichTextCmd.
            if (recentContact.getMsgType() == MsgTypeEnum.text || recentContact.getMsgType() == MsgTypeEnum.notification) {
                recentContact.setContent(lastMessage.getString("content"));
            } else {
                recentContact.setAttachStr(MessageConverter.fixRichTextCmd(
                        lastMessage.getString("type"), lastMessage.getString("content")));
            }
            long lastMessageTime = lastMessage.getLongValue("time");
            // A zero message time falls back to the session start only when there is no wait
            // anchor. With time 0 and relatedSessionType 3, waitTransferTime is 0, so the contact
            // takes startTime; with relatedSessionType 4 the time stays 0, which updateWaitTimer
            // treats specially.
            recentContact.setTime(lastMessageTime == 0 && waitTransferTime() == 0
                    ? jsonObject.getLongValue("startTime") : lastMessageTime);
            // fromUser 1 marks the visitor as sender and any other value the staff; whichever
            // profile is chosen is dereferenced without a null check.
            if (lastMessage.getIntValue("fromUser") == 1) {
                recentContact.setFromAccount(visitor.getNimId());
            } else {
                recentContact.setFromAccount(staff.getNimId());
            }
            recentContact.setMsgStatus(MsgStatusEnum.success);
            // A new random id is made on each parse, so setRecentContact's carry-over of wait
            // flags, which needs equal ids, does not pair this contact with one from an earlier
            // parse.
            recentContact.setRecentMessageId(TextUtil.randomUuidNoDash());
            // The unread count is left at its default for the session currently open in chat.
            if (SDKState.getChattingSession() != id) {
                recentContact.setUnreadCount(jsonObject.getIntValue("unread"));
            }
            recentContact.setUserName(lastMessage.getString("userName"));
            recentContact.setFromUser(lastMessage.getIntValue("fromUser"));
            // Runs before the audit rewrite and before setRecentContact, so the contact is
            // complete when setRecentContact passes it to the wait timer.
            SessionMessageUtils.applyWaitTimers(recentContact, lastMessage);
            applyAuditedContent(recentContact);
            setRecentContact(recentContact);
        }
        // Runs even when there is no lastMessage, so the timer is still reset or re-anchored from
        // the freshly parsed fields.
        updateWaitTimer();
    }

    /**
     * Rewrites only audit notifications that the signed-in staff member did not send: the visible
     * content becomes MessageAudit's masked text, and the contact is turned into a plain text
     * message with the attachment string set to the literal "null".
     */
    private void applyAuditedContent(RecentContactImpl recentContact) {
        if (!(recentContact.getAttachment() instanceof AuditNotification)
                || TextUtils.equals(recentContact.getFromAccount(), SessionManager2.getStaff().getNimId())) {
            return;
        }
        AuditNotification auditNotification = (AuditNotification) recentContact.getAttachment();
        recentContact.setContent(MessageAudit.maskTrashWords(auditNotification.getContent(),
                auditNotification.getAuditResult(), auditNotification.getTrashWords()));
        recentContact.setAttachStr("null");
        recentContact.setTypeOfMsg(MsgTypeEnum.text.getValue());
    }

    /**
     * Feeds the current recent contact into the WaitTimer. Non-zero session types and closed
     * sessions reset it; a switch to a new anchor clears the history flag; with no contact the
     * timer is reset only when there is no anchor; notification contacts are ignored.
     */
    private void updateWaitTimer() {
        if (waitState == null) {
            waitState = new WaitTimer();
        }
        if (type != 0 || isClosed()) {
            waitState.reset();
            return;
        }
        // The boolean result is the only signal used here; when it is true, history fetched for
        // the previous anchor no longer applies.
        boolean sessionSwitched = waitState.switchSession(waitTransferTime());
        if (sessionSwitched) {
            // 清除历史拉取标志
            waitHistoryLoaded = false;
        }
        if (recentContact == null) {
            if (waitTransferTime() == 0) {
                waitState.reset();
            }
            return;
        }
        RecentContactImpl messageContact = (RecentContactImpl) recentContact;
        if (SessionMessageUtils.isNotificationMessage(messageContact)) {
            return;
        }
        // An explicit flag on the contact wins. Without one, any sender whose account differs from
        // the visitor's counts as staff, and so does every sender when visitor is null: sender
        // "v1" with visitor "v1" gives false.
        boolean fromStaff = messageContact.getWaitTimerStaff() != null
                ? messageContact.getWaitTimerStaff()
                : visitor == null || !TextUtils.equals(messageContact.getFromAccount(), visitor.getNimId());
        // Without an explicit flag, a contact counts as automatic when its attachment is a
        // NotificationAttachment.
        boolean fromAutomatic = messageContact.getWaitTimerAutomatic() != null
                ? messageContact.getWaitTimerAutomatic()
                : messageContact.getAttachment() instanceof NotificationAttachment;
        waitState.recordMessage(messageContact.getTime(), fromStaff, fromAutomatic);
        // A manual staff message without a time, such as the zero-time case kept by afterParse,
        // also marks history as loaded, because there is no point to measure the wait from.
        if (waitState.isResponded() || fromStaff && !fromAutomatic && messageContact.getTime() <= 0) {
            waitHistoryLoaded = true;
        }
    }

    public CustomerProfile getVisitor() {
        return visitor;
    }

    public void setVisitor(CustomerProfile visitor) {
        this.visitor = visitor;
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

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public ChannelType getFromType() {
        return ChannelType.typeOfValue(fromType);
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * closeTime 0 or negative means open; isClosed is its exact opposite.
     */
    public boolean isInSession() {
        return closeTime <= 0;
    }

    public boolean isClosed() {
        return closeTime > 0;
    }

    public boolean isRobot() {
        return robot;
    }

    public void setRobot(boolean robot) {
        this.robot = robot;
    }

    public SessionCategory getCategory() {
        return category;
    }

    public void setCategory(SessionCategory category) {
        this.category = category;
    }

    public SessionReferrer getReferrer() {
        return referrer;
    }

    public void setReferrer(SessionReferrer referrer) {
        this.referrer = referrer;
    }

    public StaffAccount getStaff() {
        return staff;
    }

    public void setStaff(StaffAccount staff) {
        this.staff = staff;
    }

    public TicketStatus getStatus() {
        return TicketStatus.statusOfValue(status);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public long getInTime() {
        return inTime;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }

    public int getRelatedSessionType() {
        return relatedSessionType;
    }

    public void setRelatedSessionType(int relatedSessionType) {
        this.relatedSessionType = relatedSessionType;
    }

    /**
     * True only for an open type-0 session with a wait anchor and a recent contact whose history
     * has not yet been loaded.
     */
    public boolean needsWaitHistory() {
        return type == 0 && !isClosed() && waitTransferTime() > 0
                && recentContact != null && !waitHistoryLoaded;
    }

    /**
     * Does nothing unless history is still needed, and it sets the loaded flag, so a second call
     * with the same history is ignored.
     */
    public void restoreWaitHistory(WaitTimer history) {
        if (!needsWaitHistory()) {
            return;
        }
        if (waitState == null) {
            waitState = new WaitTimer();
        }
        waitState.merge(history);
        waitHistoryLoaded = true;
    }

    /**
     * 从旧快照恢复等待状态。
     */
    public void restoreWaitState(ChatSession old) {
        // Ignores null, itself, or a snapshot of another session.
        if (old == null || old == this || old.id != id) {
            return;
        }
        if (waitState == null) {
            waitState = new WaitTimer();
        }
        long oldTransferTime = old.waitTransferTime();
        long currentTransferTime = waitTransferTime();
        // Anchored means the anchor comes from a positive assignStaffTime rather than from the
        // lastWaitTime or startTime fallback.
        boolean oldAnchored = oldTransferTime > 0 && old.assignStaffTime > 0;
        boolean currentAnchored = currentTransferTime > 0 && assignStaffTime > 0;
        // Takes the old transfer fields when only the old side is anchored, or when the old anchor
        // is later and the current one is either unanchored or the old one anchored too. Both
        // anchored at 3000 (old) and 2500 (current) gives 3000. Old unanchored at 1800 against
        // current unanchored at 1200 copies assignStaffTime 0 and sets lastWaitTime to 1800, so
        // waitTransferTime returns 1800.
        if (oldAnchored && !currentAnchored
                || oldTransferTime > currentTransferTime
                && (!currentAnchored || oldAnchored)) {
            relatedSessionType = old.relatedSessionType;
            assignStaffTime = old.assignStaffTime;
            lastWaitTime = oldTransferTime;
            transferSessionLastMessageFromVisitor = old.transferSessionLastMessageFromVisitor;
            hasTransferMessageSender = old.hasTransferMessageSender;
        }
        // Same anchor on both sides: the old timer becomes the base, and the current one is merged
        // in only when there is an anchor. The sender flag is copied only if the current JSON
        // lacked it.
        if (oldTransferTime == waitTransferTime()) {
            if (!hasTransferMessageSender) {
                transferSessionLastMessageFromVisitor = old.transferSessionLastMessageFromVisitor;
                hasTransferMessageSender = old.hasTransferMessageSender;
            }
            if (old.waitState != null) {
                WaitTimer currentState = waitState;
                waitState = new WaitTimer();
                waitState.copyFrom(old.waitState);
                if (waitTransferTime() > 0) {
                    waitState.merge(currentState);
                }
                waitHistoryLoaded = old.waitHistoryLoaded || waitState.isResponded();
            }
        } else if (oldTransferTime > 0 && waitTransferTime() > 0 && old.waitState != null) {
            waitState.switchSession(waitTransferTime());
            waitState.absorb(old.waitState);
            waitHistoryLoaded = waitState.isResponded();
        }
        // For open type-0 sessions the newer of the two recent contacts is kept; on equal times
        // the current one stays.
        if (type == 0 && !isClosed() && old.recentContact != null
                && (recentContact == null
                || old.recentContact.getTime() > recentContact.getTime())) {
            recentContact = old.recentContact;
        }
        // Re-applies the chosen contact to the rebuilt timer and updates the history flag.
        updateWaitTimer();
    }

    /**
     * Without an alert config the text is never shown in red.
     */
    public String waitTimeText(long now) {
        return waitTimeText(now, null);
    }

    /**
     * Zero unless relatedSessionType is 4. Otherwise assignStaffTime wins, then lastWaitTime, then
     * startTime clamped at zero: type 4 with assign 0, last 0 and start -1 gives 0, so no anchor.
     */
    public long waitTransferTime() {
        if (relatedSessionType != 4) {
            return 0;
        }
        if (assignStaffTime > 0) {
            return assignStaffTime;
        }
        return lastWaitTime > 0 ? lastWaitTime : Math.max(0L, startTime);
    }

    public String waitTimeText(long now, TransferWaitAlertConfig alertConfig) {
        // While history is still missing and the latest contact is at or after the anchor, the
        // timer only knows part of the wait, so it shows nothing; needsWaitHistory has already
        // ensured recentContact is non-null.
        if (waitTransferTime() > 0 && needsWaitHistory()
                && recentContact.getTime() >= waitTransferTime()) {
            // 等待历史尚未补齐时不显示等待时间
            return "";
        }
        // The red flag depends on the alert config and on whether the transferred session's last
        // message came from the visitor; closed and non-type-0 sessions always get an empty
        // string.
        boolean red = alertConfig != null && alertConfig.shouldAlert(transferSessionLastMessageFromVisitor);
        return type == 0 && !isClosed() && waitState != null ? waitState.formatWaitText(now, red) : "";
    }

    public long getRelatedSessionId() {
        return relatedSessionId;
    }

    public long getRelatedSessionTime() {
        return relatedSessionTime;
    }

    /**
     * Only the value 1 counts as on.
     */
    public boolean isTransfer() {
        return transferSwitch == 1;
    }

    public void setTransfer(int transferSwitch) {
        this.transferSwitch = transferSwitch;
    }

    /**
     * Returns "" when crmInfo is null or empty. Otherwise it collects every array entry whose
     * "type" is "crm_param" into one object of key to value:
     * [{"type":"crm_param","key":"level","value":3},{"type":"x"}] gives {"level":3}.
     */
    public String getCrmCustomStr() {
        if (TextUtils.isEmpty(crmInfo)) {
            return "";
        }
        JSONObject crmCustomJson = new JSONObject();
        try {
            JSONArray crmJsonArray = JsonUtils.parseArray(crmInfo);
            for (int i = 0; i < crmJsonArray.length(); i++) {
                JSONObject object = JsonUtils.getJSONObject(crmJsonArray, i);
                // A matching entry without "key" or "value" makes getString or get throw; the
                // catch logs it, the loop stops, and the pairs collected so far are still
                // returned.
                if (object.has("type") && "crm_param".equals(JsonUtils.getString(object, "type"))) {
                    JsonUtils.put(crmCustomJson,
                            object.getString("key"),
                            object.get("value")
                    );
                }
            }
        } catch (Exception e) {
            Logger.error("UnicornSession", "getCrmCustomInfo is error str:" + crmInfo, e);
        }
        return crmCustomJson.toString();
    }

    public void setCrmInfo(String crmInfo) {
        this.crmInfo = crmInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTreatedStatus() {
        return treatedStatus;
    }

    public void setTreatedStatus(int treatedStatus) {
        this.treatedStatus = treatedStatus;
    }

    /**
     * Null or empty names are shown as the "--" placeholder.
     */
    public String getTreatedName() {
        if (TextUtils.isEmpty(treatedName)) {
            return "--";
        }
        return treatedName;
    }

    public void setTreatedName(String treatedName) {
        this.treatedName = treatedName;
    }

    public long getTreatedTime() {
        return treatedTime;
    }

    public void setTreatedTime(long treatedTime) {
        this.treatedTime = treatedTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getLeaveMessageReason() {
        return reason;
    }

    public void setLeaveMessageReason(int reason) {
        this.reason = reason;
    }

    /**
     * When the incoming contact is the same message as the current one (both RecentContactImpl,
     * same time and recent-message id), it takes over any wait flags it lacks, so a refreshed copy
     * keeps the earlier staff or automatic classification. updateWaitTimer then runs for every new
     * contact.
     */
    public void setRecentContact(RecentContact recentContact) {
        if (recentContact instanceof RecentContactImpl
                && this.recentContact instanceof RecentContactImpl
                && recentContact.getTime() == this.recentContact.getTime()
                && TextUtils.equals(recentContact.getRecentMessageId(),
                this.recentContact.getRecentMessageId())) {
            RecentContactImpl incoming = (RecentContactImpl) recentContact;
            RecentContactImpl current = (RecentContactImpl) this.recentContact;
            if (incoming.getWaitTimerStaff() == null) {
                incoming.setWaitTimerStaff(current.getWaitTimerStaff());
            }
            if (incoming.getWaitTimerAutomatic() == null) {
                incoming.setWaitTimerAutomatic(current.getWaitTimerAutomatic());
            }
        }
        this.recentContact = recentContact;
        updateWaitTimer();
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }

    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    /**
     * Only the value 1 counts as true, for this flag and for videoCallInTransfer below.
     */
    public boolean isVideoReserve() {
        return videoReserve == 1;
    }

    public void setVideoReserve(int videoReserve) {
        this.videoReserve = videoReserve;
    }

    public boolean isVideoCallInTransfer() {
        return videoCallInTransfer == 1;
    }

    public void setVideoCallInTransfer(int videoCallInTransfer) {
        this.videoCallInTransfer = videoCallInTransfer;
    }

    public String getVideoCallRoomName() {
        return videoCallRoomName;
    }

    public void setVideoCallRoomName(String videoCallRoomName) {
        this.videoCallRoomName = videoCallRoomName;
    }

    /**
     * Web visitors whose OS name contains "ANDROID" or "IOS" (in any casing) are reported as
     * "H5"; every other platform string is returned unchanged. getReferrer() must be non-null
     * here.
     */
    public String getPlatformContainH5() {
        if ("web".equalsIgnoreCase(getReferrer().getPlatform())) {
            UserAgent userAgent
                    =
                    UserAgent.parseUserAgentString(getReferrer().getUserAgent());
            userAgent.getOperatingSystem().getName();
            userAgent.getBrowser().getName();
            if (!TextUtils.isEmpty(userAgent.getOperatingSystem().getName()) && (
                    userAgent.getOperatingSystem().getName().toUpperCase().contains("ANDROID")
                            || userAgent.getOperatingSystem().getName().toUpperCase().contains("IOS"))) {
                return "H5";
            }
        }
        return getReferrer().getPlatform();
    }

    /**
     * Sessions are equal when their ids match, whatever else differs, so copies of one session
     * built from different sources compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ChatSession)) {
            return false;
        }
        return id == ((ChatSession) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the id the same way Long.hashCode does, consistent with
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Returns a label for where the visitor came from. Web sessions give "OS-browser" from the
     * parsed user agent; known channel codes give the app name, with a suffix for the two
     * mini-program codes, or a fixed label when the app name is empty; "open" gives "".
     */
    public String getTerminalStr() {
        if (getReferrer() == null) {
            return "未知平台";
        }
        // Platform is lowercased, and a null platform becomes "", which falls to the generic
        // branch at the end.
        String platform = getReferrer().getPlatform() == null ? "" : getReferrer().getPlatform().toLowerCase();
        String ua = getReferrer().getUserAgent();
        String appName = getReferrer().getAppName();
        String terminalStr;
        if ("web".equalsIgnoreCase(platform)) {
            UserAgent userAgent = UserAgent.parseUserAgentString(ua);
            terminalStr =
                    new StringBuilder().append(userAgent.getOperatingSystem().getName()).append("-").append(userAgent.getBrowser()
                            .getName()).toString();
            if (!TextUtils.isEmpty(terminalStr)) {
                return terminalStr;
            }
            return "未知平台";
        } else if ("wx".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(appName) ? "来自微信" : appName;
        } else if ("wb".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(appName) ? "来自微博" : appName;
        } else if ("wx_ma".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(appName) ? "来自小程序" : appName + "(授权)";
        } else if ("wx_sdk".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(appName) ? "来自小程序SDK" : appName + "(小程序sdk)";
        } else if ("open".equalsIgnoreCase(platform)) {
            return "";
        } else if ("wx_work".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(appName) ? "来自企业微信" : appName;
        }
        // Generic case: platform and user agent joined by a space, with a null agent printed as
        // "null", and the app name as a prefix when there is one: platform "ios", agent "X/1" and
        // app "Shop" give "Shop-ios X/1".
        terminalStr = platform + " " + ua;
        // 有 appName 时加在前面
        if (!TextUtils.isEmpty(appName)) {
            terminalStr = appName + "-" + terminalStr;
        }
        return terminalStr;
    }

    public boolean isShowInviteEvaluationButton() {
        return showInviteEvaluationButton == 1;
    }

    public void setShowInviteEvaluationButton(int showInviteEvaluationButton) {
        this.showInviteEvaluationButton = showInviteEvaluationButton;
    }

    public String getShowInviteEvaluationButtonDesc() {
        return showInviteEvaluationButtonDesc;
    }

    public void setShowInviteEvaluationButtonDesc(String showInviteEvaluationButtonDesc) {
        this.showInviteEvaluationButtonDesc = showInviteEvaluationButtonDesc;
    }

    /**
     * Backed by a field near the end of the class that starts out true and has no JSON binding;
     * only setUserSupportVideo changes it.
     */
    public boolean isUserSupportVideo() {
        return isUserSupportVideo;
    }

    public void setUserSupportVideo(boolean userSupportVideo) {
        isUserSupportVideo = userSupportVideo;
    }

    /**
     * Returns "" when there is no visitor; otherwise it returns the visitor's mobile number, which
     * may itself be null.
     */
    public String getUserPhone() {
        if (visitor != null) {
            return visitor.getMobile();
        }
        return "";
    }

    private boolean isUserSupportVideo = true;

}
