package com.qiyukf.rpcinterface.request;

/**
 * A visitor's editable details, gathered before they are sent to /api/user/update.
 */
public class UpdateUserRequest {

    private long id;
    private String mobile;
    private int type;
    private String realname;
    private String email;
    private String remarks;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemarks() {
        return remarks;
    }
}
