/*
 * Holds one record that Gson fills from JSON, with each field bound to the key named in its
 * @SerializedName; it is Serializable, so it can be passed whole. transferLeaveMessageDetail can
 * also build one from a HistorySessionEntry, copying only some of its fields. Several getters
 * derive a display value instead of returning the raw field: a "--" placeholder for empty text, a
 * status label, a color input taken from the id, and a user object that may be changed in place
 * when read.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;
import com.qiyukf.rpcinterface.response.sessioncommon.CustomFieldBean;
import com.qiyukf.rpcinterface.response.sessioncommon.LastMessageBean;
import com.qiyukf.rpcinterface.response.sessioncommon.ReferrerBean;
import com.qiyukf.rpcinterface.response.sessioncommon.StaffBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import app.util.DrawableUtil;

import java.io.Serializable;
import java.util.List;

public class LeaveMessageRecordItemEntry implements Serializable {
    /**
     * Fixed at 1 so that serialized instances stay readable while the field set stays compatible;
     * changing it makes ObjectInputStream reject existing streams with InvalidClassException.
     */
    public static final long serialVersionUID = 1;
    @SerializedName("address")
    private String address;
    @SerializedName("category")
    private CategoryBean category;
    /**
     * Like every primitive field here, this stays 0 when the JSON key is absent or null, so a
     * missing value cannot be told apart from a real 0.
     */
    @SerializedName("closeTime")
    private long closeTime;
    @SerializedName("closeType")
    private int closeType;
    /**
     * The JSON key "customFields" maps to a field with a different name; this field is null when
     * the key is absent.
     */
    @SerializedName("customFields")
    private List<CustomFieldBean> customFieldBeans;
    @SerializedName("description")
    private String description;
    @SerializedName("foreign")
    private String foreign;
    @SerializedName("foreignId")
    private String foreignId;
    @SerializedName("fromType")
    private int fromType;
    /**
     * The full long is kept here, but getHeadColor uses only part of it.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("inTime")
    private long inTime;
    @SerializedName("interaction")
    private int interaction;
    @SerializedName("lastMessage")
    private LastMessageBean lastMessageBean;
    @SerializedName("leaveType")
    private int leaveType;
    @SerializedName("platform")
    private String platform;
    @SerializedName("reason")
    private int reason;
    @SerializedName("referrer")
    private ReferrerBean referrerBean;
    /**
     * Read through getResolve, which replaces null or empty text with "--".
     */
    @SerializedName("resolver")
    private String resolver;
    /**
     * The JSON key "kefu" fills staffBean, so renaming the field is harmless but changing the
     * annotation stops the staff object from being parsed.
     */
    @SerializedName("kefu")
    private StaffBean staffBean;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("status")
    private int status;
    @SerializedName("treatedName")
    private String treatedName;
    @SerializedName("treatedStatus")
    private int treatedStatus;
    @SerializedName("treatedTime")
    private long treatedTime;
    @SerializedName("type")
    private int type;
    @SerializedName("user")
    private UserBean user;
    @SerializedName("userAgent")
    private String userAgent;
    @SerializedName("valid")
    private int valid;
    @SerializedName("vipLevel")
    private int vipLevel;

    /**
     * Gson can build instances through this no-argument constructor. transferLeaveMessageDetail
     * also starts from it, so any field it does not copy keeps its default of 0 or null.
     */
    public LeaveMessageRecordItemEntry() {
    }

    /**
     * Copies customFieldBeans, the start, close, in and treated times, treated status and name,
     * staff, user, id, platform, address, user agent and referrer. Category, closeType,
     * description, foreign, foreignId, fromType, interaction, lastMessage, leaveType, reason,
     * resolver, status, type, valid and vipLevel stay 0 or null. A null argument throws
     * NullPointerException at the first getter call.
     */
    public static LeaveMessageRecordItemEntry transferLeaveMessageDetail(HistorySessionEntry historySessionEntry) {
        LeaveMessageRecordItemEntry leaveMessageRecordItemEntry = new LeaveMessageRecordItemEntry();
        // Whatever list the source returns is stored by reference and is not copied here.
        leaveMessageRecordItemEntry.setCustomFieldBeans(historySessionEntry.getCustomFieldBeans());
        leaveMessageRecordItemEntry.setStartTime(historySessionEntry.getStartTime());
        leaveMessageRecordItemEntry.setCloseTime(historySessionEntry.getCloseTime());
        leaveMessageRecordItemEntry.setStaffBean(historySessionEntry.getStaffBean());
        leaveMessageRecordItemEntry.setTreatedTime(historySessionEntry.getTreatedTime());
        leaveMessageRecordItemEntry.setTreatedStatus(historySessionEntry.getTreatedStatus());
        leaveMessageRecordItemEntry.setTreatedName(historySessionEntry.getTreatedName());
        leaveMessageRecordItemEntry.setUser(historySessionEntry.getUser());
        leaveMessageRecordItemEntry.setId(historySessionEntry.getId());
        leaveMessageRecordItemEntry.setTreatedName(historySessionEntry.getTreatedName());
        leaveMessageRecordItemEntry.setInTime(historySessionEntry.getInTime());
        leaveMessageRecordItemEntry.setPlatform(historySessionEntry.getPlatform());
        leaveMessageRecordItemEntry.setAddress(historySessionEntry.getAddress());
        leaveMessageRecordItemEntry.setUserAgent(historySessionEntry.getUserAgent());
        // The referrer is assigned only when the source has one; otherwise it keeps the null set
        // by the constructor.
        if (historySessionEntry.getReferrerBean() != null) {
            leaveMessageRecordItemEntry.setReferrerBean(historySessionEntry.getReferrerBean());
        }
        return leaveMessageRecordItemEntry;
    }

    public String getAddress() {
        return this.address;
    }

    public CategoryBean getCategory() {
        return this.category;
    }

    public long getCloseTime() {
        return this.closeTime;
    }

    public int getCloseType() {
        return this.closeType;
    }

    public List<CustomFieldBean> getCustomFieldBeans() {
        return this.customFieldBeans;
    }

    public String getDescription() {
        return this.description;
    }

    public String getForeign() {
        return this.foreign;
    }

    public String getForeignId() {
        return this.foreignId;
    }

    public int getFromType() {
        return this.fromType;
    }

    /**
     * The cast keeps only the low 32 bits of the id before DrawableUtil.headColor sees it. For
     * example, id 4294967297 (2^32 + 1) gives the same input, 1, as id 1.
     */
    public int getHeadColor() {
        return DrawableUtil.headColor(((int) this.id));
    }

    public long getId() {
        return this.id;
    }

    public long getInTime() {
        return this.inTime;
    }

    public int getInteraction() {
        return this.interaction;
    }

    public LastMessageBean getLastMessageBean() {
        return this.lastMessageBean;
    }

    public int getLeaveType() {
        return this.leaveType;
    }

    public String getPlatform() {
        return this.platform;
    }

    public int getReason() {
        return this.reason;
    }

    public ReferrerBean getReferrerBean() {
        return this.referrerBean;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case returns "--"; any other text
     * is returned as is.
     */
    public String getResolve() {
        if (TextUtils.isEmpty(this.resolver)) {
            return "--";
        }
        return this.resolver;
    }

    public StaffBean getStaffBean() {
        return this.staffBean;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Follows the same "--" rule as getResolve, so a caller cannot tell a missing name from an
     * empty one.
     */
    public String getTreatedName() {
        if (TextUtils.isEmpty(this.treatedName)) {
            return "--";
        }
        return this.treatedName;
    }

    public int getTreatedStatus() {
        return this.treatedStatus;
    }

    /**
     * Maps 1 to "已处理", 0 to "未处理" and -2 to "未分配". Any other value, such as -1 or 2, falls through
     * to "未处理", the same label as 0.
     */
    public String getTreatedStatusStr() {
        if (getTreatedStatus() == 1) {
            return "已处理";
        }
        if (getTreatedStatus() == 0) {
            return "未处理";
        }
        if (getTreatedStatus() == -2) {
            return "未分配";
        }
        return "未处理";
    }

    public long getTreatedTime() {
        return this.treatedTime;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Not a plain read. When user is non-null and its avatar is null or empty, updateCrmInfo is
     * called with the foreign string on every such read before the same object is returned; a null
     * user returns null with no call. An entry built by transferLeaveMessageDetail passes a null
     * foreign, because that field is never copied.
     */
    public UserBean getUser() {
        if (!(this.user == null || !TextUtils.isEmpty(this.user.getAvatar()))) {
            this.user.updateCrmInfo(getForeign());
        }
        return this.user;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public int getValid() {
        return this.valid;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setReason(int reason) {
        this.reason = reason;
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

    /**
     * Stores the object as given; any updateCrmInfo call happens later, in getUser.
     */
    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
