/*
 * Plain Gson-mapped record of a call transfer: who it is transferred from and to, a record-source
 * string for each side, and two numeric codes, scene and type.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallTransferBean implements Serializable {
    @SerializedName("fromRecordSrc")
    private String fromRecordSrc;
    /**
     * scene and type are primitives, so a reply that omits either key leaves it at 0 rather than
     * null, and callers cannot tell an absent value from an explicit 0.
     */
    @SerializedName("scene")
    private int scene;
    @SerializedName("toRecordSrc")
    private String toRecordSrc;
    @SerializedName("transferFrom")
    private String transferFrom;
    @SerializedName("transferTo")
    private String transferTo;
    @SerializedName("type")
    private int type;

    public String getFromRecordSrc() {
        return this.fromRecordSrc;
    }

    public int getScene() {
        return this.scene;
    }

    public String getToRecordSrc() {
        return this.toRecordSrc;
    }

    public String getTransferFrom() {
        return this.transferFrom;
    }

    public String getTransferTo() {
        return this.transferTo;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Setters store values as given with no checks, so a null string stays null.
     */
    public void setFromRecordSrc(String fromRecordSrc) {
        this.fromRecordSrc = fromRecordSrc;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setToRecordSrc(String toRecordSrc) {
        this.toRecordSrc = toRecordSrc;
    }

    public void setTransferFrom(String transferFrom) {
        this.transferFrom = transferFrom;
    }

    public void setTransferTo(String transferTo) {
        this.transferTo = transferTo;
    }

    public void setType(int type) {
        this.type = type;
    }
}
