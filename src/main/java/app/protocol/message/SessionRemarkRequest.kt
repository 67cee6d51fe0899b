/*
 * Command attachment tagged 11062 that carries a remark for session curSessionId under subCorpId;
 * each field maps to a same-named alias.
 */
package app.protocol.message

import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment

@ServiceCommand(value = 11062)
class SessionRemarkRequest : CommandAttachment() {
    @FieldAlias("subCorpId")
    var subCorpId: Int = 0

    @FieldAlias("curSessionId")
    var curSessionId: Long = -1

    @FieldAlias("remark")
    var remark: String = ""
}
