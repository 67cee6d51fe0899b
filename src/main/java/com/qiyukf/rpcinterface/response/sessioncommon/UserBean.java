/*
 * Describes a session's customer, filled by Gson from the "user" JSON object and optionally
 * patched afterwards from a CRM key/value array. SessionRecordItemEntry.getUser calls
 * updateCrmInfo while the avatar is empty, so that getter changes this shared instance in place.
 * getRealname also writes to the object by storing a default name. Everything else is plain
 * storage, including two Object-typed fields whose shape depends on the JSON.
 */
package com.qiyukf.rpcinterface.response.sessioncommon;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.qiyukf.common.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBean implements Serializable {

    /**
     * id
     */
    @SerializedName("id")
    private long id;
    /**
     * 客户头像
     */
    @SerializedName("avatar")
    private String avatar;
    /**
     * 客户名
     */
    @SerializedName("username")
    private String username;
    /**
     * 真实姓名
     */
    @SerializedName("realname")
    private String realname;
    /**
     * 手机号
     */
    @SerializedName("mobile")
    private String mobile;
    /**
     * 邮箱
     */
    @SerializedName("email")
    private String email;
    /**
     * 地址
     */
    @SerializedName("address")
    private String address;
    /**
     * 客户扩展信息
     */
    @SerializedName("desc")
    private String desc;


    @SerializedName("foreignId")
    private String foreignId;


    /**
     * mobiles is typed Object, so Gson stores its generic form of whatever JSON arrives, such as a
     * list, a map, a string, or a Double for a number; callers must check the runtime type before
     * casting.
     */
    @SerializedName("mobiles")
    private Object mobiles;
    @SerializedName("vipLevel")
    private int vipLevel;  //VIP星级
    @SerializedName("card")
    private int card;   //是否高级客户
    @SerializedName("corpName")
    private String corpName; //	企业名称
    @SerializedName("wxCorpName")
    private String wxCorpName; //	微信所属企业名称
    @SerializedName("externalName")
    private String externalName;   //	客户名
    @SerializedName("remark")
    private String remark;    //	顾问给客户起的名
    @SerializedName("remarks")
    private String remarks;   //	坐席给其客户起的名
    @SerializedName("wecomDepartment")
    private String wecomDepartment; //	客户引流来源部门
    @SerializedName("yxId")
    private String yxId; //	网易云信id
    @SerializedName("crmId")
    private String crmId;   //	CRM中的客户id
    @SerializedName("showInCrm")
    private int showInCrm; //	用户是否在CRM中显示
    /**
     * wxfollowerNicks is likewise an Object that holds Gson's generic form of the JSON value.
     */
    @SerializedName("wxfollowerNicks")
    private Object wxfollowerNicks;

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCard() {
        return card;
    }

    public String getCorpName() {
        return corpName;
    }

    public String getCrmId() {
        return crmId;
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

    public String getForeignId() {
        return foreignId;
    }

    public long getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public Object getMobiles() {
        return mobiles;
    }

    /**
     * When realname is null or empty, this stores the default "访客" (visitor) in the field itself,
     * so the default persists until updateCrmInfo or setRealname replaces it. Example: with
     * realname null, the first call stores and returns "访客"; after setRealname(""), the next call
     * stores it again.
     */
    public String getRealname() {
        if (TextUtils.isEmpty(realname)) {
            realname = "访客";
        }
        return realname;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getShowInCrm() {
        return showInCrm;
    }

    public String getUsername() {
        return username;
    }

    public int getVipLevel() {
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

    public String getYxId() {
        return yxId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobiles(Object mobiles) {
        this.mobiles = mobiles;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShowInCrm(int showInCrm) {
        this.showInCrm = showInCrm;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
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

    public void setYxId(String yxId) {
        this.yxId = yxId;
    }

    // foreign is a JSON array of {"key": ..., "value": ...} CRM entries
    public void updateCrmInfo(String foreign) {
        // When JsonUtils.parseArray yields null, the method returns at once and no field changes.
        JSONArray array = JsonUtils.parseArray(foreign);
        if (array == null) {
            return;
        }
        // Walks every entry in order, so when two entries share a key the later value wins.
        // Example: [{"key":"mobile","value":"111"},{"key":"mobile","value":"222"}] leaves mobile
        // as "222".
        for (int i = 0; i < array.length(); i++) {
            // Entries that come back null are skipped without stopping the loop.
            JSONObject obj = JsonUtils.getJSONObject(array, i);
            if (obj != null) {
                // Only the keys real_name, mobile, email and avatar are applied, matched
                // case-sensitively; any other key, such as "address", is ignored. Each match
                // overwrites the field even if it already held data. Example:
                // [{"key":"real_name","value":"A"},{"key":"avatar","value":"u.png"}] sets realname
                // to "A" and avatar to "u.png", after which the session record's getUser stops
                // re-applying the CRM data.
                if ("real_name".equals(JsonUtils.getString(obj, "key"))) {
                    setRealname(JsonUtils.getString(obj, "value"));
                } else if ("mobile".equals(JsonUtils.getString(obj, "key"))) {
                    setMobile(JsonUtils.getString(obj, "value"));
                } else if ("email".equals(JsonUtils.getString(obj, "key"))) {
                    setEmail(JsonUtils.getString(obj, "value"));
                } else if ("avatar".equals(JsonUtils.getString(obj, "key"))) {
                    setAvatar(JsonUtils.getString(obj, "value"));
                }
            }
        }

    }
}
