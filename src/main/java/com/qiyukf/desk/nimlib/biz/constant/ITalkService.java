/*
 * Constants for the talk service: command IDs, field tags of a message and of a system message,
 * and the codes for session type, message type and system message type.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface ITalkService {
    interface CommandId {
        byte CID_SAY = 1;
        byte CID_RECEIVE = 0x02;
        byte CID_SYSTEM_MSG = 0x03;
        byte CID_ROAMING_MSGS = 0x06;
        byte CID_SAY_CUSTOM = 0x07;
        byte CID_DELETE_RECENT_CONTACT = 0x09;
        byte CID_GET_RECENT_CONTACTS = 0x0A;

        /**
         * 101 is 100 plus CID_SAY (1), the same offset the other services here use for their sync
         * IDs.
         */
        byte CID_SAY_OL_SYNC = 101;
    }

    interface Tag {
        int ReceiverType = 0;
        int ReceiverAccount = 1;
        int fromAccount = 2;
        int clientType = 4;
        int deviceId = 5;
        int fromNick = 6;
        int time = 7;
        int type = 8;
        int body = 9;
        int attach = 10;
        int msgid_client = 11;
        int msgid_server = 12;
        int resendFlag = 13;
        int historyEnable = 100;
        int roamingEnable = 101;
        int selfSyncEnable = 102;
        int searchEnable = 103;
        int isMuted = 104;
        int isRoutable = 105;
        int isBlackListed = 106;
        int pushEnable = 107;
    }

    interface SessionType {
        int P2P = 0;
        int Team = 1;
        int Ysf = 2;
    }

    /**
     * Message type codes are all distinct: vchat 8 and data_tunnel 9 fill the gap between avchat 7
     * and tips 10, and custom sits apart at 100.
     */
    interface MsgType {
        int text = 0;
        int image = 1;
        int audio = 2;
        int video = 3;
        int location = 4;
        int notification = 5;
        int file = 6;
        int avchat = 7;
        int tips = 10;

        /** 扩展消息 **/
        int custom = 100;

        int vchat = 8;

        int data_tunnel = 9;
    }

    interface SystemMsgTag {
        int time = 0;
        int type = 1;
        int toAccount = 2;
        int fromAccount = 3;
        int msg = 4;
        int attach = 5;
        int msgid = 6;
        int customSafeFlag = 7;
        int customApnsText = 8;
    }

    /**
     * Custom system message types start at 100 and follow SessionType order (P2P, Team, Ysf map to
     * 100, 101, 102), while the built-in team and friend types run from 0 to 6.
     */
    interface SystemMsgType {
        int CUSTOM_P2P_MSG = 100;
        int CUSTOM_TEAM_MSG = 101;
        int CUSTOM_YSF_MSG = 102;

        int TEAM_APPLY = 0;
        int TEAM_APPLY_REJECT = 1;
        int TEAM_INVITE = 2;
        int TEAM_INVITE_DECLINE = 3;
        int TEAM_MEMBER_UPDATE = 4;
        int FRIEND_ADD = 5;
        int FRIEND_DELETE = 6;
    }
}
