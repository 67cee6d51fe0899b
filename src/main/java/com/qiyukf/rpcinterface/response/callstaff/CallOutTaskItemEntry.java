/*
 * Describes one call-out task as parsed by Gson. A task has an id, a name and a description, and
 * it carries creation, start and end times. It also has counters for calls, answers, executions,
 * customers and staff, an attached file's name, size and URL, and seat and group ids held as
 * strings beside several int settings. No getter derives or validates anything, so each returns
 * what the server sent, or Java's default of 0 or null when a key was absent. A fixed
 * serialVersionUID keeps Java serialization from depending on a computed one.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallOutTaskItemEntry implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * The counters are independent ints, and nothing here ensures that answerCount is at most
     * callCount or relates either to staffCount.
     */
    @SerializedName("answerCount")
    private int answerCount;

    @SerializedName("callCount")
    private int callCount;

    /**
     * createTime, startTime and endTime are longs passed through unconverted, and the class does
     * not check that startTime comes before endTime.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("customCount")
    private int customCount;

    /**
     * An int, while the id field of this class is a long, so a template id above Integer.MAX_VALUE
     * would make Gson fail to parse the object.
     */
    @SerializedName("customTemplateId")
    private int customTemplateId;

    @SerializedName("description")
    private String description;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("executeCount")
    private int executeCount;

    @SerializedName("fileName")
    private String fileName;

    /**
     * An int, so a size above Integer.MAX_VALUE cannot be held; fileName and fileUrl are plain
     * strings with no format check.
     */
    @SerializedName("fileSize")
    private int fileSize;

    @SerializedName("fileUrl")
    private String fileUrl;

    /**
     * forecastType, from, hideNumber, seatType and status are raw int codes with no constants
     * defined here. hideNumber is an int, not a boolean.
     */
    @SerializedName("forecastType")
    private int forecastType;

    @SerializedName("from")
    private int from;

    /**
     * Holds the ids as one unparsed string, so any splitting into separate ids is left to the
     * caller; seatIds below is stored the same way.
     */
    @SerializedName("groupIds")
    private String groupIds;

    @SerializedName("hideNumber")
    private int hideNumber;

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("seatIds")
    private String seatIds;

    /**
     * Kept apart from seatIds, and the class does not check that the two agree.
     */
    @SerializedName("seatType")
    private int seatType;

    @SerializedName("staffCount")
    private int staffCount;

    @SerializedName("startTime")
    private long startTime;

    /**
     * Unlike CallLoginResponse.getStatus, getStatus here returns the raw value and maps nothing.
     */
    @SerializedName("status")
    private int status;

    public int getAnswerCount() {
        return answerCount;
    }

    public int getCallCount() {
        return callCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCustomCount() {
        return customCount;
    }

    public int getCustomTemplateId() {
        return customTemplateId;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getForecastType() {
        return forecastType;
    }

    public int getFrom() {
        return from;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public int getHideNumber() {
        return hideNumber;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeatIds() {
        return seatIds;
    }

    public int getSeatType() {
        return seatType;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
    }

    public void setCustomTemplateId(int customTemplateId) {
        this.customTemplateId = customTemplateId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setForecastType(int forecastType) {
        this.forecastType = forecastType;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public void setHideNumber(int hideNumber) {
        this.hideNumber = hideNumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeatIds(String seatIds) {
        this.seatIds = seatIds;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
