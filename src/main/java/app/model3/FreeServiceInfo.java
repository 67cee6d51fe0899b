/*
 * Wraps two JSON sections, read from the keys "cancelFree" and "cancelpermissionJsonFree", as a
 * FreeTimeEntry and a CorpPermission, and exposes them through read-only getters.
 */
package app.model3;

import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeEntry;

import app.json.JsonBean;
import app.json.JsonField;

public class FreeServiceInfo implements JsonBean {
    private static final long serialVersionUID = 1;
    @JsonField("cancelFree")
    private FreeTimeEntry freeTimeEntry;
    @JsonField("cancelpermissionJsonFree")
    private CorpPermission permissionJson;

    public FreeTimeEntry getFreeTimeEntry() {
        return freeTimeEntry;
    }

    public CorpPermission getPermissionJson() {
        return permissionJson;
    }
}
