/*
 * Gson-mapped profile of a related staff user, carrying identity, contact details, IM credentials,
 * role and status codes, and display fields. Unlike AssociatedUserItemEntry, its pinyin comes
 * straight from the JSON instead of being computed. Every field, numeric codes included, is read
 * and written without interpretation or checks. It implements Serializable without a
 * serialVersionUID, so Java serialization derives one from the class shape, and most member
 * changes make previously serialized data unreadable.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedUserItemEntry implements Serializable{

    /**
     * The int flags here (callEnable, isformal, userHttps) are numeric codes, so JSON booleans for
     * them make Gson throw; missing keys leave 0.
     */
    @SerializedName("callEnable")
    private int callEnable;
    /**
     * Declared as an int, while FormClassificationItem stores corpId as a long; a JSON number
     * beyond the int range fails to parse here.
     */
    @SerializedName("corpId")
    private int corpId;
    @SerializedName("email")
    private String email;
    @SerializedName("id")
    private long id;
    @SerializedName("imid")
    private String imid;
    /**
     * A plain non-transient field, so it is included whenever this object is Java-serialized or
     * written out again by Gson.
     */
    @SerializedName("imtoken")
    private String imtoken;
    @SerializedName("isformal")
    private int isformal;
    @SerializedName("maxSession")
    private int maxSession;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("onlineStatus")
    private int onlineStatus;
    /**
     * Taken verbatim from the response; nothing here derives or upper-cases it, so it may be null
     * or in any letter case.
     */
    @SerializedName("pinyin")
    private String pinyin;
    @SerializedName("realname")
    private String realname;
    /**
     * The only status-like value typed as a long, so it can hold codes beyond the int range; this
     * class does not interpret its values.
     */
    @SerializedName("rightStatus")
    private long rightStatus;
    @SerializedName("role")
    private int role;
    @SerializedName("status")
    private int status;
    @SerializedName("subRoleId")
    private int subRoleId;
    @SerializedName("theme")
    private int theme;
    @SerializedName("userHttps")
    private int userHttps;
    @SerializedName("username")
    private String username;
    /**
     * A count stored as an int; Gson leaves it at 0 when the key is absent, which cannot be told
     * apart from an explicit 0.
     */
    @SerializedName("vipExtraServiceCnt")
    private int vipExtraServiceCnt;
    @SerializedName("workNumber")
    private String workNumber;

    public int getCallEnable() {
        return callEnable;
    }

    public int getCorpId() {
        return corpId;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public String getImid() {
        return imid;
    }

    public String getImtoken() {
        return imtoken;
    }

    public int getIsformal() {
        return isformal;
    }

    public int getMaxSession() {
        return maxSession;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRealname() {
        return realname;
    }

    public long getRightStatus() {
        return rightStatus;
    }

    public int getRole() {
        return role;
    }

    public int getStatus() {
        return status;
    }

    public int getSubRoleId() {
        return subRoleId;
    }

    public int getTheme() {
        return theme;
    }

    public int getUserHttps() {
        return userHttps;
    }

    public String getUsername() {
        return username;
    }

    public int getVipExtraServiceCnt() {
        return vipExtraServiceCnt;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setCallEnable(int callEnable) {
        this.callEnable = callEnable;
    }

    public void setCorpId(int corpId) {
        this.corpId = corpId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }

    public void setIsformal(int isformal) {
        this.isformal = isformal;
    }

    public void setMaxSession(int maxSession) {
        this.maxSession = maxSession;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRightStatus(long rightStatus) {
        this.rightStatus = rightStatus;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubRoleId(int subRoleId) {
        this.subRoleId = subRoleId;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setUserHttps(int userHttps) {
        this.userHttps = userHttps;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipExtraServiceCnt(int vipExtraServiceCnt) {
        this.vipExtraServiceCnt = vipExtraServiceCnt;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }
}
