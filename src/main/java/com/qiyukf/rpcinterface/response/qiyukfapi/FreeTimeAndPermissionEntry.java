/*
 * Wraps two nested objects from one response: the "cancelFree" object becomes a FreeTimeEntry and
 * the "corpPermission" object a CorpPermission. Either getter returns null when its key is absent.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FreeTimeAndPermissionEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The Java names differ from the keys, so only the annotations tie these fields to the
     * payload.
     */
    @SerializedName("cancelFree")
    private FreeTimeEntry freeTimeEntry;
    @SerializedName("corpPermission")
    private CorpPermission permissionJson;

    public FreeTimeEntry getFreeTimeEntry() {
        return freeTimeEntry;
    }

    public CorpPermission getPermissionJson() {
        return permissionJson;
    }

    public void setFreeTimeEntry(FreeTimeEntry freeTimeEntry) {
        this.freeTimeEntry = freeTimeEntry;
    }

    public void setPermissionJson(CorpPermission permissionJson) {
        this.permissionJson = permissionJson;
    }
}
