/*
 * Maps a reply describing a chat group: its id, creation time, name, icon, owner and members, each
 * member being a MemberBean. Gson fills the fields by key, callers read them through getters, and
 * the setters let a group be built or patched locally. memberSize is a separate value from the
 * reply and is never derived from members, so the two can differ.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.json.JsonBean;

/**
 * 获取微信群信息
 *
 */
public class ThirdGroupInfo implements Serializable {

    /**
     * Fixing serialVersionUID stops Java serialization from computing one from the class shape, so
     * adding a field does not by itself make older serialized copies unreadable.
     */
    public static final long serialVersionUID = 1L;

    @SerializedName("chatGroupId")
    private long chatGroupId;
    @SerializedName("createtime")
    private long createtime;
    /**
     * memberSize is public as well as having accessors, so it can be changed without going through
     * setMemberSize.
     */
    @SerializedName("memberSize")
    public int memberSize;

    @SerializedName("groupName")
    private String groupName;
    @SerializedName("groupIcon")
    private String groupIcon;
    @SerializedName("ownerName")
    private String          ownerName;

    /**
     * members is null when the key is absent, and its size need not match memberSize.
     */
    @SerializedName("members")
    private List<MemberBean>     members;

    public long getChatGroupId() {
        return chatGroupId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getMemberSize() {
        return memberSize;
    }

    public List<MemberBean> getMembers() {
        return members;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberSize(int memberSize) {
        this.memberSize = memberSize;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }


    /**
     * Each member record carries a crmName, a wxNickName, a group name and a role. userGroupRole
     * is an int code that defaults to 0 when absent.
     */
    public static class  MemberBean implements JsonBean {

        @SerializedName("crmName")
        private String crmName;
        @SerializedName("userGroupName")
        private String userGroupName;
        @SerializedName("userGroupRole")
        private int    userGroupRole;
        /**
         * userId is a long here, whereas WecomGroupInfo.Member keeps its userId as a String, so
         * ids move between the two types only with a conversion.
         */
        @SerializedName("userId")
        private long   userId;
        @SerializedName("wxNickName")
        private String wxNickName;

        public String getCrmName() {
            return crmName;
        }

        public String getUserGroupName() {
            return userGroupName;
        }

        public int getUserGroupRole() {
            return userGroupRole;
        }

        public long getUserId() {
            return userId;
        }

        public String getWxNickName() {
            return wxNickName;
        }

        public void setCrmName(String crmName) {
            this.crmName = crmName;
        }

        public void setUserGroupName(String userGroupName) {
            this.userGroupName = userGroupName;
        }

        public void setUserGroupRole(int userGroupRole) {
            this.userGroupRole = userGroupRole;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setWxNickName(String wxNickName) {
            this.wxNickName = wxNickName;
        }
    }
}
