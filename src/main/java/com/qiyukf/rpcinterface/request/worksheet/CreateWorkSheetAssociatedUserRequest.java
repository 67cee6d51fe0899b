/*
 * Holds the fields sent when creating a user linked to a work sheet. Gson writes each field under
 * the key in its SerializedName, so a Java name can change but the key must stay. Callers fill it
 * through the setters before it is serialized.
 */
package com.qiyukf.rpcinterface.request.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 新建(关联)用户请求参数
 */
public class CreateWorkSheetAssociatedUserRequest implements Serializable {

    /**
     * Every field is a plain String. Any field left unset stays null, and Gson by default leaves
     * null fields out of the JSON, so unset values are simply not sent.
     */
    @SerializedName("address")
    private String address;

    @SerializedName("customField")
    private String customField;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("realname")
    private String realname;

    @SerializedName("remarks")
    private String remarks;

    /**
     * The tags key is written from this field during serialization, but unlike the other fields it
     * has no getter or setter in this class.
     */
    @SerializedName("tags")
    private String tags;

    /**
     * token goes into the same JSON body as the user fields.
     */
    @SerializedName("token")
    private String token;

    public String getAddress() {
        return address;
    }

    public String getCustomField() {
        return customField;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealname() {
        return realname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getToken() {
        return token;
    }



    public void setAddress(String address) {
        this.address = address;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
