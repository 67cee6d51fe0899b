/*
 * Holds the staff member who served a session, as Gson reads it into SessionRecordItemEntry's
 * staffBean; every accessor is a plain get or set.
 */
package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The field userName is bound to the lower-case JSON key "username", and IMtoken to "IMtoken".
 * Renaming the Java fields is harmless, but changing the annotation strings breaks parsing.
 */
public class StaffBean implements Serializable {

    /**
     * id
     */
    @SerializedName("id")
    private long id;
    /**
     * 客服用户名
     */
    @SerializedName("username")
    private String userName;
    /**
     * 昵称
     */
    @SerializedName("nickname")
    private String nickname;
    /**
     * 客服头像
     */
    @SerializedName("portrait")
    private String portrait;
    /**
     * 角色
     */
    @SerializedName("role")
    private int role;
    /**
     * 真实姓名
     */
    @SerializedName("realname")
    private String realname;
    /**
     * 坐席IMtoken
     */
    @SerializedName("IMtoken")
    private String IMtoken;


    /**
     * IMtoken is a plain String field and is included in Java serialization along with the rest of
     * the bean.
     */
    public String getIMtoken() {
        return IMtoken;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * role is a raw int code returned unchanged; nothing here maps it to a named role.
     */
    public int getRole() {
        return role;
    }

    public String getUserName() {
        return userName;
    }

    public void setIMtoken(String IMtoken) {
        this.IMtoken = IMtoken;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
