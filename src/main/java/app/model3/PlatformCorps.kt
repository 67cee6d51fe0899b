/*
 * JSON bean pairing a total count with a list of PlatformCorpInfo entries.
 */
package app.model3

import app.json.JsonBean
import app.json.JsonField

data class PlatformCorps(
    @JsonField("total")
    var total: Int = 0,
    @JsonField("corpList")
    var corpList : ArrayList<PlatformCorpInfo> = ArrayList()
): JsonBean
