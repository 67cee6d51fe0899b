/*
 * Constants for the user service: command IDs and the field tags of a special relation record.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface IUserService {
    interface CommandId {
        byte MARK_IN_BLACKLIST = 0x03;
        byte MARK_IN_MUTELIST = 0x05;
        byte SYNC_MUTE_AND_BLACK = 0x08;
        /**
         * 0x67 is 103 and 0x69 is 105, that is 100 plus MARK_IN_BLACKLIST and MARK_IN_MUTELIST.
         */
        byte SYNC_MARK_IN_BLACKLIST = 0x67;
        byte SYNC_MARK_IN_MUTELIST = 0x69;
        byte SET_USER_STATE = 0x0E;
    }

    interface SpecialRelationTag {
        byte ACCOUNT = 0;
        byte IS_MUTE = 1;
        byte IN_BLACK_LIST = 2;
        byte CREATE_TIME = 3;
        byte UPDATE_TIME = 4;
    }
}
