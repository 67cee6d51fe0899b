/*
 * Announces a session transfer under command 3. Staff details and corporate settings arrive as
 * JSON strings, and afterParse converts them into StaffAccount and CorpSetting objects with
 * fastjson and JsonConverter. The display text comes from getMsgContent, which prefers a text
 * built by setTransferMsgContent from a ChatSession and otherwise uses the new staff member's
 * nickname. setTransferMsgContent must therefore run first for its text to show.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import app.json.JsonConverter;

import app.json.JsonBean;
import app.json.JsonField;

import app.model3.ChatSession;
import app.model3.StaffAccount;

import com.qiyukf.desk.R;
import org.json.JSONObject;

@ServiceCommand(3)
public class TransferNotification extends SessionNotification {

    /**
     * Corporate switches decoded from the corpSetting string. The read switches are kept as raw
     * integers and are not interpreted here.
     */
    public static class CorpSetting implements JsonBean {
        @JsonField("enable_evaluation_muttimes")
        private boolean enable_evaluation_muttimes;
        @JsonField("session_sat")
        private boolean session_sat;
        @JsonField("staff_read_switch")
        private int staff_read_switch;
        @JsonField("user_read_switch")
        private int user_read_switch;

        public int getStaff_read_switch() {
            return this.staff_read_switch;
        }

        public int getUser_read_switch() {
            return this.user_read_switch;
        }

        public boolean isEnable_evaluation_muttimes() {
            return this.enable_evaluation_muttimes;
        }

        public boolean isSession_sat() {
            return this.session_sat;
        }

        public void setEnable_evaluation_muttimes(boolean enable_evaluation_muttimes) {
            this.enable_evaluation_muttimes = enable_evaluation_muttimes;
        }

        public void setSession_sat(boolean session_sat) {
            this.session_sat = session_sat;
        }

        public void setStaff_read_switch(int staff_read_switch) {
            this.staff_read_switch = staff_read_switch;
        }

        public void setUser_read_switch(int user_read_switch) {
            this.user_read_switch = user_read_switch;
        }
    }

    /**
     * Derived in afterParse from oldStaffInfo, and left null when that conversion fails.
     */
    private StaffAccount oldStaff;
    @FieldAlias("oldStaffInfo")
    private String oldStaffInfo;
    @FieldAlias("old_session_type")
    private int old_session_type;
    /**
     * Derived in afterParse from corpSettingBeanString. It is null if its own conversion fails or
     * if the staff conversion before it throws.
     */
    private CorpSetting corpSettingBean;
    @FieldAlias("corpSetting")
    private String corpSettingBeanString;
    @FieldAlias("fromtype")
    private String fromType;
    @FieldAlias("userid")
    private String nimId;
    @FieldAlias("old_sessionid")
    private long oldSessionId;
    @FieldAlias("sessionid")
    private long sessionId;
    @FieldAlias("staffinfo")
    private String staffInfo;
    public String topCorpRemark;
    /**
     * Set only by setTransferMsgContent. When non-empty, it overrides the nickname text in
     * getMsgContent.
     */
    public String transferMsgContent;
    private StaffAccount unicornStaff;

    @Override
    protected void afterParse(JSONObject json) {
        // Both conversions share one try, so a failure on staffInfo skips corpSetting as well.
        // oldStaff has its own try, so it does not depend on them.
        try {
            this.unicornStaff = (StaffAccount) JsonConverter.fromJson(com.alibaba.fastjson.JSON.parseObject(this.staffInfo), StaffAccount.class);
            this.corpSettingBean = (CorpSetting) JsonConverter.fromJson(com.alibaba.fastjson.JSON.parseObject(this.corpSettingBeanString), CorpSetting.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.oldStaff = (StaffAccount) JsonConverter.fromJson(com.alibaba.fastjson.JSON.parseObject(this.oldStaffInfo), StaffAccount.class);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public boolean countToUnread() {
        return true;
    }

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.im_transfer_session_content);
    }

    public CorpSetting getCorpSettingBean() {
        return this.corpSettingBean;
    }

    public String getFromType() {
        return this.fromType;
    }

    public String getMsgContent(Context context) {
        // The order is the explicit transfer text first, then the staff nickname formatted into a
        // string resource. The result is null when there is no staff or the nickname is empty.
        if (!TextUtils.isEmpty(this.transferMsgContent)) {
            return this.transferMsgContent;
        }
        if (this.unicornStaff == null || TextUtils.isEmpty(this.unicornStaff.getNickname())) {
            return null;
        }
        return context.getString(R.string.im_served_by_staff, new Object[]{this.unicornStaff.getNickname()});
    }

    public String getNimId() {
        return this.nimId;
    }

    public long getOldSessionId() {
        return this.oldSessionId;
    }

    @Override
    public long getSessionId() {
        return this.sessionId;
    }

    public StaffAccount getUnicornStaff() {
        return this.unicornStaff;
    }

    /**
     * True only when the session's related type is 3; a null session gives false.
     */
    public boolean isFromDesk(ChatSession session) {
        return session != null && session.getRelatedSessionType() == 3;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setNimId(String nimId) {
        this.nimId = nimId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Acts only when the related type is 4, and any other type or a null session leaves earlier
     * text untouched. The text names the sender staff and the transfer remark, and uses a fixed
     * placeholder when the remark is empty.
     */
    public void setTransferMsgContent(ChatSession session) {
        if (session != null && session.getRelatedSessionType() == 4) {
            StringBuilder sb = new StringBuilder();
            sb.append("已收到来自");
            sb.append(session.senderStaffName);
            sb.append("转接的会话\n备注：");
            sb.append(TextUtils.isEmpty(session.transferRemarksStart) ? "无" : session.transferRemarksStart);
            this.transferMsgContent = sb.toString();
        }
    }

    public void setUnicornStaff(StaffAccount unicornStaff) {
        this.unicornStaff = unicornStaff;
    }
}
