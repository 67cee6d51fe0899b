/*
 * Fixed integer message codes; every constant has a distinct value, with 7 to 9 and 12 left
 * unassigned.
 */
package com.qiyukf.desk.nimlib.ipc.model;

public interface MsgCode {
    int MSG_REGISTER_CLIENT = 1;
    int MSG_UNREGISTER_CLIENT = 2;
    int MSG_REQUEST = 3;
    int MSG_ABORT = 4;
    int MSG_REPLY = 5;
    int MSG_NOTIFY = 6;
    int MSG_LOGIN = 10;
    int MSG_LOGOUT = 11;
    int MSG_SEND = 13;
    int MSG_RECEIVE = 14;
    int MSG_STATUS = 15;
    int MSG_ONLINE_CLIENTS = 16;
}
