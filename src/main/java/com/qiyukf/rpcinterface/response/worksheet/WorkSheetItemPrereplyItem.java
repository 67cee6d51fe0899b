package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A prepared reply for worksheets, listed by title; its content is fetched by id.
 */
public class WorkSheetItemPrereplyItem implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
