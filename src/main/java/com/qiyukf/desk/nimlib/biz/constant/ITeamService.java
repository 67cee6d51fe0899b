/*
 * Constants for the team service: command IDs, team and member type codes, member bit flags, and
 * the field tags of team info and team member records.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface ITeamService {
    interface CommandId {
        byte CID_CREATE = 1;
        byte CID_SAY = 2;
        byte CID_SAY_NOTIFY = 3;
        byte CID_SAY_NOTIFY_LIST = 4;
        byte CID_INVITE = 5;
        byte CID_KICK = 6;
        byte CID_UPDATE = 7;
        byte CID_LEAVE = 8;
        byte CID_GET_INFO = 9;
        byte CID_GET_INFO_BATCH = 10;
        byte CID_GET_MEMBER_LIST = 11;
        byte CID_DISMISS = 12;
        byte CID_APPLY = 13;
        byte CID_APPLY_PASS = 14;
        byte CID_APPLY_REJECT = 15;
        byte CID_ADD_MANAGER = 16;
        byte CID_REMOVE_MANAGER = 17;
        byte CID_TRANSFER_TEAM = 18;
        byte CID_UPDATE_TLIST = 19;
        byte CID_UPDATE_OTHER_NICK = 20;

        byte CID_INVITE_ACCEPT = 21;
        byte CID_INVITE_DECLINE = 22;
        byte CID_LIST_ROAMING_MSGS = 23;

        /**
         * Sync IDs are 100 plus a request ID: CREATE 1 to 101, SAY 2 to 102, GET_INFO 9 to 109,
         * GET_MEMBER_LIST 11 to 111, UPDATE_TLIST 19 to 119; all stay under the signed byte
         * maximum of 127.
         */
        byte CID_SYNC_CREATE = 101;
        byte CID_SAY_OL_SYNC = 102;
        byte CID_SYNC_TINFOS = 109;
        byte CID_SYNC_MEMBER = 111;
        byte CID_SYNC_UPDATE_TLIST = 119;
    }

    interface TeamType {
        int NORMAL = 0;
        int ADVANCED = 1;
    }

    interface TeamUserType {
        int NORMAL = 0;
        int OWNER = 1;
        int MANAGER = 2;
        int APPLY = 3;
    }

    /**
     * Member bits form a long mask; a flag is set when (bits & flag) != 0, so a new flag must take
     * an unused bit such as 0x2L.
     */
    interface TeamMemberBits {
        // 关闭群通知
        long CLOSE_NOTIFY = 0x1L;
    }

    interface TinfoTag {
        int TID = 1;
        int APPID = 2;
        int NAME = 3;
        int TYPE = 4;
        int CREATOR = 5;
        int LEVEL = 6;
        int CONFIG = 7;
        int VALID_FLAG = 8;
        int MEMBER_COUNT = 9;
        int MEMBERS_TIMETAG = 10;
        int CREATE_TIME = 11;
        int UPDATE_TIME = 12;
        int MEMBER_VALID = 13;
        int INTRODUCE = 14;
        int ANNOUNCEMENT = 15;
        int JOIN_MODE = 16;
        int BITS = 17;
        int EXT_CLIENT = 18;
        int EXT_SERVER = 19;
    }

    /**
     * Member tags share TID = 1 with TinfoTag but otherwise have their own numbering.
     */
    interface MemberTag {
        int TID = 1;
        int ACCOUNT = 3;
        int TYPE = 4;
        int NICK = 5;
        int BITS = 7;
        int VALID_FLAG = 9;
        int JOIN_TIME = 10;
    }
}
