/*
 * Holds extra per-session details that Gson reads from JSON: where the visitor came from and
 * landed, pinning (stick) settings, message satisfaction counts, and the latest read times of
 * staff and user. It has no logic: every getter returns the stored field and every setter replaces
 * it. Fields keep Gson's defaults of null or 0 when the JSON omits a key.
 */
package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionExtBean implements Serializable {
    /**
     * 地区，直接展示字符串
     */
    @SerializedName("area")
    private String area;

    /**
     * 扩展字符串
     */
    @SerializedName("ext")
    private String ext;
    /**
     * 来源页
     */
    @SerializedName("fromPage")
    private String fromPage;
    /**
     * 来源页标题
     */
    @SerializedName("fromPageTitle")
    private String fromPageTitle;
    /**
     * 着陆页
     */
    @SerializedName("landPage")
    private String landPage;
    /**
     * 着陆页标题
     */
    @SerializedName("landPageTitle")
    private String landPageTitle;
    /**
     * 客户来源平台
     */
    @SerializedName("originPlatform")
    private String originPlatform;
    /**
     * satisfyMsgCount and unsatisfyMsgCount are separate counters with no check that ties them
     * together; both default to 0.
     */
    @SerializedName("satisfyMsgCount")
    private int satisfyMsgCount;
    /**
     * 搜索关键词
     */
    @SerializedName("searchKey")
    private String searchKey;
    /**
     * 坐席最近阅读时间
     */
    @SerializedName("staffLastestReadTime")
    private long staffLastestReadTime;
    /**
     * 置顶时长
     */
    @SerializedName("stickDuration")
    private int stickDuration;
    /**
     * 是否开启置顶会话
     */
    @SerializedName("stickSwitch")
    private int stickSwitch;
    /**
     * 置顶时间
     */
    @SerializedName("stickTime")
    private long stickTime;
    @SerializedName("unsatisfyMsgCount")
    private int unsatisfyMsgCount;
    /**
     * 用户最近阅读时间
     */
    @SerializedName("userLastestReadTime")
    private long userLastestReadTime;


    public String getArea() {
        return area;
    }

    public String getExt() {
        return ext;
    }

    public String getFromPage() {
        return fromPage;
    }

    public String getFromPageTitle() {
        return fromPageTitle;
    }

    public String getLandPage() {
        return landPage;
    }

    public String getLandPageTitle() {
        return landPageTitle;
    }

    public String getOriginPlatform() {
        return originPlatform;
    }

    public int getSatisfyMsgCount() {
        return satisfyMsgCount;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public long getStaffLastestReadTime() {
        return staffLastestReadTime;
    }

    public int getStickDuration() {
        return stickDuration;
    }

    /**
     * stickSwitch is returned as a raw int, and nothing here maps it to a boolean, so callers
     * decide which values mean pinning is on.
     */
    public int getStickSwitch() {
        return stickSwitch;
    }

    /**
     * stickTime, like the two read times, is stored as a long and passed through without any unit
     * conversion.
     */
    public long getStickTime() {
        return stickTime;
    }

    public int getUnsatisfyMsgCount() {
        return unsatisfyMsgCount;
    }

    /**
     * Comparing this with getStaffLastestReadTime or with a message time is left to callers; no
     * method here orders or compares the timestamps.
     */
    public long getUserLastestReadTime() {
        return userLastestReadTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setFromPageTitle(String fromPageTitle) {
        this.fromPageTitle = fromPageTitle;
    }

    public void setLandPage(String landPage) {
        this.landPage = landPage;
    }

    public void setLandPageTitle(String landPageTitle) {
        this.landPageTitle = landPageTitle;
    }

    public void setOriginPlatform(String originPlatform) {
        this.originPlatform = originPlatform;
    }

    public void setSatisfyMsgCount(int satisfyMsgCount) {
        this.satisfyMsgCount = satisfyMsgCount;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setStaffLastestReadTime(long staffLastestReadTime) {
        this.staffLastestReadTime = staffLastestReadTime;
    }

    public void setStickDuration(int stickDuration) {
        this.stickDuration = stickDuration;
    }

    public void setStickSwitch(int stickSwitch) {
        this.stickSwitch = stickSwitch;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    /**
     * Setters accept negative counts; nothing clamps them to zero.
     */
    public void setUnsatisfyMsgCount(int unsatisfyMsgCount) {
        this.unsatisfyMsgCount = unsatisfyMsgCount;
    }

    public void setUserLastestReadTime(long userLastestReadTime) {
        this.userLastestReadTime = userLastestReadTime;
    }
}
