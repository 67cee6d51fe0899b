/*
 * Describes the end of a session, either closed or transferred to another staff member, and
 * renders it as one line of chat text. The two staff descriptions arrive as JSON strings, and
 * afterParse converts them into StaffAccount objects. getContent(Context) depends on those objects
 * and chooses among a transfer notice, a closed-with-staff notice, a closed-without-messages
 * notice and a generic status text.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import app.json.JsonConverter;
import app.model3.StaffAccount;
import util2.TimeUtil;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.session.MessageConverter;

/**
 * 会话关闭 84
 */
@ServiceCommand(0x54)
public class SessionCloseNotification2 extends SessionNotification {

    /**
     * 会话id
     */
    @FieldAlias("sessionid")
    private long sessionId;

    /**
     * 当前会话新的类型，2：关闭
     */
    @FieldAlias("type")
    private int type;

    /**
     * 当前会话原关闭结果
     */
    @FieldAlias("closeType")
    private int closeType;

    /**
     * 当前会话状态变化的时间
     */
    @FieldAlias("closeTime")
    private long closeTime;

    /**
     * 新会话的类型, 1表示转接成功
     */
    @FieldAlias("newSessionType")
    private int newSessionType;

    /**
     * 新会话的接待客服信息
     */
    @FieldAlias("newStaffInfo")
    private String newStaffInfo;

    /**
     * 关闭会话后当前客服信息
     */
    @FieldAlias("staffinfo")
    private String staffInfo;

    /**
     * 转接备注
     */
    @FieldAlias("transferRemarks")
    private String transferRemarks;

    /**
     * 加入会话后，1表示该客服在从加入会话到关闭会话之间有发过消息；0表示该客服在加入会话到关闭会话之间没有发送过消息
     */
    @FieldAlias("treatedStatus")
    private int treatedStatus;

    /**
     * 客服发过消息后的最后一次消息时间
     */
    @FieldAlias("treatedTime")
    private long treatedTime;

    /**
     * Built from staffInfo in afterParse, or set through setUnicornStaff; it stays null when that
     * conversion fails.
     */
    private StaffAccount unicornStaff;

    /**
     * Built from newStaffInfo; only the transfer branch of getContent(Context) reads it.
     */
    private StaffAccount newStaff;

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    protected void afterParse(JSONObject jb) {
        // Each conversion sits in its own try, so a bad staffinfo string does not stop
        // newStaffInfo from being read. A failure only prints the stack trace and leaves that
        // field null.
        try {
            unicornStaff = JsonConverter.fromJson(JSON.parseObject(staffInfo), StaffAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            newStaff = JsonConverter.fromJson(JSON.parseObject(newStaffInfo), StaffAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getContent(Context context) {
        String result = TimeUtil.formatShortTime(getCloseTime()) + " ";
        // The transfer branch wins over the close branches. newSessionType 1 with a parsed new
        // staff yields the close time, then 会话转接至 plus the new staff's real name, then a second
        // line with the remarks when transferRemarks is non-empty.
        if (newSessionType == 1 && newStaff != null) {
            result += ("会话转接至" + newStaff.getRealname());
            if (!TextUtils.isEmpty(transferRemarks)) {
                result += ("\n备注：" + transferRemarks);
            }
            return result;
        } else if (type == 2) {
            // 会话状态变成已关闭，这时，根据treatedStatus判断
            if (getTreatedStatus() == 1 && getUnicornStaff() != null && !TextUtils.isEmpty(getUnicornStaff().getNickname())) {
                String content = TimeUtil.formatShortTime(getTreatedTime()) + " ";
                content += context.getString(R.string.with_staff_session_is_closed, getUnicornStaff().getNickname());
                return content;
            }

            // 未发言关闭
            String content = TimeUtil.formatShortTime(getCloseTime()) + " ";
            return content + context.getString(R.string.no_message_session_is_closed);
        }

        // Neither a transfer nor type 2: the text comes only from closeType, with no time prefix.
        return MessageConverter.getStatusText(context, getCloseType());
    }

    public int getTreatedStatus() {
        return treatedStatus;
    }

    public long getTreatedTime() {
        return treatedTime;
    }

    public StaffAccount getUnicornStaff() {
        return unicornStaff;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public void setUnicornStaff(StaffAccount unicornStaff) {
        this.unicornStaff = unicornStaff;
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

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

}
