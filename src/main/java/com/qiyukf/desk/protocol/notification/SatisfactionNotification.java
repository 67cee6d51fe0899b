/*
 * Carries a session's satisfaction evaluation: the session id, rating values, the rating's display
 * name and flags about further evaluation. Every field has a getter. Only the flag tagged
 * isEnableEvaluator can be changed afterwards, through setNotEnableEvaluator.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 《评价》的通知，55
 */
@ServiceCommand(0x37)
public class SatisfactionNotification extends CommandAttachment {

    /**
     * 会话id
     */
    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * 会话评价类型
     */
    @FieldAlias("session_sat")
    private int sessionSat;

    /**
     * 评价类型
     */
    @FieldAlias("satisfactionType")
    private int satisfactionType;

    /**
     * 满意度
     */
    @FieldAlias("satisfaction")
    private int satisfaction;
    
    /**
     * 满意度文字描述
     */
    @FieldAlias("satisfactionName")
    private String satisfactionName;

    /**
     * Kept as a raw int; no code here maps it to an on/off value.
     */
    @FieldAlias("enableInvitation")
    private int enableInvitation;

    /**
     * 是否不允许再评价
     */
    @FieldAlias(value = "isEnableEvaluator")
    private boolean isNotEnableEvaluator;

    public int getEnableInvitation() {
        return enableInvitation;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public String getSatisfactionName() {
        return satisfactionName;
    }

    public int getSatisfactionType() {
        return satisfactionType;
    }

    public int getSessionSat() {
        return sessionSat;
    }

    public long getSessionid() {
        return sessionid;
    }

    public boolean isNotEnableEvaluator() {
        return isNotEnableEvaluator;
    }

    /**
     * Overrides the parsed value in place; isNotEnableEvaluator() returns whatever was set last.
     */
    public void setNotEnableEvaluator(boolean notEnableEvaluator) {
        isNotEnableEvaluator = notEnableEvaluator;
    }

}
