/*
 * Holds the last message of a session as Gson reads it, and turns its type string into a short
 * preview text for display.
 */
package com.qiyukf.rpcinterface.response.sessioncommon;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LastMessageBean implements Serializable {

    /**
     * 消息内容
     */
    @SerializedName("content")
    private String content;
    /**
     * 消息时间
     */
    @SerializedName("time")
    private long time;

    /**
     * 消息类型  text image audio file video notification ...
     */
    @SerializedName("type")
    private String type;
    /**
     * 是否自动回复
     */
    @SerializedName("autoreply")
    private int autoreply;
    /**
     * fromUser and autoreply are int flags that are passed through unchanged; no code here
     * interprets their values.
     */
    @SerializedName("fromUser")
    private int fromUser;
    @SerializedName("userName")
    private String userName;


    public int getAutoreply() {
        return autoreply;
    }

    public String getContent() {
        return content;
    }

    public int getFromUser() {
        return fromUser;
    }

    /**
     * The type is compared case-insensitively, so "IMAGE" and "image" both give "[图片]". Only a
     * text message shows its content, and text with empty content shows the user-entered notice
     * "用户进入". "file"/"files" and "notification"/"tips"/"tip" are aliases of each other. A null or
     * unknown type, for example "location", falls through to the generic "发送了一条消息".
     */
    public String getMsgShowText() {
        // Each equalsIgnoreCase is called on the literal, so a null type does not throw: every
        // branch is simply false.
        if ("text".equalsIgnoreCase(getType())) {
            if (TextUtils.isEmpty(getContent())) {
                return "用户进入";
            } else {
                return getContent();
            }
        } else if ("image".equalsIgnoreCase(getType())) {
            return "[图片]";
        } else if ("audio".equalsIgnoreCase(getType())) {
            return "[语音]";
        } else if ("file".equalsIgnoreCase(getType()) || "files".equalsIgnoreCase(getType())) {
            return "[文件]";
        } else if ("video".equalsIgnoreCase(getType())) {
            return "[视频]";
        } else if ("notification".equalsIgnoreCase(getType()) || "tips".equalsIgnoreCase(getType()) || "tip".equalsIgnoreCase(getType())) {
            return "通知消息";
        }
        return "发送了一条消息";
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setAutoreply(int autoreply) {
        this.autoreply = autoreply;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUser(int fromUser) {
        this.fromUser = fromUser;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
