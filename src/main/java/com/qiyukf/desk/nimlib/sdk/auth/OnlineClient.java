package com.qiyukf.desk.nimlib.sdk.auth;

import java.io.Serializable;

/**
 * 同一帐号在其他端的在线客户端
 */
public interface OnlineClient extends Serializable {

    int getClientType();

    String getOs();

    int getLoginTime();

    String getClientIp();
}
