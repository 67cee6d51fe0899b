package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 排队人数变化(cmd 82)
 */
@ServiceCommand(82)
public class QueueCountNotification extends CommandAttachment {

    @FieldAlias("count")
    private int count;

    public int getCount() {
        return count;
    }
}
