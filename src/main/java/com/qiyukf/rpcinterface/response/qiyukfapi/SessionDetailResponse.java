/*
 * Holds one customer-service session record decoded from JSON by Gson, and turns several of its
 * raw codes into display text. Each @SerializedName annotation binds a field to a JSON key, and
 * Gson fills the fields directly. Most members are plain accessors. The derived ones read the same
 * shared fields: getForeign parses the foreign JSON text into CrmCustomForeignResponse items,
 * getPlatformContainH5 and getTerminalStr combine platform, userAgent and referrer into a terminal
 * label, and getReason, getTreatedStatusStr, getValid and isRobot map integer codes to labels or a
 * flag. Derived getters compute on every call and store nothing, so they reflect whatever the
 * fields hold at that moment.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.LastMessageBean;
import com.qiyukf.rpcinterface.response.sessioncommon.ReferrerBean;
import com.qiyukf.rpcinterface.response.sessioncommon.SessionExtBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;
import com.qiyukf.rpcinterface.response.sessioncommon.WarnInfoBean;

import com.qiyukf.common.util.JsonUtils;

import eu.bitwalker.useragentutils.UserAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java serialization of an instance needs every non-null, non-transient field value to be
 * serializable, including the lists and the sessioncommon beans; the nested alarm beans below
 * implement Serializable for this reason.
 */
public class SessionDetailResponse implements Serializable {

    /**
     * Fixed stream version; changing it makes instances serialized earlier fail to read back.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Gson sets annotated fields by field access using the key named in each annotation, so the
     * setters play no part in decoding and renaming a field does not change its key.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("alarmDetail")
    private AlarmDetailBean alarmDetail;

    @SerializedName("avgRespDuration")
    private int avgRespDuration;

    @SerializedName("beginer")
    private int beginer;

    @SerializedName("cannotCallBack")
    private boolean cannotCallBack;

    @SerializedName("category")
    private CategoryBean category;

    @SerializedName("categoryDescription")
    private String categoryDescription;

    @SerializedName("chatGroupId")
    private long chatGroupId;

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

    /**
     * Kept as raw JSON array text rather than a list; getForeign decodes it on each call into a
     * new list, so editing that list never changes this string.
     */
    @SerializedName("foreign")
    private String foreign;

    @SerializedName("foreignId")
    private String foreignId;

    @SerializedName("fromType")
    private int fromType;

    @SerializedName("entryName")
    private String entryName;

    @SerializedName("inTime")
    private long inTime;

    /**
     * Read by isRobot, where only the value 1 marks a robot-served session.
     */
    @SerializedName("interaction")
    private int interaction;

    /**
     * Raw validity flag, read as an int by getIsValid and as a label by getValid.
     */
    @SerializedName("isValid")
    private int isValid;

    @SerializedName("address")
    private String address;

    @SerializedName("unread")
    private int unread;

    @SerializedName("kefu")
    private StaffBean kefu;

    @SerializedName("lastMessage")
    private LastMessageBean lastMessage;

    @SerializedName("leaveType")
    private int leaveType;

    /**
     * Compared without regard to case against fixed platform keys by getPlatformContainH5 and
     * getTerminalStr, which also read userAgent and referrer.
     */
    @SerializedName("platform")
    private String platform;

    @SerializedName("queueDuration")
    private int queueDuration;

    @SerializedName("reConsultTime")
    private int reConsultTime;

    /**
     * Raw leave-message code; it has no int getter, only getReason, which returns a label.
     */
    @SerializedName("reason")
    private int reason;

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

    @SerializedName("showInviteEvaluationButton")
    private int showInviteEvaluationButton;

    @SerializedName("showInviteEvaluationButtonDesc")
    private String showInviteEvaluationButtonDesc;

    @SerializedName("staffMessageCount")
    private int staffMessageCount;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("status")
    private int status;

    @SerializedName("treatedName")
    private String treatedName;

    /**
     * The values 1, 0 and -2 have their own labels in getTreatedStatusStr; any other value shows
     * as unprocessed.
     */
    @SerializedName("treatedStatus")
    private int treatedStatus;

    @SerializedName("treatedTime")
    private long treatedTime;

    @SerializedName("type")
    private int type;

    @SerializedName("user")
    private UserBean user;

    /**
     * Parsed with UserAgentUtils for web sessions, and appended as raw text for platforms that
     * getTerminalStr does not list.
     */
    @SerializedName("userAgent")
    private String userAgent;

    @SerializedName("userMessageCount")
    private int userMessageCount;

    @SerializedName("userResolvedStatus")
    private int userResolvedStatus;
    @SerializedName("userTags")
    private List<UserTagsBean> userTags;

    @SerializedName("version")
    private int version;

    @SerializedName("vipLevel")
    private int vipLevel;

    @SerializedName("visitTimes")
    private int visitTimes;

    @SerializedName("waitInQueueTime")
    private long waitInQueueTime;
    @SerializedName("warnCount")
    private int warnCount;
    /**
     * Decoded from its own key, apart from the warnCount and alarm lists inside alarmDetail; this
     * class does not reconcile the two.
     */
    @SerializedName("warnInfo")
    private List<WarnInfoBean> warnInfo;

    @SerializedName("withdraw")
    private int withdraw;

    @SerializedName("withdrawMessageCount")
    private int withdrawMessageCount;
    /**
     * Its app name replaces the fixed fallback labels in getTerminalStr; a null referrer counts as
     * an empty app name.
     */
    @SerializedName("referrer")
    private ReferrerBean referrer;

    @SerializedName("isAssociatedWorksheet")
    private int isAssociatedWorksheet;

    @SerializedName("isSendWorksheet")
    private int isSendWorksheet;

    public String getAddress() {
        return address;
    }

    /**
     * Gson leaves this null when the JSON has no alarmDetail object, so callers must check before
     * reading its lists.
     */
    public AlarmDetailBean getAlarmDetail() {
        return alarmDetail;
    }

    public int getAvgRespDuration() {
        return avgRespDuration;
    }

    public int getBeginer() {
        return beginer;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public long getChatGroupId() {
        return chatGroupId;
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

    public String getEntryName() {
        return entryName;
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

    /**
     * Parses each array element into a CrmCustomForeignResponse and copies only the keys present,
     * so an absent key leaves that property at its default. A null or empty string gives an empty
     * list. If parsing throws, the stack trace is printed and the items built before the failure
     * are returned. For example, a three-element array whose second element is not an object
     * yields a list of one.
     */
    public List<CrmCustomForeignResponse> getForeign() {
        List<CrmCustomForeignResponse> crmCustomForeignResponseList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(foreign)) {
                JSONArray jsonArray = new JSONArray(foreign);
                for (int i = 0; i < jsonArray.length(); i++) {
                    CrmCustomForeignResponse crmCustomForeignResponse = new CrmCustomForeignResponse();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // has() is checked first because getInt and getString throw on a missing key,
                    // which would end the whole loop through the catch.
                    if (jsonObject.has("index")) {
                        crmCustomForeignResponse.setIndex(jsonObject.getInt("index"));
                    }
                    if (jsonObject.has("label")) {
                        crmCustomForeignResponse.setLabel(jsonObject.getString("label"));
                    }
                    if (jsonObject.has("value")) {
                        crmCustomForeignResponse.setValue(jsonObject.getString("value"));
                    }
                    if (jsonObject.has("key")) {
                        crmCustomForeignResponse.setKey(jsonObject.getString("key"));
                    }
                    if (jsonObject.has("hidden")) {
                        // If the value cannot be read as a boolean, getBoolean throws, and parsing
                        // stops at this element without adding it.
                        crmCustomForeignResponse.setHidden(jsonObject.getBoolean("hidden"));
                    }
                    // This runs after value is read, so when JsonUtils.isInvalidValue rejects the
                    // value, index is overwritten with -1 whatever the element's own index was.
                    if (JsonUtils.isInvalidValue(crmCustomForeignResponse.getValue())) {
                        crmCustomForeignResponse.setIndex(-1);
                    }
                    // href plays no part in the validity check, so reading it after that check
                    // changes no result.
                    if (jsonObject.has("href")) {
                        crmCustomForeignResponse.setHref(jsonObject.getString("href"));
                    }
                    // An element is added only once it has been fully read; an exception earlier
                    // in the loop body leaves it out.
                    crmCustomForeignResponseList.add(crmCustomForeignResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crmCustomForeignResponseList;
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

    public int getIsAssociatedWorksheet() {
        return isAssociatedWorksheet;
    }

    public int getIsEvaluationInvited() {
        return isEvaluationInvited;
    }

    public int getIsSendWorksheet() {
        return isSendWorksheet;
    }

    public int getIsValid() {
        return isValid;
    }

    public StaffBean getKefu() {
        return kefu;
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
     * This accepts a null platform, because equalsIgnoreCase on a literal returns false for null;
     * in that case null is returned. Only "web" sessions are checked, and
     * every other platform is returned unchanged.
     */
    public String getPlatformContainH5() {
        if ("web".equalsIgnoreCase(platform)) {
            // The raw user agent is reparsed on every call; nothing is cached between calls.
            UserAgent userAgent = UserAgent.parseUserAgentString(getUserAgent());
            String osType = userAgent.getOperatingSystem().getName();
            String borowseType = userAgent.getBrowser().getName();
            // If the parser reports an empty OS name, the web session keeps its stored platform.
            if (!TextUtils.isEmpty(userAgent.getOperatingSystem().getName())) {
                // The contains checks ignore the casing of the reported OS name.
                if (osType.toUpperCase().contains("ANDROID") || osType.toUpperCase().contains("IOS")) {
                    return "H5";
                }
            }

        }
        // Reached for non-web platforms and for web sessions whose OS name has neither marker. An
        // OS name such as Windows 10 returns the stored platform with its original casing, for
        // example Web.
        return platform;
    }

    public int getQueueDuration() {
        return queueDuration;
    }

    public int getReConsultTime() {
        return reConsultTime;
    }

    /**
     * Maps reason codes 0 to 3 to labels. Any other code, for example 7 or -1, gets the same label
     * as 0, which is also the starting value of result.
     */
    public String getReason() {
        String result = "非服务时间留言";
        if (reason == 0) {
            result = "非服务时间留言";
        } else if (reason == 1) {
            result = "服务时间(排队)留言";
        } else if (reason == 2) {
            result = "服务时间(无客服在线)留言";
        } else if (reason == 3) {
            result = "访客非常规行为留言";
        } else {
            result = "非服务时间留言";
        }
        return result;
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

    public int getShowInviteEvaluationButton() {
        return showInviteEvaluationButton;
    }

    public String getShowInviteEvaluationButtonDesc() {
        return showInviteEvaluationButtonDesc;
    }

    public int getStaffMessageCount() {
        return staffMessageCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Builds the terminal label shown for the session; a missing platform counts as an unlisted
     * one. When there is no referrer, the app name is empty.
     */
    public String getTerminalStr() {
        // The lower-cased value is what the final branch prints, so a platform stored as IOS
        // appears as ios.
        String with = getPlatform() == null ? "" : getPlatform().toLowerCase();
        String userAgent = getUserAgent();
        // A null or empty app name both make TextUtils.isEmpty true, which sends each branch below
        // to its fixed fallback label.
        String web_miniProgram_name = getReferrer() == null ? "" : getReferrer().getAppName();

        if ("web".equalsIgnoreCase(with)) {
            UserAgent parsedUserAgent = UserAgent.parseUserAgentString(userAgent);
            // Joins the parsed OS and browser names with a hyphen; for example, OS name Windows 10
            // and browser name Chrome give Windows 10-Chrome.
            String displayStr = parsedUserAgent.getOperatingSystem().getName() + "-" + parsedUserAgent.getBrowser().getName();
            return TextUtils.isEmpty(displayStr) ? "未知平台" : displayStr;
        } else if ("wx".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自微信" : web_miniProgram_name;
        } else if ("wb".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自微博" : web_miniProgram_name;
        } else if ("wx_ma".equalsIgnoreCase(with)) {
            // Only this branch and wx_sdk add a suffix after the app name; the other named
            // platforms return the app name unchanged.
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自小程序" : web_miniProgram_name + "(授权)";
        } else if ("wx_sdk".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自小程序SDK" : web_miniProgram_name + "(小程序sdk)";
        } else if ("open".equalsIgnoreCase(with)) {
            // open returns an empty label even when a referrer app name exists.
            return "";
        } else if ("wx_work".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自企业微信" : web_miniProgram_name;
        } else if ("douyin".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自抖音" : web_miniProgram_name;
        } else if ("baidu".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自百度" : web_miniProgram_name;
        } else if ("wxkf".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自微信客服" : web_miniProgram_name;
        } else if ("facebook".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自Facebook" : web_miniProgram_name;
        } else if ("line".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自LINE" : web_miniProgram_name;
        } else if ("twitter".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自TWITTER" : web_miniProgram_name;
        } else if ("xiaohongshu".equalsIgnoreCase(with)) {
            return TextUtils.isEmpty(web_miniProgram_name) ? "来自小红书" : web_miniProgram_name;
        } else {
            // Unlisted platforms echo the platform and the raw user agent. For example, platform
            // ios, user agent abc and app name Shop give Shop-ios abc, or ios abc with no app
            // name. A null user agent is joined as the text null, and a null platform leaves a
            // leading space.
            return TextUtils.isEmpty(web_miniProgram_name) ? with + " " + userAgent : web_miniProgram_name + "-" + with + " " + userAgent;
        }

    }

    public String getTreatedName() {
        return treatedName;
    }

    public int getTreatedStatus() {
        return treatedStatus;
    }

    /**
     * 会话的处理状态
     */
    public String getTreatedStatusStr() {
        // Status 1 and -2 have their own labels; 0 and every other value fall through to the same
        // unprocessed label.
        if (getTreatedStatus() == 1) {
            return "已处理";
        } else if (getTreatedStatus() == 0) {
            return "未处理";
        } else if (getTreatedStatus() == -2) {
            return "未分配";
        }
        return "未处理";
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

    public int getUserMessageCount() {
        return userMessageCount;
    }

    public int getUserResolvedStatus() {
        return userResolvedStatus;
    }

    public List<UserTagsBean> getUserTags() {
        return userTags;
    }

    /**
     * 会话的有效性
     */
    public String getValid() {
        // Only exactly 1 counts as valid; 0, 2 or any negative value all give the invalid label.
        if (isValid == 1) {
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

    public long getWaitInQueueTime() {
        return waitInQueueTime;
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

    public int getWithdrawMessageCount() {
        return withdrawMessageCount;
    }

    public boolean isCannotCallBack() {
        return cannotCallBack;
    }

    /**
     * 是否机器人客服
     */
    public boolean isRobot() {
        // Gson leaves interaction at 0 when the key is absent from the JSON, so such a session is
        // not reported as a robot.
        return 1 == getInteraction();
    }

    /**
     * Declared after the methods but bound by Gson like the fields above; read through
     * getIsEvaluationInvited.
     */
    @SerializedName("isEvaluationInvited")
    private int isEvaluationInvited;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlarmDetail(AlarmDetailBean alarmDetail) {
        this.alarmDetail = alarmDetail;
    }

    public void setAvgRespDuration(int avgRespDuration) {
        this.avgRespDuration = avgRespDuration;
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

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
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

    public void setEntryName(String entryName) {
        this.entryName = entryName;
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

    public void setForeign(String foreign) {
        this.foreign = foreign;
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

    public void setIsAssociatedWorksheet(int isAssociatedWorksheet) {
        this.isAssociatedWorksheet = isAssociatedWorksheet;
    }

    public void setIsEvaluationInvited(int isEvaluationInvited) {
        this.isEvaluationInvited = isEvaluationInvited;
    }

    public void setIsSendWorksheet(int isSendWorksheet) {
        this.isSendWorksheet = isSendWorksheet;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public void setKefu(StaffBean kefu) {
        this.kefu = kefu;
    }

    public void setLastMessage(LastMessageBean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setQueueDuration(int queueDuration) {
        this.queueDuration = queueDuration;
    }

    public void setReConsultTime(int reConsultTime) {
        this.reConsultTime = reConsultTime;
    }

    public void setReason(int reason) {
        this.reason = reason;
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

    public void setShowInviteEvaluationButton(int showInviteEvaluationButton) {
        this.showInviteEvaluationButton = showInviteEvaluationButton;
    }

    public void setShowInviteEvaluationButtonDesc(String showInviteEvaluationButtonDesc) {
        this.showInviteEvaluationButtonDesc = showInviteEvaluationButtonDesc;
    }

    public void setStaffMessageCount(int staffMessageCount) {
        this.staffMessageCount = staffMessageCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTreatedName(String treatedName) {
        this.treatedName = treatedName;
    }

    public void setTreatedStatus(int treatedStatus) {
        this.treatedStatus = treatedStatus;
    }

    public void setTreatedTime(int treatedTime) {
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

    public void setUserMessageCount(int userMessageCount) {
        this.userMessageCount = userMessageCount;
    }

    public void setUserResolvedStatus(int userResolvedStatus) {
        this.userResolvedStatus = userResolvedStatus;
    }

    public void setUserTags(List<UserTagsBean> userTags) {
        this.userTags = userTags;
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

    public void setWaitInQueueTime(int waitInQueueTime) {
        this.waitInQueueTime = waitInQueueTime;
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

    public void setWithdrawMessageCount(int withdrawMessageCount) {
        this.withdrawMessageCount = withdrawMessageCount;
    }

    /**
     * Alarm details held in alarmDetail; its warnCount comes from this nested object, apart from
     * the outer session warnCount.
     */
    public static class AlarmDetailBean  implements Serializable{

        @SerializedName("alarmList")
        private List<AlarmListBean> alarmList;

        @SerializedName("ignore")
        private int ignore;

        /**
         * Bound to the JSON key autoreply rather than to the field name, so the field can be
         * renamed without affecting decoding, but the key cannot.
         */
        @SerializedName("autoreply")
        private List<SensitiveListBean> sensitiveList;

        @SerializedName("warnCount")
        private int warnCount;

        public List<AlarmListBean> getAlarmList() {
            return alarmList;
        }

        public int getIgnore() {
            return ignore;
        }

        public List<SensitiveListBean> getSensitiveList() {
            return sensitiveList;
        }

        public int getWarnCount() {
            return warnCount;
        }

        public void setAlarmList(List<AlarmListBean> alarmList) {
            this.alarmList = alarmList;
        }

        public void setIgnore(int ignore) {
            this.ignore = ignore;
        }

        public void setSensitiveList(List<SensitiveListBean> sensitiveList) {
            this.sensitiveList = sensitiveList;
        }

        public void setWarnCount(int warnCount) {
            this.warnCount = warnCount;
        }

        /**
         * One alarm entry decoded from an element of alarmList, carrying integer show and value
         * flags beside its name.
         */
        public static class AlarmListBean implements Serializable {

            @SerializedName("key")
            private int key;

            @SerializedName("name")
            private String name;

            @SerializedName("show")
            private int show;

            @SerializedName("value")
            private int value;

            public String getName() {
                return name;
            }

            public int getShow() {
                return show;
            }

            public int getValue() {
                return value;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * One sensitive-word entry: a string id and a words list that getWords returns by
         * reference, so changes made by a caller show up here.
         */
        public static class SensitiveListBean implements Serializable {

            @SerializedName("id")
            private String id;

            @SerializedName("words")
            private List<String> words;

            public String getId() {
                return id;
            }

            public List<String> getWords() {
                return words;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setWords(List<String> words) {
                this.words = words;
            }
        }
    }
}
