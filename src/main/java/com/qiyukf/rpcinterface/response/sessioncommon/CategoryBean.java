package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A consultation category of a session record: id, name, parent id and the full path of names.
 */
public class CategoryBean implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("parent")
    private long parent;
    @SerializedName("path")
    private String path;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }
}
