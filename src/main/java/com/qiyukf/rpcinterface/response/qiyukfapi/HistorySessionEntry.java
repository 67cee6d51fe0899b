/*
 * Represents one past session deserialized by Gson, with nested beans for the category, custom
 * fields, user, staff and referrer, and plain values for times, types and codes. Most members just
 * get or set a field. Two getters derive display values: getHeadColor passes the session id to
 * DrawableUtil for a color, and getResolveStatusText maps the string status code to a label.
 * Changing id or status through the setters therefore changes what those two getters return.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.CustomFieldBean;
import com.qiyukf.rpcinterface.response.sessioncommon.ReferrerBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import app.util.DrawableUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 历史会话
 * 包含对应的客服以及用户信息
 */
public class HistorySessionEntry implements Serializable {
    public static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long id;
    @SerializedName("type")
    private int type;
    /**
     * inTime, startTime, closeTime and treatedTime are raw longs left at 0 when a key is absent;
     * nothing here converts them or checks their order.
     */
    @SerializedName("inTime")
    private long inTime;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("closeTime")
    private long closeTime;
    @SerializedName("closeType")
    private int closeType;
    /**
     * Kept as a String, so every check against it compares text; getResolveStatusText recognises
     * only "0" and "1".
     */
    @SerializedName("status") // 解决状态
    private String status;
    @SerializedName("category")
    private CategoryBean category;
    @SerializedName("categoryDescription")
    private String categoryDescription;
    /**
     * The key "customFields" maps to customFieldBeans. As with "kefu" and "referrer" below, the
     * Java name differs from the key, so only the annotation string ties the field to the payload.
     */
    @SerializedName("customFields")
    private List<CustomFieldBean> customFieldBeans;

    @SerializedName("platform")
    private String platform;
    @SerializedName("interaction")
    private int interaction;
    /**
     * An int here, whereas CrmCustomfieldsResponse keeps its vipLevel as a String.
     */
    @SerializedName("vipLevel")
    private int vipLevel;//VIP级别
    @SerializedName("treatedTime")
    private long treatedTime;
    @SerializedName("treatedStatus")
    private int treatedStatus;
    @SerializedName("treatedName")
    private String treatedName;

    /**
     * user and kefu nest a UserBean and a StaffBean; either is null when its key is absent.
     */
    @SerializedName("user")
    private UserBean user;

    @SerializedName("kefu")
    private StaffBean staffBean;

    @SerializedName("referrer")
    private ReferrerBean referrerBean;
    @SerializedName("userAgent")
    private String userAgent;
    @SerializedName("address")
    private String address;
    /**
     * foreignId and foreign below are separate keys with separate getters.
     */
    @SerializedName("foreignId")
    private String foreignId;

    @SerializedName("leaveType")
    private int leaveType;
    @SerializedName("description")
    private String description;
    @SerializedName("fromType")
    private int fromType;
    @SerializedName("foreign")
    private String foreign;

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

    public List<CustomFieldBean> getCustomFieldBeans() {
        return customFieldBeans;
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
     * Casts the long id to int before passing it to DrawableUtil.getColor, which keeps only the
     * low 32 bits. For example, id 4294967297 (2^32 + 1) is passed as 1, so ids that differ by a
     * multiple of 2^32 get the same color. Ids from 2147483648 up to 2^32 - 1 become negative;
     * 2147483648 is passed as -2147483648.
     */
    public int getHeadColor() {
        return DrawableUtil.getColor((int) id);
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

    public int getLeaveType() {
        return leaveType;
    }

    public String getPlatform() {
        return platform;
    }

    public ReferrerBean getReferrerBean() {
        return referrerBean;
    }

    /**
     * Maps the status code to a label: "0" gives 未解决 (unresolved), "1" gives 已解决 (resolved), and
     * anything else gives 解决中 (in progress), including null or a missing key. For example, status
     * "2" shows 解决中.
     */
    public String getResolveStatusText() {
        if ("0".equals(status)) {
            return "未解决";
        } else if ("1".equals(status)) {
            return "已解决";
        } else {
            return "解决中";
        }
    }

    public StaffBean getStaffBean() {
        return staffBean;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTreatedName() {
        return treatedName;
    }

    public int getTreatedStatus() {
        return treatedStatus;
    }

    public long getTreatedTime() {
        return treatedTime;
    }

    public int getType() {
        return type;
    }

    public UserBean getUser() {
        return user;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getVipLevel() {
        return vipLevel;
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

    public void setCustomFieldBeans(List<CustomFieldBean> customFieldBeans) {
        this.customFieldBeans = customFieldBeans;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * The id feeds getHeadColor, so setting it also changes the color that method returns.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public void setLeaveType(int leaveType) {
        this.leaveType = leaveType;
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

    /**
     * Any string is accepted; only "0" and "1" get their own label in getResolveStatusText, and
     * everything else falls to the in-progress label.
     */
    public void setStatus(String status) {
        this.status = status;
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

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
