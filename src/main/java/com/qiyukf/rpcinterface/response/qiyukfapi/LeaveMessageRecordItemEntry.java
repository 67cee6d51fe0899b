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
    public static final long serialVersionUID = 1;
    @SerializedName("address")
    private String address;
    @SerializedName("category")
    private CategoryBean category;
    @SerializedName("closeTime")
    private long closeTime;
    @SerializedName("closeType")
    private int closeType;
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
    @SerializedName("resolver")
    private String resolver;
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

    public LeaveMessageRecordItemEntry() {
    }

    /**
     * Builds a leave-message entry from a history session by copying only the fields below.
     * Category, description, status, type, foreign, foreignId and the other uncopied fields stay
     * null or 0. A null argument throws NullPointerException on the first getter.
     */
    public static LeaveMessageRecordItemEntry transferLeaveMessageDetail(HistorySessionEntry historySessionEntry) {
        LeaveMessageRecordItemEntry leaveMessageRecordItemEntry = new LeaveMessageRecordItemEntry();
        // The entry gets the same list reference the getter returns, so later changes to that list
        // show up in both objects.
        leaveMessageRecordItemEntry.setCustomFieldBeans(historySessionEntry.getCustomFieldBeans());
        leaveMessageRecordItemEntry.setStartTime(historySessionEntry.getStartTime());
        leaveMessageRecordItemEntry.setCloseTime(historySessionEntry.getCloseTime());
        leaveMessageRecordItemEntry.setStaffBean(historySessionEntry.getStaffBean());
        leaveMessageRecordItemEntry.setTreatedTime(historySessionEntry.getTreatedTime());
        leaveMessageRecordItemEntry.setTreatedStatus(historySessionEntry.getTreatedStatus());
        leaveMessageRecordItemEntry.setTreatedName(historySessionEntry.getTreatedName());
        leaveMessageRecordItemEntry.setUser(historySessionEntry.getUser());
        leaveMessageRecordItemEntry.setId(historySessionEntry.getId());
        // This repeats the setTreatedName call above with the same getter. The copy result is the
        // same whether one or both calls stay.
        leaveMessageRecordItemEntry.setTreatedName(historySessionEntry.getTreatedName());
        leaveMessageRecordItemEntry.setInTime(historySessionEntry.getInTime());
        leaveMessageRecordItemEntry.setPlatform(historySessionEntry.getPlatform());
        leaveMessageRecordItemEntry.setAddress(historySessionEntry.getAddress());
        leaveMessageRecordItemEntry.setUserAgent(historySessionEntry.getUserAgent());
        // The referrer is set only when present; otherwise it keeps its default of null.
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
     * The long id is cast to int, which keeps only its low 32 bits. For example, id 4294967297
     * (2^32 + 1) becomes 1, so ids that differ by a multiple of 2^32 get the same head color.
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
     * Returns "--" when resolver is null or empty, so this never returns null. A caller cannot
     * tell a missing resolver from a literal "--". There is no setter; the field is filled only by
     * deserialization.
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

    public String getTreatedName() {
        // Like getResolve, a null or empty name comes back as "--", never null.
        if (TextUtils.isEmpty(this.treatedName)) {
            return "--";
        }
        return this.treatedName;
    }

    public int getTreatedStatus() {
        return this.treatedStatus;
    }

    /**
     * Maps treatedStatus to a display label: 1 gives "已处理", 0 gives "未处理", -2 gives "未分配". Any
     * other value, such as -1 or 2, also falls back to "未处理".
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

    public UserBean getUser() {
        // This getter has a side effect. When user exists but its avatar is null or empty, it
        // calls updateCrmInfo with foreign, and it does so on every call while the avatar stays
        // empty. Entries built by transferLeaveMessageDetail never copy foreign, so getForeign()
        // passes null there. A null user is returned as null with no call.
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

    public void setAddress(String address2) {
        this.address = address2;
    }

    public void setCategory(CategoryBean category2) {
        this.category = category2;
    }

    public void setCloseTime(long closeTime2) {
        this.closeTime = closeTime2;
    }

    public void setCloseType(int closeType2) {
        this.closeType = closeType2;
    }

    public void setCustomFieldBeans(List<CustomFieldBean> customFieldBeans2) {
        this.customFieldBeans = customFieldBeans2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setForeign(String foreign2) {
        this.foreign = foreign2;
    }

    public void setForeignId(String foreignId2) {
        this.foreignId = foreignId2;
    }

    public void setFromType(int fromType2) {
        this.fromType = fromType2;
    }

    public void setId(long id2) {
        this.id = id2;
    }

    public void setInTime(long inTime2) {
        this.inTime = inTime2;
    }

    public void setInteraction(int interaction2) {
        this.interaction = interaction2;
    }

    public void setLeaveType(int leaveType2) {
        this.leaveType = leaveType2;
    }

    public void setPlatform(String platform2) {
        this.platform = platform2;
    }

    public void setReason(int reason2) {
        this.reason = reason2;
    }

    public void setReferrerBean(ReferrerBean referrerBean2) {
        this.referrerBean = referrerBean2;
    }

    public void setStaffBean(StaffBean staffBean2) {
        this.staffBean = staffBean2;
    }

    public void setStartTime(long startTime2) {
        this.startTime = startTime2;
    }

    public void setStatus(int status2) {
        this.status = status2;
    }

    public void setTreatedName(String treatedName2) {
        this.treatedName = treatedName2;
    }

    public void setTreatedStatus(int treatedStatus2) {
        this.treatedStatus = treatedStatus2;
    }

    public void setTreatedTime(long treatedTime2) {
        this.treatedTime = treatedTime2;
    }

    public void setType(int type2) {
        this.type = type2;
    }

    public void setUser(UserBean user2) {
        this.user = user2;
    }

    public void setUserAgent(String userAgent2) {
        this.userAgent = userAgent2;
    }

    public void setValid(int valid2) {
        this.valid = valid2;
    }

    public void setVipLevel(int vipLevel2) {
        this.vipLevel = vipLevel2;
    }
}
