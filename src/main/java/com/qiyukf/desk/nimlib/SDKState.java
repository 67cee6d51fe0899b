/*
 * Keeps per-process SDK status in static fields: service active and bound flags, process tag bits,
 * user presence, the kicked client type, the connection status, the online clients and the current
 * chatting session. Each field has a plain getter and setter with no locking. The process tag is
 * the exception, since its setter only ever adds bits.
 */
package com.qiyukf.desk.nimlib;

import com.qiyukf.desk.nimlib.biz.OnlineClientImpl;
import com.qiyukf.desk.nimlib.sdk.StatusCode;

import java.util.ArrayList;

/**
 * 说明：应用状态类，记录 SDK 登录状态，进程状态，可见性等
 */
public class SDKState {

    private static boolean serviceActive = false;

    private static boolean serviceBound = false;

    // 进程标记：1 为 SDK 服务进程，2 为主进程
    private static int processTag;

    private static boolean userPresent = false;

    private static int kickedClientType;

    // 当前的 communicator 状态
    private static StatusCode status = StatusCode.INIT;

    // 在线客户端列表
    private static ArrayList<OnlineClientImpl> clients;

    // 当前会话 ID
    private static long chattingSession;


    public static final boolean serviceActive() {
        return serviceActive;
    }

    public static final void serviceActive(boolean _serviceActive) {
        SDKState.serviceActive = _serviceActive;
    }

    public static final boolean serviceBound() {
        return serviceBound;
    }

    public static final void serviceBound(boolean _serviceBound) {
        SDKState.serviceBound = _serviceBound;
    }

    public static final boolean userPresent() {
        return userPresent;
    }

    public static final void userPresent(boolean userPresent) {
        SDKState.userPresent = userPresent;
    }

    public static long getChattingSession() {
        return chattingSession;
    }

    public static void setChattingSession(long session) {
        chattingSession = session;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static void setStatus(StatusCode _status) {
        status = _status;
    }

    /**
     * Bit 1 marks the SDK service process; it can be set together with bit 2.
     */
    public static boolean isServiceProcess() {
        return (processTag & 1) != 0;
    }

    public static boolean isMainProcess() {
        return (processTag & 2) != 0;
    }

    /**
     * ORs the bit in, so setting 1 and then 2 yields 3 and both isServiceProcess and isMainProcess
     * return true; nothing here clears a bit.
     */
    public static void setProcessTag(int tag) {
        processTag |= tag;
    }

    public static int getKickedClientType() {
        return kickedClientType;
    }

    public static void setKickedClientType(int clientType) {
        kickedClientType = clientType;
    }

    /**
     * Returns the stored list itself, so a caller changing it changes the shared state; it is null
     * until setClients runs.
     */
    public static ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }

    public static void setClients(ArrayList<OnlineClientImpl> _clients) {
        clients = _clients;
    }
}
