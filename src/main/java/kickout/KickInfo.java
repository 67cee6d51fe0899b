/*
 * An immutable serializable record of one kick-out: the status code, the number of the client type
 * that was kicked, and the login info. The constructor sets each field exactly once.
 */
package kickout;

import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import java.io.Serializable;

/**
 * 被踢信息
 */
public class KickInfo implements Serializable {
    public final StatusCode status;
    public final int kickedClientType;
    public final LoginInfo loginInfo;

    public KickInfo(StatusCode status, int kickedClientType, LoginInfo loginInfo) {
        this.status = status;
        this.kickedClientType = kickedClientType;
        this.loginInfo = loginInfo;
    }
}
