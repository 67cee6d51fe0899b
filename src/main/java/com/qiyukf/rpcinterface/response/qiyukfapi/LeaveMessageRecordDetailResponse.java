/*
 * Holds one leave-message record detail whose fields are bound to JSON keys through Gson's
 * @SerializedName, and turns several raw codes into display text. Most accessors only read or
 * write a field. The accessors for reason, treated status, valid flag and handler name instead map
 * stored values to fixed Chinese labels or a "--" placeholder. getPlatformContainH5 and
 * getTerminalStr combine the platform key, the user-agent string (parsed with the UserAgentUtils
 * library) and the referrer's app name into a terminal label. Gson reads and writes fields
 * directly, so getReason and getValid can return text while their fields and setters stay int.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.LastMessageBean;
import com.qiyukf.rpcinterface.response.sessioncommon.QualityInfoBean;
import com.qiyukf.rpcinterface.response.sessioncommon.ReferrerBean;
import com.qiyukf.rpcinterface.response.sessioncommon.SessionExtBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.TemplateBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.response.sessioncommon.WarnInfoBean;

import eu.bitwalker.useragentutils.UserAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 留言记录响应实体类
 */
public class LeaveMessageRecordDetailResponse implements Serializable {

    /**
     * Java serialization compares this value when an instance is read back, so changing it makes
     * previously serialized instances of this class fail to deserialize.
     */
    public static final long serialVersionUID = 1L;

    @SerializedName("address")
    private String address;
    @SerializedName("alarmDetail")
    private AlarmDetailBean alarmDetail;
    @SerializedName("beginer")
    private int beginer;
    @SerializedName("cannotCallBack")
    private boolean cannotCallBack;
    @SerializedName("category")
    private CategoryBean category;
    @SerializedName("closeReason")
    private String closeReason;
    @SerializedName("closeTime")
    private long closeTime;
    @SerializedName("closeType")
    private int closeType;
    @SerializedName("description")
    private String description;
    @SerializedName("ender")
    private int ender;
    @SerializedName("firstMsgTime")
    private long firstMsgTime;
    @SerializedName("firstRespDuration")
    private int firstRespDuration;
    @SerializedName("firstRespTime")
    private long firstRespTime;
    @SerializedName("foreignId")
    private String foreignId;
    @SerializedName("fromType")
    private int fromType;
    @SerializedName("id")
    private long id;
    @SerializedName("inTime")
    private long inTime;
    @SerializedName("interaction")
    private int interaction;
    @SerializedName("lastMessage")
    private LastMessageBean lastMessage;
    @SerializedName("leaveType")
    private int leaveType;
    /**
     * Raw platform key. getPlatformContainH5 and getTerminalStr compare it without regard to case
     * against fixed keys, and both parse the user agent only when it equals "web".
     */
    @SerializedName("platform")
    private String platform;
    @SerializedName("qualityInfo")
    private QualityInfoBean qualityInfo;
    @SerializedName("queueDuration")
    private int queueDuration;
    @SerializedName("reConsultTime")
    private int reConsultTime;
    /**
     * Stored as the numeric code, while getReason exposes only its text label. When the JSON has
     * no reason key, the field stays 0 and shows the out-of-service-hours label.
     */
    @SerializedName("reason")
    private int reason;
    @SerializedName("recentVisitTimes")
    private int recentVisitTimes;
    @SerializedName("referrer")
    private ReferrerBean referrer;
    @SerializedName("relatedSessionId")
    private long relatedSessionId;
    @SerializedName("relatedSessionType")
    private int relatedSessionType;
    @SerializedName("roundNumber")
    private int roundNumber;
    @SerializedName("satisfaction")
    private int satisfaction;
    @SerializedName("satisfactionName")
    private String satisfactionName;
    @SerializedName("satisfactionRemarks")
    private String satisfactionRemarks;
    @SerializedName("satisfactionType")
    private int satisfactionType;
    @SerializedName("sessionDuration")
    private int sessionDuration;
    @SerializedName("sessionExt")
    private SessionExtBean sessionExt;
    /**
     * The JSON key "kefu" differs from both the field name and the accessor names. Gson binds by
     * the annotation, so it is this key string, not the field name, that must match the payload.
     */
    @SerializedName("kefu")
    private StaffBean staffBean;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("status")
    private int status;
    @SerializedName("template")
    private TemplateBean template;
    @SerializedName("treatedName")
    private String treatedName;
    @SerializedName("treatedStatus")
    private int treatedStatus;
    @SerializedName("treatedTime")
    private long treatedTime;
    @SerializedName("type")
    private int type;
    @SerializedName("unread")
    private int unread;
    @SerializedName("user")
    private UserBean user;
    @SerializedName("userAgent")
    private String userAgent;
    /**
     * Gson leaves object and list fields null when their key is missing from the JSON, so callers
     * must null-check userTags, warnInfo and the nested beans before they use them.
     */
    @SerializedName("userTags")
    private List<UserTagsBean> userTags;
    /**
     * Kept as an int so the numeric JSON value maps directly. Within this class, getValid is its
     * only reader.
     */
    @SerializedName("valid")
    private int valid;
    @SerializedName("version")
    private int version;
    @SerializedName("vipLevel")
    private int vipLevel;
    @SerializedName("visitTimes")
    private int visitTimes;
    @SerializedName("warnCount")
    private int warnCount;
    @SerializedName("warnInfo")
    private List<WarnInfoBean> warnInfo;
    @SerializedName("withdraw")
    private int withdraw;

    public String getAddress() {
        return address;
    }

    public AlarmDetailBean getAlarmDetail() {
        return alarmDetail;
    }

    public int getBeginer() {
        return beginer;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public int getCloseType() {
        return closeType;
    }

    public String getDescription() {
        return description;
    }

    public int getEnder() {
        return ender;
    }

    public long getFirstMsgTime() {
        return firstMsgTime;
    }

    public int getFirstRespDuration() {
        return firstRespDuration;
    }

    public long getFirstRespTime() {
        return firstRespTime;
    }

    public String getForeignId() {
        return foreignId;
    }

    public int getFromType() {
        return fromType;
    }

    public long getId() {
        return id;
    }

    public long getInTime() {
        return inTime;
    }

    public int getInteraction() {
        return interaction;
    }

    public LastMessageBean getLastMessage() {
        return lastMessage;
    }

    public int getLeaveType() {
        return leaveType;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Returns "H5" instead of "web" when the user agent parses to a mobile OS. Every other case,
     * including a null platform, returns the platform unchanged. Both the platform check and the
     * OS name's "ANDROID" or "IOS" ignore case.
     */
    public String  getPlatformContainH5(){
        if ("web".equalsIgnoreCase(platform)){
            UserAgent agent = UserAgent.parseUserAgentString(getUserAgent());
            agent.getOperatingSystem().getName();
            agent.getBrowser().getName();
            // The empty check runs first, so a missing OS name never reaches toUpperCase. Matching
            // is by substring on the upper-cased name, so any OS name that contains "android" or
            // "ios" in any case counts as mobile.
            if (!TextUtils.isEmpty(agent.getOperatingSystem().getName()) && (agent.getOperatingSystem().getName().toUpperCase().contains("ANDROID")||agent.getOperatingSystem().getName().toUpperCase().contains("IOS"))){
               return "H5";
            }
        }
        // Reached for every non-web platform and for web records whose OS name matches neither
        // substring. For example, "web" from a desktop OS stays "web".
        return platform;
    }


    public QualityInfoBean getQualityInfo() {
        return qualityInfo;
    }

    public int getQueueDuration() {
        return queueDuration;
    }

    public int getReConsultTime() {
        return reConsultTime;
    }

    /**
     * Maps the numeric reason to a fixed label. Code 0 means a message left outside service hours,
     * 1 means left while queued, 2 means left when no agent was online, and 3 means unusual
     * visitor behaviour.
     */
    public String getReason() {

        if (reason == 0) {
            return "非服务时间留言";
        } else if (reason == 1) {
            return "服务时间(排队)留言";
        } else if (reason == 2) {
            return "服务时间(无客服在线)留言";
        } else if (reason == 3) {
            return "访客非常规行为留言";
        } else {
            return "非服务时间留言";
        }
    }

    public int getRecentVisitTimes() {
        return recentVisitTimes;
    }

    public ReferrerBean getReferrer() {
        return referrer;
    }

    public long getRelatedSessionId() {
        return relatedSessionId;
    }

    public int getRelatedSessionType() {
        return relatedSessionType;
    }

    public int getRoundNumber() {
        return roundNumber;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public String getSatisfactionName() {
        return satisfactionName;
    }

    public String getSatisfactionRemarks() {
        return satisfactionRemarks;
    }

    public int getSatisfactionType() {
        return satisfactionType;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public SessionExtBean getSessionExt() {
        return sessionExt;
    }

    public StaffBean getStaffBean() {
        return staffBean;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public TemplateBean getTemplate() {
        return template;
    }

    /**
     * Builds a terminal label from the platform, the user agent and the referrer app name. For
     * "web" it parses the user agent into OS and browser names. Each known channel key returns the
     * referrer app name, or a fixed "from <channel>" label when that name is empty, and "open"
     * returns an empty string. The platform must be non-null, because it is lowercased before any
     * check.
     */
    public String getTerminalStr() {

        // This local shadows the field, so the fallback at the end prints the lowercased form. For
        // example, platform "APP" appears as "app".
        String platform = getPlatform().toLowerCase();
        String userAgent = getUserAgent();
        // A missing referrer yields an empty string. TextUtils.isEmpty also treats a null app name
        // as empty, so both cases lead to the default labels below.
        String referrerAppName = getReferrer() == null ? "" : getReferrer().getAppName();

        if ("web".equalsIgnoreCase(platform)) {
            UserAgent agent = UserAgent.parseUserAgentString(userAgent);
            // Joins the parsed OS name and browser name with a hyphen, giving "<os>-<browser>".
            String osNameBrowser = agent.getOperatingSystem().getName() + "-" + agent.getBrowser().getName();
            return TextUtils.isEmpty(osNameBrowser) ? "未知平台" : osNameBrowser;
        } else if ("wx".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自微信" : referrerAppName;
        } else if ("wb".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自微博" : referrerAppName;
        } else if ("wx_ma".equalsIgnoreCase(platform)) {
            // Both mini-program keys keep the app name but add a suffix. For example, app name
            // "Shop" gives "Shop(授权)" here and "Shop(小程序sdk)" for wx_sdk.
            return TextUtils.isEmpty(referrerAppName) ? "来自小程序" : referrerAppName + "(授权)";
        } else if ("wx_sdk".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自小程序SDK" : referrerAppName + "(小程序sdk)";
        } else if ("open".equalsIgnoreCase(platform)) {
            return "";
        } else if ("wx_work".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自企业微信" : referrerAppName;
        } else if ("douyin".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自抖音" : referrerAppName;
        } else if ("baidu".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自百度" : referrerAppName;
        } else if ("wxkf".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自微信客服" : referrerAppName;
        } else if ("facebook".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自Facebook" : referrerAppName;
        } else if ("line".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自LINE" : referrerAppName;
        } else if ("twitter".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自TWITTER" : referrerAppName;
        } else if ("xiaohongshu".equalsIgnoreCase(platform)) {
            return TextUtils.isEmpty(referrerAppName) ? "来自小红书" : referrerAppName;
        }
        // Every unlisted platform falls through to here. For example, platform "APP", user agent
        // "UA/1" and app name "Shop" give "Shop-app UA/1", and with no app name the result is "app
        // UA/1". A null user agent is concatenated as the text "null".
        String result = platform + " " + userAgent;
        return TextUtils.isEmpty(referrerAppName) ? result : referrerAppName + "-" + result;
    }

    /**
     * Returns "--" when the stored name is null or empty, so a record without a handler still
     * shows a placeholder.
     */
    public String getTreatedName() {
        if (TextUtils.isEmpty(treatedName)) {
            return "--";
        }
        return treatedName;
    }

    public int getTreatedStatus() {
        return treatedStatus;
    }

    /**
     * Label 1 reads as processed, 0 as unprocessed, and -2 as unassigned. Any other value, such as
     * -1 or 2, also reads as unprocessed, and so does a record with no status key, since the field
     * then stays 0.
     */
    public String getTreatedStatusStr() {

        if (getTreatedStatus() == 1) {
            return "已处理";
        } else if (getTreatedStatus() == 0) {
            return "未处理";
        } else if (getTreatedStatus() == -2) {
            return "未分配";
        } else {
            return "未处理";
        }
    }

    public long getTreatedTime() {
        return treatedTime;
    }

    public int getType() {
        return type;
    }

    public int getUnread() {
        return unread;
    }

    public UserBean getUser() {
        return user;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public List<UserTagsBean> getUserTags() {
        return userTags;
    }

    /**
     * Returns a label instead of the stored int, so callers cannot get the raw code back from this
     * getter. Only 1 gives the valid-message label; 0, 2 and every other value give the invalid
     * one.
     */
    public String getValid() {
        if (this.valid == 1) {
            return "有效留言";
        } else {
            return "无效留言";
        }
    }

    public int getVersion() {
        return version;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getVisitTimes() {
        return visitTimes;
    }

    public int getWarnCount() {
        return warnCount;
    }

    public List<WarnInfoBean> getWarnInfo() {
        return warnInfo;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public boolean isCannotCallBack() {
        return cannotCallBack;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlarmDetail(AlarmDetailBean alarmDetail) {
        this.alarmDetail = alarmDetail;
    }

    public void setBeginer(int beginer) {
        this.beginer = beginer;
    }

    public void setCannotCallBack(boolean cannotCallBack) {
        this.cannotCallBack = cannotCallBack;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnder(int ender) {
        this.ender = ender;
    }

    public void setFirstMsgTime(long firstMsgTime) {
        this.firstMsgTime = firstMsgTime;
    }

    public void setFirstRespDuration(int firstRespDuration) {
        this.firstRespDuration = firstRespDuration;
    }

    public void setFirstRespTime(long firstRespTime) {
        this.firstRespTime = firstRespTime;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public void setLastMessage(LastMessageBean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
    }

    /**
     * Changes what both derived terminal getters report. For web records the user agent must also
     * be set, since those getters parse it in that case.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setQualityInfo(QualityInfoBean qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setQueueDuration(int queueDuration) {
        this.queueDuration = queueDuration;
    }

    public void setReConsultTime(int reConsultTime) {
        this.reConsultTime = reConsultTime;
    }

    /**
     * Takes the raw code even though getReason returns text. A value read through getReason
     * therefore cannot be passed back here.
     */
    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setRecentVisitTimes(int recentVisitTimes) {
        this.recentVisitTimes = recentVisitTimes;
    }

    public void setReferrer(ReferrerBean referrer) {
        this.referrer = referrer;
    }

    public void setRelatedSessionId(long relatedSessionId) {
        this.relatedSessionId = relatedSessionId;
    }

    public void setRelatedSessionType(int relatedSessionType) {
        this.relatedSessionType = relatedSessionType;
    }

    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public void setSatisfactionName(String satisfactionName) {
        this.satisfactionName = satisfactionName;
    }

    public void setSatisfactionRemarks(String satisfactionRemarks) {
        this.satisfactionRemarks = satisfactionRemarks;
    }

    public void setSatisfactionType(int satisfactionType) {
        this.satisfactionType = satisfactionType;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setSessionExt(SessionExtBean sessionExt) {
        this.sessionExt = sessionExt;
    }

    public void setStaffBean(StaffBean staffBean) {
        this.staffBean = staffBean;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplate(TemplateBean template) {
        this.template = template;
    }

    public void setTreatedName(String treatedName) {
        this.treatedName = treatedName;
    }

    public void setTreatedStatus(int treatedStatus) {
        this.treatedStatus = treatedStatus;
    }

    public void setTreatedTime(long treatedTime) {
        this.treatedTime = treatedTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserTags(List<UserTagsBean> userTags) {
        this.userTags = userTags;
    }

    /**
     * Takes the numeric flag that getValid turns into a label. Only 1 makes the record read as
     * valid.
     */
    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVisitTimes(int visitTimes) {
        this.visitTimes = visitTimes;
    }

    public void setWarnCount(int warnCount) {
        this.warnCount = warnCount;
    }

    public void setWarnInfo(List<WarnInfoBean> warnInfo) {
        this.warnInfo = warnInfo;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }

    /**
     * Holds alarm details with every field typed as Object, so Gson fills each one with whatever
     * JSON shape arrives, such as a map, a list, a string, or a Double for numbers. Callers must
     * check the runtime type before they use a value.
     */
    public static class AlarmDetailBean implements Serializable {
        @SerializedName("alarmList")
        private Object alarmList;
        @SerializedName("ignore")
        private Object ignore;
        @SerializedName("sensitiveList")
        private Object sensitiveList;
        /**
         * Separate from the outer int warnCount. This field keeps the untyped value found under
         * alarmDetail in the JSON, so the two may disagree or differ in type.
         */
        @SerializedName("warnCount")
        private Object warnCount;

        public Object getAlarmList() {
            return alarmList;
        }

        public Object getIgnore() {
            return ignore;
        }

        public Object getSensitiveList() {
            return sensitiveList;
        }

        public Object getWarnCount() {
            return warnCount;
        }

        public void setAlarmList(Object alarmList) {
            this.alarmList = alarmList;
        }

        public void setIgnore(Object ignore) {
            this.ignore = ignore;
        }

        public void setSensitiveList(Object sensitiveList) {
            this.sensitiveList = sensitiveList;
        }

        public void setWarnCount(Object warnCount) {
            this.warnCount = warnCount;
        }
    }
}
