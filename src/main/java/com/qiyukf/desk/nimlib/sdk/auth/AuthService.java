package com.qiyukf.desk.nimlib.sdk.auth;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;

/**
 * 登录、登出与多端管理
 */
public interface AuthService {

    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    InvocationFuture<Void> kickOtherClient(OnlineClient client);

    int getKickedClientType();
}
