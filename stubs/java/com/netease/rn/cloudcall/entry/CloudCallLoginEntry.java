// Stand-in for the vendor cloud-call module's login settings (part of the CloudcallPackage stand-in).
package com.netease.rn.cloudcall.entry;

public class CloudCallLoginEntry {
    public String account;
    public String password;
    public String appId;
    public String appSecret;
    public String domain;
    public String corpCode;
    public String socketNLB;
    public boolean forceLogin;
    public boolean prod;
}
