package com.qiyukf.desk.nimlib.sdk;

/**
 * 在线状态
 */
public enum StatusCode {
    INIT,
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING,
    LOGINED,
    SYNC_DONE,
    KICKOUT,
    KICK_BY_OTHER_CLIENT,
    FORBIDDEN,
    VER_ERROR,
    PWD_ERROR;

    /**
     * Login result code to status: 200 logged in, 302 wrong token, 317 old version, 422 forbidden.
     */
    public static StatusCode statusOfResCode(int code) {
        switch (code) {
            case 200:
                return LOGINED;
            case 302:
                return PWD_ERROR;
            case 317:
                return VER_ERROR;
            case 422:
                return FORBIDDEN;
            default:
                return UNLOGIN;
        }
    }

    public boolean logined() {
        return this == LOGINED || this == SYNC_DONE;
    }

    /**
     * The link dropped or a login failed for a reason that may pass: try again.
     */
    public boolean shouldReLogin() {
        return this == UNLOGIN || this == NET_BROKEN;
    }

    /**
     * Kicked, forbidden or refused credentials: no automatic login follows.
     */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == FORBIDDEN || this == PWD_ERROR
                || this == VER_ERROR;
    }
}
