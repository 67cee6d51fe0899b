/*
 * Marks an invitation to fill in a worksheet. showMsg starts with a fixed default prompt and
 * carries no FieldAlias; setShowMsg replaces it.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 邀请填写工单 11047
 */
@ServiceCommand(0x2B27)
public class WorksheetInviteNotification extends CommandAttachment {

    @FieldAlias("worksheetId")
    private long worksheetId;

    @FieldAlias("message")
    private String message;

    private String showMsg = "客服邀请访客填写工单";

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

}
