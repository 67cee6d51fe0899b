/*
 * Holds the full detail of one call record, with each field bound to a JSON key through Gson's
 * @SerializedName, so a key absent from the payload leaves its field at 0, 0L or null. Nested
 * beans carry the user, staff, quality, category and transfer parts, and userTags holds a list of
 * tags. Besides plain getters and setters, getResolveStr and getSatisfactionStr turn the numeric
 * resolved and satisfactionValue codes into display labels. No setter or getter checks its value,
 * so callers must handle nulls in the object fields themselves.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.CallTransferBean;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.QualityInfoBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;

import java.io.Serializable;
import java.util.List;

public class CallRecordDetailResponse implements Serializable {

    /**
     * Kept as int here, while CallRecordItemEntry declares the same answerWay and answerType keys
     * as String, so the two classes hand out different Java types for one key.
     */
    @SerializedName("answerWay")
    private int answerWay;

    @SerializedName("answerType")
    private int answerType;

    @SerializedName("callNum")
    private String callNum;

    @SerializedName("callType")
    private int callType;

    /**
     * The connection and session times are longs, while dealtTime, queueUpTime and ringTime below
     * are Strings, so the code does no arithmetic between the two groups.
     */
    @SerializedName("connectionBeginTime")
    private long connectionBeginTime;

    @SerializedName("connectionEndTime")
    private long connectionEndTime;

    @SerializedName("dealtTime")
    private String dealtTime;

    @SerializedName("description")
    private String description;

    @SerializedName("firstEndDirection")
    private int firstEndDirection;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("id")
    private long id;

    @SerializedName("ipccIvrId")
    private int ipccIvrId;

    @SerializedName("ipccStatus")
    private int ipccStatus;

    @SerializedName("ivrPathName")
    private String ivrPathName;

    @SerializedName("mobileArea")
    private String mobileArea;

    @SerializedName("navInfo")
    private String navInfo;

    @SerializedName("queueUpTime")
    private String queueUpTime;

    @SerializedName("recordSrc")
    private String recordSrc;

    @SerializedName("relatedSessionType")
    private int relatedSessionType;

    @SerializedName("ringTime")
    private String ringTime;

    /**
     * satisfactionLevel and satisfactionValue are separate keys; only satisfactionValue feeds
     * getSatisfactionStr, so changing the level alone leaves that label as it was.
     */
    @SerializedName("satisfactionLevel")
    private int satisfactionLevel;

    @SerializedName("satisfactionValue")
    private int satisfactionValue;

    @SerializedName("sessionCreateTime")
    private long sessionCreateTime;

    @SerializedName("sessionEndTime")
    private long sessionEndTime;

    @SerializedName("user")
    private UserBean user;

    @SerializedName("qualityInfo")
    private QualityInfoBean qualityInfo;

    /**
     * Staff details arrive under the JSON key "kefu"; renaming the field is harmless, but the
     * annotation string must stay as it is or Gson leaves the field null.
     */
    @SerializedName("kefu")
    private StaffBean kefu;

    @SerializedName("asrSwitch")
    private int asrSwitch;

    @SerializedName("category")
    private CategoryBean category;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("satisfactionRemarks")
    private String satisfactionRemarks;

    @SerializedName("callTransfer")
    private CallTransferBean callTransfer;

    @SerializedName("visitTimes")
    private long visitTimes;

    /**
     * Read by getResolveStr, where 0 means unresolved and any other number counts as resolved.
     */
    @SerializedName("resolved")
    private int resolved;

    @SerializedName("reConsultTime")
    private long reConsultTime;

    @SerializedName("vipLevel")
    private int vipLevel;

    @SerializedName("vipLevelForShow")
    private String vipLevelForShow;

    /**
     * Null when the payload has no userTags key, so callers should check before iterating.
     */
    @SerializedName("userTags")
    private List<UserTagsBean> userTags;

    /**
     * Getters return fields as stored, with no copy of userTags or of the nested beans, so changes
     * made to a returned object show up in this response.
     */
    public int getAnswerType() {
        return answerType;
    }

    public int getAnswerWay() {
        return answerWay;
    }

    public int getAsrSwitch() {
        return asrSwitch;
    }

    public String getCallNum() {
        return callNum;
    }

    public CallTransferBean getCallTransfer() {
        return callTransfer;
    }

    public int getCallType() {
        return callType;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public long getConnectionBeginTime() {
        return connectionBeginTime;
    }

    public long getConnectionEndTime() {
        return connectionEndTime;
    }

    public String getDealtTime() {
        return dealtTime;
    }

    public String getDescription() {
        return description;
    }

    public int getFirstEndDirection() {
        return firstEndDirection;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getId() {
        return id;
    }

    public int getIpccIvrId() {
        return ipccIvrId;
    }

    public int getIpccStatus() {
        return ipccStatus;
    }

    public String getIvrPathName() {
        return ivrPathName;
    }

    public StaffBean getKefu() {
        return kefu;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileArea() {
        return mobileArea;
    }

    public String getNavInfo() {
        return navInfo;
    }

    public QualityInfoBean getQualityInfo() {
        return qualityInfo;
    }

    public String getQueueUpTime() {
        return queueUpTime;
    }

    public long getReConsultTime() {
        return reConsultTime;
    }

    public String getRecordSrc() {
        return recordSrc;
    }

    public int getRelatedSessionType() {
        return relatedSessionType;
    }

    /**
     * Checks only for zero: resolved 0, including a missing key, gives "未解决" (unresolved), while
     * 1, 2 or -1 all give "已解决" (resolved).
     */
    public String getResolveStr() {
        if (resolved == 0) {
            return "未解决";
        } else {
            return "已解决";
        }
    }

    public int getResolved() {
        return resolved;
    }

    public String getRingTime() {
        return ringTime;
    }

    public int getSatisfactionLevel() {
        return satisfactionLevel;
    }

    public String getSatisfactionRemarks() {
        return satisfactionRemarks;
    }

    /**
     * Maps satisfactionValue to a label by exact match on six values: 0, 1, 25, 50, 75 and 100.
     */
    public String getSatisfactionStr() {

        // Each value is tested on its own, so a value between two steps such as 60 or 99 matches
        // none of them.
        if (satisfactionValue == 0) return "未评价";
        if (satisfactionValue == 1) return "非常不满意";
        if (satisfactionValue == 25) return "不满意";
        if (satisfactionValue == 50) return "一般";
        if (satisfactionValue == 75) return "满意";
        // 100 is the highest step, giving "非常满意" (very satisfied); 1 at the other end gives
        // "非常不满意" (very dissatisfied).
        if (satisfactionValue == 100) return "非常满意";

        // Any value outside the six steps gets the same "未评价" (not rated) label as 0, so callers
        // cannot tell an unknown code from an unrated call.
        return "未评价";

    }

    public int getSatisfactionValue() {
        return satisfactionValue;
    }

    public long getSessionCreateTime() {
        return sessionCreateTime;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    public UserBean getUser() {
        return user;
    }

    public List<UserTagsBean> getUserTags() {
        return userTags;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getVipLevelForShow() {
        return vipLevelForShow;
    }

    public long getVisitTimes() {
        return visitTimes;
    }

    /**
     * Setters store the argument directly, without any range or null check.
     */
    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setAnswerWay(int answerWay) {
        this.answerWay = answerWay;
    }

    public void setAsrSwitch(int asrSwitch) {
        this.asrSwitch = asrSwitch;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public void setCallTransfer(CallTransferBean callTransfer) {
        this.callTransfer = callTransfer;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setConnectionBeginTime(long connectionBeginTime) {
        this.connectionBeginTime = connectionBeginTime;
    }

    public void setConnectionEndTime(long connectionEndTime) {
        this.connectionEndTime = connectionEndTime;
    }

    public void setDealtTime(String dealtTime) {
        this.dealtTime = dealtTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstEndDirection(int firstEndDirection) {
        this.firstEndDirection = firstEndDirection;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpccIvrId(int ipccIvrId) {
        this.ipccIvrId = ipccIvrId;
    }

    public void setIpccStatus(int ipccStatus) {
        this.ipccStatus = ipccStatus;
    }

    public void setIvrPathName(String ivrPathName) {
        this.ivrPathName = ivrPathName;
    }

    public void setKefu(StaffBean kefu) {
        this.kefu = kefu;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileArea(String mobileArea) {
        this.mobileArea = mobileArea;
    }

    public void setNavInfo(String navInfo) {
        this.navInfo = navInfo;
    }

    public void setQualityInfo(QualityInfoBean qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setQueueUpTime(String queueUpTime) {
        this.queueUpTime = queueUpTime;
    }

    public void setReConsultTime(long reConsultTime) {
        this.reConsultTime = reConsultTime;
    }

    public void setRecordSrc(String recordSrc) {
        this.recordSrc = recordSrc;
    }

    public void setRelatedSessionType(int relatedSessionType) {
        this.relatedSessionType = relatedSessionType;
    }

    public void setResolved(int resolved) {
        this.resolved = resolved;
    }

    public void setRingTime(String ringTime) {
        this.ringTime = ringTime;
    }

    public void setSatisfactionLevel(int satisfactionLevel) {
        this.satisfactionLevel = satisfactionLevel;
    }

    public void setSatisfactionRemarks(String satisfactionRemarks) {
        this.satisfactionRemarks = satisfactionRemarks;
    }

    public void setSatisfactionValue(int satisfactionValue) {
        this.satisfactionValue = satisfactionValue;
    }

    public void setSessionCreateTime(long sessionCreateTime) {
        this.sessionCreateTime = sessionCreateTime;
    }

    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserTags(List<UserTagsBean> userTags) {
        this.userTags = userTags;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVipLevelForShow(String vipLevelForShow) {
        this.vipLevelForShow = vipLevelForShow;
    }

    /**
     * The int argument is widened into the long visitTimes field.
     */
    public void setVisitTimes(int visitTimes) {
        this.visitTimes = visitTimes;
    }
}
