/*
 * Holds the app credentials pushed as command 3000; after binding, afterParse re-reads both
 * strings from the raw JSON so neither stays null.
 */
package com.qiyukf.desk.protocol.notification

import annotation.FieldAlias
import annotation.ServiceCommand
import com.qiyukf.desk.protocol.CommandAttachment
import org.json.JSONObject

@ServiceCommand(3000)
class AppCredentialNotification : CommandAttachment() {

    @FieldAlias("sdk")
    var sdk: Int = 0

    @FieldAlias("appId")
    var appId: String = ""

    @FieldAlias("appSecret")
    var appSecret: String = ""

    override fun afterParse(jsonObject: JSONObject?) {
        // the binder sets an omitted key to null
        appId = jsonObject?.optString("appId") ?: ""
        appSecret = jsonObject?.optString("appSecret") ?: ""
    }
}
