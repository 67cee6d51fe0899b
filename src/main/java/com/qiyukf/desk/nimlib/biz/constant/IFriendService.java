/*
 * Constants for the friend service: command IDs, friend flag values, source and verify type codes,
 * and the field tags of a friend record.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface IFriendService {
    interface CommandId {
        byte ADD = 0x01;
        byte DELETE = 0x02;
        byte UPDATE = 0x03;
        byte GET = 0x04;
        byte SYNC_FRIEND_LIST = 0x05;

        /**
         * Each SYNC_ value is 100 plus the matching request ID: ADD 1 becomes 101, DELETE 2
         * becomes 102, UPDATE 3 becomes 103.
         */
        byte SYNC_ADD = 101;
        byte SYNC_DELETE = 102;
        byte SYNC_UPDATE = 103;
    }

    interface Flag {
        int NOT_FRIEND = 0;
        int NORMAL_FRIEND = 1;
    }

    interface Source {
        byte DEFAULT = 0;
    }

    interface VerifyType {
        byte ADD = 0x01;
        byte ASK = 0x02;
        byte AGREE = 0x03;
        byte REJECT = 0x04;
    }

    interface FriendTag {
        int FRIEND_ACCOUNT = 4;
        int FLAG = 5;
        int BEFLAG = 6;
        int SOURCE = 7;
        int ALIAS = 8;
        int BITS = 9;
        int EX = 10;
        int CREATE_TIME = 11;
        int UPDATE_TIME = 12;
    }
}
