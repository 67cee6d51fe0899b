/*
 * Holds one call or session record as returned by the server, mapped from JSON by Gson, with plain
 * getters and setters and one derived value. Gson fills the fields by reflection, so keys absent
 * from the JSON leave numbers at 0 and references at null. Times and counts are stored as long,
 * but most of their setters take int and widen it. closeTime, the two connection times and
 * treatedTime take long directly. getResolveStatusText is the only method that computes anything:
 * it turns the resolved code into a display label.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;

import java.io.Serializable;

/**
 * Java serialization of an instance also writes category, so a non-null category must itself be
 * Serializable or writing the object throws NotSerializableException.
 */
public class CallRecordServiceItem implements Serializable {
    private int answerType;

    private String callNum;

    private int callType;

    /**
     * The annotated keys match their field names, which Gson uses by default anyway, so these
     * fields map the same way as the unannotated ones. Renaming any unannotated field changes the
     * JSON key it reads.
     */
    @SerializedName("category")
    private CategoryBean category;

    private long closeTime;

    private int closeType;

    private long connectionBeginTime;

    private long connectionEndTime;

    private long createTime;

    private long firstMsgTime;

    private int firstRespDuration;

    private long firstRespTime;

    @SerializedName("id")
    private long id;

    private long inTime;

    private int leaveType;

    private String mobile;

    private int queueDuration;

    private long reConsultTime;

    private String recordSrc;

    @SerializedName("resolved")
    private int resolved;

    private int satisfaction;

    private int satisfactionLevel;

    private String satisfactionRemarks;

    private int satisfactionType;

    private int satisfactionValue;

    private long sessionCreateTime;

    private int sessionDuration;

    private long sessionEndTime;

    @SerializedName("startTime")
    private long startTime;

    private int status;

    private String treatedName;

    private int treatedStatus;

    private long treatedTime;

    private int type;

    private int version;

    private int vipLevel;

    private long visitTimes;

    private int warnCount;

    public int getAnswerType() {
        return this.answerType;
    }

    public String getCallNum() {
        return this.callNum;
    }

    public int getCallType() {
        return this.callType;
    }

    /**
     * Returns null when the JSON carried no category object.
     */
    public CategoryBean getCategory() {
        return this.category;
    }

    public long getCloseTime() {
        return this.closeTime;
    }

    public int getCloseType() {
        return this.closeType;
    }

    public long getConnectionBeginTime() {
        return this.connectionBeginTime;
    }

    public long getConnectionEndTime() {
        return this.connectionEndTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getFirstMsgTime() {
        return this.firstMsgTime;
    }

    public int getFirstRespDuration() {
        return this.firstRespDuration;
    }

    public long getFirstRespTime() {
        return this.firstRespTime;
    }

    public long getId() {
        return this.id;
    }

    public long getInTime() {
        return this.inTime;
    }

    public int getLeaveType() {
        return this.leaveType;
    }

    public String getMobile() {
        return this.mobile;
    }

    public int getQueueDuration() {
        return this.queueDuration;
    }

    public long getReConsultTime() {
        return this.reConsultTime;
    }

    public String getRecordSrc() {
        return this.recordSrc;
    }

    /**
     * Maps resolved to a label: 0 gives the unresolved label and 1 the resolved label. Every other
     * value, such as 2 or -1, falls to the in-progress label. A record whose JSON lacks the
     * resolved key keeps 0 and so shows as unresolved.
     */
    public String getResolveStatusText() {
        switch (resolved) {
            case 0:
                return "未解决";
            case 1:
                return "已解决";
            default:
                return "解决中";
        }
    }

    public int getResolved() {
        return this.resolved;
    }

    public int getSatisfaction() {
        return this.satisfaction;
    }

    public int getSatisfactionLevel() {
        return this.satisfactionLevel;
    }

    public String getSatisfactionRemarks() {
        return this.satisfactionRemarks;
    }

    public int getSatisfactionType() {
        return this.satisfactionType;
    }

    public int getSatisfactionValue() {
        return this.satisfactionValue;
    }

    public long getSessionCreateTime() {
        return this.sessionCreateTime;
    }

    public int getSessionDuration() {
        return this.sessionDuration;
    }

    public long getSessionEndTime() {
        return this.sessionEndTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTreatedName() {
        return this.treatedName;
    }

    public int getTreatedStatus() {
        return this.treatedStatus;
    }

    public long getTreatedTime() {
        return this.treatedTime;
    }

    public int getType() {
        return this.type;
    }

    public int getVersion() {
        return this.version;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public long getVisitTimes() {
        return this.visitTimes;
    }

    public int getWarnCount() {
        return this.warnCount;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public void setConnectionBeginTime(long connectionBeginTime) {
        this.connectionBeginTime = connectionBeginTime;
    }

    public void setConnectionEndTime(long connectionEndTime) {
        this.connectionEndTime = connectionEndTime;
    }

    /**
     * The field is long, but this setter and the other int-taking time setters only accept values
     * within int range, widened to long. A value such as 3000000000 cannot be passed through them,
     * while Gson writes the field directly and can store the full long.
     */
    public void setCreateTime(int createTime) {
        this.createTime = (long) createTime;
    }

    public void setFirstMsgTime(int firstMsgTime) {
        this.firstMsgTime = (long) firstMsgTime;
    }

    public void setFirstRespDuration(int firstRespDuration) {
        this.firstRespDuration = firstRespDuration;
    }

    public void setFirstRespTime(int firstRespTime) {
        this.firstRespTime = (long) firstRespTime;
    }

    /**
     * id is long but is set here from an int, so only ids up to 2147483647 can be assigned through
     * this setter. Gson deserialization fills the field directly and is not limited this way.
     */
    public void setId(int id) {
        this.id = (long) id;
    }

    public void setInTime(int inTime) {
        this.inTime = (long) inTime;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setQueueDuration(int queueDuration) {
        this.queueDuration = queueDuration;
    }

    public void setReConsultTime(int reConsultTime) {
        this.reConsultTime = (long) reConsultTime;
    }

    public void setRecordSrc(String recordSrc) {
        this.recordSrc = recordSrc;
    }

    public void setResolved(int resolved) {
        this.resolved = resolved;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public void setSatisfactionLevel(int satisfactionLevel) {
        this.satisfactionLevel = satisfactionLevel;
    }

    public void setSatisfactionRemarks(String satisfactionRemarks) {
        this.satisfactionRemarks = satisfactionRemarks;
    }

    public void setSatisfactionType(int satisfactionType) {
        this.satisfactionType = satisfactionType;
    }

    public void setSatisfactionValue(int satisfactionValue) {
        this.satisfactionValue = satisfactionValue;
    }

    public void setSessionCreateTime(int sessionCreateTime) {
        this.sessionCreateTime = (long) sessionCreateTime;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setSessionEndTime(int sessionEndTime) {
        this.sessionEndTime = (long) sessionEndTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = (long) startTime;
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

    /**
     * treatedTime, closeTime and the two connection times are the only long fields whose setters
     * accept values beyond int range.
     */
    public void setTreatedTime(long treatedTime) {
        this.treatedTime = treatedTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * visitTimes is a long count, but like the int-taking time setters it only accepts int values
     * here.
     */
    public void setVisitTimes(int visitTimes) {
        this.visitTimes = (long) visitTimes;
    }

    public void setWarnCount(int warnCount) {
        this.warnCount = warnCount;
    }
}
