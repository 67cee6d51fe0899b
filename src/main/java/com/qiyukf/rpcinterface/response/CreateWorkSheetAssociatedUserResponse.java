package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer created for a new worksheet.
 */
public class CreateWorkSheetAssociatedUserResponse implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
