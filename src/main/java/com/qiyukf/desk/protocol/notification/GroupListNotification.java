/*
 * Carries a list of group ids as a notification. The list is read only through its getter.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

import java.util.List;

@ServiceCommand(601)
public class GroupListNotification extends CommandAttachment {

    @FieldAlias("groupIdList")
    private List<Long> groupIdList;

    /**
     * Returns the field itself. It is null until populated, and changes made by the caller affect
     * this notification.
     */
    public List<Long> getGroupIdList() {
        return groupIdList;
    }

}
