/*
 * Holds one customer-service session record as Gson reads it from JSON, with each field bound to
 * its key by @SerializedName, so a Java field can be renamed but the annotation strings must stay.
 * Most members are plain accessors. Three have logic: getUser can change the nested UserBean
 * before returning it, getHeadColor derives a colour from the session id, and hasVideoCall turns
 * an int flag into a boolean. The nested StaffBean, CategoryBean, UserBean and ReferrerBean come
 * from the same JSON object and stay null when their keys are absent.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.ReferrerBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import app.util.DrawableUtil;

import java.io.Serializable;

/**
 * Java serialization of this record succeeds only if every non-transient field, nested beans
 * included, is itself serializable.
 */
public class SessionRecordItemEntry implements Serializable {
    /**
     * transferRemarksStart, relatedSessionType and senderStaffName are public fields with no
     * accessors, so callers read and write them directly; Gson still fills them through their
     * annotations.
     */
    @SerializedName("transferRemarksStart")
    public String transferRemarksStart;
    @SerializedName("relatedSessionType")
    public int relatedSessionType;
    @SerializedName("senderStaffName")
    public String senderStaffName;
    /**
     * Kept at 1 so that serialized copies stay readable when compatible fields are added; changing
     * it makes existing serialized instances fail with InvalidClassException.
     */
    public static final long serialVersionUID = 1L;
    /**
     * This session-level vipLevel is separate from UserBean's own vipLevel, and nothing in this
     * class copies one to the other.
     */
    @SerializedName("vipLevel")
    private int vipLevel;

    /**
     * 返回客户会话id
     */
    @SerializedName("id")
    private long id;
    /**
     * 来源
     */
    @SerializedName("platform")
    private String platform;
    /**
     * 开始时间
     */
    @SerializedName("startTime")
    private long startTime;
    /**
     * 结束时间
     */
    @SerializedName("closeTime")
    private long closeTime;
    /**
     * 客户类型
     */
    @SerializedName("type")
    private int type;
    /**
     * 关闭类型
     */
    @SerializedName("closeType")
    private int closeType;
    /**
     * 会话状态
     */
    @SerializedName("status")
    private int status;
    /**
     * ip地址
     */
    @SerializedName("address")
    private String address;
    /**
     * 客户 CRM 信息，JSON 数组
     */
    @SerializedName("foreign")
    private String foreign;
    /**
     * 用户来源
     */
    @SerializedName("fromType")
    private int fromType;
    /**
     * User-Agent
     */
    @SerializedName("userAgent")
    private String userAgent;

    @SerializedName("foreignId")
    private String foreignId;
    @SerializedName("description")
    private String description;
    @SerializedName("inTime")
    private long inTime;
    @SerializedName("categoryDescription")
    private String categoryDescription;
    /**
     * 评价状态
     */
    @SerializedName("interaction")
    private int interaction;
    /**
     * 接待客服
     */
    @SerializedName("kefu")
    private StaffBean staffBean;
    /**
     * 分类
     */
    @SerializedName("category")
    private CategoryBean category;
    /**
     * 客户信息
     */
    @SerializedName("user")
    private UserBean user;
    /**
     * 接入来源
     */
    @SerializedName("referrer")
    private ReferrerBean referrerBean;
    /**
     * 是否发生过视频通话，1：发生过
     */
    @SerializedName("hasVideoCall")
    private int hasVideoCall;

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getAddress() {
        return address;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return categoryDescription;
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

    public String getForeign() {
        return foreign;
    }

    public String getForeignId() {
        return foreignId;
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * The long id is cast to int, which keeps only the low 32 bits: id 4294967297 (2^32 + 1)
     * becomes 1 and gets the same colour as id 1.
     */
    public int getHeadColor() {
        return DrawableUtil.getColorById((int) id);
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

    public String getPlatform() {
        return platform;
    }

    public ReferrerBean getReferrerBean() {
        return referrerBean;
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

    public int getType() {
        return type;
    }

    /**
     * Not a pure getter: when the user exists and its avatar is null or empty, it overwrites
     * whichever of realname, mobile, email and avatar the entries in foreign name. If foreign
     * supplies a non-empty avatar, later calls skip the parse. If it does not, every call parses
     * foreign again. A null user comes back as null.
     */
    public UserBean getUser() {
        // fill in missing user details from the CRM data in foreign
        if (user != null && TextUtils.isEmpty(user.getAvatar())) {
            user.updateCrmInfo(getForeign());
        }
        return user;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or a missing key, which leaves the default 0, all give
     * false.
     */
    public boolean hasVideoCall() {
        return hasVideoCall == 1;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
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

    /**
     * Replacing foreign does not refresh a user that has already been patched, because getUser
     * reads foreign again only while that user's avatar is still empty.
     */
    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setHasVideoCall(int hasVideoCall) {
        this.hasVideoCall = hasVideoCall;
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

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReferrerBean(ReferrerBean referrerBean) {
        this.referrerBean = referrerBean;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
