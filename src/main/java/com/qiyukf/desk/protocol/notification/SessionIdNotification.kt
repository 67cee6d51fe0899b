/*
 * Carries a session id for command 11074, bound from the lowercase key "sessionid" and defaulting
 * to -1.
 */
package com.qiyukf.desk.protocol.notification

import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment

@ServiceCommand(11074)
class SessionIdNotification : CommandAttachment() {

    @FieldAlias("sessionid")
    var sessionId: Long = -1
}
