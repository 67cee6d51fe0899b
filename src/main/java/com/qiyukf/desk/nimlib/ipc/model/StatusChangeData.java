/*
 * Carries a status code, a kicked client type and login info, all final fields set once by the
 * constructor. Serializing an instance succeeds only if StatusCode and LoginInfo are serializable
 * too.
 */
package com.qiyukf.desk.nimlib.ipc.model;

import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.io.Serializable;

public class StatusChangeData implements Serializable {
    public final StatusCode status;
    public final int kickedClientType;
    public final LoginInfo loginInfo;

    public StatusChangeData(StatusCode status, int kickedClientType, LoginInfo loginInfo) {
        this.status = status;
        this.kickedClientType = kickedClientType;
        this.loginInfo = loginInfo;
    }
}
