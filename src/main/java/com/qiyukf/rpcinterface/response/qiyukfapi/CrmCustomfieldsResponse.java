/*
 * Models a CRM customer profile read from a JSON response: Gson fills each field from the key
 * named in its @SerializedName, and the nested CustomField class holds each entry of the
 * "customFieldValues" array. The outer class is read through plain getters and has setters for
 * only some of its fields. CustomField adds two fallbacks in its getters, so callers never get a
 * null category or an empty name from it.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.CategoryBean;

import java.io.Serializable;
import java.util.List;

public class CrmCustomfieldsResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    public final static int TYPE_MESSAGE_DATE = 3;


    @SerializedName("name")
    private String name;
    @SerializedName("externalName")
    private String externalName;
    @SerializedName("vipLevel")
    private String vipLevel;
    @SerializedName("leader")
    private String leader;
    @SerializedName("wxCorpName")
    private String wxCorpName;
    @SerializedName("wecomDepartment")
    private String wecomDepartment;
    @SerializedName("remark")
    private String remark;//备注
    /**
     * The JSON keys mix styles: this one and create_time_str/update_time_str are snake case while
     * the rest are camel case, so a field's key cannot be derived from its Java name.
     */
    @SerializedName("foreign_id")
    private String foreignId;


    @SerializedName("address")
    private String address;
    @SerializedName("corpName")
    private String corpName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value: an array becomes a
     * List, an object a map, a number a Double. Callers must check the type before casting;
     * wxfollowerNicks below works the same way.
     */
    @SerializedName("mobiles")
    private Object mobiles;
    @SerializedName("desc")
    private String desc;
    /**
     * Separate from remark above: "remark" and "remarks" are different keys, and each getter
     * returns only its own.
     */
    @SerializedName("remarks")
    private String remarks;
    /**
     * firstSessionTime and lastSessionTime are raw longs left at 0 when the key is absent, unlike
     * the preformatted create and update time strings.
     */
    @SerializedName("firstSessionTime")
    private long firstSessionTime;
    @SerializedName("create_time_str")
    private String createTimeStr; //创建时间
    @SerializedName("update_time_str")
    private String updateTimeStr; //最后一次更新时间
    @SerializedName("lastSessionTime")
    private long lastSessionTime;//最后一次咨询

    @SerializedName("customFieldValues")
    private List<CustomField> customFieldValues; //自定义字段


    @SerializedName("wxfollowerNicks")
    private Object wxfollowerNicks;
    @SerializedName("memberNickName")
    private String memberNickName;


    public String getAddress() {
        return address;
    }

    public String getCorpName() {
        return corpName;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public List<CustomField> getCustomFieldValues() {
        return customFieldValues;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalName() {
        return externalName;
    }

    public long getFirstSessionTime() {
        return firstSessionTime;
    }

    public String getForeignId() {
        return foreignId;
    }

    public long getLastSessionTime() {
        return lastSessionTime;
    }

    public String getLeader() {
        return leader;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public Object getMobiles() {
        return mobiles;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getWecomDepartment() {
        return wecomDepartment;
    }

    public String getWxCorpName() {
        return wxCorpName;
    }

    public Object getWxfollowerNicks() {
        return wxfollowerNicks;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public void setCustomFieldValues(List<CustomField> customFieldValues) {
        this.customFieldValues = customFieldValues;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setMobiles(Object mobiles) {
        this.mobiles = mobiles;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWecomDepartment(String wecomDepartment) {
        this.wecomDepartment = wecomDepartment;
    }

    public void setWxCorpName(String wxCorpName) {
        this.wxCorpName = wxCorpName;
    }

    public void setWxfollowerNicks(Object wxfollowerNicks) {
        this.wxfollowerNicks = wxfollowerNicks;
    }

    /**
     * Entry of the customFieldValues list. name and value start as "", so a missing key leaves
     * them empty rather than null, because Gson builds the object through its no-arg constructor.
     */
    public static class CustomField implements Serializable {
        @SerializedName("name")
        private String name = "";
        @SerializedName("value")
        private String value = "";

        @SerializedName("id")
        private long id;
        @SerializedName("type")
        private int type;
        @SerializedName("description")
        private String description;
        @SerializedName("status")
        private int status;
        @SerializedName("category")
        private CategoryBean category;
        @SerializedName("assignType")
        private int assignType;

        public int getAssignType() {
            return assignType;
        }

        /**
         * Creates an empty CategoryBean on the first call when none was deserialized or set, and
         * stores it. Later calls return that same instance, changes made to it persist, and the
         * method never returns null.
         */
        public CategoryBean getCategory() {
            if (category == null) {
                category = new CategoryBean();
            }
            return category;
        }

        public String getDescription() {
            return description;
        }

        public long getId() {
            return id;
        }

        /**
         * Returns "--" when name is null or empty, since TextUtils.isEmpty covers both; for
         * example, a field sent with "name": "" shows as "--". getValue has no such fallback.
         */
        public String getName() {
            if (TextUtils.isEmpty(name)) {
                return "--";
            }
            return name;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setAssignType(int assignType) {
            this.assignType = assignType;
        }

        /**
         * Null is accepted here; the next getCategory call then replaces it with a new empty
         * CategoryBean.
         */
        public void setCategory(CategoryBean category) {
            this.category = category;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


}
