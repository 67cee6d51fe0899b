/*
 * Command 18 variant of CloseSessionAttachment, sent when the user leaves.
 */
package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.constant.CmdId;

/**
 * 用户离开时服务器发出此信息。
 * 
 */
@CmdId(18)
public class VisitorOutAttachment extends CloseSessionAttachment {
    public VisitorOutAttachment() {
    }
}
