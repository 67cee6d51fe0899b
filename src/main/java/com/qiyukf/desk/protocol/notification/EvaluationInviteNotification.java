/*
 * Carries an evaluation invitation for a session and the message tied to it, as plain fields with
 * a getter and setter for each. Nothing is derived or checked here. evaluated,
 * enable_evaluation_muttimes and evaluationInviteSwitch stay raw ints for callers to interpret.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 评价邀请通知 300
 */
@ServiceCommand(0x012C)
public class EvaluationInviteNotification extends CommandAttachment {

    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * messageId is a numeric id, unlike the string msgIdClient used by audit notifications.
     */
    @FieldAlias("messageId")
    private long messageId;

    @FieldAlias("evaluated")
    private int evaluated;

    @FieldAlias("enable_evaluation_muttimes")
    private int enable_evaluation_muttimes;

    @FieldAlias("evaluationInviteSwitch")
    private int evaluationInviteSwitch;

    /**
     * This is the only boolean here; every other flag arrives as an int.
     */
    @FieldAlias("send")
    private boolean send;

    public int getEnable_evaluation_muttimes() {
        return enable_evaluation_muttimes;
    }

    public int getEvaluated() {
        return evaluated;
    }

    public int getEvaluationInviteSwitch() {
        return evaluationInviteSwitch;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getSessionid() {
        return sessionid;
    }

    public boolean isSend() {
        return send;
    }

    public void setEnable_evaluation_muttimes(int enable_evaluation_muttimes) {
        this.enable_evaluation_muttimes = enable_evaluation_muttimes;
    }

    public void setEvaluated(int evaluated) {
        this.evaluated = evaluated;
    }

    public void setEvaluationInviteSwitch(int evaluationInviteSwitch) {
        this.evaluationInviteSwitch = evaluationInviteSwitch;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }

}
