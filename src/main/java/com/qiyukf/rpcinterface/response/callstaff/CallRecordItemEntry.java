/*
 * Holds one row of a call record list, bound to JSON keys through Gson's @SerializedName, and is
 * Serializable with a fixed serialVersionUID. It carries many of the same keys as
 * CallRecordDetailResponse, but answerWay and answerType are Strings here, and it adds work sheet
 * ids, robot name and record fields and a SessionExtBean. It has no display-label helpers; every
 * method reads or writes one field. The staff bean stored under the "kefu" key is also reachable
 * through getStaff and setStaff, which share that field.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.CallTransferBean;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.QualityInfoBean;
import com.qiyukf.rpcinterface.response.sessioncommon.SessionExtBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import java.io.Serializable;
import java.util.List;

public class CallRecordItemEntry implements Serializable {

    /**
     * Fixes the Java serialization version so a stored instance can still be read after field
     * changes, as long as this value is left at 1L.
     */
    public static final long serialVersionUID = 1L;

    /**
     * String here, unlike the int answerWay in CallRecordDetailResponse.
     */
    @SerializedName("answerWay")
    private String answerWay;

    @SerializedName("answerType")
    private String answerType;

    @SerializedName("callNum")
    private String callNum;

    @SerializedName("callType")
    private int callType;

    @SerializedName("connectionBeginTime")
    private long connectionBeginTime;

    @SerializedName("connectionEndTime")
    private long connectionEndTime;

    @SerializedName("dealtTime")
    private String dealtTime;

    @SerializedName("description")
    private String description;

    /**
     * Stored as a bare int code; nothing in this class gives it a meaning.
     */
    @SerializedName("firstEndDirection")
    private int firstEndDirection;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("id")
    private long id;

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

    /**
     * Left at 0 when the key is missing, just like the other int fields.
     */
    @SerializedName("relatedSessionType")
    private int relatedSessionType;

    @SerializedName("ringTime")
    private String ringTime;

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
     * Staff bean under the "kefu" key; getStaff and setStaff further down read and write this same
     * field.
     */
    @SerializedName("kefu")
    private StaffBean kefu;

    @SerializedName("callTransfer")
    private CallTransferBean callTransfer;

    @SerializedName("category")
    private CategoryBean category;

    /**
     * Ids as boxed Longs, so the list is null when the key is missing and may hold null elements.
     */
    @SerializedName("sheetIds")
    private List<Long> sheetIds;

    /**
     * robotUserName, robotRecordSrc and robotRealName are three separate keys with their own
     * getters and setters below.
     */
    @SerializedName("robotUserName")
    private String robotUserName;

    @SerializedName("robotRecordSrc")
    private String robotRecordSrc;

    @SerializedName("robotRealName")
    private String robotRealName;

    /**
     * Extra session data in its own bean, null when the key is absent.
     */
    @SerializedName("sessionExt")
    private SessionExtBean sessionExt;

    public String getAnswerType() {
        return answerType;
    }

    public String getAnswerWay() {
        return answerWay;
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

    public String getIvrPathName() {
        return ivrPathName;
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

    public String getRecordSrc() {
        return recordSrc;
    }

    public int getRelatedSessionType() {
        return relatedSessionType;
    }

    public String getRingTime() {
        return ringTime;
    }

    public int getSatisfactionLevel() {
        return satisfactionLevel;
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

    /**
     * Returns the mobile field, which is declared just below; Java lets a method use a field
     * declared later in the class.
     */
    public String getMobile() {
        return mobile;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Declared among the methods, but Gson binds by the annotation name, so where it sits in the
     * class does not affect parsing.
     */
    @SerializedName("mobile")
    private String mobile;

    /**
     * Setters assign the argument directly, without any check.
     */
    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setAnswerWay(String answerWay) {
        this.answerWay = answerWay;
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

    public void setIvrPathName(String ivrPathName) {
        this.ivrPathName = ivrPathName;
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

    public void setRecordSrc(String recordSrc) {
        this.recordSrc = recordSrc;
    }

    public void setRelatedSessionType(int relatedSessionType) {
        this.relatedSessionType = relatedSessionType;
    }

    public void setRingTime(String ringTime) {
        this.ringTime = ringTime;
    }

    public void setSatisfactionLevel(int satisfactionLevel) {
        this.satisfactionLevel = satisfactionLevel;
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

    /**
     * Returns the stored list itself, not a copy, so changes through it affect this entry.
     */
    public List<Long> getSheetIds() {
        return sheetIds;
    }

    public void setSheetIds(List<Long> sheetIds) {
        this.sheetIds = sheetIds;
    }

    public String getRobotUserName() {
        return robotUserName;
    }

    public void setRobotUserName(String robotUserName) {
        this.robotUserName = robotUserName;
    }

    public String getRobotRecordSrc() {
        return robotRecordSrc;
    }

    public void setRobotRecordSrc(String robotRecordSrc) {
        this.robotRecordSrc = robotRecordSrc;
    }

    public SessionExtBean getSessionExt() {
        return sessionExt;
    }

    public void setSessionExt(SessionExtBean sessionExt) {
        this.sessionExt = sessionExt;
    }

    public String getRobotRealName() {
        return robotRealName;
    }

    public void setRobotRealName(String robotRealName) {
        this.robotRealName = robotRealName;
    }

    /**
     * Another accessor for kefu, the same field as the "kefu" JSON key, so this and the kefu-named
     * data share one value.
     */
    public StaffBean getStaff() {
        return kefu;
    }

    /**
     * Writes kefu, so the value is the one Gson fills from the "kefu" key.
     */
    public void setStaff(StaffBean kefu) {
        this.kefu = kefu;
    }
}
