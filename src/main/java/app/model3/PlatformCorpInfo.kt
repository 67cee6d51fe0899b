/*
 * JSON bean binding name, code and corpId, defaulting to empty strings and zero.
 */
package app.model3

import app.json.JsonBean
import app.json.JsonField

data class PlatformCorpInfo(
    @JsonField("name")
    var name: String = "",
    @JsonField("code")
    var code: String = "",
    @JsonField("corpId")
    var corpId: Int = 0
) : JsonBean
