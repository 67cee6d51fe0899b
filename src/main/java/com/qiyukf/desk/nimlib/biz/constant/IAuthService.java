/*
 * Constants for the auth service: command IDs, kickout reason codes, client type values, account
 * and session key type codes, and the numeric field tags of a login record.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface IAuthService {
    interface CommandId {
        byte CID_LOGIN = 0x02;
        byte CID_KICKOUT = 0x05;
        byte CID_LOGOUT = 0x06;
        byte CID_LOGIN_STATUS = 0x07;
        byte CID_KICK_SELF = 0x08;
    }

    /**
     * Kickout reasons are short values, unlike the byte command IDs and the int tags.
     */
    interface KickoutReason {
        short KickBySamePlatform = 1;
        short KickByServer = 2;
        short KickByOtherPlatform = 3;
    }

    /**
     * Each client type value is a distinct power of two (1, 2, 4, 8, 16), so several can be OR-ed
     * into one int mask without overlap.
     */
    interface ClientType {
        int Android = 1;
        int IOS = 2;
        int WINDOWS = 4;
        int WP = 8;
        int Web = 16;
    }

    interface AccountType {
        byte ACCOUNT = 0;
        byte UID = 1;
    }

    interface SessionKeyType {
        byte AES = 1;
        byte DES = 2;
    }

    interface PresTag {
        int uid = 0;
        int userState = 1;
        int clientType = 3;
        int os = 4;
        int mac = 5;
        int clientVersion = 6;
        int channel = 7;
        int manualLogin = 8;
        int protocolVersion = 9;
        int deviceId = 13;
        int simCarrierCode = 14;
        int simCountryCode = 15;
        int networkCode = 16;
        int appKey = 18;
        int appAccount = 19;
        int bundleId = 25;
        int consid = 102;
        int clientIp = 103;
        int loginTime = 109;

        int loginToken = 1000;
    }
}
