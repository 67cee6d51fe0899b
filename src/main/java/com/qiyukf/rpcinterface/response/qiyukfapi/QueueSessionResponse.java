/*
 * Holds an id, a last message and a user that Gson reads from JSON. It has no setters, so only
 * Gson's reflection writes these fields.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.sessioncommon.LastMessageBean;
import com.qiyukf.rpcinterface.response.sessioncommon.UserBean;

import java.io.Serializable;

public class QueueSessionResponse implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("lastMessage")
    private LastMessageBean lastMessage;
    @SerializedName("user")
    private UserBean user;

    /**
     * Stays 0 when the JSON key "id" is absent.
     */
    public long getId() {
        return this.id;
    }

    public LastMessageBean getLastMessage() {
        return this.lastMessage;
    }

    public UserBean getUser() {
        return this.user;
    }
}
