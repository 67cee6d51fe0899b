/*
 * Immutable value holding an account name, token, code and remember flag. All four are set once in
 * the constructor and only read afterward.
 */
package com.qiyukf.desk.model;

public class UnicornAccount {

    private String account;
    private String token;
    private String code;
    private boolean remember;

    public UnicornAccount(String account, String token, String code, boolean remember) {
        this.account = account;
        this.token = token;
        this.code = code;
        this.remember = remember;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public boolean isRemember() {
        return remember;
    }
}
