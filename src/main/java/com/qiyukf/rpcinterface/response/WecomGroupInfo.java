/*
 * Maps a reply describing a company group chat: member, customer and staff counts, name, icon,
 * notice, tags, leader, custom field values and the member list. Unlike ThirdGroupInfo it has no
 * setters, so all its state comes from Gson. Each Member offers getDisplayName, which picks a
 * readable label from several optional name fields.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.qiyukfapi.CrmCustomfieldsResponse;
import com.qiyukf.rpcinterface.response.sessioncommon.UserTagsBean;

import java.io.Serializable;
import java.util.List;

public class WecomGroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 会话id
     */
    @SerializedName("chatGroupId")
    private long chatGroupId;
    /**
     * 创建时间
     */
    @SerializedName("createtime")
    private long createtime;

    /**
     * 用户数量
     */
    @SerializedName("memberSize")
    private int memberSize;


    /**
     * 客户数量
     */
    @SerializedName("customerMemberSize")
    private int customerMemberSize;

    /**
     * 群聊名称
     */
    @SerializedName("groupName")
    private String groupName;

    /**
     * 群聊头像
     */
    @SerializedName("groupIcon")
    private String groupIcon;
    /**
     * 企业微信群主名称
     */
    @SerializedName("ownerName")
    private String ownerName;

    /**
     * 员工数量
     */
    @SerializedName("staffMemberSize")
    private int staffMemberSize;

    /**
     * 群公告
     */
    @SerializedName("groupNotice")
    private String groupNotice;

    /**
     * 所属企业名字
     */
    @SerializedName("wxCorpName")
    private String wxCorpName;

    /**
     * members holds Member entries. Like tags and customFieldValues, it stays null rather than
     * empty when the reply omits the key.
     */
    @SerializedName("members")
    private List<Member> members;
    /**
     * 群标签
     */
    @SerializedName("tags")
    private List<UserTagsBean> tags;
    /**
     * 群负责人指向
     */
    @SerializedName("leader")
    private String leader;
    /**
     * 群自定义字段
     */
    @SerializedName("customFieldValues")
    private List<CrmCustomfieldsResponse.CustomField> customFieldValues;

    /**
     * Getters return the stored references directly, so modifying a returned list modifies this
     * object's own list.
     */
    public long getChatGroupId() {
        return chatGroupId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public List<CrmCustomfieldsResponse.CustomField> getCustomFieldValues() {
        return customFieldValues;
    }

    public int getCustomerMemberSize() {
        return customerMemberSize;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public String getLeader() {
        return leader;
    }

    public int getMemberSize() {
        return memberSize;
    }

    public List<Member> getMembers() {
        return members;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getStaffMemberSize() {
        return staffMemberSize;
    }

    public List<UserTagsBean> getTags() {
        return tags;
    }

    public String getWxCorpName() {
        return wxCorpName;
    }

    /**
     * A group member with names from several sources; getDisplayName combines them through
     * firstNotEmpty and notEmpty.
     */
    public static class  Member implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("crmId")
        private String crmId;
        /***
         * 企业微信crmName
         */
        @SerializedName("crmName")
        private String crmName;

        /**
         * 是否代运营
         */
        @SerializedName("escrow")
        private int escrow;
        /***
         * 客户在企业微信里自己取的名字
         */
        @SerializedName("externalUserName")
        private String externalUserName;
        /***
         * 是否是好友
         */
        @SerializedName("friendFlag")
        private boolean friendFlag;

        /***
         * 企业群昵称
         */
        @SerializedName("memberNickName")
        private String memberNickName;
        /**
         * tags
         */
        @SerializedName("tags")
        private List<UserTagsBean>     tags;

        /**
         * 成员头像
         */
        @SerializedName("userGroupIcon")
        private String userGroupIcon;
        @SerializedName("userGroupName")
        private String userGroupName;
        @SerializedName("userGroupRole")
        private int    userGroupRole;
        @SerializedName("userId")
        private String userId;
        @SerializedName("wxNickName")
        private String wxNickName;

        /**
         * Scans its arguments in order and returns the first one with non-whitespace content,
         * trimmed. Null entries are skipped, and "" comes back when every entry is null or blank,
         * so the result is never null. For example, (null, "  ", " Ann ") gives "Ann".
         */
        private String firstNotEmpty(String... infos) {
            for (String info : infos) {
                if (notEmpty(info)) {
                    return info.trim();
                }
            }
            return "";
        }

        /**
         * Blank means null or only whitespace by String.trim, so "   " counts as empty.
         */
        private boolean notEmpty(String info) {
            return info != null && info.trim().length() > 0;
        }


        public String getCrmId() {
            return crmId;
        }

        public String getCrmName() {
            return crmName;
        }
        /**
         * When escrow is 1, the label is the first non-blank of wxNickName, userGroupName and
         * crmName, and memberNickName and externalUserName are ignored.
         */
        public String getDisplayName() {
            if (escrow == 1) {
                return firstNotEmpty(wxNickName, userGroupName, crmName);
            }
            // Any escrow other than 1, including the 0 left by a missing key, takes this path.
            // Here the base name prefers crmName, then userGroupName, then wxNickName, then
            // externalUserName.
            String name = firstNotEmpty(crmName, userGroupName, wxNickName, externalUserName);
            // When both are present, the nickname is appended in full-width parentheses. The base
            // name is trimmed but memberNickName is used untrimmed, so crmName " Li " with
            // memberNickName "Boss" gives "Li（Boss）".
            if (notEmpty(memberNickName) && notEmpty(name)) {
                return name + "（" + memberNickName + "）";
            }
            // At most one of the two has content here, so this returns that one trimmed, or ""
            // when no name field has content.
            return firstNotEmpty(memberNickName, name);
        }

        public int getEscrow() {
            return escrow;
        }

        public String getExternalUserName() {
            return externalUserName;
        }

        public String getMemberNickName() {
            return memberNickName;
        }

        public List<UserTagsBean> getTags() {
            return tags;
        }

        public String getUserGroupIcon() {
            return userGroupIcon;
        }

        public String getUserGroupName() {
            return userGroupName;
        }

        public int getUserGroupRole() {
            return userGroupRole;
        }

        public String getUserId() {
            return userId;
        }

        public String getWxNickName() {
            return wxNickName;
        }

        /**
         * A missing friendFlag key leaves this false.
         */
        public boolean isFriendFlag() {
            return friendFlag;
        }
    }

}
