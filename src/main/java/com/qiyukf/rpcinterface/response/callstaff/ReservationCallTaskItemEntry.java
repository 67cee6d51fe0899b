package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reserved callback: the customer's name and phone, the reserved time and its status (3 handled).
 */
public class ReservationCallTaskItemEntry implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("time")
    private long time;
    @SerializedName("status")
    private int status;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
