package com.qiyukf.rpcinterface.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The phone status a staff member switches to, sent as the JSON body.
 */
public class CallStatusChangeRequest implements Serializable {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
