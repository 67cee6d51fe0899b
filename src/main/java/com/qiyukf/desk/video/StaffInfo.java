/*
 * Describes the other party shown in a call: id, staff name, client name, avatar URL and avatar
 * color, with getters that fill in defaults on first read.
 */
package com.qiyukf.desk.video;

import android.text.TextUtils;

import app.util.DrawableUtil;

import java.io.Serializable;

/**
 * 服务信息
 */
public class StaffInfo implements Serializable {
    private long id;
    private String name;
    private String clientName;
    private String iconUrl;
    private int headColor;

    /**
     * An empty or null name is replaced by a default text and stored, so later reads return that
     * same value.
     */
    public String getClientName() {
        if (TextUtils.isEmpty(clientName)) {
            clientName = "访客";
        }
        return clientName;
    }

    /**
     * Zero means unset; the color is then derived from the id cast to int and cached. No setter
     * exists, so the color is always derived this way.
     */
    public int getHeadColor() {
        if (headColor == 0) {
            headColor = DrawableUtil.getColorById((int) id);
        }
        return headColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    /**
     * As in getClientName, an empty name becomes a stored default.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "客服";
        }
        return name;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
