/*
 * Assigns SDK modes the fixed int codes 0 to 2, read through getValue. No reverse lookup from code
 * to constant exists here.
 */
package com.qiyukf.nimlib.sdk;

public enum ModeCode {

    /**
     * 初始化
     */
    INIT(0),

    /**
     * IM模式
     */
    IM(1),

    /**
     * 独立聊天室模式
     */
    @Deprecated
    CHAT_ROOM_INDEPENDENT(2);

    private int value;

    ModeCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
